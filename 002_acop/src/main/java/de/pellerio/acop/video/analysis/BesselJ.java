package de.pellerio.acop.video.analysis;

/**
 * Bessel functions of the first kind.
 */
public final class BesselJ {

	private BesselJ() {
	}

	/**
	 * J of the given order at any x: J(-x) = (-1)^order J(x), so negative x take the value at -x
	 * with that sign (NaN for an order that is not whole).
	 */
	public static double valueAny(double order, double x) {
		if (x < 0) {
			// pow(-1, order) is 1 or -1 for whole orders and NaN otherwise; order 1 at x = -2
			// gives -J1(2).
			return Math.pow(-1.0, order) * org.apache.commons.math3.special.BesselJ.value(order, -x);
		}
		return org.apache.commons.math3.special.BesselJ.value(order, x);
	}
}
