package de.pellerio.acop.displayers;

import com.cosylab.util.CommonException;

import de.pellerio.acop.chart.AcopGraphStyleEnum;
import de.pellerio.acop.displayers.chart.AcopChartConsumer;
import de.pellerio.acop.displayers.chart.AcopTrendChartConsumer;
import de.pellerio.acop.displayers.chart.HistoryParameters;
import de.pellerio.acop.displayers.tools.AcopGraphHistoryParameters;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.transport.AcopTransport;

import java.beans.PropertyVetoException;

/**
 * A trend chart: each trace plots the value of its connection (the element at the array index)
 * against time. With "autoscale to live data" the time axis takes in all points and follows the
 * newest; without it the chart shows the last time span and drops older points. A trace added
 * with history parameters first gets the archived values, read through the transport as the
 * property &lt;name&gt;.HIST, then the live ones.
 */
public class AcopTrendChart extends AcopChartReorg {

	private static final long serialVersionUID = 1L;

	/**
	 * The most (time, value) pairs read from the archive for one trace.
	 */
	public static final int MAX_HISTORY_POINTS = 10000;

	/**
	 * Starts at the current time in seconds, so the constructor's range covers the last time span
	 * before any value arrives.
	 */
	private double lastTimestamp = System.currentTimeMillis() / 1000.0;
	private boolean autoScaleToLiveData = true;
	private double timeSpan = 60;
	private boolean bestScale = false;
	private boolean showGrid = true;

	public AcopTrendChart() {
		super();
		// With now at 1000 s and the span of 60 s, the axis starts as 940 to 1000.
		setXRange(lastTimestamp - timeSpan, lastTimestamp);
	}

	@Override
	protected AcopChartConsumer createConsumer(String name) {
		return new AcopTrendChartConsumer(this, name);
	}

	@Override
	protected AcopGraphStyleEnum getGraphStyle() {
		return isYLogScale() ? AcopGraphStyleEnum.TimeLog : AcopGraphStyleEnum.TimeLin;
	}

	/**
	 * Connects the trace and, for history parameters, reads its archive in the background.
	 */
	@Override
	public void addDisplayerParameters(AcopGraphParameters parameters) throws CommonException, PropertyVetoException {
		super.addDisplayerParameters(parameters);
		if (parameters instanceof AcopGraphHistoryParameters
				&& ((AcopGraphHistoryParameters) parameters).getHistoryParameters() != null) {
			final AcopChartConsumer consumer = getConsumer(parameters);
			final HistoryParameters history = ((AcopGraphHistoryParameters) parameters).getHistoryParameters();
			if (consumer instanceof AcopTrendChartConsumer) {
				// The read waits on the transport, so it runs off the event thread. The trace is
				// already connected by then, so live values may reach the consumer before the
				// history does.
				Thread t = new Thread(new Runnable() {
					public void run() {
						double[][] data = readHistory(history);
						if (data != null) {
							((AcopTrendChartConsumer) consumer).loadHistoryData(data);
						}
					}
				}, "trend-history");
				// A daemon thread, so a pending archive read never keeps the JVM running.
				t.setDaemon(true);
				t.start();
			}
		}
	}

	/**
	 * Reads the archive the parameters name over their span up to now.
	 *
	 * @return the times in seconds in row 0 and the values in row 1, or null if the read failed
	 */
	static double[][] readHistory(HistoryParameters history) {
		AcopTransport transport = new AcopTransport();
		transport.setConnectionParameters(history.getConnectionParameters());
		double now = System.currentTimeMillis() / 1000.0;
		// The buffer holds interleaved time and value doubles, which is two doubles per point.
		double[] pairs = new double[2 * MAX_HISTORY_POINTS];
		// Asks for the range from now minus the span to now, in seconds. With a span of 3600 at
		// now 1000000, that is 996400 to 1000000.
		int rc = transport.execute(pairs, new double[] { now - history.getTimeSpan(), now });
		if (rc != 0) {
			System.err.println("History of " + history + ": " + transport.getStatus());
			return null;
		}
		// The data size counts doubles and is halved to pairs. A negative size gives no points,
		// and an odd size drops the last unpaired double: 7 gives 3 points.
		int n = Math.max(transport.getDataSize(), 0) / 2;
		double[][] data = new double[2][n];
		for (int i = 0; i < n; i++) {
			data[0][i] = pairs[2 * i];
			data[1][i] = pairs[2 * i + 1];
		}
		return data;
	}

	/**
	 * The time axis: all points while following live data, else the last time span. Then the y
	 * axis as the chart sets it.
	 */
	@Override
	public void autoScale() {
		scaleTimeAxis();
		super.autoScale();
	}

	/**
	 * The time axis does not depend on the number of points; it is set as {@link #autoScale()}
	 * sets it.
	 */
	@Override
	public void updateXScale(AcopChartConsumer consumer) {
		// Does not call super, so the number of points never sets the time axis.
		scaleTimeAxis();
	}

	/**
	 * Sets the time axis to all points while following live data, else to the last time span.
	 */
	private void scaleTimeAxis() {
		if (autoScaleToLiveData) {
			autoScaleXOnce();
		} else {
			setXRange(lastTimestamp - timeSpan, lastTimestamp);
		}
	}

	/**
	 * @return the time of the newest point, in seconds
	 */
	public double getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(double lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public boolean isAutoScaleToLiveData() {
		return autoScaleToLiveData;
	}

	/**
	 * @param autoScaleToLiveData true: the time axis takes in all points and follows the newest;
	 *            false: it shows the last time span, and older points are dropped
	 */
	public void setAutoScaleToLiveData(boolean autoScaleToLiveData) {
		// An unchanged value returns before anything is fired, redrawn or rescaled.
		if (this.autoScaleToLiveData == autoScaleToLiveData) {
			return;
		}
		this.autoScaleToLiveData = autoScaleToLiveData;
		firePropertyChange("autoScaleToLiveData", !autoScaleToLiveData, autoScaleToLiveData);
		redrawTraces();
		autoScale();
	}

	/**
	 * @return the time span shown without live autoscale, in seconds
	 */
	public double getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(double timeSpan) {
		if (this.timeSpan == timeSpan) {
			return;
		}
		double old = this.timeSpan;
		this.timeSpan = timeSpan;
		firePropertyChange("timeSpan", Double.valueOf(old), Double.valueOf(timeSpan));
		// The span only sets the axis while not following live data, so otherwise no redraw is
		// needed.
		if (!autoScaleToLiveData) {
			redrawTraces();
			autoScale();
		}
	}

	/**
	 * @param bestScale true widens the y axis to whole tick steps
	 */
	public void setBestScale(boolean bestScale) {
		if (this.bestScale == bestScale) {
			return;
		}
		this.bestScale = bestScale;
		// The Acop is set before the event is fired, so listeners already see the new scale.
		getAcop().setYBestScale(bestScale);
		firePropertyChange("bestScale", !bestScale, bestScale);
	}

	public void setShowGrid(boolean showGrid) {
		if (this.showGrid == showGrid) {
			return;
		}
		this.showGrid = showGrid;
		getAcop().setXGrid(showGrid);
		getAcop().setYGrid(showGrid);
		firePropertyChange("showGrid", !showGrid, showGrid);
	}
}
