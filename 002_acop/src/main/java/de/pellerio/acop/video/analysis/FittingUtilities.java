package de.pellerio.acop.video.analysis;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.MultivariateRealFunction;
import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.optimization.GoalType;
import org.apache.commons.math.optimization.direct.NelderMead;
import org.apache.commons.math.optimization.fitting.CurveFitter;
import org.apache.commons.math.optimization.fitting.ParametricRealFunction;
import org.apache.commons.math.optimization.general.LevenbergMarquardtOptimizer;
import org.apache.commons.math.transform.FastFourierTransformer;

/**
 * Smoothing, the Levenberg-Marquardt fits of the Gaussian and the interferometer profiles, and the
 * FFT used for the fringe frequency.
 */
public final class FittingUtilities {

	/**
	 * Caps Levenberg-Marquardt iterations; the simplex gets 100 times as many function
	 * evaluations.
	 */
	private static final int MAX_ITERATIONS = 1000;

	private FittingUtilities() {
	}

	/**
	 * A new array: each value is the mean of itself and its neighbours (two values at the ends).
	 */
	public static double[] smooth(double[] y) {
		// For {0, 3, 6} the result is {1.5, 3, 4.5}; an empty array gives an empty one, and a
		// single value stays as it is.
		int l = y.length;
		double[] s = new double[l];
		for (int i = 0; i < l; i++) {
			double sum = y[i];
			int n = 1;
			if (i > 0) {
				sum += y[i - 1];
				n++;
			}
			if (i < l - 1) {
				sum += y[i + 1];
				n++;
			}
			s[i] = sum / n;
		}
		return s;
	}

	/**
	 * True for no result (null) or a result with any NaN in it.
	 */
	public static boolean isNaN(double[] p) {
		if (p == null) {
			return true;
		}
		for (double v : p) {
			if (Double.isNaN(v)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A Gaussian on a line, p = {amplitude, sigma, mean, constant, slope}.
	 */
	private static final ParametricRealFunction GAUSSIAN_LINE = new ParametricRealFunction() {

		public double value(double x, double[] p) {
			double d = x - p[2];
			return p[0] * Math.exp(-d * d / (2 * p[1] * p[1])) + p[3] + p[4] * x;
		}

		public double[] gradient(double x, double[] p) {
			double d = x - p[2];
			double s2 = p[1] * p[1];
			double e = Math.exp(-d * d / (2 * s2));
			// Partial derivatives by amplitude, sigma (A e d^2 / sigma^3), mean (A e d / sigma^2),
			// constant and slope.
			return new double[] { e, p[0] * e * d * d / (s2 * p[1]), p[0] * e * d / s2, 1.0, x };
		}
	};

	/**
	 * Least-squares fit of f(x) = A exp(-(x - mean)^2 / (2 sigma^2)) + c + s x from the start
	 * p0 = {A, sigma, mean, c, s}; returns a new array in the same order, with sigma positive.
	 */
	public static double[] lmLinear(double[] x, double[] y, double[] w, double[] p0) throws Exception {
		double[] p = fit(GAUSSIAN_LINE, x, y, w, p0);
		// Sigma enters only squared, so the fit may end negative; the sign carries no meaning.
		p[1] = Math.abs(p[1]);
		return p;
	}

	/**
	 * The interferometer profile f(x) = bg + amp E(asinc (x - psinc))^2 (1 + vis cos(acos (x - pcos)))
	 * with p = {bg, amp, asinc, psinc, vis, acos, pcos} and the envelope E(u) = sin(u) / u, or
	 * J1(u) / u for the Bessel form (1 and 1/2 at u = 0).
	 */
	private static double interferometer(double x, double[] p, boolean bessel) {
		double u = p[2] * (x - p[3]);
		double e;
		if (bessel) {
			// The limits at u = 0 are set directly to avoid 0/0.
			e = u == 0 ? 0.5 : BesselJ.valueAny(1.0, u) / u;
		} else {
			e = u == 0 ? 1.0 : Math.sin(u) / u;
		}
		return p[0] + p[1] * e * e * (1.0 + p[4] * Math.cos(p[5] * (x - p[6])));
	}

	/**
	 * Least-squares fit of the interferometer profile from the start p0. With simplexFirst the
	 * start is first moved by a Nelder-Mead search on the sum of squares, which finds its way from
	 * starts too far off for Levenberg-Marquardt alone. Returns a new array.
	 */
	public static double[] lmInterferometer(boolean simplexFirst, double[] x, double[] y, double[] w, double[] p0,
			final boolean bessel) throws Exception {
		double[] start = p0.clone();
		if (simplexFirst) {
			NelderMead simplex = new NelderMead();
			double[] steps = new double[start.length];
			for (int i = 0; i < steps.length; i++) {
				// A zero step would leave that parameter unexplored, so zero starts get 0.01; a
				// start of 200 gets 20.
				steps[i] = start[i] == 0 ? 0.01 : 0.1 * start[i];
			}
			simplex.setStartConfiguration(steps);
			simplex.setMaxEvaluations(100 * MAX_ITERATIONS);
			MultivariateRealFunction cost = bessel ? new InterferometerCostFunctionBessel(x, y)
					: new InterferometerCostFunctionTrigonometric(x, y);
			// The simplex point replaces the start; Levenberg-Marquardt then refines it.
			start = simplex.optimize(cost, GoalType.MINIMIZE, start).getPoint();
		}
		return fit(new ParametricRealFunction() {

			public double value(double v, double[] p) {
				return interferometer(v, p, bessel);
			}

			public double[] gradient(double v, double[] p) {
				// central differences
				double[] g = new double[p.length];
				// Work on a copy and restore each entry, so the optimizer's point is never
				// changed.
				double[] q = p.clone();
				for (int i = 0; i < p.length; i++) {
					// The step is relative to the value, with a floor: p = 5 gives h = 5e-6, p = 0
					// gives 1e-9.
					double h = 1e-6 * Math.max(Math.abs(p[i]), 1e-3);
					q[i] = p[i] + h;
					double up = interferometer(v, q, bessel);
					q[i] = p[i] - h;
					double down = interferometer(v, q, bessel);
					q[i] = p[i];
					g[i] = (up - down) / (2 * h);
				}
				return g;
			}
		}, x, y, w, start);
	}

	private static double[] fit(ParametricRealFunction f, double[] x, double[] y, double[] w, double[] p0) throws Exception {
		LevenbergMarquardtOptimizer optimizer = new LevenbergMarquardtOptimizer();
		optimizer.setMaxIterations(MAX_ITERATIONS);
		CurveFitter fitter = new CurveFitter(optimizer);
		for (int i = 0; i < x.length; i++) {
			// w and y must be at least as long as x.
			fitter.addObservedPoint(w[i], x[i], y[i]);
		}
		// Fitting a copy leaves the caller's start unchanged.
		return fitter.fit(f, p0.clone());
	}

	/**
	 * Complex FFT of {re, im} (a power-of-two length), forward or inverse; returns {re, im}.
	 */
	public static double[][] FFT1D(double[][] reIm, boolean forward) {
		// Both rows must have the same length, a power of two, which the transformer requires.
		int l = reIm[0].length;
		Complex[] in = new Complex[l];
		for (int i = 0; i < l; i++) {
			in[i] = new Complex(reIm[0][i], reIm[1][i]);
		}
		FastFourierTransformer fft = new FastFourierTransformer();
		Complex[] out = forward ? fft.transform(in) : fft.inversetransform(in);
		double[][] ret = new double[2][l];
		for (int i = 0; i < l; i++) {
			ret[0][i] = out[i].getReal();
			ret[1][i] = out[i].getImaginary();
		}
		return ret;
	}

	/**
	 * Sum of squared differences between the profile and the sinc form of the model.
	 */
	public static class InterferometerCostFunctionTrigonometric implements MultivariateRealFunction {

		private final double[] x;
		private final double[] y;

		public InterferometerCostFunctionTrigonometric(double[] x, double[] y) {
			this.x = x;
			this.y = y;
		}

		public double value(double[] p) throws FunctionEvaluationException {
			return cost(x, y, p, false);
		}
	}

	/**
	 * Sum of squared differences between the profile and the Bessel form of the model.
	 */
	public static class InterferometerCostFunctionBessel implements MultivariateRealFunction {

		private final double[] x;
		private final double[] y;

		public InterferometerCostFunctionBessel(double[] x, double[] y) {
			this.x = x;
			this.y = y;
		}

		public double value(double[] p) throws FunctionEvaluationException {
			return cost(x, y, p, true);
		}
	}

	/**
	 * Unweighted, unlike the Levenberg-Marquardt fit, so the simplex ignores w.
	 */
	private static double cost(double[] x, double[] y, double[] p, boolean bessel) {
		double sum = 0;
		for (int i = 0; i < x.length; i++) {
			double d = y[i] - interferometer(x[i], p, bessel);
			sum += d * d;
		}
		return sum;
	}
}
