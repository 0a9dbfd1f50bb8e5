package de.pellerio.acop.displayers.chart;

import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.util.CommonException;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.chart.AcopDisplayMode;
import de.pellerio.acop.displayers.AcopChartReorg;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;

import java.awt.Color;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * One trace of an {@code AcopChartReorg}: it takes the arrays of its connection and draws them
 * against their index on the chart's Acop, under its own handle and in its own colour. The
 * characteristics of the connection (minimum, maximum, units, sequence length) set the chart's
 * scales. {@code AcopTrendChartConsumer} draws the values against time instead.
 */
public class AcopChartConsumer implements DoubleSeqConsumer {

	/** The chart the trace is drawn on; null once the consumer is destroyed. */
	protected AcopChartReorg acopChartReorg;
	/** The handle of the trace on the Acop, -1 while nothing is drawn. */
	protected int displayHandle = -1;
	/** The x values of the trace. */
	protected double[] xData = new double[0];
	/** The y values of the trace. */
	protected double[] yData = new double[0];
	/** The number of points to draw; 0 draws all. */
	protected int arraySize;
	/** The colour of the trace. */
	protected Color color;
	/** The width of the trace. */
	protected int width = 1;
	/** The display mode of the trace, an AcopDisplayMode ordinal. */
	protected int dispalyMode;
	/** The parameters the trace was added with. */
	protected AcopGraphParameters displayerParameters;
	/** The time stamp of the last values, in milliseconds. */
	protected long lastTimestamp;

	private final String name;
	private boolean trendChart;
	private double preferredYMin = 0;
	private double preferredYMax = 100;
	private DataState dataState = new DataState("Normal");

	/**
	 * @param acopChartReorg the chart to draw on
	 * @param name the name of the consumer, the trace's remote name
	 */
	public AcopChartConsumer(AcopChartReorg acopChartReorg, String name) {
		this.acopChartReorg = acopChartReorg;
		this.name = name;
	}

	/**
	 * @return the chart the trace is drawn on
	 */
	public AcopChartReorg getAcopChart() {
		return acopChartReorg;
	}

	/**
	 * Takes the new values, drawn against their index.
	 */
	public void updateValue(long timestamp, double[] value) throws CommonException {
		// A value arriving after destroy is dropped.
		Object lock = acopChartReorg;
		if (lock == null) {
			return;
		}
		synchronized (lock) {
			lastTimestamp = timestamp;
			// The index values are rebuilt only when the length changes. A length of 4 gives 0, 1,
			// 2, 3.
			if (xData.length != value.length) {
				xData = new double[value.length];
				for (int i = 0; i < xData.length; i++) {
					xData[i] = i;
				}
			}
			// The array is kept as passed, not copied, so the caller must not change it
			// afterwards.
			yData = value;
			arraySize = value.length;
		}
		// Outside the lock: the drawing takes the lock itself, on the event thread.
		updateChart();
	}

	/**
	 * Draws the trace, or refreshes it in place once it is drawn; on the event thread.
	 */
	protected void updateChart() {
		if (acopChartReorg == null) {
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				// The trace may have been destroyed since this was queued.
				if (acopChartReorg == null) {
					return;
				}
				synchronized (acopChartReorg) {
					// The first draw needs the trace's parameters set on the Acop first, because
					// draw takes the Acop's current settings.
					if (displayHandle < 0) {
						applyParameters();
						displayHandle = acopChartReorg.getAcop().draw(yData, xData);
					} else {
						// Refreshes the existing handle with arraySize points.
						acopChartReorg.getAcop().refreshScreen(yData, displayHandle, arraySize, 0, xData);
					}
					getAcopChart().autoScale();
				}
			}
		};
		// Already on the event thread it runs at once; elsewhere it is queued.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Sets the trace's colour, width and display mode on the Acop before the trace is drawn: the
	 * Acop takes its current foreground for a new trace. The chart's chubby lines and display
	 * mode, where set, go before the trace's own.
	 */
	protected void applyParameters() {
		Acop acop = acopChartReorg.getAcop();
		if (color != null) {
			acop.setForeground(color);
		}
		// The width is at least 1, and chubby lines add 2: a width of 0 or 1 draws 1, or 3 when
		// chubby.
		acop.setDrawWidth(acopChartReorg.isChubbyLines() ? Math.max(width, 1) + 2 : Math.max(width, 1));
		AcopDisplayMode mode = acopChartReorg.getDisplayMode();
		// The chart's display mode, when set, overrides the trace's own.
		acop.setDisplayMode(mode != null ? mode.ordinal() : dispalyMode);
	}

	/**
	 * Drops the drawn trace and draws it anew, e.g. after the number of points or the style
	 * changed.
	 */
	public void reinitializePlot() {
		if (acopChartReorg == null) {
			return;
		}
		// The handle goes back to -1, so updateChart draws anew and applies the parameters again.
		if (displayHandle >= 0) {
			acopChartReorg.getAcop().clearScreen(displayHandle, 0);
			displayHandle = -1;
		}
		updateChart();
	}

	/**
	 * Clears the trace; the consumer takes no more values. It runs on the event thread, after the
	 * drawing already queued there.
	 */
	public void destroy() {
		Runnable r = new Runnable() {
			public void run() {
				if (acopChartReorg == null) {
					return;
				}
				synchronized (acopChartReorg) {
					if (displayHandle >= 0) {
						acopChartReorg.getAcop().clearScreen(displayHandle, 0);
						displayHandle = -1;
					}
					// Nulled under the chart's lock; updateValue and any runnables still queued
					// see null and stop.
					acopChartReorg = null;
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Minimum and maximum set the preferred range of the trace, the sequence length its number
	 * of points; the units go to the y axis label.
	 */
	public void setCharacteristics(Map characteristics) {
		if (acopChartReorg == null) {
			return;
		}
		Object max = characteristics.get("maximum");
		Object min = characteristics.get("minimum");
		// When only one bound is given, the other comes from the chart's current y range.
		if (max instanceof Number || min instanceof Number) {
			setPreferredYMax(max instanceof Number ? ((Number) max).doubleValue() : acopChartReorg.getYRangeMax());
			setPreferredYMin(min instanceof Number ? ((Number) min).doubleValue() : acopChartReorg.getYRangeMin());
			acopChartReorg.updateYScale(this);
		}
		Object units = characteristics.get("units");
		if (units != null) {
			acopChartReorg.getAcop().setYAxisLabel(units.toString());
		}
		Object length = characteristics.get("sequenceLength");
		if (length instanceof Number) {
			// This holds until the next updateValue sets arraySize to the length of the values.
			arraySize = ((Number) length).intValue();
			acopChartReorg.updateXScale(this);
		}
		acopChartReorg.repaint();
	}

	/**
	 * Takes colour, width and display mode from the parameters; where they leave them open, the
	 * consumer's colour and the chart's mode stay.
	 */
	public void setDisplayerParameters(AcopGraphParameters displayerParameters) {
		this.displayerParameters = displayerParameters;
		if (displayerParameters.getColor() != null) {
			color = displayerParameters.getColor();
		}
		width = displayerParameters.getWidth();
		// A mode of -1 or below takes the Acop's current display mode.
		dispalyMode = displayerParameters.getMode() > -1 ? displayerParameters.getMode()
				: acopChartReorg.getAcop().getDisplayMode();
	}

	public AcopGraphParameters getDisplayerParameters() {
		return displayerParameters;
	}

	/**
	 * @return the x values in row 0 and the y values in row 1, copies
	 */
	public double[][] dumpData() {
		return new double[][] { xData.clone(), yData.clone() };
	}

	public boolean isTrendChart() {
		return trendChart;
	}

	public void setTrendChart(boolean trendChart) {
		this.trendChart = trendChart;
	}

	public int getArraySize() {
		return arraySize;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public double getPreferredYMin() {
		return preferredYMin;
	}

	public void setPreferredYMin(double preferredYMin) {
		this.preferredYMin = preferredYMin;
	}

	public double getPreferredYMax() {
		return preferredYMax;
	}

	public void setPreferredYMax(double preferredYMax) {
		this.preferredYMax = preferredYMax;
	}

	public DataState getDataState() {
		return dataState;
	}

	public void updateDataState(DataState state) {
		dataState = state;
	}

	public DataConsumer getDataConsumer(Class type) {
		// Answers only for types this consumer is an instance of, else null.
		return type.isInstance(this) ? this : null;
	}

	public DataConsumer getDefaultDataConsumer() {
		return this;
	}

	public String getName() {
		return name;
	}

	public String[] getSupportedCharacteristics() {
		return new String[] { "minimum", "maximum", "units", "sequenceLength", "displayName" };
	}

	public Class[] getSupportedConsumerTypes() {
		return new Class[] { DoubleSeqConsumer.class };
	}
}
