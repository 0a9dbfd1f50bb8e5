/*
 * Runs GaussianImageAnalyzer.doAnalysis directly on synthetic frames with known centre, widths and
 * tilt. spot builds the frame, and analyse passes it with a chosen ROI and fit flag while the
 * other analysis arguments stay fixed. The tests cover moments, the principal widths and angle of
 * rotated spots, line-plus-Gaussian fits of the projections, and the fall-back to moments when a
 * fit is rejected.
 */
package de.pellerio.acop.video.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.pellerio.acop.video.analysis.gaussian.AImage;
import de.pellerio.acop.video.analysis.gaussian.GaussianImageAnalyzer;
import de.pellerio.tine.types.IMAGE;

/**
 * The Gaussian analysis of synthetic spots whose moments are known.
 */
public class GaussianImageAnalyzerTest {

	/**
	 * Frame size shared with ImageAnalysisEngineTest, which reuses spot.
	 */
	static final int W = 200, H = 150;

	/**
	 * bg + a Gaussian spot of amplitude 200 at (80, 60), widths sx, sy along axes turned by deg.
	 */
	static double[] spot(double sx, double sy, double deg, double bg) {
		double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
		double[] v = new double[W * H];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// u and t are the pixel's coordinates on axes turned by deg about (80, 60): sx is
				// the width along u and sy along t. Pixels are stored row by row at x + y * W.
				double u = (x - 80) * c + (y - 60) * s, t = -(x - 80) * s + (y - 60) * c;
				v[x + y * W] = bg + 200 * Math.exp(-u * u / (2 * sx * sx) - t * t / (2 * sy * sy));
			}
		}
		return v;
	}

	static AImage analyse(GaussianImageAnalyzer a, double[] v, int rX, int rY, int rW, int rH, boolean fit) {
		// The cast reaches doAnalysis through the ImageAnalyzer interface; rX..rH is the ROI, and
		// fit decides whether the projections are fitted.
		return (AImage) ((ImageAnalyzer) a).doAnalysis(new IMAGE(), v, W, H, rX, rY, rW, rH, 0, 0, W, H, 0, Double.NaN, false, fit, false);
	}

	@Test
	public void momentsAndTwoDimensionalWidths() {
		AImage a = analyse(new GaussianImageAnalyzer(), spot(8, 5, 0, 0), 0, 0, W, H, false);
		assertEquals(80, a.getMeanX(), 1e-3);
		assertEquals(60, a.getMeanY(), 1e-3);
		assertEquals(8, a.getStdX(), 1e-3);
		assertEquals(5, a.getStdY(), 1e-3);
		// Summing the spot over y gives 200 * sy * sqrt(2 pi) = 200 * 5 * 2.5066, about 2506.6, as
		// the x projection's amplitude.
		assertEquals(200 * 5 * Math.sqrt(2 * Math.PI), a.getSideViewAmplitudeX(), 0.1);
		// StdA is the smaller principal width (5) and StdB the larger (8).
		assertEquals(5, a.getStdA(), 1e-3);
		assertEquals(8, a.getStdB(), 1e-3);
		assertEquals(0, a.getAngle2D(), 1e-6);
		// No fit was asked for, so the fitted mean is NaN.
		assertTrue(Double.isNaN(a.getMeanXFit()));

		AImage turned = analyse(new GaussianImageAnalyzer(), spot(8, 5, 30, 0), 0, 0, W, H, false);
		// Turning the spot by 30 degrees changes only the reported angle, not the principal
		// widths.
		assertEquals(30, turned.getAngle2D(), 1e-3);
		assertEquals(5, turned.getStdA(), 1e-3);
		AImage round = analyse(new GaussianImageAnalyzer(), spot(10, 10, 0, 0), 0, 0, W, H, false);
		// A round spot has no preferred axis, and it is reported at angle 0.
		assertEquals(0, round.getAngle2D(), 1e-6);
		assertEquals(10, round.getStdB(), 1e-3);
	}

	@Test
	public void fitOnAProjectionWithALine() {
		double[] v = spot(8, 5, 0, 10);
		for (int i = 0; i < v.length; i++) {
			// Adds a ramp of 0.5 / H per pixel in x. Summed over the H rows of a column, the
			// background of 10 becomes 10 * 150 = 1500, and the ramp becomes a slope of 0.5 per
			// pixel in the x projection.
			v[i] += 0.5 * (i % W) / H;
		}
		// a ROI narrower than the frame: the fit is repeated over the whole width
		AImage a = analyse(new GaussianImageAnalyzer(), v, 40, 30, 80, 60, true);
		assertTrue(a.isPerformFit());
		assertEquals(80, a.getMeanXFit(), 0.01);
		assertEquals(8, a.getStdXFit(), 0.01);
		assertEquals(200 * 5 * Math.sqrt(2 * Math.PI), a.getAmplitudeXFit(), 0.5);
		assertEquals(10 * H, a.getConstXFit(), 0.5);
		assertEquals(0.5, a.getSlopeXFit(), 1e-3);
		assertEquals(60, a.getMeanYFit(), 0.01);
		assertEquals(5, a.getStdYFit(), 0.01);
	}

	@Test
	public void rejectedFitReportsTheMoments() {
		// a dip instead of a spot: the fitted amplitude is not above 1, so the moments stand in
		double[] v = spot(8, 5, 0, 0);
		for (int i = 0; i < v.length; i++) {
			v[i] = 220 - v[i];
		}
		AImage a = analyse(new GaussianImageAnalyzer(), v, 0, 0, W, H, true);
		// The moments are copied over exactly, so the fitted values are neither NaN nor refitted.
		assertEquals(a.getMeanX(), a.getMeanXFit(), 1e-9);
		assertEquals(a.getStdX(), a.getStdXFit(), 1e-9);
		assertFalse(Double.isNaN(a.getMeanXFit()));
	}
}
