package de.pellerio.acop.chart;

import static de.pellerio.acop.chart.AcopTest.count;
import static de.pellerio.acop.chart.AcopTest.mouse;
import static de.pellerio.acop.chart.AcopTest.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.Test;

/**
 * The rules under the chart: FFT modes, the value to pixel mapping, screen buffers, zoom.
 */
public class AcopRulesTest {

	/**
	 * @return the difference of two values, of two angles modulo 2 pi
	 */
	private static double diff(double a, double b, boolean angle) {
		// IEEEremainder folds the difference into -pi..pi, so phases of pi and -pi count as equal.
		return angle ? Math.IEEEremainder(a - b, 2 * Math.PI) : a - b;
	}

	/**
	 * Every FFT mode against a plain DFT scaled by 1/n, for even and odd lengths; the inverse
	 * of the packed real and imaginary parts gives the data back.
	 */
	@Test
	public void fftModesAgreeWithAPlainDFT() {
		Random random = new Random(1);
		AcopFFT fft = new AcopFFT();
		// Lengths 2 to 40 cover even, odd and non power of two sizes.
		for (int n = 2; n <= 40; n++) {
			double[] x = new double[n];
			for (int i = 0; i < n; i++) x[i] = random.nextDouble() * 2 - 1;
			int half = n / 2;
			// Bins run from 0 to n / 2. For n 7, half is 3, giving bins 0..3.
			double[] re = new double[half + 1], im = new double[half + 1];
			for (int k = 0; k <= half; k++)
				for (int i = 0; i < n; i++) {
					re[k] += x[i] * Math.cos(2 * Math.PI * k * i / n) / n;
					// The imaginary part is subtracted, which is the e^-i sign of the forward
					// transform.
					im[k] -= x[i] * Math.sin(2 * Math.PI * k * i / n) / n;
				}
			// This loop relies on the mode constants from FFT_SPEKTRUM to FFT_IMAGINARY being
			// consecutive.
			for (int mode = AcopConst.FFT_SPEKTRUM; mode <= AcopConst.FFT_IMAGINARY; mode++) {
				double[] out = new double[n];
				assertEquals(0, fft.fFT(n, x, out, new double[] { 0, 0.5, 1 }, mode));
				for (int k = 0; k <= half; k++) {
					double mag = Math.hypot(re[k], im[k]), phase = Math.atan2(im[k], re[k]);
					double expect = mode == AcopConst.FFT_PHASE ? phase : mode == AcopConst.FFT_REAL || mode == AcopConst.FFT_RI ? re[k]
							: mode == AcopConst.FFT_IMAGINARY ? im[k] : mag;
					// A phase is checked only where the magnitude exceeds 1e-4, because the angle
					// of a near-zero bin is noise.
					if (mag > 1e-4 || mode != AcopConst.FFT_PHASE)
						assertEquals("n " + n + " mode " + mode + " bin " + k, 0, diff(expect, out[k], mode == AcopConst.FFT_PHASE), 1e-5);
					// SP and RI pack a second quantity in the upper half: the phase for SP, the
					// imaginary part for RI at k + half. For n 8 bins 1..3 land at 5..7; for n 7
					// bins 1..3 land at 4..6.
					if (k > 0 && k + half < n && mag > 1e-4 && (mode == AcopConst.FFT_SP || mode == AcopConst.FFT_RI))
						assertEquals("n " + n + " mode " + mode + " bin " + k + " upper", 0,
								diff(mode == AcopConst.FFT_SP ? phase : im[k], out[k + half], mode == AcopConst.FFT_SP), 1e-5);
				}
			}
			double[] ri = new double[n], back = new double[n];
			fft.fFT(n, x, ri, new double[] { 0, 0.5, 1 }, AcopConst.FFT_RI);
			// The inverse of the packed RI output must give the input back within 1e-4.
			fft.fFT(n, ri, back, new double[] { 0, 0.5, 1 }, AcopConst.FFT_RI_INVERSE);
			for (int i = 0; i < n; i++) assertEquals("n " + n + " inverse " + i, x[i], back[i], 1e-4);
		}
		// A length of 1 is refused with -1.
		assertEquals(-1, fft.fFT(1, new double[1], new double[1], new double[3], AcopConst.FFT_SPEKTRUM));
	}

	/**
	 * A value maps to a pixel linearly or by its logarithm, and back; on a log axis a value of
	 * zero or less has no pixel.
	 */
	@Test
	public void valuesMapToPixelsLinearlyOrLogarithmically() {
		// 25 of 0..100 on pixels 100..300 gives 100 + 0.25 * 200 = 150.
		assertEquals(150, Acop.toPixel(25, 0, 100, false, 100, 300), 1e-9);
		// A reversed pixel range, as on a y axis, puts the minimum -50 at the first pixel, 300.
		assertEquals(300, Acop.toPixel(-50, -50, 50, false, 300, 100), 1e-9);
		// 10 is one of two decades of 1..100, so it lands halfway: 200.
		assertEquals(200, Acop.toPixel(10, 1, 100, true, 100, 300), 1e-9);
		// 1000 is three of four decades of 1..10000: 100 + 0.75 * 200 = 250.
		assertEquals(250, Acop.toPixel(1000, 1, 10000, true, 100, 300), 1e-9);
		assertTrue(Double.isNaN(Acop.toPixel(0, 1, 100, true, 100, 300)));
		assertEquals(10, Acop.fromPixel(200, 1, 100, true, 100, 300), 1e-9);
		assertEquals(25, Acop.fromPixel(150, 0, 100, false, 100, 300), 1e-9);
		// the log axis of a range from zero starts three decades below its top
		Acop chart = new Acop();
		chart.setGraphStyle(AcopGraphStyleEnum.LinLog.ordinal());
		chart.setYMin(0);
		chart.setYMax(1000);
		paint(chart);
		Rectangle r = chart.getPlotRectangle();
		// A log range 0..1000 starts at 1, three decades below 1000, at the plot's bottom edge.
		assertEquals(r.y + r.height, chart.yToPixel(1), 1e-9);
	}

	/**
	 * Handles count up to screenDepth; then the oldest buffer is reused, or none is given
	 * without reuseScreen. refreshScreen changes a trace in place; clearScreen drops one trace
	 * or all, keeping them as keep traces when asked.
	 */
	@Test
	public void handlesAndClearScreen() {
		Acop chart = new Acop();
		// A depth of 2 gives handles 0 and 1. The third draw reuses handle 0, so green replaces
		// red.
		chart.setScreenDepth(2);
		chart.setForeground(Color.RED);
		double[] x = { 0, 100 };
		assertEquals(0, chart.draw(new double[] { 20, 20 }, x));
		chart.setForeground(Color.BLUE);
		assertEquals(1, chart.draw(new double[] { 40, 40 }, x));
		chart.setForeground(Color.GREEN);
		assertEquals(0, chart.draw(new double[] { 60, 60 }, x));
		BufferedImage img = paint(chart);
		Rectangle r = chart.getPlotRectangle();
		int y20 = (int) Math.round(chart.yToPixel(20)), y40 = (int) Math.round(chart.yToPixel(40)), y60 = (int) Math.round(chart.yToPixel(60));
		assertEquals(0, count(img, Color.RED, r));
		assertTrue(count(img, Color.BLUE, new Rectangle(r.x, y40, r.width, 1)) > r.width / 2);
		assertTrue(count(img, Color.GREEN, new Rectangle(r.x, y60, r.width, 1)) > r.width / 2);

		// The blue trace of handle 1 is moved from y 40 to y 20, and its handle is returned. The
		// second call is refused with -1.
		assertEquals(1, chart.refreshScreen(new double[] { 99, 20, 20 }, 1, 2, 1, new double[] { 99, 0, 100 }));
		assertEquals(-1, chart.refreshScreen(new double[] { 20, 20 }, 5, 2, 0, x));
		img = paint(chart);
		assertTrue(count(img, Color.BLUE, new Rectangle(r.x, y20, r.width, 1)) > r.width / 2);
		assertEquals(0, count(img, Color.BLUE, new Rectangle(r.x, y40, r.width, 1)));

		// Handle 0, the green trace, is dropped but kept and drawn in the keep colour.
		chart.clearScreen(0, 1);
		img = paint(chart);
		assertEquals(0, count(img, Color.GREEN, r));
		assertTrue(count(img, chart.getKeepColor(), new Rectangle(r.x, y60, r.width, 1)) > r.width / 4);
		assertTrue(count(img, Color.BLUE, r) > 0);
		// -1 drops every trace, and 0 keeps none of them.
		chart.clearScreen(-1, 0);
		img = paint(chart);
		assertEquals(0, count(img, Color.BLUE, r) + count(img, chart.getKeepColor(), new Rectangle(r.x, y60, r.width, 1)));

		chart.setReuseScreen(false);
		// After clearing everything, handles count from 0 again. Without reuse, the third draw at
		// depth 2 gets -1.
		assertEquals(0, chart.draw(new float[] { 1 }));
		assertEquals(1, chart.draw(new float[] { 1 }));
		assertEquals(-1, chart.draw(new float[] { 1 }));
	}

	/**
	 * A drag zooms to the axis values under its corners, whichever way it goes; a small drag
	 * does not zoom.
	 */
	@Test
	public void dragRectangleBecomesTheAxisRange() {
		Acop chart = new Acop();
		chart.setXMax(100);
		chart.setYMin(-50);
		chart.setYMax(50);
		paint(chart);
		int x0 = (int) chart.xToPixel(60), y0 = (int) chart.yToPixel(-10);
		// The drag goes from lower right to upper left. The expected minimum comes from the
		// truncated pixel, so it can be checked to 1e-9.
		int x1 = (int) chart.xToPixel(20), y1 = (int) chart.yToPixel(30);
		double ex0 = Acop.fromPixel(x1, 0, 100, false, chart.getPlotRectangle().x, chart.getPlotRectangle().x + chart.getPlotRectangle().width);
		mouse(chart, MouseEvent.MOUSE_PRESSED, x0, y0, 1);
		mouse(chart, MouseEvent.MOUSE_DRAGGED, x1, y1, 1);
		mouse(chart, MouseEvent.MOUSE_RELEASED, x1, y1, 1);
		assertEquals(ex0, chart.getXMin(), 1e-9);
		assertEquals(60, chart.getXMax(), 0.5);
		assertEquals(-10, chart.getYMin(), 0.5);
		assertEquals(30, chart.getYMax(), 0.5);

		// A drag only 2 pixels wide does not zoom, so x max stays at 60.
		mouse(chart, MouseEvent.MOUSE_PRESSED, 100, 100, 1);
		mouse(chart, MouseEvent.MOUSE_DRAGGED, 102, 140, 1);
		mouse(chart, MouseEvent.MOUSE_RELEASED, 102, 140, 1);
		assertEquals(60, chart.getXMax(), 0.5);
	}
}
