/*
 * Drives a real Acop painted at 400x300 by the AcopTest helpers, feeding it synthetic button-1
 * mouse events and counting pixels of chosen colours in the painted image. The first test covers
 * drag zoom, the zoom icon restoring the full range, and the vertical cursor marker with its move
 * events. The second covers a wrapping trace with its leading edge and gap, a click-set horizontal
 * marker, a trace tag and the popup's Preferences action. Each test paints before reading the plot
 * rectangle or mapping values to pixels, because paint is what sets the chart's size.
 */
package de.pellerio.acop.chart;

import static de.pellerio.acop.chart.AcopTest.count;
import static de.pellerio.acop.chart.AcopTest.mouse;
import static de.pellerio.acop.chart.AcopTest.paint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Action;

import org.junit.Test;

/**
 * Zoom, cursor marker, leading edge, markers and tags of the chart.
 */
public class AcopInteractionTest {

	/**
	 * A drag zooms and fires acopMouseZoom, the zoom icon brings the full range back, and the
	 * cursor marker follows the mouse while acopMouseMove tells the position.
	 */
	@Test
	public void dragZoomsIconRestoresAndCursorMarkerFollowsTheMouse() {
		Acop chart = new Acop();
		chart.setXMax(100);
		chart.setYMin(-50);
		chart.setYMax(50);
		chart.draw(new double[] { -40, 40 }, new double[] { 0, 100 });
		AcopTest.Recorder recorder = new AcopTest.Recorder();
		chart.addAcopListener(recorder);
		// The plot rectangle r is taken at the full range and reused after the zoom, both to place
		// the icon click and for the inverse pixel mapping.
		paint(chart);
		Rectangle r = chart.getPlotRectangle();
		// The drag spans values x 20..60 and y 30..-10. The (int) casts truncate the pixels, which
		// is why the range checks below allow 0.5 of slack.
		mouse(chart, MouseEvent.MOUSE_PRESSED, (int) chart.xToPixel(20), (int) chart.yToPixel(30), 1);
		mouse(chart, MouseEvent.MOUSE_DRAGGED, (int) chart.xToPixel(60), (int) chart.yToPixel(-10), 1);
		mouse(chart, MouseEvent.MOUSE_RELEASED, (int) chart.xToPixel(60), (int) chart.yToPixel(-10), 1);
		// Only the last recorded event is checked, so zoom has to be the final event fired by the
		// release.
		assertEquals("zoom", recorder.names.get(recorder.names.size() - 1));
		assertEquals(20, chart.getXMin(), 0.5);
		assertEquals(60, chart.getXMax(), 0.5);

		paint(chart);
		// Clicks 18 pixels left of the plot's right edge and 10 above its top, where the test
		// expects the zoom icon; the original 0..100 and -50..50 come back exactly.
		mouse(chart, MouseEvent.MOUSE_CLICKED, r.x + r.width - 18, r.y - 10, 1);
		assertEquals(0, chart.getXMin(), 0);
		assertEquals(100, chart.getXMax(), 0);
		assertEquals(-50, chart.getYMin(), 0);
		assertEquals(50, chart.getYMax(), 0);

		chart.setCursorMarkerMode(AcopMarkerModeEnum.Vertical.ordinal());
		chart.setCursorMarkerColor(Color.ORANGE);
		chart.setCursorMarkerStyle(0);
		// Moves with zero clicks at two pixel columns. Each move must fire acopMouseMove with the
		// chart as source and the x value at that pixel.
		for (int x : new int[] { 120, 250 }) {
			mouse(chart, MouseEvent.MOUSE_MOVED, x, 100, 0);
			AcopEvent move = recorder.events.get(recorder.events.size() - 1);
			assertEquals("move", recorder.names.get(recorder.names.size() - 1));
			assertSame(chart, move.getSource());
			// The expected value maps the pixel back over 0..100 across the plot's width, which
			// holds only because the range was restored above.
			assertEquals(Acop.fromPixel(x, 0, 100, false, r.x, r.x + r.width), move.getXValue(), 1e-9);
			BufferedImage img = paint(chart);
			assertTrue(count(img, Color.ORANGE, new Rectangle(x, r.y, 1, r.height)) > r.height / 2);
			// All orange pixels in the plot lie in the one column under the mouse, so the marker
			// is a single vertical line.
			assertEquals(count(img, Color.ORANGE, r), count(img, Color.ORANGE, new Rectangle(x, r.y, 1, r.height)));
		}
	}

	/**
	 * A trace longer than the x range wraps and shows its leading edge with a gap before the
	 * older sweep; the marker set by a click and the tag of a trace draw in their colours.
	 */
	@Test
	public void wrappingTraceShowsLeadingEdgeAndMarkersAndTagsDraw() {
		Acop chart = new Acop();
		chart.setXMax(100);
		chart.setYMin(-50);
		chart.setYMax(50);
		chart.setWrapAround(true);
		chart.setLeadingEdgeMode(1);
		chart.setLeadingEdgeColor(Color.ORANGE);
		chart.setLeadingEdgeGapSize(20);
		chart.setForeground(Color.BLUE);
		// The 150 points at x 0..149 overrun the range 0..100 and wrap. The newest point, x 149,
		// lands at 49, so the leading edge is expected at xToPixel(49).
		double[] y = new double[150], x = new double[150];
		for (int i = 0; i < 150; i++) {
			x[i] = i;
			y[i] = 10;
		}
		chart.draw(y, x, null, null, 150, 7);
		BufferedImage img = paint(chart);
		Rectangle r = chart.getPlotRectangle();
		int edge = (int) Math.round(chart.xToPixel(49)), y10 = (int) Math.round(chart.yToPixel(10));
		assertTrue(count(img, Color.ORANGE, new Rectangle(edge, r.y, 1, r.height)) > r.height / 2);
		// The test reads the gap of 20 as pixels after the edge. Pixels edge+2..edge+19 must hold
		// no trace, and the older sweep must reappear from edge+22.
		assertEquals(0, count(img, Color.BLUE, new Rectangle(edge + 2, y10, 18, 1)));
		assertTrue(count(img, Color.BLUE, new Rectangle(edge + 22, y10, 20, 1)) >= 18);
		// Left of the edge, the newer sweep draws nearly the whole row at y 10.
		assertTrue(count(img, Color.BLUE, new Rectangle(r.x, y10, edge - r.x - 2, 1)) >= edge - r.x - 4);

		chart.setTagging(true);
		chart.setTagColor(Color.MAGENTA);
		chart.setMarkerMode(AcopMarkerModeEnum.Horizontal.ordinal());
		chart.setMarkerColor(Color.GREEN);
		// In horizontal marker mode, a click at the pixel row of -30 is expected to set a green
		// marker line across the plot at that row.
		mouse(chart, MouseEvent.MOUSE_CLICKED, 200, (int) Math.round(chart.yToPixel(-30)), 1);
		img = paint(chart);
		assertTrue(count(img, Color.GREEN, new Rectangle(r.x, (int) Math.round(chart.yToPixel(-30)), r.width, 1)) > r.width / 2);
		// The magenta tag is looked for in a 20x20 box just above the trace level, to the right of
		// the leading edge.
		assertTrue(count(img, Color.MAGENTA, new Rectangle(edge, y10 - 20, 20, 20)) > 5);

		boolean preferences = false;
		// Null entries in the popup's action list are skipped before names are compared.
		for (Action a : chart.getPopupManager().getActions())
			preferences |= a != null && "Preferences...".equals(a.getValue(Action.NAME));
		assertTrue(preferences);
	}
}
