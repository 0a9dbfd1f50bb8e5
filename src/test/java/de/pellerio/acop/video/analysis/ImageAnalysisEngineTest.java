/*
 * Feeds frames to an ImageAnalysisEngine as the bean would, and collects each AImage the engine
 * publishes under PROPERTY_A_IMAGE in a blocking queue. next() waits up to ten seconds for the
 * next one. Local tests reuse the synthetic spot from GaussianImageAnalyzerTest, rounded into
 * 8-bit frames. The remote tests switch the engine to server analysis. One checks the results
 * against the server camera's spot, and one checks that stopping silences results after the
 * analyzer is swapped.
 */
package de.pellerio.acop.video.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import de.pellerio.acop.displayers.AcopDisplayersTest;
import de.pellerio.acop.video.analysis.decoders.LuminosityColorDecoder;
import de.pellerio.acop.video.analysis.gaussian.AImage;
import de.pellerio.acop.video.analysis.interferometer.InterferometerImageAnalyzer;
import de.pellerio.tine.types.IMAGE;

/**
 * Frames through the engine as the bean hands them on: local Gaussian analysis, background and
 * threshold.
 */
public class ImageAnalysisEngineTest {

	/**
	 * Same size as the synthetic spot, so its arrays fit these frames.
	 */
	static final int W = GaussianImageAnalyzerTest.W, H = GaussianImageAnalyzerTest.H;

	/**
	 * An 8-bit gray frame of the values (rounded).
	 */
	static IMAGE frame(double[] v) {
		byte[] pixels = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			pixels[i] = (byte) Math.round(v[i]);
		}
		IMAGE im = new IMAGE();
		IMAGE.FrameHeader h = im.getFrameHeader();
		h.sourceWidth = W;
		h.sourceHeight = H;
		// The header describes an uncompressed frame of one byte per pixel, W x H, whose length is
		// the pixel count.
		h.bytesPerPixel = 1;
		h.effectiveBitsPerPixel = 8;
		h.appendedFrameSize = pixels.length;
		im.setImageFrameBuffer(pixels);
		return im;
	}

	/**
	 * The listener fills this queue on whatever thread the engine publishes from, and the test
	 * thread blocks on it.
	 */
	private final BlockingQueue<AImage> results = new LinkedBlockingQueue<>();

	private ImageAnalysisEngine engine() {
		ImageAnalysisEngine e = new ImageAnalysisEngine(new LuminosityColorDecoder());
		e.addPropertyChangeListener(ImageAnalysisEngine.PROPERTY_A_IMAGE, evt -> results.add((AImage) evt.getNewValue()));
		return e;
	}

	private AImage next() throws InterruptedException {
		// A null after ten seconds fails the assert instead of hanging the test.
		AImage a = results.poll(10, TimeUnit.SECONDS);
		assertNotNull(a);
		return a;
	}

	@Test
	public void localGaussianAnalysis() throws Exception {
		ImageAnalysisEngine e = engine();
		e.setPerformFit(true);
		// The spot is rounded to whole bytes, so the tolerances are looser than in the exact
		// analyzer test.
		e.updateValue(frame(GaussianImageAnalyzerTest.spot(8, 5, 0, 0)));
		AImage a = next();
		assertEquals(80, a.getMeanX(), 0.05);
		assertEquals(60, a.getMeanY(), 0.05);
		assertEquals(8, a.getStdX(), 0.1);
		assertEquals(5, a.getStdY(), 0.1);
		assertEquals(5, a.getStdA(), 0.1);
		assertEquals(8, a.getStdB(), 0.1);
		assertEquals(80, a.getMeanXFit(), 0.05);
		assertEquals(5, a.getStdYFit(), 0.05);
		// With no ROI set, the ROI spans the whole frame width.
		assertEquals(W, a.getImageW());
		assertEquals(W, a.getRoiW());
	}

	@Test
	public void backgroundAndThreshold() throws Exception {
		ImageAnalysisEngine e = engine();
		double[] v = new double[W * H];
		Arrays.fill(v, 200);
		e.updateValue(frame(v));
		next();
		Arrays.fill(v, 100);
		// Setting a background alone brings a new result for the last frame, with no further
		// updateValue.
		e.setPreciseBackground(v, W);
		AImage a = next();
		// every pixel 200 - 100: the maximum and minimum of the analysed frame
		assertEquals(100, a.getAmplitude2D(), 1e-9);
		assertEquals(100, a.getConst2D(), 1e-9);

		// Null and -1 clear the background; this also publishes a result, which is drained.
		e.setPreciseBackground(null, -1);
		next();
		e.updateValue(frame(GaussianImageAnalyzerTest.spot(8, 5, 0, 10)));
		next();
		// the threshold: the mean of the threshold ROI (the whole frame) outside the ROI
		e.setRoi(40, 30, 80, 60);
		a = next();
		// The spot frame's background is 10, and the points counted are 200 * 150 - 80 * 60 =
		// 25200.
		assertEquals(10, a.getThreshold(), 0.01);
		assertEquals(W * H - 80 * 60, a.getThresholdPoints());
		assertEquals(80, a.getMeanX(), 0.05);
	}

	@Test
	public void remoteAnalysis() throws Exception {
		// the stand-in's analysis server analyses its camera /TEST/SGP_IMM1: a spot at (320, 240)
		ImageAnalysisEngine e = engine();
		e.setLocalAnalysisMode(false);
		e.startRemoteAnalysis();
		AImage a = next();
		assertEquals("AISr4", a.getName());
		assertEquals(640, a.getImageW());
		// Results already on the way still carry the old ROI, so they are drained until one with
		// ROI x 200 arrives.
		e.setAnalysisParameters(Double.NaN, 200, 160, 240, 160, 0, 0, 640, 480, true, false, false);
		while (a.getRoiX() != 200) {
			a = next();
		}
		assertEquals(320, a.getMeanX(), 1);
		assertEquals(240, a.getMeanY(), 1);
		// the camera's floor: 10 and noise up to 7
		assertEquals(13.5, a.getThreshold(), 0.5);
		// The threshold area is the whole 640 x 480 frame minus the 240 x 160 ROI: 307200 - 38400
		// = 268800.
		assertEquals(640 * 480 - 240 * 160, a.getThresholdPoints());
		e.stopRemoteAnalysis();
	}

	@Test
	public void stopClosesTheServerLinkOpenedByAnotherAnalyzer() throws Exception {
		ImageAnalysisEngine e = new ImageAnalysisEngine(new LuminosityColorDecoder());
		AtomicInteger heard = new AtomicInteger();
		e.addPropertyChangeListener(ImageAnalysisEngine.PROPERTY_A_IMAGE, evt -> heard.incrementAndGet());
		e.setLocalAnalysisMode(false);
		e.startRemoteAnalysis();
		// The analyzer is replaced while the remote analysis runs; two results must still arrive.
		e.setImageAnalyzer(new InterferometerImageAnalyzer(false));
		AcopDisplayersTest.waitFor(() -> heard.get() > 1);
		e.stopRemoteAnalysis();
		int stopped = heard.get();
		// No result within 2.5 seconds after stop shows the link opened for the second analyzer
		// was closed too.
		Thread.sleep(2500);
		assertEquals(stopped, heard.get());
	}
}
