package de.pellerio.acop.displayers;

import com.cosylab.gui.CheckBoxControllerCustomizer;

import de.pellerio.acop.displayers.selector.ArrayIndexCustomizer;
import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

/**
 * Customizer class for the AcopCheckBox. Adds the array index and connection
 * customizers to the default check box customizer.
 * 
 * @see de.pellerio.acop.displayers.selector.ArrayIndexCustomizer
 * @see de.pellerio.acop.displayers.selector.ConnectionCustomizer
 */
public class AcopCheckBoxCustomizer extends CheckBoxControllerCustomizer {

	private static final long serialVersionUID = 1L;

	public AcopCheckBoxCustomizer() {
		super();
		// Array Index is added before Connection, so it comes first, unlike the other displayer
		// customizers.
		addCustomizer("Array Index", new ArrayIndexCustomizer());
		addCustomizer("Connection", new ConnectionCustomizer());
		// Fixed customizer size in pixels, 560 wide and 500 high.
		setSize(560, 500);
	}
}
