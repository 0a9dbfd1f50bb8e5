package de.pellerio.acop.displayers;

import com.cosylab.gui.GaugerDisplayerCustomizer;

import de.pellerio.acop.displayers.selector.ArrayIndexCustomizer;
import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

/**
 * <code>AcopGaugerCustomizer</code> custom customizer for the
 * {@link AcopGauger}. It is an extension of
 * {@link com.cosylab.gui.GaugerDisplayerCustomizer} customizer.
 * 
 */
public class AcopGaugerCustomizer extends GaugerDisplayerCustomizer {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance of <code>AcopGaugerCustomizer</code>
	 */
	public AcopGaugerCustomizer() {
		super();

		// Adds connection and array index tabs beside the inherited ones.
		addCustomizer("Connection", new ConnectionCustomizer());
		addCustomizer("Array Index", new ArrayIndexCustomizer());

		// Fixed initial size of 528 by 445 pixels.
		setSize(528, 445);
	}
}
