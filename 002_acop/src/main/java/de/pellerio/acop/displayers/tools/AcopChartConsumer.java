package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.util.CommonException;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.displayers.AcopChart;

import java.awt.Color;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * One trace of an AcopChart. The values it is given are drawn as a trace of their own in the
 * consumer's colour, against their index; later values replace the trace. A trend (see
 * AcopGraphParameters) draws the element at the array index over the last trendLength values.
 * The minimum, maximum and sequence length characteristics set the preferred range and the size,
 * by which the chart scales its axes. Drawing is done on the event thread.
 */
public class AcopChartConsumer implements DoubleSeqConsumer {

	private final AcopChart chart;
	private final String name;
	private Color color;
	private AcopGraphParameters displayerParameters;
	private DataState dataState;
	private double preferredYMin;
	private double preferredYMax;
	private int arraySize;

	/**
	 * The handle of the trace on the chart, -1 while none is drawn.
	 */
	private int displayHandle = -1;
	private int drawnLength;
	private double[] xData = new double[0];
	private double[] trendData = new double[0];
	private boolean destroyed;

	public AcopChartConsumer(AcopChart chart, String name) {
		this.chart = chart;
		this.name = name;
	}

	public Acop getAcop() {
		return chart;
	}

	public String getName() {
		return name;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Takes the trace's parameters: its colour, unless it has none, and for a trend its length.
	 */
	public void setDisplayerParameters(AcopGraphParameters parameters) {
		displayerParameters = parameters;
		if (parameters.getColor() != null)
			color = parameters.getColor();
		if (parameters.isTrend())
			arraySize = parameters.getTrendLength();
	}

	public double getPreferredYMin() {
		return preferredYMin;
	}

	public double getPreferredYMax() {
		return preferredYMax;
	}

	/**
	 * @return the number of points the trace has, as the characteristics tell (a trend: its length)
	 */
	public int getArraySize() {
		return arraySize;
	}

	public DataState getDataState() {
		return dataState;
	}

	private boolean isTrend() {
		return displayerParameters != null && displayerParameters.isTrend();
	}

	/**
	 * Returns at once while the chart is suspended, so a trend gains no value then. Otherwise the
	 * data to draw is built on the caller's thread and handed to the event thread.
	 */
	public void updateValue(long timestamp, double[] value) throws CommonException {
		if (chart.isSuspended())
			return;
		final double[] y;
		if (isTrend()) {
			// the element at the array index joins the trend; the oldest value drops out
			int length = Math.max(1, displayerParameters.getTrendLength());
			// An index past the end of the array takes the last element.
			double v = value[Math.min(displayerParameters.getArrayIndex(), value.length - 1)];
			// The newest length - 1 values are kept and the new one is appended. For example, with
			// 5 held and a length of 3, t has 3 elements, trendData[3..4] go to t[0..1], and v
			// goes to t[2].
			double[] t = new double[Math.min(trendData.length + 1, length)];
			System.arraycopy(trendData, trendData.length - (t.length - 1), t, 0, t.length - 1);
			t[t.length - 1] = v;
			// A new array every time, so the event thread can draw the previous one while the next
			// is built.
			trendData = t;
			y = t;
		} else {
			// the source may reuse its array
			y = value.clone();
		}
		runOnEventThread(new Runnable() {
			public void run() {
				draw(y);
			}
		});
	}

	/**
	 * Draws a new trace in the consumer's colour, or refreshes the one drawn if the length is the
	 * same.
	 */
	private void draw(double[] y) {
		if (destroyed)
			return;
		// The x values are the indices 0..n-1. They are rebuilt only when the length changes.
		if (xData.length != y.length) {
			xData = new double[y.length];
			for (int i = 0; i < xData.length; i++)
				xData[i] = i;
		}
		// Refreshing in place needs the same length. A new length clears the old trace and draws a
		// new one.
		if (displayHandle >= 0 && drawnLength == y.length) {
			chart.refreshScreen(y, displayHandle, y.length, 0, xData);
		} else {
			if (displayHandle >= 0)
				chart.clearScreen(displayHandle, 0);
			// The consumer's colour is the chart's foreground only for this draw. The previous
			// foreground is put back afterwards.
			Color foreground = chart.getForeground();
			if (color != null)
				chart.setForeground(color);
			displayHandle = chart.draw(y, xData);
			chart.setForeground(foreground);
			drawnLength = y.length;
		}
	}

	/**
	 * Clears the trace; the consumer draws no more.
	 */
	public void destroy() {
		// Queued on the event thread behind any pending draws. Draws queued after it find
		// destroyed set and do nothing.
		runOnEventThread(new Runnable() {
			public void run() {
				destroyed = true;
				if (displayHandle >= 0)
					chart.clearScreen(displayHandle, 0);
				displayHandle = -1;
			}
		});
	}

	private static void runOnEventThread(Runnable r) {
		// Already on the event thread, the call runs at once. From any other thread it is queued.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}

	/**
	 * Minimum and maximum become the preferred range, the sequence length the size (not for a
	 * trend), and the chart's scales follow.
	 */
	@SuppressWarnings("rawtypes")
	public void setCharacteristics(Map characteristics) {
		Object min = characteristics.get("minimum");
		Object max = characteristics.get("maximum");
		// Both must be numbers; one alone leaves the range as it was.
		if (min instanceof Number && max instanceof Number) {
			preferredYMin = ((Number) min).doubleValue();
			preferredYMax = ((Number) max).doubleValue();
			chart.updateYScale(this);
		}
		Object length = characteristics.get("sequenceLength");
		if (length instanceof Number) {
			// For a trend, arraySize stays the trend length, but the x scale is still updated.
			if (!isTrend())
				arraySize = ((Number) length).intValue();
			chart.updateXScale(this);
		}
	}

	public void updateDataState(DataState state) {
		dataState = state;
	}

	@SuppressWarnings("rawtypes")
	public DataConsumer getDataConsumer(Class type) {
		// Itself for any type it is an instance of, else null.
		return type.isInstance(this) ? this : null;
	}

	public DataConsumer getDefaultDataConsumer() {
		return this;
	}

	public String[] getSupportedCharacteristics() {
		return new String[] { "minimum", "maximum", "sequenceLength" };
	}

	@SuppressWarnings("rawtypes")
	public Class[] getSupportedConsumerTypes() {
		return new Class[] { DoubleSeqConsumer.class };
	}
}
