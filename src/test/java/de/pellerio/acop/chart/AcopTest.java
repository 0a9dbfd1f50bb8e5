package de.pellerio.acop.chart;

import static de.pellerio.acop.displayers.AcopDisplayersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.AcopTransport;
import de.pellerio.acop.transport.tine.AcopTransportTine;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The chart bean: data from the transport, traces inside the axes, and its bean description.
 */
public class AcopTest {

	/**
	 * Paints the chart at 400x300 into an image.
	 */
	static BufferedImage paint(Acop acop) {
		// The size is set before painting so that getPlotRectangle is valid once this returns.
		acop.setSize(400, 300);
		// TYPE_INT_RGB pixels read back opaque, so they compare equal with an opaque Color's
		// getRGB.
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		acop.paint(g);
		g.dispose();
		return img;
	}

	/**
	 * @return the number of pixels of the colour inside the rectangle
	 */
	static int count(BufferedImage img, Color c, Rectangle r) {
		int n = 0;
		// The rectangle is clipped to the image, so it may reach past the edges.
		for (int x = Math.max(0, r.x); x < Math.min(img.getWidth(), r.x + r.width); x++)
			for (int y = Math.max(0, r.y); y < Math.min(img.getHeight(), r.y + r.height); y++)
				if (img.getRGB(x, y) == c.getRGB()) n++;
		return n;
	}

	static void mouse(Acop acop, int id, int x, int y, int clicks) {
		// Button 1 is held for every event, moves included.
		acop.dispatchEvent(new MouseEvent(acop, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, clicks,
				false, MouseEvent.BUTTON1));
	}

	/**
	 * Records the events an AcopListener gets, by method name.
	 */
	static class Recorder implements AcopListener {
		List<String> names = new ArrayList<String>();
		List<AcopEvent> events = new ArrayList<AcopEvent>();

		/**
		 * Names and events are added together, so the same index gives the name of an event.
		 */
		void add(String name, AcopEvent e) { names.add(name); events.add(e); }
		public void acopReceive(AcopEvent e) { add("receive", e); }
		public void acopMouseMove(AcopEvent e) { add("move", e); }
		public void acopMouseClick(AcopEvent e) { add("click", e); }
		public void acopMouseZoom(AcopEvent e) { add("zoom", e); }
		public void acopMouseEnter(AcopEvent e) { add("enter", e); }
		public void acopMouseExit(AcopEvent e) { add("exit", e); }
		public void acopMouseDoubleClick(AcopEvent e) { add("doubleClick", e); }
		public void acopMousePressed(AcopEvent e) { add("pressed", e); }
		public void acopMouseDragged(AcopEvent e) { add("dragged", e); }
	}

	/**
	 * As debugTest.AcopDebug: random data first, then the polled orbit drawn on every receive,
	 * and a click on the chart reaching the listener with the chart as source.
	 */
	@Test
	public void randomDataThenPolledOrbitIsDrawnAndMouseReachesTheListener() throws Exception {
		Acop chart = new Acop();
		chart.setRandomData(true);
		chart.setYMax(1000);
		chart.setXMax(150);
		BufferedImage random = paint(chart);
		Rectangle plot = chart.getPlotRectangle();
		// The 2-pixel inset leaves out the plot's frame, so only drawn data counts.
		assertTrue(count(random, Color.BLACK, new Rectangle(plot.x + 2, plot.y + 2, plot.width - 4, plot.height - 4)) > 50);

		// The length 141 matches the length passed to attachLink below.
		float[] y = new float[141];
		Recorder recorder = new Recorder();
		chart.addAcopListener(recorder);
		// This listener redraws the array on every receive and clears all traces first, so only
		// the newest orbit shows.
		chart.addAcopListener(new Recorder() {
			public void acopReceive(AcopEvent e) {
				chart.clearScreen(-1, 0);
				chart.setForeground(Color.BLUE);
				chart.draw(y);
			}
		});
		AcopTransport at = chart.getAcopTransport();
		// The chart hands out the same transport every time.
		assertSame(at, chart.getAcopTransport());
		at.addAcopTransportProtocol(new AcopTransportTine());
		chart.setYMin(-50);
		chart.setYMax(50);
		at.setAccessProtocol("TINE");
		at.setAccessRate("1000");
		at.setDeviceContext("HERA");
		at.setDeviceGroup("HEPBPM");
		at.setDeviceName("WL197 MX");
		at.setDeviceProperty("ORBIT.X");
		at.setAccessMode(AccessMode.POLL);
		chart.setRandomData(false);
		// The polling link fills y in place, and this array is the one the second listener draws.
		int id = at.attachLink(y, 141, null, 0);
		try {
			// The link is closed in finally, so a timed-out wait does not leave a polling link
			// behind.
			waitFor(() -> recorder.names.contains("receive") && count(paint(chart), Color.BLUE, plot) > 100);
			// Before any mouse event, the first recorded event is a receive.
			assertSame(chart, recorder.events.get(0).getSource());
		} finally {
			at.closeLink(id);
		}
		// Mouse events still reach the listeners after the link has closed.
		mouse(chart, MouseEvent.MOUSE_CLICKED, 200, 100, 1);
		assertEquals("click", recorder.names.get(recorder.names.size() - 1));
		assertSame(chart, recorder.events.get(recorder.events.size() - 1).getSource());
	}

	/**
	 * Points at yMax and yMin lie at the top and bottom of the axes; log scale, histogram and the
	 * FFT of a sine draw as their properties say.
	 */
	@Test
	public void xyArraysDrawInsideTheAxesInEachMode() {
		Acop chart = new Acop();
		chart.setXMax(100);
		chart.setYMin(-50);
		chart.setYMax(50);
		chart.setDisplayMode(AcopDisplayMode.Points.ordinal());
		chart.setXExtent(3);
		chart.setYExtent(3);
		chart.setForeground(Color.RED);
		chart.draw(new double[] { 50, -50 }, new double[] { 10, 90 });
		BufferedImage img = paint(chart);
		Rectangle r = chart.getPlotRectangle();
		// y 50 is yMax, so the point lies on the top row inside the frame.
		assertEquals(Color.RED.getRGB(), img.getRGB((int) Math.round(chart.xToPixel(10)), r.y + 1));
		assertEquals(Color.RED.getRGB(), img.getRGB((int) Math.round(chart.xToPixel(90)), r.y + r.height - 1));

		// log scale: 10 and 100 of 1..1000 at a third and two thirds of the height
		chart.clearScreen(-1, 0);
		chart.setGraphStyle(AcopGraphStyleEnum.LinLog.ordinal());
		chart.setYMin(1);
		chart.setYMax(1000);
		chart.draw(new double[] { 10, 100 }, new double[] { 30, 60 });
		img = paint(chart);
		// 10 is one of three decades above 1, a third up from the bottom, which is two thirds of
		// the height from the top. 100 lies at a third.
		assertEquals(Color.RED.getRGB(), img.getRGB((int) Math.round(chart.xToPixel(30)), r.y + r.height * 2 / 3));
		assertEquals(Color.RED.getRGB(), img.getRGB((int) Math.round(chart.xToPixel(60)), r.y + r.height / 3));

		// histogram: a filled bar from the zero line up to the value
		chart.clearScreen(-1, 0);
		chart.setGraphStyle(AcopGraphStyleEnum.LinLin.ordinal());
		chart.setYMin(-50);
		chart.setYMax(50);
		chart.setDisplayMode(AcopDisplayMode.Histogram.ordinal());
		chart.setcolorFilled(true);
		chart.draw(new double[] { 25, 0 }, new double[] { 40, 60 });
		img = paint(chart);
		int mid = (int) Math.round(chart.xToPixel(40));
		// The bar of 25 covers y 12 but not y 35.
		assertEquals(Color.RED.getRGB(), img.getRGB(mid, (int) Math.round(chart.yToPixel(12))));
		assertFalse(img.getRGB(mid, (int) Math.round(chart.yToPixel(35))) == Color.RED.getRGB());

		// FFT spectrum of 5 periods of a sine: one peak at bin 5
		chart.clearScreen(-1, 0);
		chart.setDisplayMode(AcopDisplayMode.Impulses.ordinal());
		chart.setFFT(AcopFFTEnum.SpectrumOnly.ordinal());
		chart.setXMax(64);
		chart.setYMin(0);
		chart.setYMax(25);
		double[] sine = new double[128];
		double[] x = new double[128];
		for (int i = 0; i < 128; i++) {
			// 5 periods in 128 samples fall in bin 5. With 1/n scaling, amplitude 40 gives a peak
			// of 40 / 2 = 20.
			sine[i] = 40 * Math.sin(2 * Math.PI * 5 * i / 128);
			x[i] = i;
		}
		chart.draw(sine, x);
		img = paint(chart);
		// Only red above y 2 counts as high, so small leakage into the neighbouring bins does not
		// count.
		int above = (int) Math.round(chart.yToPixel(2));
		for (int bin = 0; bin <= 64; bin++) {
			int px = (int) Math.round(chart.xToPixel(bin));
			boolean high = count(img, Color.RED, new Rectangle(px, r.y + 2, 1, above - r.y - 2)) > 0;
			assertEquals("bin " + bin, bin == 5, high);
		}
		assertTrue(count(img, Color.RED, new Rectangle((int) Math.round(chart.xToPixel(5)), (int) Math.round(chart.yToPixel(20)) + 1, 1, 3)) > 0);
	}

	/**
	 * The bean tools see every property AcopBeanInfo names, and the one method Draw.
	 */
	@Test
	public void beanInfoListsThePropertiesAndDraw() throws Exception {
		PropertyDescriptor[] own = new AcopBeanInfo().getPropertyDescriptors();
		// This count must change whenever AcopBeanInfo gains or loses a property.
		assertEquals(113, own.length);
		BeanInfo info = Introspector.getBeanInfo(Acop.class);
		List<String> names = new ArrayList<String>();
		for (PropertyDescriptor p : info.getPropertyDescriptors())
			names.add(p.getName());
		for (PropertyDescriptor p : own)
			assertTrue(p.getName(), names.contains(p.getName()));
		boolean draw = false;
		for (MethodDescriptor m : info.getMethodDescriptors())
			draw |= m.getName().equals("Draw") && m.getMethod().getParameterCount() == 6;
		assertTrue(draw);
	}
}
