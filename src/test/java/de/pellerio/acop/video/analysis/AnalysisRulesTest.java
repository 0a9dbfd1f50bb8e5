/*
 * Checks the colour decoders that turn packed ARGB pixels into one value, and
 * DismissableBlockingQueue when it is full.
 */
package de.pellerio.acop.video.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import de.pellerio.acop.displayers.tools.DismissableBlockingQueue;
import de.pellerio.acop.video.analysis.decoders.AverageColorDecoder;
import de.pellerio.acop.video.analysis.decoders.LuminosityColorDecoder;

/**
 * The rules the analyses rest on: the colour decoders and the frame queue.
 */
public class AnalysisRulesTest {

	@Test
	public void decoders() {
		// Each of R, G and B is 0x64, i.e. 100; the luminosity weights sum to one, so gray stays
		// 100.
		assertEquals(100.0, new LuminosityColorDecoder().transform(new int[] { 0xFF646464 })[0], 1e-9);
		// Pure red yields only its red weight of 0.299 times 255.
		assertEquals(0.299 * 255, new LuminosityColorDecoder().transform(new int[] { 0xFFFF0000 })[0], 1e-9);
		assertEquals(1.0, new AverageColorDecoder().transform(new int[] { 0xFFFFFFFF })[0], 1e-9);
		// Alpha is ignored, and the average decoder scales to 0..1: blue alone gives (0 + 0 + 1) /
		// 3.
		assertEquals(1 / 3.0, new AverageColorDecoder().transform(new int[] { 0x000000FF })[0], 1e-9);
	}

	@Test
	public void fullQueueDropsTheOldest() {
		// With capacity 2 and true as the second argument, every offer succeeds and evicts the
		// oldest, leaving 3 and 4.
		DismissableBlockingQueue<Integer> q = new DismissableBlockingQueue<>(2, true);
		for (int i = 1; i <= 4; i++) {
			assertTrue(q.offer(i));
		}
		assertArrayEquals(new Object[] { 3, 4 }, q.toArray());
	}
}
