package de.pellerio.acop.video.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.DoubleUnaryOperator;

import org.junit.Test;

import de.pellerio.acop.video.analysis.interferometer.DIFMImage;
import de.pellerio.acop.video.analysis.interferometer.IFMImage;
import de.pellerio.acop.video.analysis.interferometer.InterferometerImageAnalyzer;
import de.pellerio.acop.video.analysis.interferometer.InterferometerImageAnalyzer.Type;
import de.pellerio.tine.types.IMAGE;

/**
 * The interferometer fits on frames with a known fringe pattern.
 */
public class InterferometerImageAnalyzerTest {

	static final int W = 256, H = 64;

	/**
	 * 5 + 150 E(0.03 (x - 128.3))^2 (1 + 0.6 cos(0.49 (x - 10))), with E = sin u / u or J1(u) / u.
	 */
	static double profile(double x, boolean bessel) {
		double u = 0.03 * (x - 128.3);
		// The centre 128.3 is never an integer x, so u is never 0 and the division never gives 0 /
		// 0.
		double e = bessel ? BesselJ.valueAny(1, u) / u : Math.sin(u) / u;
		return 5 + 150 * e * e * (1 + 0.6 * Math.cos(0.49 * (x - 10)));
	}

	/**
	 * Rows (or columns) with the profile along x, under a Gaussian band across it.
	 */
	static double[] frame(int w, int h, DoubleUnaryOperator along, boolean vertical) {
		double[] v = new double[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = vertical ? y : x, c = vertical ? x : y, n = vertical ? w : h;
				// 2 sigma^2 = 800 gives a band with sigma 20 pixels, centred at n / 2 across the
				// fringes.
				v[x + y * w] = along.applyAsDouble(a) * Math.exp(-Math.pow(c - n / 2, 2) / 800.0);
			}
		}
		return v;
	}

	/**
	 * Up to 5 frames, since the start values are partly random.
	 */
	static AnalysisImage fit(Type type, int w, int h, double[] v) {
		InterferometerImageAnalyzer a = new InterferometerImageAnalyzer(type);
		a.setNumOfImages(1);
		AnalysisImage r = null;
		// Retries while the fitted constant is NaN, at most 5 times.
		for (int i = 0; i < 5 && (r == null || Double.isNaN(fitted(r)[0])); i++) {
			// Each try gets its own copy of the frame, so the array built by frame() is never the
			// one handed on.
			r = ((ImageAnalyzer) a).doAnalysis(new IMAGE(), v.clone(), w, h, 0, 0, w, h, 0, 0, w, h, 0, Double.NaN, false, true, false);
		}
		return r;
	}

	static double[] fitted(AnalysisImage r) {
		IFMImage i = (IFMImage) r;
		// Index order used by assertFit: constant, amplitude, sinc scale, sinc position,
		// visibility, cos frequency, cos phase.
		return new double[] { i.getConstantY(), i.getAmplitudeY(), i.getAsincY(), i.getPsincY(), i.getVisY(), i.getAcosY(), i.getPcosY() };
	}

	static void assertFit(double[] p, double amp) {
		assertEquals(5, p[0], 0.5);
		assertEquals(amp, p[1], 2);
		// sin u / u and J1(u) / u are even in u, so the fit cannot fix the sign of the scale.
		assertEquals(0.03, Math.abs(p[2]), 1e-3);
		assertEquals(128.3, p[3], 0.2);
		assertEquals(0.6, p[4], 0.02);
		assertEquals(0.49, p[5], 1e-3);
		// the phase is known modulo one period
		double period = 2 * Math.PI / p[5];
		// cos(0.49 (x - 10)) gives phase 10 up to whole periods of 2 pi / 0.49, about 12.82
		// pixels.
		assertEquals(0, Math.IEEEremainder(p[6] - 10, period), 0.1);
	}

	@Test
	public void horizontalSincFit() {
		IFMImage r = (IFMImage) fit(Type.HORIZONTAL, W, H, frame(W, H, x -> profile(x, false), false));
		assertFalse(r.isVertical());
		// The fitted band is 10 rows around the middle: 64 / 2 - 5 = 27 up to row 36.
		assertEquals(H / 2 - 5, r.getRoiY());
		assertEquals(10, r.getRoiH());
		// the band's rows are each scaled by the Gaussian across them: their mean is the amplitude
		double scale = 0;
		for (int y = r.getRoiY(); y < r.getRoiY() + 10; y++) {
			scale += Math.exp(-Math.pow(y - H / 2, 2) / 800.0) / 10;
		}
		double[] p = fitted(r);
		// The constant 5 is scaled by the band as well, so it is divided back before the check.
		p[0] /= scale;
		assertFit(p, 150 * scale);
	}

	@Test
	public void verticalBesselAndDoubleFits() {
		IFMImage r = (IFMImage) fit(Type.BESSEL_VERTICAL, H, W, frame(H, W, x -> profile(x, true), true));
		assertTrue(r.isVertical());
		assertEquals(0.03, Math.abs(fitted(r)[2]), 1e-3);
		assertEquals(0.49, fitted(r)[5], 1e-3);
		assertEquals(128.3, fitted(r)[3], 0.2);

		// both directions: a pattern along x times one along y
		double[] v = new double[W * W];
		for (int y = 0; y < W; y++) {
			for (int x = 0; x < W; x++) {
				v[x + y * W] = profile(x, false) * profile(y, false) / 155;
			}
		}
		InterferometerImageAnalyzer a = new InterferometerImageAnalyzer(Type.BOTH);
		a.setNumOfImages(1);
		DIFMImage d = null;
		for (int i = 0; i < 5 && (d == null || Double.isNaN(d.getAcosX()) || Double.isNaN(d.getAcosY())); i++) {
			d = (DIFMImage) ((ImageAnalyzer) a).doAnalysis(new IMAGE(), v.clone(), W, W, 0, 0, W, W, 0, 0, W, W, 0, Double.NaN, false, true, false);
		}
		assertEquals(0.49, d.getAcosX(), 1e-3);
		assertEquals(0.49, d.getAcosY(), 1e-3);
		assertEquals(128.3, d.getPsincX(), 0.2);
	}

	@Test
	public void startFrequencyIsTheFringeBin() throws Exception {
		// the start of every fresh fit: a fringe at bin 20 of 256 is 20 * 2 pi / 256 rad per pixel
		java.lang.reflect.Method f = InterferometerImageAnalyzer.class.getDeclaredMethod("getFrequency", double[].class);
		// getFrequency is private and static: it needs setAccessible and is invoked on null.
		f.setAccessible(true);
		double[] y = new double[256];
		for (int x = 0; x < 256; x++) {
			y[x] = 100 + 50 * Math.cos(2 * Math.PI * 20 * x / 256);
		}
		// 20 * 2 pi / 256 is about 0.4909, close to the 0.49 of the test profile.
		assertEquals(20 * 2 * Math.PI / 256, (double) f.invoke(null, (Object) y), 1e-12);
	}
}
