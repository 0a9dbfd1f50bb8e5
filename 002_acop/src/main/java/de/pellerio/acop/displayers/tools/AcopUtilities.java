package de.pellerio.acop.displayers.tools;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Helpers shared by the displayers and their customizers.
 */
public final class AcopUtilities {

	private AcopUtilities() {
	}

	/**
	 * Returns the value as text rounded to 4 significant digits, or to 8 with extraDigits, e.g.
	 * "6.818" or "6.8181818" for 75/11. NaN and the infinities are written out as they are.
	 */
	public static String formatValue(double value, boolean extraDigits) {
		return formatValue(value, extraDigits, true);
	}

	/**
	 * As formatValue(value, extraDigits); without scientific the text has no exponent, e.g.
	 * "12340000" for 1.234E7 and "0.00012" for 1.2E-4.
	 */
	public static String formatValue(double value, boolean extraDigits, boolean scientific) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		BigDecimal rounded = new BigDecimal(value).round(new MathContext(extraDigits ? 8 : 4));
		return scientific ? String.valueOf(rounded.doubleValue()) : rounded.stripTrailingZeros().toPlainString();
	}
}
