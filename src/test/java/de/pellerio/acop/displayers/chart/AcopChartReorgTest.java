/*
 * Connects a reorganised chart to a sine property and works its settings page, checking that the
 * property's range and length set the scales. It also checks that each settings control changes
 * the matching value on the chart's Acop. cp builds a TINE address polled every 100 ms. The trace
 * is removed in finally, so its link ends even when a check fails.
 */
package de.pellerio.acop.displayers.chart;

import static de.pellerio.acop.displayers.AcopDisplayersTest.find;
import static de.pellerio.acop.displayers.AcopDisplayersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pellerio.acop.chart.AcopDisplayMode;
import de.pellerio.acop.chart.AcopGraphStyleEnum;
import de.pellerio.acop.displayers.AcopChartReorg;
import de.pellerio.acop.displayers.AcopChartReorgCustomizer;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;

import org.junit.Test;

public class AcopChartReorgTest {

	static ConnectionParameters cp(String device, String property) {
		String[] a = device.split("/");
		return new ConnectionParameters("TINE", a[0], a[1], a[2], property, AccessMode.POLL, 100);
	}

	@Test
	public void aConnectedChartDrawsItsTraceAndFollowsItsCustomizer() throws Exception {
		AcopChartReorg chart = new AcopChartReorg();
		// The customizer is bound before the trace is added, so the settings page inside it must
		// pick up scales set later.
		AcopChartReorgCustomizer customizer = new AcopChartReorgCustomizer();
		customizer.setObject(chart);
		AcopChartReorgSettingsCustomizer settings = find(customizer, AcopChartReorgSettingsCustomizer.class, null);
		AcopGraphParameters sine = new AcopGraphParameters(cp("TEST/SINE/SINEDEV_0", "SINE"));
		chart.addDisplayerParameters(sine);
		try {
			AcopChartConsumer trace = (AcopChartConsumer) chart.getConsumers()[0];
			// The trace is ready once the second array from dumpData holds 141 samples and
			// displayHandle is no longer negative.
			waitFor(() -> trace.dumpData()[1].length == 141 && trace.displayHandle >= 0);
			// the property's range and length set the scales, and the settings page shows them
			assertEquals(-50, chart.getYRangeMin(), 0);
			assertEquals(140, chart.getXRangeMax(), 0);
			assertEquals(50.0, settings.getYRangeMaxField().getValue().doubleValue(), 0);

			// The range fields and the log box act on the Acop at once; the log box turns the
			// style to LinLog.
			settings.getYRangeMaxField().setValue(80.0);
			assertEquals(80, chart.getAcop().getYMax(), 0);
			settings.getXRangeMinField().setValue(10.0);
			assertEquals(10, chart.getAcop().getXMin(), 0);
			settings.getLogBox().doClick();
			assertEquals(AcopGraphStyleEnum.LinLog.ordinal(), chart.getAcop().getGraphStyle());
			// Display mode and chubby lines (draw width 3) take effect later, so they are waited
			// on.
			settings.getDisplayModeCombo().setSelectedItem(AcopDisplayMode.Steps);
			settings.getChubbyLinesBox().doClick();
			waitFor(() -> chart.getAcop().getDisplayMode() == AcopDisplayMode.Steps.ordinal()
					&& chart.getAcop().getDrawWidth() == 3);
			// automatic scale: the y range follows the data, inside the sine's -50..50
			settings.getAutoscaleBox().doClick();
			// With automatic scale on, the y range follows the data inside the sine's bounds, and
			// the field shows the same maximum.
			waitFor(() -> chart.getYRangeMax() <= 50 && chart.getYRangeMin() > 0 && chart.getYRangeMax() > 10);
			assertEquals(chart.getYRangeMax(), settings.getYRangeMaxField().getValue().doubleValue(), 0);
			// opened again, the settings page shows the automatic scale
			AcopChartReorgSettingsCustomizer reopened = new AcopChartReorgSettingsCustomizer();
			reopened.setObject(chart);
			assertTrue(reopened.getAutoscaleBox().isSelected());
		} finally {
			chart.removeDisplayerParameters(sine);
		}
		assertEquals(0, chart.getDisplayerParameters().length);
	}
}
