package de.pellerio.acop.displayers;

import com.cosylab.gui.LabelDisplayerCustomizer;

import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

/**
 * <code>AcopLabelCustomizer</code> custom customizer for the
 * {@link AcopLabel}. It is an extension of
 * {@link com.cosylab.gui.LabelDisplayerCustomizer} customizer.
 * 
 */
public class AcopLabelCustomizer extends LabelDisplayerCustomizer {

	private static final long serialVersionUID = 1L;

	/** Creates a new instance of <code>AcopLabelCustomizer</code> */
	public AcopLabelCustomizer() {

		// Only a connection tab: the label shows whole arrays, so no array index tab.
		addCustomizer("Connection", new ConnectionCustomizer());

		// Fixed initial size of 528 by 445 pixels.
		setSize(528, 445);
	}
}
