/*
 * Keeps one growing series of (time in seconds, value) points for a trend chart channel and hands
 * it to the chart's drawing component. Live samples come in through updateValue: their timestamps
 * are made unique and increasing, one point is appended and a redraw is scheduled. History comes
 * in through loadHistoryData: the values are converted, then merged by time into the same arrays.
 * The redraw runs on the Swing event thread, trims old points and caps the count, then draws,
 * refreshes or reinitializes the plot. xData and yData are shared by these paths and guarded by
 * the instance lock.
 */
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

public class AcopTrendChartConsumer extends AcopChartConsumer
{
    public static final String SEQUENCE_LENGTH = "sequenceLength";
    public static final String SEQUENCE_INDEX = "sequenceIndex";
    /**
     * 512*1024 = 524288 points; trimData cuts the arrays down to this size whenever they grow past
     * it.
     */
    public static final int MAX_POINTS = 512*1024;
    private PropertyChangeSupport propertyChangeSupport;
    private int sequenceLength = 0;
    private int sequenceIndex = 0;
    /**
     * Array length at the last draw; if the length differs from it, refreshScreen is skipped and
     * the plot is reinitialized.
     */
    private int plotLength = 0;
    /**
     * Last entry of the most recently merged history array; when capping, trimData keeps the
     * points up to it at the front.
     */
    private double maxHistoryTimestamp = 0.0;
    private HistoryDataConverter historyDataConverter;
    /**
     * Local clock time at which the source timestamp last changed, used to advance repeated source
     * stamps.
     */
    private long lastLocalTimestamp;
    /**
     * Timestamp in milliseconds of the last appended point, with lastNow as the local clock time
     * of that append.
     */
    private long lastDrawnTimestamp;
    private long lastNow;

    public AcopTrendChartConsumer(AcopTrendChart acopTrendChart, String name)
    {
        super(acopTrendChart, name);
        // This class overrides setTrendChart as a no-op, so the parent's setter has to be called
        // explicitly to set the flag.
        super.setTrendChart(true);
        // Empty arrays let appendPoint, trimData and mergeData run before any data has arrived.
        xData = new double[0];
        yData = new double[0];
        historyDataConverter= new HistoryDataConverter();
    }

    
    protected void updateChart()
    {
        if(acopChartReorg == null) return;
        
        final Runnable redraw =  new Runnable()
        {
            public void run()
            {
                // Takes the same instance lock as appendPoint and mergeData, so the arrays cannot
                // be replaced while they are trimmed and drawn; the chart lock is always taken
                // second.
                synchronized(AcopTrendChartConsumer.this)
                {
                trimData();
                synchronized(acopChartReorg)
                {
                    // A negative handle means nothing has been drawn yet, so the first draw
                    // creates the plot and records its length.
                    if(displayHandle < 0)
                    {
                        applyParameters();
                        displayHandle = acopChartReorg.getAcop().draw(yData, xData);
                        plotLength = xData.length;
                    }
                    else if(plotLength == xData.length)
                    {
                        // Refreshing in place is done only when the point count is unchanged since
                        // the last draw.
                        acopChartReorg.getAcop().refreshScreen(yData, displayHandle, arraySize, 0, xData);
                    }
                    else
                        reinitializePlot();
                    getAcopChart().autoScale();
                }
                }
            }
        };

        // Runs at once when already on the event thread; otherwise it is queued there.
        if(SwingUtilities.isEventDispatchThread())
            redraw.run();
        else
            SwingUtilities.invokeLater(redraw);
    }

    public void setCharacteristics(Map co)
    {
        if (acopChartReorg == null)
            return;
        Object bufferValue = null;
        Object scaleValue = null;

        // graphMax and graphMin win over maximum and minimum; if only one bound is given, the
        // other keeps the chart's current range.
        bufferValue = co.get("graphMax");
        if (bufferValue == null)
            bufferValue = co.get("maximum");
        scaleValue = co.get("graphMin");
        if (scaleValue == null)
            scaleValue = co.get("minimum");
        if (bufferValue != null || scaleValue != null)
        {
            double max = bufferValue != null ? ((Number) bufferValue)
                    .doubleValue() : acopChartReorg.getYRangeMax();
            double min = scaleValue != null ? ((Number) scaleValue).doubleValue()
                    : acopChartReorg.getYRangeMin();
            setPreferredYMax(max);
            setPreferredYMin(min);
            acopChartReorg.updateYScale(this);

        }

        bufferValue = co.get("displayName");
        String newName = (String) bufferValue;
        if (newName != null && !newName.equals(acopChartReorg.getTitle()))
        {
            acopChartReorg.setTitle(newName);
        }

        bufferValue = co.get("units");
        if (bufferValue != null)
        {
            acopChartReorg.getAcop().setYAxisLabel((String) bufferValue);
        }

        bufferValue = co.get("color");
        if (bufferValue != null)
        {
            color = (Color) bufferValue;
            acopChartReorg.getAcop().setForeground(color);
        }

        bufferValue = co.get("xLabels");

        bufferValue = co.get("sequenceLength");
        if (bufferValue != null)
        {
            setSequenceLength(((Integer) bufferValue).intValue());
        }

        // The x scale is not updated at design time.
        if (!Beans.isDesignTime())
        {
            acopChartReorg.updateXScale(this);
        }
        acopChartReorg.repaint();
    }

    public void setDisplayerParameters(AcopGraphParameters displayerParameters)
    {
        this.displayerParameters = displayerParameters;        
        // Color falls back to the chart's foreground, and a mode below 0 falls back to the chart's
        // display mode.
        color = displayerParameters.getColor() != null ? displayerParameters
                .getColor() : acopChartReorg.getAcop().getForeground(); 
        width = displayerParameters.getWidth();
        dispalyMode = displayerParameters.getMode() > -1 ? displayerParameters
                .getMode() : acopChartReorg.getAcop().getDisplayMode();
        // The length is set before the index so that setSequenceIndex checks the index against the
        // new length.
        setSequenceLength(SelectorUtilities.getSequenceLength(displayerParameters.getConnectionParameters()));
        setSequenceIndex(displayerParameters.getArrayIndex());
        historyDataConverter.useConverter(displayerParameters.getConverter());
    }

    public void updateValue(long timestamp, double[] value) throws CommonException
    {
    		// Timestamps are in milliseconds. If the source repeats stamp 1000, first seen at
    		// local time 5000 and repeated at 5200, the point is placed at 1000+5200-5000 = 1200.
    		long now=System.currentTimeMillis();
    		
    		if (lastTimestamp != timestamp)
    		{
    			lastTimestamp = timestamp;
    			lastLocalTimestamp = now;
    		}
    		else
    		{
    			timestamp=lastTimestamp+now-lastLocalTimestamp; // no redundant timestamps
    		}

    		// Keeps the series increasing. If the last drawn point was 1200 at local time 5200 and
    		// a stamp of 1100 arrives at 5300, it becomes 1200+100 = 1300.
    		if (lastDrawnTimestamp>timestamp)
    		{
    			timestamp=lastDrawnTimestamp+now-lastNow; // keep timestamps increasing
    		}

    		// The length follows the incoming array; if the selected index is no longer below it,
    		// the index is reset to 0 before it picks the value.
    		setSequenceLength(value.length);
        ((AcopTrendChart)acopChartReorg).setLastTimestamp(timestamp/1000.0);
        appendPoint(timestamp/1000.0, value[getSequenceIndex()]);
        lastDrawnTimestamp=timestamp;
        lastNow=now;
        updateChart();
       
    }

    public boolean isTrendChart()
    {
        return true;
    }

    public void setTrendChart(boolean isTrendChart)
    {
    }
 
    private void firePropertyChange(String propertyName, int oldValue,
            int newValue)
    {
        getPropertyChangeSupport()
                .firePropertyChange(propertyName, oldValue, newValue);
    }

    private PropertyChangeSupport getPropertyChangeSupport()
    { 
        if (propertyChangeSupport == null)
            propertyChangeSupport = new PropertyChangeSupport(this);
        return propertyChangeSupport;
    }

    /**
     * Unless the chart autoscales to live data, drops leading points at or before presentTime -
     * timeSpan. Example: present 100 and span 30 give a start of 70; with points at 60, 70 and 80,
     * index becomes 2 and only 80 is kept.
     */
    private void trimData()
    {
        if(!((AcopTrendChart)acopChartReorg).isAutoScaleToLiveData()) {
            double presentTime = ((AcopTrendChart)acopChartReorg).getLastTimestamp();
            double timeSpan = ((AcopTrendChart)acopChartReorg).getTimeSpan();
            double startTime = presentTime - timeSpan;
            int index = 0;
            for(index = 0; index < xData.length; index++) {
                if( xData[index] > startTime) break;
            }
            if (index != 0) {
            	if (index > xData.length) index =xData.length;
                double tempXData[] = Arrays.copyOf(xData, xData.length);
                double tempYData[] = Arrays.copyOf(yData, yData.length);

                xData = new double[xData.length - index];
                yData = new double[yData.length - index];
                System.arraycopy(tempXData, index, xData, 0, tempXData.length - index);
                System.arraycopy(tempYData, index, yData, 0, tempYData.length - index);
            }
        } 
        
        if(xData.length > MAX_POINTS) {
            // keep the history part and the newest live points
            int i = 0;
            for(i = 0; i < xData.length; i++) {
                if( xData[i] > maxHistoryTimestamp) {
                    i--;
                    break;
                }
            }
            // If no point lies after the history, or the first one already does, or i is above the
            // cap, only the newest points are kept.
            if (i < 0 || i > MAX_POINTS) i = 0;
            double tempXData[] = Arrays.copyOf(xData, xData.length);
            double tempYData[] = Arrays.copyOf(yData, yData.length);

            xData = new double[MAX_POINTS];
            yData = new double[MAX_POINTS];

            System.arraycopy(tempXData, 0, xData, 0, i);
            System.arraycopy(tempYData, 0, yData, 0, i);

            System.arraycopy(tempXData, tempXData.length - (MAX_POINTS - i), xData, i, MAX_POINTS - i);
            System.arraycopy(tempYData, tempYData.length - (MAX_POINTS - i), yData, i, MAX_POINTS - i);
            
            // The x range is rescaled once after a cap.
            acopChartReorg.autoScaleXOnce();
        }
    }
    
    /**
     * Builds one time-sorted list by insertion, history first and then the existing points. When a
     * timestamp is equal, the entry already in the list stays and the later one is dropped, so
     * history beats live points at the same time. The cost grows quadratically with the point
     * count.
     */
    private synchronized void mergeData(double[][] historyData)
    {
        ArrayList<Double> xList = new ArrayList<Double>();
        ArrayList<Double> yList = new ArrayList<Double>();
        boolean skip = false;
        for(int i = 0; i < historyData[0].length; i++) {
            double t = historyData[0][i];
            for(int j = 0; j < xList.size(); j++) {
                if(xList.get(j) >= t) {
                    if(xList.get(j) > t) {
                        xList.add(j,  t);
                        yList.add(j, historyData[1][i]);
                    }
                    skip = true;
                    break;
                }
            }
            if(skip) {
                skip = false;
                continue;
            }
            xList.add(t);
            yList.add(historyData[1][i]);
        }
        for(int i = 0; i < xData.length; i++ ) {
            double t = xData[i];
            for(int j = 0; j < xList.size(); j++) {
                if(xList.get(j) >= t) {
                    if(xList.get(j) > t) {
                        xList.add(j,  t);
                        yList.add(j, yData[i]);
                    }
                    skip = true;
                    break;
                }
            }
            if(skip) {
                skip = false;
                continue;
            }
            xList.add(t);
            yList.add(yData[i]);
        }
        // An empty history leaves maxHistoryTimestamp unchanged. Otherwise it takes the array's
        // last entry, not its largest.
        if(historyData[0].length > 0) {
            maxHistoryTimestamp = historyData[0][historyData[0].length - 1];
        }

        xData = new double[xList.size()];
        yData = new double[yList.size()];
        for(int i = 0; i < xList.size(); i++) {
            xData[i] = xList.get(i);
            yData[i] = yList.get(i);
        }
    }
    /**
     * Copies both arrays into new arrays one element longer for every point. Nothing is sorted
     * here, so order relies on updateValue making timestamps increase.
     */
    private synchronized void appendPoint(double x, double y) {
        double tempXData[] = Arrays.copyOf(xData, xData.length);
        double tempYData[] = Arrays.copyOf(yData, yData.length);
        
        xData = new double[xData.length + 1];
        yData = new double[yData.length + 1];
        System.arraycopy(tempXData, 0, xData, 0, tempXData.length);
        System.arraycopy(tempYData, 0, yData, 0, tempYData.length);
        
        xData[xData.length-1] = x;
        yData[yData.length-1] = y;
    }
    
    /**
     * Returns fresh copies: row 0 holds the times in seconds and row 1 the values.
     */
    public double[][] dumpData() {
        double[][] clone = new double[2][xData.length];
        System.arraycopy(xData, 0, clone[0], 0, xData.length);
        System.arraycopy(yData, 0, clone[1], 0, xData.length);
        return clone;
    }

    public int getSequenceIndex()
    {
        return sequenceIndex;
    }

    /**
     * The early return compares the requested value before clamping. An out-of-range request
     * becomes 0, and while the length is 0 every index becomes 0.
     */
    public void setSequenceIndex(int sequenceIndex)
    {
        if (this.sequenceIndex == sequenceIndex)
            return;
        int oldIndex = getSequenceIndex();
        if (sequenceIndex >= getSequenceLength() || sequenceIndex < 0)
            sequenceIndex = 0;
        this.sequenceIndex = sequenceIndex;
        firePropertyChange(SEQUENCE_INDEX, oldIndex, getSequenceIndex());                                

    }

    public int getSequenceLength()
    {
        return sequenceLength;
    }

    /**
     * When the new length leaves the index out of range, the index is reset first, so the index
     * change event fires before the length change event.
     */
    public void setSequenceLength(int sequenceLength)
    {
        if (this.sequenceLength == sequenceLength)
            return;
        int oldLength = getSequenceLength();
        this.sequenceLength = sequenceLength;
        if (getSequenceIndex() >= getSequenceLength())
            setSequenceIndex(0);
        firePropertyChange(SEQUENCE_LENGTH, oldLength, getSequenceLength());
    }
    
    /**
     * Returns null unless the displayer parameters are the history variant.
     */
    public HistoryParameters getHistoryParameters() 
    {
        AcopGraphParameters parameters = getDisplayerParameters();
        if(parameters instanceof AcopGraphHistoryParameters) {
            return ((AcopGraphHistoryParameters)parameters).getHistoryParameters();
        }
        return null;
    }
    
    public void loadHistoryData(double[][] historyData) 
    {
        // Replaces row 1 of the caller's array with the converted values before merging, so the
        // caller sees the converted data; row 0 is merged as given against the live x values.
        double[] convertedHistoryData = historyDataConverter.convertHistoryData(historyData[1]);
        historyData[1] = convertedHistoryData;
        mergeData(historyData);
    	 updateChart();
    }
}
