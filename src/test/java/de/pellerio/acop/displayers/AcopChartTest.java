/*
 * Tests the multi-trace chart by painting it into an off-screen image and counting the pixels of
 * each trace's colour, so a trace counts as drawn once enough of its pixels appear. Traces are fed
 * in three ways: by hand through consumers, by a polling transport link, and from connection
 * parameters added directly or dropped as text. Other tests check that each new consumer takes the
 * next free default colour and gets it back on release. They also check that each trace's
 * characteristics widen the y and x scales, which shrink back when the trace that set a limit is
 * removed. Painting runs on the event thread, and waitFor repeats each check until it holds or
 * times out.
 */
package de.pellerio.acop.displayers;

import static de.pellerio.acop.displayers.AcopDisplayersTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.datatransfer.StringSelection;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.cosylab.gui.components.util.ColorManager;
import com.cosylab.gui.displayers.DoubleConsumer;

import de.pellerio.acop.displayers.tools.AcopChartConsumer;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.AcopTransport;
import de.pellerio.acop.transport.ConnectionParameters;

/**
 * The multi-trace chart: traces fed directly, through transport links and through connections on
 * the control-system stand-in's table (stubs/de/pellerio/tine/sim).
 */
public class AcopChartTest {

	/**
	 * SINE is built from its parts and polled every 200 ms, while RANDOM is parsed from one
	 * slash-separated address; RANDOM is used only to show that removing a connection the chart
	 * does not hold returns null.
	 */
	static final ConnectionParameters SINE = new ConnectionParameters("TINE", "TEST", "SINE", "SINEDEV_0", "SINE",
			AccessMode.POLL, 200);
	static final ConnectionParameters RANDOM = new ConnectionParameters("TINE/TEST/TEST/Test1/RandomData");

	/**
	 * The number of pixels of the colour in the chart painted at 400 x 300.
	 */
	static int pixels(AcopChart chart, Color color) throws Exception {
		// The image has no alpha channel, so every pixel is opaque and the colour can be matched
		// on its RGB value alone.
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		// Sizing and painting run together on the event thread, so the chart is laid out at 400 x
		// 300 before it paints into the image.
		SwingUtilities.invokeAndWait(() -> {
			chart.setSize(400, 300);
			Graphics g = image.getGraphics();
			chart.paint(g);
			g.dispose();
		});
		// Scans all 120000 pixels. getRGB reports opaque pixels with alpha 0xff, so the colour is
		// ORed with 0xff000000 before the exact compare; blended edge pixels of another shade are
		// not counted.
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				n += image.getRGB(x, y) == (color.getRGB() | 0xff000000) ? 1 : 0;
		return n;
	}

	/**
	 * Builds the characteristics map a consumer reads its scale from; for example range(-50, 150,
	 * 141) lets a trace widen y to -50..150 and x up to 141.
	 */
	private static Map<String, Object> range(double min, double max, int length) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("minimum", min);
		m.put("maximum", max);
		m.put("sequenceLength", length);
		return m;
	}

	@Test
	public void randomDataFedToTwoConsumersIsDrawnInTheirColours() throws Exception {
		// as debugTest.AcopDisplayerTest
		AcopChart chart = new AcopChart();
		// With the y range fixed by hand, trace A's values in 0..100 fit inside it; trace B's
		// values in 20..120 can pass the top, but enough of them still land inside.
		chart.setYMin(-10);
		chart.setYMax(110);
		// The same array is refilled and passed for each consumer in turn.
		double[] data = new double[100];
		Color[] colors = { Color.RED, Color.BLUE };
		for (int k = 0; k < 2; k++) {
			// Two distinct names give two consumers of the requested class.
			AcopChartConsumer consumer = chart.getConsumer(k == 0 ? "A" : "B", AcopChartConsumer.class);
			consumer.setColor(colors[k]);
			for (int i = 0; i < data.length; i++)
				data[i] = 20 * k + Math.random() * 100;
			consumer.updateValue(System.currentTimeMillis(), data);
		}
		// Drawing can lag behind the update, so the count is repeated; an exception while painting
		// counts as not drawn yet.
		waitFor(() -> {
			try {
				return pixels(chart, Color.RED) > 100 && pixels(chart, Color.BLUE) > 100;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void transportLinksOnTheSimulateProtocolFeedTheTrace() throws Exception {
		// as debugTest.NewAcopDisplayerTest
		AcopChart chart = new AcopChart();
		chart.setYMin(-10);
		chart.setYMax(110);
		AcopChartConsumer consumer = chart.getConsumer("A", AcopChartConsumer.class);
		consumer.setColor(Color.RED);
		// The consumer's own transport feeds it. Each time the transport notifies, the listener
		// passes the link's buffer on, turning the timestamp from seconds into milliseconds.
		AcopTransport transport = consumer.getAcop().getAcopTransport();
		double[] data = new double[100];
		transport.addAcopTransportListener(e -> {
			try {
				consumer.updateValue((long) (transport.getDataTimeStamp() * 1000), data);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});
		// Protocol, address, polling mode and a 100 ms rate are all set before attachLink, which
		// fills the data array; a negative result fails the test at once.
		transport.setAccessProtocol("Simulate");
		transport.setDeviceContext("TEST");
		transport.setDeviceGroup("TEST");
		transport.setDeviceName("Test1");
		transport.setDeviceProperty("RandomData");
		transport.setAccessMode(AccessMode.POLL);
		transport.setAccessRate("100");
		assertTrue(transport.attachLink(data) >= 0);
		try {
			waitFor(() -> {
				try {
					return pixels(chart, Color.RED) > 100;
				} catch (Exception e) {
					return false;
				}
			});
		} finally {
			// Closing in finally stops the poll even when the wait fails.
			transport.closeLink(-1);
		}
	}

	@Test
	public void connectionsDrawOneTraceEachAndRemovingOneTakesItsTraceColourAndRange() throws Exception {
		AcopChart chart = new AcopChart();
		chart.addDisplayerParameters(new AcopGraphParameters(SINE));
		// a TINE address dropped as text
		assertTrue(chart.getTransferHandler().importData(chart, new StringSelection("/TEST/TEST/Test1/RandomData")));
		AcopGraphParameters[] p = chart.getDisplayerParameters();
		assertEquals(2, p.length);
		// Colours are handed out in the order traces are added: the first default colour to the
		// sine, the second to the dropped random data.
		Color sine = ColorManager.DEFAULT_COLORS[0], random = ColorManager.DEFAULT_COLORS[1];
		waitFor(() -> {
			try {
				return pixels(chart, sine) > 100 && pixels(chart, random) > 100;
			} catch (Exception e) {
				return false;
			}
		});
		// With both traces present the scales cover both: y from -50 to 100 and x up to 141.
		assertEquals(-50, chart.getYMin(), 0);
		assertEquals(100, chart.getYMax(), 0);
		assertEquals(141, chart.getXMax(), 0);

		// Removing the sine returns its parameters, and the scales fall back to those of the
		// remaining trace: y 0..100 and x up to 100.
		assertNotNull(chart.removeConnectionParameters(SINE));
		assertEquals(1, chart.getDisplayerParameters().length);
		assertEquals(0, chart.getYMin(), 0);
		assertEquals(100, chart.getYMax(), 0);
		assertEquals(100, chart.getXMax(), 0);
		// The sine's colour must vanish from the painted image, which shows its trace is gone and
		// not just hidden in the list.
		waitFor(() -> {
			try {
				return pixels(chart, sine) == 0;
			} catch (Exception e) {
				return false;
			}
		});
		// cleanup releases what is still connected
		chart.cleanup();
		assertEquals(0, chart.getDisplayerParameters().length);
	}

	@Test
	public void coloursAreHandedOutOnceAndReturnedOnRelease() {
		AcopChart chart = new AcopChart();
		AcopChartConsumer a = chart.getConsumer("A", AcopChartConsumer.class);
		AcopChartConsumer b = chart.getConsumer("B", AcopChartConsumer.class);
		// Asking for an existing name with a different consumer class gives null instead of a
		// second consumer.
		assertNull(chart.getConsumer("B", DoubleConsumer.class));
		assertEquals(ColorManager.DEFAULT_COLORS[0], a.getColor());
		assertEquals(ColorManager.DEFAULT_COLORS[1], b.getColor());
		// The same name returns the same instance, so no second colour is handed out.
		assertTrue(a == chart.getConsumer("A", AcopChartConsumer.class));
		chart.releaseConsumer(a);
		// After A is released its colour 0 is free again, so the new consumer C gets it, and only
		// B and C remain.
		assertEquals(ColorManager.DEFAULT_COLORS[0], chart.getConsumer("C", AcopChartConsumer.class).getColor());
		assertEquals(2, chart.getConsumers().length);
	}

	@Test
	public void parametersAreFoundByConnectionWhateverTheirStyle() throws Exception {
		AcopChart chart = new AcopChart();
		// The colour and the draw width 3 in the styled parameters pass to the consumer and the
		// chart.
		AcopGraphParameters styled = new AcopGraphParameters(SINE, Color.ORANGE, 0, 1, 0, 3, false, 100, null);
		chart.addDisplayerParameters(styled);
		AcopChartConsumer consumer = (AcopChartConsumer) chart.getConsumers()[0];
		assertEquals(Color.ORANGE, consumer.getColor());
		assertEquals(3, chart.getDrawWidth());
		// the same connection in another style is the same trace: set keeps it, a second add is ignored
		chart.setDisplayerParameters(new AcopGraphParameters[] { new AcopGraphParameters(SINE) });
		chart.addDisplayerParameters(new AcopGraphParameters(SINE, Color.CYAN, 1, 0, 1, 2, false, 100, null));
		assertArrayEquals(new Object[] { consumer }, chart.getConsumers());
		// Removing parameters whose connection is not on the chart returns null.
		assertEquals(null, chart.removeDisplayerParameters(new AcopGraphParameters(RANDOM)));
		assertNotNull(chart.removeDisplayerParameters(new AcopGraphParameters(SINE)));
		assertEquals(0, chart.getDisplayerParameters().length);
		// a trend is kept under its connection with property size 1, its length is the x scale
		chart.addDisplayerParameters(new AcopGraphParameters(SINE, null, -1, -1, -1, 1, true, 50, null));
		AcopGraphParameters trend = chart.getDisplayerParameters()[0];
		assertEquals(1, trend.getConnectionParameters().getPropertySize());
		assertEquals(50, chart.getXMax(), 0);
		assertNotNull(chart.removeDisplayerParameters(trend));
	}

	@Test
	public void removingTheTraceThatSetALimitShrinksTheScalesAndAnInnerOneKeepsThem() {
		AcopChart chart = new AcopChart();
		AcopChartConsumer wide = chart.getConsumer("wide", AcopChartConsumer.class);
		// wide sets the outer limits -50..150 and x 141; high sets 0..100 and x 10; inner's 10..20
		// and x 5 lie inside both.
		wide.setCharacteristics(range(-50, 150, 141));
		chart.getConsumer("high", AcopChartConsumer.class).setCharacteristics(range(0, 100, 10));
		AcopChartConsumer inner = chart.getConsumer("inner", AcopChartConsumer.class);
		inner.setCharacteristics(range(10, 20, 5));
		assertEquals(-50, chart.getYMin(), 0);
		assertEquals(150, chart.getYMax(), 0);
		assertEquals(141, chart.getXMax(), 0);
		// Releasing wide leaves high's limits as the widest: y 0..100 and x 10.
		chart.releaseConsumer(wide);
		assertEquals(0, chart.getYMin(), 0);
		assertEquals(100, chart.getYMax(), 0);
		assertEquals(10, chart.getXMax(), 0);
		// a range set by hand stays when a trace inside it goes
		chart.setYMin(-200);
		chart.setXMax(500);
		chart.releaseConsumer(inner);
		assertEquals(-200, chart.getYMin(), 0);
		assertEquals(100, chart.getYMax(), 0);
		assertEquals(500, chart.getXMax(), 0);
	}
}
