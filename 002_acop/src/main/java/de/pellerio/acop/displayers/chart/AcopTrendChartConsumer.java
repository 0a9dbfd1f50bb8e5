package de.pellerio.acop.displayers.chart;

import com.cosylab.util.CommonException;

import de.pellerio.acop.displayers.AcopTrendChart;
import de.pellerio.acop.displayers.selector.SelectorUtilities;
import de.pellerio.acop.displayers.tools.AcopGraphHistoryParameters;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;

import java.awt.Color;
import java.beans.Beans;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.swing.SwingUtilities;

/**************************************************************************//**
 * This class is a smart helper for the {@code AcopTrendChart}-elements (Trend Charts).<br/>
 * It provided an unified interface between the chart and the displayer.
 * The {@code AcopTrendChart} itself needs to implement the {@code AcopChartReorganizer}.
 * <br/>
 * It manages all nuances of the Trend Chart and its use in the Acop framework.
 * 
 ******************************************************************************/
public class AcopTrendChartConsumer extends AcopChartConsumer {

	/** Constant denoting the "sequenceLength" property. */
	public static final String SEQUENCE_LENGTH = "sequenceLength";
	/** Constant denoting the "sequenceIndex" property. */
	public static final String SEQUENCE_INDEX = "sequenceIndex";

	/** The latest timestamp of the loaded history data. */
	private double maxHistoryTimestamp = 0;
	
	/** The maximum number of data points to display.*/
	public static final int MAX_POINTS = 512 * 1024;
	
	/**
	 * The length of the sequence (or array) that has to be processed.
	 */
	private int sequenceLength = 0;
	/**
	 * Specifies which element of the new sequence (see sequenceLength)
	 * is to be processed.
	 */
	private int sequenceIndex = 0;
	/**
	 * Size of the data that were drawn on the plot.
	 */
	private int plotLength = 0;
	/**
	 * Converter applied to the historic data values.
	 */
	private HistoryDataConverter historyDataConverter;

	/**
	 * This is used for normalized data representation
	 */
	private boolean normalized = false;
	private double[] visibleYData;
	private PropertyChangeSupport propertyChangeSupport;
	private long lastLocalTimestamp;
	private long lastDrawnTimestamp;
	private long lastNow;

	/**
	 * Constructor.
	 *
	 * @param acopChartReorg Parent AcopTrendChart.
	 * @param name Name of the displayer.
	 */
	public AcopTrendChartConsumer(AcopTrendChart acopChartReorg, String name) {
		super(acopChartReorg, name);
		// The super setter is called directly, because the override here does nothing.
		super.setTrendChart(true);
		// Empty arrays let appendPoint, trimData and dumpData run before any data has arrived.
		xData = new double[0];
		yData = new double[0];
		visibleYData = new double[0];
		historyDataConverter = new HistoryDataConverter();
	}

	/**
	 * Update the chart with the current data.
	 */
	@Override
	protected void updateChart() {
		if (acopChartReorg == null)
			return;
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// The trace may have been destroyed since this was queued.
				if (acopChartReorg == null)
					return;
				trimData();
				prepareYData();
				synchronized (acopChartReorg) {
					if (acopChartReorg == null)
						return;
					// A negative handle means nothing has been drawn yet. A refresh only works
					// while the point count matches the drawn plot; any change in length needs a
					// new plot.
					if (displayHandle < 0) {
						applyParameters();
						displayHandle = acopChartReorg.getAcop().draw(visibleYData, xData);
						plotLength = xData.length;
					} else {
						if (plotLength == xData.length) {
							acopChartReorg.getAcop().refreshScreen(visibleYData, displayHandle, arraySize, 0, xData);
						} else {
							reinitializePlot();
						}
					}
					getAcopChart().autoScale();
				}
			}
		};
		
		// Drawing must happen on the Swing event thread, so calls from other threads are queued
		// there.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
		
	}

	/**
	 * Set Characteristics
	 * @param characteristics Characteristics to be set.
	 *
	 */
	@Override
	public void setCharacteristics(Map characteristics) {
		if (acopChartReorg == null)
			return;
		Object value = null;
		Object minValue = null;
		// Set minimum and maximum values
		value = characteristics.get("graphMax");
		if (value == null)
			value = characteristics.get("maximum");
		minValue = characteristics.get("graphMin");
		if (minValue == null)
			minValue = characteristics.get("minimum");
		if (value != null || minValue != null) {
			// When only one bound is given, the other one keeps the chart's current range.
			double max = value != null ? ((Number) value).doubleValue() : acopChartReorg.getYRangeMax();
			double min = minValue != null ? ((Number) minValue).doubleValue() : acopChartReorg.getYRangeMin();
			setPreferredYMax(max);
			setPreferredYMin(min);
			acopChartReorg.updateYScale(this);
		}

		// Set displayName 
		value = characteristics.get("displayName");
		String newName = (String) value;

		if (newName != null && !newName.equals(acopChartReorg.getTitle()))
			acopChartReorg.setTitle(newName);

		// Set units
		value = characteristics.get("units");
		if (value != null)
			acopChartReorg.getAcop().setYAxisLabel((String) value);

		// Set color
		value = characteristics.get("color");
		if (value != null) {
			color = (Color) value;
			acopChartReorg.getAcop().setForeground(color);
		}
		
		value = characteristics.get("xLabels");
		
		value = characteristics.get(SEQUENCE_LENGTH);
		if (value != null)
			setSequenceLength((Integer) value);
		
		if (Beans.isDesignTime() == false) {
			acopChartReorg.updateXScale(this);
		}
		acopChartReorg.repaint();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDisplayerParameters(AcopGraphParameters displayerParameters) {
		this.displayerParameters = displayerParameters;
		// Determine color
		color = displayerParameters.getColor() != null ? displayerParameters.getColor() : acopChartReorg.getAcop()
				.getForeground();
		// Do we have a custom width?
		width = displayerParameters.getWidth();
		// Use mode according to the parameters
		dispalyMode = displayerParameters.getMode() > -1 ? displayerParameters.getMode() : acopChartReorg.getAcop()
				.getDisplayMode();
		// Set the sequence length from the connection parameters
		setSequenceLength(SelectorUtilities.getSequenceLength(displayerParameters.getConnectionParameters()));
		// Select required value for spectrum displays
		setSequenceIndex(displayerParameters.getArrayIndex());
		// Initialize converter
		historyDataConverter.useConverter(displayerParameters.getConverter());
	}

	/**
	 * Please use instead of {@code appendPoint} method!
	 */
	@Override
	public void updateValue(long timestamp, double[] value) throws CommonException {
		// check the local time for history data correction
		long now = System.currentTimeMillis();
		if (lastTimestamp != timestamp) {
			lastTimestamp = timestamp;
			lastLocalTimestamp = now;
		} else {
			// A repeated source timestamp is advanced by the local time elapsed since it first
			// arrived, so equal stamps still spread along the time axis. Example: stamp 5000 first
			// seen at local 100, seen again at local 350, is drawn at 5250.
			timestamp = lastTimestamp + (now - lastLocalTimestamp);
		}
		// another correction for events received in a large bulk
		if (lastDrawnTimestamp > timestamp) {
			timestamp = lastDrawnTimestamp + (now - lastNow);
		}
		// The index is clamped against this length before it is used below. An empty value array
		// still fails, because index 0 is out of range.
		setSequenceLength(value.length);
		// A value arriving after destroy is dropped.
		AcopTrendChart chart = (AcopTrendChart) acopChartReorg;
		if (chart == null)
			return;
		chart.setLastTimestamp(timestamp / 1000.0);
		appendPoint(timestamp / 1000.0, value[getSequenceIndex()]);
		lastDrawnTimestamp = timestamp;
		lastNow = now;
		updateChart();
	}

	@Override
	public boolean isTrendChart() {
		return true;
	}

	@Override
	public void setTrendChart(boolean isTrendChart) {
		// Nothing to do
	}

	private void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
	}

	private PropertyChangeSupport getPropertyChangeSupport() {
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		return propertyChangeSupport;
	}

	/**
	 * Set this to true to change the trend to normalized value representation
	 * @param normalize Normalize the data between 0 and 100?
	 */
	public void setNormalizedData(boolean normalize) {
		if (normalized == normalize) {
			return;
		}
		normalized = normalize;
		firePropertyChange("normalizedData", !normalize, normalize);
		updateChart();
	}
	
	/**
	 * Is normalized data visualization switched to on? Normalizes the {@code yData} between the preferred
	 * Y minimum and maximum.
	 */
	public boolean isNormalizedData() {
		return normalized;
	}
	
	/**
	 * Remove the oldest data<br/>
	 * 1. if the time window is reduced, the oldest data is removed<br/> 
	 * 2. if there are more than {@link #MAX_POINTS} points, the data either from top, or from the bottom is removed.
	 */
	private void trimData() {
		if (acopChartReorg == null)
			return;
		synchronized (acopChartReorg) {
			// The time window is applied only when the chart is not scaling to live data. Points
			// at or before lastTimestamp - timeSpan are dropped, and the arrays are replaced
			// rather than shortened in place.
			if (!((AcopTrendChart) acopChartReorg).isAutoScaleToLiveData()) {
				double presentTime = ((AcopTrendChart) acopChartReorg).getLastTimestamp();
				double timeSpan = ((AcopTrendChart) acopChartReorg).getTimeSpan();
				double startTime = presentTime - timeSpan;
				int index = 0;
				for (; index < xData.length; index++) {
					if (xData[index] > startTime)
						break;
				}

				if (index != 0) {
					if (index > xData.length) {
						index = xData.length;
					}
					double[] xDataCopy = Arrays.copyOf(xData, xData.length);
					double[] yDataCopy = Arrays.copyOf(yData, yData.length);
					xData = new double[xData.length - index];
					yData = new double[yData.length - index];
					System.arraycopy(xDataCopy, index, xData, 0, xDataCopy.length - index);
					System.arraycopy(yDataCopy, index, yData, 0, yDataCopy.length - index);
				}
			}
			// Keeps the first i points, up to and including the last one not newer than
			// maxHistoryTimestamp, then fills the rest with the newest MAX_POINTS - i points.
			// Example: i = 1000 keeps 1000 history points and the newest 523288 points, 524288 in
			// total.
			if (xData.length > MAX_POINTS) {
				int i = 0;
				for (i = 0; i < xData.length; i++) {
					if (xData[i] > maxHistoryTimestamp) {
						i--;
						break;
					}
				}
				
				// i is -1 when the first point is already newer than the history, and xData.length
				// when no point is; either way only the newest MAX_POINTS points are kept.
				if (i < 0 || i > MAX_POINTS) {
					i = 0;
				}
				double[] xDataCopy = Arrays.copyOf(xData, xData.length);
				double[] yDataCopy = Arrays.copyOf(yData, yData.length);
				xData = new double[MAX_POINTS];
				yData = new double[MAX_POINTS];
				System.arraycopy(xDataCopy, 0, xData, 0, i);
				System.arraycopy(yDataCopy, 0, yData, 0, i);
				
				System.arraycopy(xDataCopy, xDataCopy.length - (MAX_POINTS - i), xData, i, MAX_POINTS - i);
				System.arraycopy(yDataCopy, yDataCopy.length - (MAX_POINTS - i), yData, i, MAX_POINTS - i);
				acopChartReorg.autoScaleXOnce(); //in case not all the points lie in the visible range
			}
		}
	}

	private void prepareYData() {
		synchronized (acopChartReorg) {
			if (isNormalizedData()) {
				visibleYData = new double[yData.length];
				double min = getPreferredYMin();
				// Maps the preferred range onto 0..100. Example: min 0 and max 200 give scale 2,
				// so a value of 50 is drawn as 25. The preferred max must differ from the min.
				double scale = (getPreferredYMax() - min) / 100.;
				for(int i = 0; i < visibleYData.length; i++) {
					visibleYData[i] = (yData[i] - min) / scale;
				}
			} else {
				// This aliasing holds because yData is only ever replaced by a new array, never
				// written in place, so the drawn array cannot change under the plot.
				visibleYData = yData; // no need to copy ... is read only!
			}
		}
		
	}

	/**
	 * <pre>
	 *  Merging history data:
	 *     - history points are inserted into a list sorted by time
	 *     - then the existing live points are inserted into the same list
	 *     - a point whose timestamp is already present is skipped
	 *     - continue to append new events as usual
	 * </pre>
	 * @param historyData 2D array of data (0 - dimension has time stamps, 1 - dimension has values)
	 */
	private void mergeData(double[][] historyData) {
		// History read after destroy is dropped.
		Object lock = acopChartReorg;
		if (lock == null)
			return;
		synchronized (lock) {
	    	ArrayList<Double> xList = new ArrayList<Double>();
	    	ArrayList<Double> yList = new ArrayList<Double>();
	    	int index;
	    	boolean skip = false;
	    	// History points go in first, so at an equal timestamp the history value is kept and
	    	// the live point is skipped. A timestamp already in the list is never added twice.
	    	// Each insert scans linearly, so the cost grows with the square of the point count.
	    	for (int i = 0; i < historyData[0].length; i++) {
	    		double t = historyData[0][i];
	    		index = 0;
	    		while (index < xList.size()) {
	    			if (xList.get(index) >= t) {
	    				// t can become the last element, or it may move up - only skipping smaller values
	    				if (xList.get(index) > t) {
		    				xList.add(index, t);
		    				yList.add(index, historyData[1][i]);
	    				}
	    				skip = true;
	    				break;
	    			} else {
	    				index++;
	    			}
	    		}
	    		if (skip) {
	    			skip = false;
	    			continue;
	    		} else {
		    		xList.add(t);
					yList.add(historyData[1][i]);
	    		}
	    	}
	    	for (int i = 0; i < xData.length; i++) {
	    		double t = xData[i];
	    		index = 0;
    			while (index < xList.size()) {
    				if (xList.get(index) >= t) {
	    				// t can become the last element, or it may move up - only skipping smaller values
	    				if (xList.get(index) > t) {
	    					xList.add(index, t);
	    					yList.add(index, yData[i]);
	    				}
	    				skip = true;
	    				break;
	    			} else {
	    				index++;
	    			}
	    		}
	    		if (skip) {
	    			skip = false;
	    			continue;
	    		} else {
		    		xList.add(t);
					yList.add(yData[i]);
	    		}
	    	}
			// Assumes the history timestamps are ascending, so the last one is the newest. Empty
			// history leaves the previous value in place.
			if (historyData[0].length > 0) {
				maxHistoryTimestamp = historyData[0][historyData[0].length - 1];
			}
	
	    	xData = new double[xList.size()];
	    	yData = new double[yList.size()];
	    	for (int i = 0; i < xList.size(); i++) {
	    		xData[i] = xList.get(i);
	    		yData[i] = yList.get(i);
	    	}
		}
    }
	
	/**
	 * <h1>Internal method appendPoint</h1>
     * Appends the point to the end of the xData and yData arrays.
     *
     */
	private void appendPoint(double x, double y) {
		Object lock = acopChartReorg;
		if (lock == null)
			return;
		synchronized (lock) {
			double[] xDataCopy = Arrays.copyOf(xData, xData.length);
			double[] yDataCopy = Arrays.copyOf(yData, yData.length);
			xData = new double[xData.length + 1];
			yData = new double[yData.length + 1];
			System.arraycopy(xDataCopy, 0, xData, 0, xDataCopy.length);
			System.arraycopy(yDataCopy, 0, yData, 0, yDataCopy.length);
			xData[xData.length - 1] = x;
			yData[yData.length - 1] = y;
		}
	}

	/**
	 * Returns the 2D dimension array: [0] is time coordinates, [1] is the values
	 * 
	 * @return 2D copy of internal data arrays.
	 */
	@Override
	public double[][] dumpData() {
		// The copies stay independent of later changes to the internal arrays.
		double[][] clone = new double[2][xData.length];
		System.arraycopy(xData, 0, clone[0], 0, xData.length);
		System.arraycopy(yData, 0, clone[1], 0, xData.length);
		return clone;
	}

	/**
	 * The Method getSequenceIndex.
	 * @return the sequenceIndex
	 */
	public int getSequenceIndex() {
		return sequenceIndex;
	}

	/**
	 * <h1>Method setSequenceIndex</h1>
	 * Sets only valid values: small than length of sequenceLength
	 * (bigger or negative is reset to 0).
	 *
	 * @param sequenceIndex the sequenceIndex to set
	 */
	public void setSequenceIndex(int sequenceIndex) {
		if (this.sequenceIndex == sequenceIndex) {
			return;
		}
		int oldIndex = getSequenceIndex();
		// Any out-of-range index becomes 0 instead of being rejected.
		if (sequenceIndex >= getSequenceLength() || sequenceIndex < 0) {
			sequenceIndex = 0;
		}
		this.sequenceIndex = sequenceIndex;
		firePropertyChange(SEQUENCE_INDEX, oldIndex, getSequenceIndex());
	}

	/**
	 * The Method getSequenceLength.
	 * @return the sequenceLength
	 * @see #sequenceLength
	 */
	public int getSequenceLength() {
		return sequenceLength;
	}

	/**
	 * <h1>Method setSequenceLength</h1>
	 * Set the value only if it is not the same. When the sequenceIndex is
	 * not smaller than the new length, it is reset to 0. Then event must be fired.
	 *
	 * @param sequenceLength the sequenceLength to set
	 * @see #sequenceLength
	 */
	public void setSequenceLength(int sequenceLength) {
		if (this.sequenceLength == sequenceLength) {
			return;
		}
		int oldLength = getSequenceLength();
		this.sequenceLength = sequenceLength;
		// The index is reset before the length event fires, so listeners never see an index
		// outside the new length.
		if (getSequenceIndex() >= getSequenceLength()) {
			setSequenceIndex(0);
		}
		firePropertyChange(SEQUENCE_LENGTH, oldLength, getSequenceLength());
	}
	
	/**
	 * Get history parameters
	 * @return parameters from the displayerParameters
	 */
	public HistoryParameters getHistoryParameters() {
		AcopGraphParameters parameters = getDisplayerParameters();
		if (parameters instanceof AcopGraphHistoryParameters) {
			return ((AcopGraphHistoryParameters) parameters).getHistoryParameters();
		}
		// Only AcopGraphHistoryParameters carry history settings; otherwise this returns null.
		return null;
	}

	/**
	 * Process the history data array
	 * @param historyData historic data to be processed.
	 *
	 */
	public void loadHistoryData(double[][] historyData) {
		// Row 1 of the caller's array is replaced by the converted values.
		double[] convertedHistoryData = historyDataConverter.convertHistoryData(historyData[1]);
		historyData[1] = convertedHistoryData;
		mergeData(historyData);
		updateChart();
	}

}
