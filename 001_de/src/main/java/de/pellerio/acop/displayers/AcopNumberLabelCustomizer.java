/*
 * Adds a Connection editor and an Array Index editor to the inherited number displayer customizer
 * and fixes its size at 528 by 445.
 */
package de.pellerio.acop.displayers;

import com.cosylab.gui.DoubleNumberDisplayerCustomizer;

import de.pellerio.acop.displayers.selector.ArrayIndexCustomizer;
import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

public class AcopNumberLabelCustomizer extends DoubleNumberDisplayerCustomizer {

	private static final long serialVersionUID = 1L;

	public AcopNumberLabelCustomizer() {
		addCustomizer("Connection", new ConnectionCustomizer());
		addCustomizer("Array Index", new ArrayIndexCustomizer());
		setSize(528, 445);
	}
		
}
