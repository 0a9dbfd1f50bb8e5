/*
 * Extends the inherited slider customizer with Connection and Array Index editors and fixes its
 * size at 528 by 445.
 */
package de.pellerio.acop.displayers;

import com.cosylab.gui.SliderDisplayerCustomizer;

import de.pellerio.acop.displayers.selector.ArrayIndexCustomizer;
import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

public class AcopSliderCustomizer extends SliderDisplayerCustomizer {

	private static final long serialVersionUID = 1L;

    public AcopSliderCustomizer() {
		addCustomizer("Connection", new ConnectionCustomizer());
		addCustomizer("Array Index", new ArrayIndexCustomizer());
		setSize(528, 445);
	}
}
