/*
 * Declares the drag-and-drop data flavor whose representation class is AcopVideoParameters; FLAVOR
 * is a shared instance created when this class loads.
 */
package de.pellerio.acop.video;

import de.pellerio.acop.displayers.tools.AcopDisplayerParametersFlavor;

import java.awt.datatransfer.DataFlavor;

/**
 * The data flavor of AcopVideoParameters.
 */
public class AcopVideoParametersFlavor extends AcopDisplayerParametersFlavor {

	private static final long serialVersionUID = 1L;

	/**
	 * Built from AcopVideoParameters.class with a readable name.
	 */
	public static final DataFlavor FLAVOR = new AcopVideoParametersFlavor(AcopVideoParameters.class,
			"Acop Video Parameters");

	public AcopVideoParametersFlavor(Class<?> representationClass, String humanPresentableName) {
		super(representationClass, humanPresentableName);
	}
}
