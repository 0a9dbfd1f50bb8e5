/*
 * Tests the trend chart and its consumer, which take live values through updateValue with
 * millisecond timestamps and keep them in seconds in the two rows dumpData returns: row 0 holds
 * times and row 1 holds values. JUnit builds a new instance for each test, so every test gets its
 * own chart and its own consumer named "trend". Checks that depend on work queued to the Swing
 * event thread either poll with waitFor or queue an empty task with invokeAndWait, so that earlier
 * queued work has run. The tests cover archived data merged with live values, trimming to a time
 * span, the customizers, and destroying a trace while its drawing is still queued.
 */
package de.pellerio.acop.displayers.chart;

import static de.pellerio.acop.displayers.AcopDisplayersTest.find;
import static de.pellerio.acop.displayers.AcopDisplayersTest.waitFor;
import static de.pellerio.acop.displayers.chart.AcopChartReorgTest.cp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cosylab.gui.adapters.LinearConverter;

import de.pellerio.acop.chart.AcopGraphStyleEnum;
import de.pellerio.acop.displayers.AcopChartReorg;
import de.pellerio.acop.displayers.AcopTrendChart;
import de.pellerio.acop.displayers.tools.AcopGraphHistoryParameters;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.displayers.tools.RecentTimespanSelector;
import de.pellerio.acop.transport.ConnectionParameters;

import java.beans.Introspector;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class AcopTrendChartTest {

	private final AcopTrendChart chart = new AcopTrendChart();
	private final AcopTrendChartConsumer trend = new AcopTrendChartConsumer(chart, "trend");

	/**
	 * The check is strict, so two equal timestamps fail it; an array of zero or one element
	 * passes.
	 */
	private static void assertIncreasing(double[] x) {
		for (int i = 1; i < x.length; i++) {
			assertTrue(x[i - 1] + " before " + x[i], x[i] > x[i - 1]);
		}
	}

	@Test
	public void aTraceWithHistoryShowsTheArchiveThenLiveValuesAgainstTime() throws Exception {
		ConnectionParameters blm = cp("TTF2/BLM1/BLM_0", "CH001");
		// The later checks expect the first archived point about 20 s before the start of the
		// test.
		AcopGraphParameters p = new AcopGraphHistoryParameters(new AcopGraphParameters(blm),
				new HistoryParameters(blm, 20));
		chart.addDisplayerParameters(p);
		try {
			// Adding the parameters created exactly one consumer, and the trend chart makes it a
			// trend consumer.
			AcopTrendChartConsumer c = (AcopTrendChartConsumer) chart.getConsumers()[0];
			// Dividing by 1000 gives seconds, the same unit as the times in dumpData.
			double start = System.currentTimeMillis() / 1000.0;
			// This waits until more than 20 points are held and the newest one is later than
			// start, which means at least one live value followed the archive.
			waitFor(() -> c.dumpData()[0].length > 20 && c.dumpData()[0][c.dumpData()[0].length - 1] > start);
			double[][] data = c.dumpData();
			assertIncreasing(data[0]);
			// archived points reach 20 s back, each a value of the sine between 0 and 10
			assertEquals(start - 20, data[0][0], 1.5);
			assertTrue(data[1][0] >= 0 && data[1][0] <= 10);
			// live autoscale: the time axis takes in all points up to the newest
			waitFor(() -> chart.getXRangeMax() > start && chart.getXRangeMin() == c.dumpData()[0][0]);
			// a time span of 5 s drops the older points
			chart.setAutoScaleToLiveData(false);
			chart.setTimeSpan(5);
			waitFor(() -> c.dumpData()[0][0] > chart.getLastTimestamp() - 5);
			assertEquals(chart.getLastTimestamp() - 5, chart.getXRangeMin(), 0.5);
		} finally {
			// Removing the parameters in finally also drops the consumer when an assertion fails.
			chart.removeDisplayerParameters(p);
		}
	}

	@Test
	public void theCustomizersSetSpanAndScaleOfTheChart() throws Exception {
		// Autoscale must be off, or the span selector below would be disabled.
		chart.setAutoScaleToLiveData(false);
		RecentTimespanCustomizer small = new RecentTimespanCustomizer();
		small.setObject(chart);
		RecentTimespanSelector selector = find(small, RecentTimespanSelector.class, null);
		// with live autoscale off, the span can be chosen
		assertTrue(selector.isEnabled());
		selector.setTimeSpan(600);
		assertEquals(600, chart.getTimeSpan(), 0);
		// Setting the span also sets the x range to exactly that width.
		assertEquals(600, chart.getXRangeMax() - chart.getXRangeMin(), 1e-6);

		// the customizer AcopTrendChart's BeanInfo names, made as a bean host does
		AcopTrendChartSettingsCustomizer settings = (AcopTrendChartSettingsCustomizer) Introspector
				.getBeanInfo(AcopTrendChart.class).getBeanDescriptor().getCustomizerClass()
				.getDeclaredConstructor().newInstance();
		settings.setObject(chart);
		settings.getSelector().setTimeSpan(3600);
		assertEquals(3600, chart.getTimeSpan(), 0);
		settings.getScalePanel().setMax(20);
		assertEquals(20, chart.getAcop().getYMax(), 0);
		settings.getScalePanel().setStyle(AcopGraphStyleEnum.TimeLog);
		// The chart stores the graph style as the enum's ordinal.
		assertEquals(AcopGraphStyleEnum.TimeLog.ordinal(), chart.getAcop().getGraphStyle());
		// live autoscale on: the span selector is off in both customizers
		find(small, JCheckBox.class, null).doClick();
		assertTrue(chart.isAutoScaleToLiveData() && !selector.isEnabled());
	}

	@Test
	public void timestampsThatGoBackwardsStillFollowEachOther() throws Exception {
		// The timestamps are 10 s, then 9 s twice; the sleeps make each value arrive at a
		// different moment. The check expects 10 s to stay first, the later points to be placed
		// after it, and the values to keep their order 1, 2, 3.
		trend.updateValue(10_000, new double[] { 1 });
		Thread.sleep(5);
		trend.updateValue(9_000, new double[] { 2 });
		Thread.sleep(5);
		trend.updateValue(9_000, new double[] { 3 });
		double[][] data = trend.dumpData();
		assertEquals(10, data[0][0], 0);
		assertIncreasing(data[0]);
		assertArrayEquals(new double[] { 1, 2, 3 }, data[1], 0);
	}

	@Test
	public void characteristicsWithoutASequenceLengthStillApply() {
		// The map has units, minimum and maximum but no sequence length; the units become the Y
		// label and the maximum becomes the Y range.
		trend.setCharacteristics(Map.of("units", "mA", "minimum", -20.0, "maximum", 20.0));
		assertEquals("mA", chart.getAcop().getYAxisLabel());
		assertEquals(20, chart.getYRangeMax(), 0);
	}

	@Test
	public void withoutLiveAutoscaleOnlyTheTimeSpanIsKept() throws Exception {
		chart.setAutoScaleToLiveData(false);
		chart.setTimeSpan(30);
		for (int i = 0; i < 100; i++) {
			// This gives 100 points from 1000 s to 1099 s, one second apart.
			trend.updateValue(1_000_000L + 1000L * i, new double[] { i });
		}
		// The empty task runs only after the trimming queued by the updates has finished.
		SwingUtilities.invokeAndWait(() -> {
		});
		double[][] data = trend.dumpData();
		// the points after 1099 - 30 s remain: 1069 is dropped, 1070..1099 are kept
		assertEquals(30, data[0].length);
		assertEquals(1070, data[0][0], 0);
		// The x range starts at the newest time minus the span, 1099 - 30 = 1069, even though the
		// point at 1069 itself is no longer held.
		assertEquals(1069, chart.getXRangeMin(), 0);
	}

	@Test
	public void historyMergesWithLiveDataThroughTheTraceConverter() throws Exception {
		// LinearConverter(2, 0) doubles values here: an archived 9 becomes 18.
		trend.setDisplayerParameters(new AcopGraphParameters(cp("TTF2/BLM1/BLM_0", "CH001"), null, -1, -1, -1, 1,
				true, 100, new LinearConverter(2, 0)));
		for (int t = 100; t <= 102; t++) {
			// Live points at 100, 101 and 102 s, with values equal to their times.
			trend.updateValue(1000L * t, new double[] { t });
		}
		trend.loadHistoryData(new double[][] { { 90, 95, 100, 101.5 }, { 9, 9.5, -1, -1.5 } });
		double[][] data = trend.dumpData();
		// The times merge in order. The live point at 100 s gives way to the archived one, so 100
		// s appears only once.
		assertArrayEquals(new double[] { 90, 95, 100, 101, 101.5, 102 }, data[0], 0);
		// archived values pass the converter; at an equal time the archived value stays
		assertArrayEquals(new double[] { 18, 19, -2, 101, -3, 102 }, data[1], 0);
	}

	/**
	 * A value from another thread queues its drawing; the trace is destroyed on the event thread
	 * before that drawing runs, which then does nothing.
	 */
	@Test
	public void drawingQueuedBeforeDestroyDoesNothing() throws Exception {
		// Collects any exception from the data thread, or any exception that escapes to the
		// default handler while the queued drawing runs.
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.set(e));
		try {
			// The same race is run for the trend consumer and for a plain chart consumer.
			for (AcopChartConsumer c : new AcopChartConsumer[] { trend, new AcopChartConsumer(new AcopChartReorg(), "plain") }) {
				// The whole sequence runs on the event thread, so the drawing that updateValue
				// queues cannot start before destroy.
				SwingUtilities.invokeAndWait(() -> {
					Thread data = new Thread(() -> {
						try {
							c.updateValue(1_000_000L, new double[] { 1 });
						} catch (Exception e) {
							thrown.set(e);
						}
					});
					data.start();
					try {
						// Joining ensures that updateValue has queued its drawing before destroy
						// is called.
						data.join();
					} catch (InterruptedException e) {
						thrown.set(e);
					}
					c.destroy();
				});
				// The empty task returns only after the queued drawing has run against the
				// destroyed trace.
				SwingUtilities.invokeAndWait(() -> {
				});
			}
		} finally {
			// The previous handler is restored even when a step fails, so later tests are
			// unaffected.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(thrown.get());
	}
}
