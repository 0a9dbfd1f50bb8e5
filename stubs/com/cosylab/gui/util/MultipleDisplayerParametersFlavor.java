/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.util;

import com.cosylab.gui.displayers.DisplayerParameters;

import java.awt.datatransfer.DataFlavor;

/**
 * The data flavor of an array of displayer parameters.
 */
public class MultipleDisplayerParametersFlavor extends DataFlavor {
	private static final long serialVersionUID = 1L;
	public static final DataFlavor FLAVOR = new MultipleDisplayerParametersFlavor();

	private MultipleDisplayerParametersFlavor() {
		super(DisplayerParameters[].class, "Multiple Displayer Parameters");
	}
}
