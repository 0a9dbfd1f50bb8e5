/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

/**
 * Helpers shared by the displayers.
 */
public final class DisplayerUtilities {
	/**
	 * The bean properties of a numeric displayer that the data characteristics may set.
	 */
	public static final String[] COMMON_NUMERIC_DISPLAYER_PROPERTIES = { "title", "minimum", "maximum", "units", "format" };

	private DisplayerUtilities() {
	}

	/**
	 * Returns the element at index, or NaN when the array is null or has no such element.
	 */
	public static double extract(int index, double[] value) {
		if (value == null || index < 0 || index >= value.length) {
			return Double.NaN;
		}
		return value[index];
	}
}
