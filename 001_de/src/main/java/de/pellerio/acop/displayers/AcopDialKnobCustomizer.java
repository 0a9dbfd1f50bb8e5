package de.pellerio.acop.displayers;

import com.cosylab.gui.DialKnobDisplayerCustomizer;

import de.pellerio.acop.displayers.selector.ArrayIndexCustomizer;
import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

/**
 * <code>AcopDialKnobCustomizer</code> custom customizer for the
 * {@link AcopDialKnob}. It is an extension of
 * {@link com.cosylab.gui.DialKnobDisplayerCustomizer} customizer.
 * 
 */
public class AcopDialKnobCustomizer extends DialKnobDisplayerCustomizer {

	private static final long serialVersionUID = 1L;

	/** Creates a new instance of <code>AcopDialKnobCustomizer</code> */
	public AcopDialKnobCustomizer() {
		super();

		// Adds connection and array index tabs next to the inherited ones.
		addCustomizer("Connection", new ConnectionCustomizer());
		addCustomizer("Array Index", new ArrayIndexCustomizer());

		// Fixed initial size of 528 by 445 pixels.
		setSize(528, 445);
	}
}
