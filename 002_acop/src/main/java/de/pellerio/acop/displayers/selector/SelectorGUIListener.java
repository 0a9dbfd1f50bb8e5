/*
 * Callback interface that receives a SelectorGUIEvent through selectionChanged.
 */
package de.pellerio.acop.displayers.selector;

import java.util.EventListener;

public interface SelectorGUIListener extends EventListener {
	void selectionChanged(SelectorGUIEvent event);

}
