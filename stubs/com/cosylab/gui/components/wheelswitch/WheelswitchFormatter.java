/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.wheelswitch;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a value into the digits a wheelswitch shows.
 */
public class WheelswitchFormatter {
	private static final Pattern DECIMALS = Pattern.compile("\\.(\\d+)f");

	/**
	 * Returns the digits of the value: as many integer digits as the largest finite one of bounds
	 * and value needs, the decimals of the printf format (none for "%d", 2 without a format), and a
	 * sign where the minimum is negative.
	 */
	public String format(double value, double minimum, double maximum, String format) {
		Matcher m = DECIMALS.matcher(format != null ? format : "");
		int decimals = m.find() ? Integer.parseInt(m.group(1)) : format != null && format.endsWith("d") ? 0 : 2;
		double bound = 1;
		for (double b : new double[] { minimum, maximum, value }) {
			if (Double.isFinite(b)) {
				bound = Math.max(bound, Math.abs(b));
			}
		}
		int width = (int) Math.floor(Math.log10(bound)) + 1 + (decimals > 0 ? decimals + 1 : 0) + (minimum < 0 ? 1 : 0);
		return String.format(Locale.ROOT, "%" + (minimum < 0 ? "+" : "") + "0" + width + "." + decimals + "f", value);
	}
}
