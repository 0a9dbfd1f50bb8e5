/*
 * Event carrying its source and a flag, fixed at construction, saying whether a selection is
 * complete.
 */
package de.pellerio.acop.displayers.selector;

import java.util.EventObject;

public class SelectorGUIEvent extends EventObject {
	private static final long serialVersionUID = -238538364007845441L;

	private boolean selectionComplete;

	public SelectorGUIEvent(Object source, boolean selectionComplete) {
		super(source);
		this.selectionComplete = selectionComplete;
	}

	public boolean isSelectionComplete() {
		return this.selectionComplete;
	}

}
