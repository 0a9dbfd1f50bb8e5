package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.util.DisplayerParametersFlavor;

import java.awt.datatransfer.DataFlavor;

/**
 * The data flavor of an array of AcopGraphParameters, the traces of a chart.
 */
public class AcopGraphParametersFlavor extends DisplayerParametersFlavor {

	private static final long serialVersionUID = 1L;

	/**
	 * An array class, because a chart's drag carries all of its traces at once.
	 */
	public static final DataFlavor FLAVOR = new AcopGraphParametersFlavor(AcopGraphParameters[].class,
			"Acop Graph Parameters");

	public AcopGraphParametersFlavor(Class<?> representationClass, String humanPresentableName) {
		super(representationClass, humanPresentableName);
	}
}
