/*
 * Base for the Style tab: a subclass shows and edits a single parameter entry handed to it through
 * setParameters.
 */
package de.pellerio.acop.displayers.selector;

import de.pellerio.acop.displayers.tools.AcopDisplayerParameters;

import javax.swing.JPanel;

public abstract class MultipleDisplayerAbstractSettingsPanel<T extends AcopDisplayerParameters> extends JPanel {
	
	private static final long serialVersionUID = 1L;

	public abstract void setParameters(T parameters);
}
