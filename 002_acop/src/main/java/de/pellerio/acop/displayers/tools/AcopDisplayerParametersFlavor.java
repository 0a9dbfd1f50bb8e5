/*
 * Gives AcopDisplayerParameters one shared flavor, FLAVOR, which AcopDisplayerTransferHandler
 * offers first and accepts for a single displayer's connection and array index.
 */
package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.util.DisplayerParametersFlavor;

import java.awt.datatransfer.DataFlavor;

/**
 * The data flavor of AcopDisplayerParameters.
 */
public class AcopDisplayerParametersFlavor extends DisplayerParametersFlavor {

	private static final long serialVersionUID = 1L;

	/**
	 * Its representation class is a single AcopDisplayerParameters, not an array.
	 */
	public static final DataFlavor FLAVOR = new AcopDisplayerParametersFlavor(AcopDisplayerParameters.class,
			"Acop Displayer Parameters");

	public AcopDisplayerParametersFlavor(Class<?> representationClass, String humanPresentableName) {
		super(representationClass, humanPresentableName);
	}
}
