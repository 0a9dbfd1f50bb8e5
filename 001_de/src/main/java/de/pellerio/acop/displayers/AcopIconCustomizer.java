package de.pellerio.acop.displayers;

import com.cosylab.gui.IconDisplayerCustomizer;

import de.pellerio.acop.displayers.selector.ArrayIndexCustomizer;
import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

/**
 * <code>AcopIconCustomizer</code> the customizer for the
 * {@link AcopIcon}. It is an extension of the default 
 * {@link com.cosylab.gui.IconDisplayerCustomizer} customizer.
 * 
 * @see com.cosylab.gui.IconDisplayer
 */
public class AcopIconCustomizer extends IconDisplayerCustomizer {

	private static final long serialVersionUID = 1L;

	/** Creates a new instance of <code>AcopIconCustomizer</code> */
	public AcopIconCustomizer() {
		super();

		// Adds connection and array index tabs beside the inherited ones.
		addCustomizer("Connection", new ConnectionCustomizer());
		addCustomizer("Array Index", new ArrayIndexCustomizer());

		// Fixed initial size of 528 by 460 pixels, taller than the other Acop customizers.
		setSize(528, 460);
	}
}
