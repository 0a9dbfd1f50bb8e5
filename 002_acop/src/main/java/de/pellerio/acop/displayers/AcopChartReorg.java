package de.pellerio.acop.displayers;

import com.cosylab.gui.adapters.Converter;
import com.cosylab.gui.components.util.ColorManager;
import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataSource;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.gui.displayers.MultipleDisplayer;
import com.cosylab.util.CommonException;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.chart.AcopDisplayMode;
import de.pellerio.acop.chart.AcopGraphStyleEnum;
import de.pellerio.acop.chart.AcopMarkerModeEnum;
import de.pellerio.acop.displayers.chart.AcopChartConsumer;
import de.pellerio.acop.displayers.chart.AcopChartReorgTransferHandler;
import de.pellerio.acop.displayers.tools.AcopGraphHistoryParameters;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.displayers.tools.MultipleAcopDisplayer;
import de.pellerio.acop.transport.adapters.AcopTransportDataSource;
import de.pellerio.acop.transport.adapters.AdapterFactory;
import de.pellerio.acop.transport.adapters.AdapterFactoryService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A chart bean around an {@link Acop}: one trace per connection, each with its own colour, added
 * through {@link #addDisplayerParameters(AcopGraphParameters)} or by drag and drop. Title, x and y
 * ranges, automatic and logarithmic y scale, display mode, chubby lines and the axis trace are
 * bean properties; a change fires an event of the same name. The connection bookkeeping follows
 * {@link AcopChart}, whose traces are drawn on the chart itself, while here each trace is an
 * {@link AcopChartConsumer} drawing on the wrapped Acop.
 */
public class AcopChartReorg extends JPanel implements MultipleDisplayer, MultipleAcopDisplayer<AcopGraphParameters> {

	private static final long serialVersionUID = 1L;

	private final Acop acop;

	/**
	 * Insertion order, so getConsumers and redraws follow the order in which traces were added.
	 */
	private final Map<String, AcopChartConsumer> consumers = new LinkedHashMap<String, AcopChartConsumer>();
	private final HashMap<AcopGraphParameters, AcopChartConsumer> connections = new HashMap<AcopGraphParameters, AcopChartConsumer>();
	private final ColorManager colorManager = new ColorManager();
	private final DataState dataState = new DataState("Normal");
	/**
	 * A count, not a flag: each suspend needs its own resume.
	 */
	private int suspended = 0;

	private String title = "";
	private double xRangeMin;
	private double xRangeMax;
	private double yRangeMin;
	private double yRangeMax;
	private boolean yAutoScale = false;
	private boolean yLogScale = false;
	private AcopDisplayMode displayMode = null;
	private boolean chubbyLines = false;
	private boolean axisTraceVisible = false;

	public AcopChartReorg() {
		super(new BorderLayout());
		acop = new Acop();
		add(acop, BorderLayout.CENTER);
		// The ranges start as the Acop's own, so the setters' equality checks compare against what
		// the Acop shows.
		xRangeMin = acop.getXMin();
		xRangeMax = acop.getXMax();
		yRangeMin = acop.getYMin();
		yRangeMax = acop.getYMax();
		acop.setGraphStyle(getGraphStyle().ordinal());
		// a zoom with the mouse changes the ranges of the Acop
		acop.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String name = evt.getPropertyName();
				if ("xMin".equals(name)) {
					setXRangeMin(acop.getXMin());
				} else if ("xMax".equals(name)) {
					setXRangeMax(acop.getXMax());
				} else if ("yMin".equals(name)) {
					setYRangeMin(acop.getYMin());
				} else if ("yMax".equals(name)) {
					setYRangeMax(acop.getYMax());
				}
			}
		});
		// Made only for its effect on this chart; the handler is not kept.
		new AcopChartReorgTransferHandler(this);
	}

	/**
	 * @return the chart the traces are drawn on
	 */
	public Acop getAcop() {
		return acop;
	}

	/* ********** connections ********** */

	/**
	 * Makes the consumer of a trace; the trend chart makes trend consumers.
	 */
	protected AcopChartConsumer createConsumer(String name) {
		return new AcopChartConsumer(this, name);
	}

	@SuppressWarnings("unchecked")
	public synchronized <D extends DataConsumer> D getConsumer(String name, Class<D> type) {
		// Types this consumer cannot be cast to get null instead of a ClassCastException.
		if (!type.isAssignableFrom(AcopChartConsumer.class)) {
			return null;
		}
		AcopChartConsumer c = consumers.get(name);
		// A new name gets the next free colour; the same name returns the same consumer and
		// colour.
		if (c == null) {
			c = createConsumer(name);
			c.setColor(colorManager.pickColor());
			consumers.put(name, c);
		}
		return type.cast(c);
	}

	public synchronized void releaseConsumer(DataConsumer consumer) {
		AcopChartConsumer c = consumers.remove(consumer.getName());
		// An unknown name is ignored, so a second release does nothing.
		if (c == null) {
			return;
		}
		c.destroy();
		// The colour goes back to the manager, so the next trace can get it.
		colorManager.dropColor(c.getColor());
	}

	public synchronized DataConsumer[] getConsumers() {
		return consumers.values().toArray(new DataConsumer[consumers.size()]);
	}

	@SuppressWarnings("unchecked")
	public Class<DataConsumer>[] getSupportedConsumerTypes() {
		return new Class[] { DoubleSeqConsumer.class };
	}

	public void suspend() {
		suspended++;
	}

	public void resume() {
		// Extra resumes stop at zero, so the count never goes negative.
		if (suspended > 0) {
			suspended--;
		}
	}

	public boolean isSuspended() {
		return suspended > 0;
	}

	public DataState getDataState() {
		return dataState;
	}

	/**
	 * Connects a trace: its consumer, in the parameters' colour or the next free one, is fed by
	 * the data source of the connection, through the parameters' converter if there is one. A
	 * trace already there is ignored.
	 */
	public void addDisplayerParameters(AcopGraphParameters parameters) throws CommonException, PropertyVetoException {
		if (parameters == null) {
			return;
		}
		AcopGraphParameters[] old;
		AcopChartConsumer consumer;
		synchronized (this) {
			if (connections.containsKey(parameters)) {
				return;
			}
			// Taken under the lock before the change, as the old value of the event.
			old = getDisplayerParameters();
			// The consumer is named by parameters.toString(), so parameters with equal strings
			// share one consumer.
			consumer = (AcopChartConsumer) getConsumer(parameters.toString(), DoubleSeqConsumer.class);
			if (parameters.getColor() == null) {
				// From here on the coloured copy is used, both as the map key and for the
				// connection.
				parameters = withColor(parameters, consumer.getColor());
			} else {
				// the trace brings its own colour: the one picked for it is free again
				colorManager.dropColor(consumer.getColor());
			}
			consumer.setDisplayerParameters(parameters);
			connections.put(parameters, consumer);
		}
		// Outside the lock, so the chart is not held while the factory sets up the connection.
		try {
			AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
			AcopTransportDataSource ds = factory.createDataSource(parameters.getConnectionParameters());
			if (parameters.getConverter() != null) {
				Converter c = parameters.getConverter();
				// The converter gets its consumer before it is attached to the source, so no value
				// reaches it before it has somewhere to send it.
				c.addConsumer(consumer);
				ds.addConsumer(c);
			} else {
				ds.addConsumer(consumer);
			}
		} catch (CommonException e) {
			// Undoes the map entry and the consumer, so the same parameters can be added again; no
			// event is fired.
			synchronized (this) {
				connections.remove(parameters);
				releaseConsumer(consumer);
			}
			throw e;
		}
		firePropertyChange("displayerParameters", old, getDisplayerParameters());
	}

	/**
	 * The same parameters with the given colour; history parameters stay history parameters.
	 */
	private static AcopGraphParameters withColor(AcopGraphParameters p, Color color) {
		AcopGraphParameters c = new AcopGraphParameters(p, color, p.getFFT(), p.getDrawStyle(), p.getMode(), p.getWidth(),
				p.isTrend(), p.getTrendLength(), p.getConverter());
		// A history trace keeps its subtype and its history parameters.
		if (p instanceof AcopGraphHistoryParameters) {
			c = new AcopGraphHistoryParameters(c, ((AcopGraphHistoryParameters) p).getHistoryParameters());
		}
		return c;
	}

	/**
	 * Disconnects the trace equal to the given parameters and clears it.
	 *
	 * @return the released data source, or null if there was no such trace
	 */
	public DataSource removeDisplayerParameters(AcopGraphParameters parameters) {
		AcopGraphParameters[] old;
		AcopChartConsumer consumer;
		AcopGraphParameters key = null;
		synchronized (this) {
			old = getDisplayerParameters();
			// The stored key is used below, since it holds the converter and the connection that
			// were attached.
			for (AcopGraphParameters p : connections.keySet()) {
				if (p.equals(parameters)) {
					key = p;
				}
			}
			if (key == null) {
				return null;
			}
			consumer = connections.remove(key);
		}
		AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
		// Detaches in the reverse order of attaching; null means the factory had no such source.
		DataSource ds = factory.releaseDataSource(key.getConnectionParameters());
		if (ds != null) {
			if (key.getConverter() != null) {
				ds.removeConsumer(key.getConverter());
				key.getConverter().removeConsumer(consumer);
			} else {
				ds.removeConsumer(consumer);
			}
		}
		// Released even without a source, so the consumer and its colour are freed.
		releaseConsumer(consumer);
		firePropertyChange("displayerParameters", old, getDisplayerParameters());
		return ds;
	}

	/**
	 * @return the consumer of the trace equal to the given parameters, or null
	 */
	protected synchronized AcopChartConsumer getConsumer(AcopGraphParameters parameters) {
		return connections.get(parameters);
	}

	public synchronized AcopGraphParameters[] getDisplayerParameters() {
		return connections.keySet().toArray(new AcopGraphParameters[connections.size()]);
	}

	/* ********** scales ********** */

	/**
	 * Takes the preferred y range of a trace: that of the only trace outright, else the range is
	 * widened to it.
	 */
	public void updateYScale(AcopChartConsumer consumer) {
		// With automatic scale the data decide the y range.
		if (yAutoScale) {
			return;
		}
		double max = consumer.getPreferredYMax();
		double min = consumer.getPreferredYMin();
		// With one trace its range is taken as is, so it can shrink; with more traces it only
		// grows.
		if (consumers.size() > 1) {
			max = Math.max(max, getYRangeMax());
			min = Math.min(min, getYRangeMin());
		}
		setYRangeMax(max);
		setYRangeMin(min);
	}

	/**
	 * Takes the number of points of a trace as the x range: that of the only trace outright,
	 * else the range is widened to it.
	 */
	public void updateXScale(AcopChartConsumer consumer) {
		// The last index: 100 points give 0..99; 0 or 1 point give 0..1, so the range never
		// collapses.
		double max = Math.max(consumer.getArraySize() - 1, 1);
		if (consumers.size() > 1) {
			max = Math.max(max, getXRangeMax());
		}
		setXRangeMin(0);
		setXRangeMax(max);
	}

	/**
	 * Called after a trace was drawn: with automatic y scale the y range follows the data.
	 */
	public void autoScale() {
		if (yAutoScale) {
			autoScaleYOnce();
		}
	}

	/**
	 * Sets the x range once to the x values of all traces.
	 */
	public void autoScaleXOnce() {
		double[] r = dataRange(0);
		if (r != null) {
			setXRangeMin(r[0]);
			setXRangeMax(r[1]);
		}
	}

	/**
	 * Sets the y range once to the y values of all traces.
	 */
	public void autoScaleYOnce() {
		double[] r = dataRange(1);
		if (r != null) {
			setYRangeMin(r[0]);
			setYRangeMax(r[1]);
		}
	}

	/**
	 * @param row 0 for x, 1 for y
	 * @return the least and the greatest value of all traces (a span of 1 around a single value),
	 *         or null without values
	 */
	private synchronized double[] dataRange(int row) {
		// The first value counted sets both ends; if none is counted, min stays above max and null
		// is returned.
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (AcopChartConsumer c : consumers.values()) {
			for (double v : c.dumpData()[row]) {
				// NaN is skipped, and on a log scale so are y values of 0 or below.
				if (!Double.isNaN(v) && (!yLogScale || row == 0 || v > 0)) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
		}
		if (min > max) {
			return null;
		}
		// A single value v gives v-0.5..v+0.5, e.g. 3 gives 2.5..3.5.
		if (min == max) {
			min -= 0.5;
			max += 0.5;
		}
		return new double[] { min, max };
	}

	/**
	 * Draws every trace anew, with the chart's current style.
	 */
	protected synchronized void redrawTraces() {
		for (AcopChartConsumer c : consumers.values()) {
			c.reinitializePlot();
		}
	}

	/* ********** properties ********** */

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		// Null-safe comparison; an unchanged title fires no event.
		if (title == null ? this.title == null : title.equals(this.title)) {
			return;
		}
		String old = this.title;
		this.title = title;
		acop.setCaption(title);
		firePropertyChange("title", old, title);
	}

	public double getXRangeMin() {
		return xRangeMin;
	}

	public void setXRangeMin(double xRangeMin) {
		// An exact comparison, which also ends the echo from the Acop's listener.
		if (this.xRangeMin == xRangeMin) {
			return;
		}
		double old = this.xRangeMin;
		this.xRangeMin = xRangeMin;
		acop.setXMin(xRangeMin);
		firePropertyChange("xRangeMin", Double.valueOf(old), Double.valueOf(xRangeMin));
	}

	public double getXRangeMax() {
		return xRangeMax;
	}

	public void setXRangeMax(double xRangeMax) {
		if (this.xRangeMax == xRangeMax) {
			return;
		}
		double old = this.xRangeMax;
		this.xRangeMax = xRangeMax;
		acop.setXMax(xRangeMax);
		firePropertyChange("xRangeMax", Double.valueOf(old), Double.valueOf(xRangeMax));
	}

	/**
	 * Sets both ends of the x range before either event is fired, so that a listener reading
	 * both ends sees the new range.
	 */
	protected void setXRange(double min, double max) {
		double oldMin = xRangeMin;
		double oldMax = xRangeMax;
		// Both fields are set before the Acop is told, so its echo matches them;
		// Component.firePropertyChange does not fire when old equals new.
		xRangeMin = min;
		xRangeMax = max;
		acop.setXMin(min);
		acop.setXMax(max);
		firePropertyChange("xRangeMin", Double.valueOf(oldMin), Double.valueOf(min));
		firePropertyChange("xRangeMax", Double.valueOf(oldMax), Double.valueOf(max));
	}

	public double getYRangeMin() {
		return yRangeMin;
	}

	public void setYRangeMin(double yRangeMin) {
		if (this.yRangeMin == yRangeMin) {
			return;
		}
		double old = this.yRangeMin;
		this.yRangeMin = yRangeMin;
		acop.setYMin(yRangeMin);
		firePropertyChange("yRangeMin", Double.valueOf(old), Double.valueOf(yRangeMin));
	}

	public double getYRangeMax() {
		return yRangeMax;
	}

	public void setYRangeMax(double yRangeMax) {
		if (this.yRangeMax == yRangeMax) {
			return;
		}
		double old = this.yRangeMax;
		this.yRangeMax = yRangeMax;
		acop.setYMax(yRangeMax);
		firePropertyChange("yRangeMax", Double.valueOf(old), Double.valueOf(yRangeMax));
	}

	public boolean isYAutoScale() {
		return yAutoScale;
	}

	/**
	 * @param yAutoScale true: the y range follows the data of the traces
	 */
	public void setYAutoScale(boolean yAutoScale) {
		if (this.yAutoScale == yAutoScale) {
			return;
		}
		this.yAutoScale = yAutoScale;
		// The guard above ensures the old value differed, so it is the negation.
		firePropertyChange("yAutoScale", Boolean.valueOf(!yAutoScale), Boolean.valueOf(yAutoScale));
		// After the event: turning the option on rescales at once, turning it off keeps the
		// current range.
		autoScale();
	}

	public boolean isYLogScale() {
		return yLogScale;
	}

	public void setYLogScale(boolean yLogScale) {
		if (this.yLogScale == yLogScale) {
			return;
		}
		// Set before autoScale, since dataRange reads it to leave out values of 0 or below.
		this.yLogScale = yLogScale;
		acop.setGraphStyle(getGraphStyle().ordinal());
		firePropertyChange("yLogScale", Boolean.valueOf(!yLogScale), Boolean.valueOf(yLogScale));
		autoScale();
	}

	/**
	 * @return the Acop's graph style for the log scale setting
	 */
	protected AcopGraphStyleEnum getGraphStyle() {
		return yLogScale ? AcopGraphStyleEnum.LinLog : AcopGraphStyleEnum.LinLin;
	}

	public AcopDisplayMode getDisplayMode() {
		return displayMode;
	}

	/**
	 * @param displayMode the mode of all traces, or null for each trace's own
	 */
	public void setDisplayMode(AcopDisplayMode displayMode) {
		// Null is allowed, and enums can be compared by reference.
		if (this.displayMode == displayMode) {
			return;
		}
		AcopDisplayMode old = this.displayMode;
		this.displayMode = displayMode;
		// Redrawn before the event, so listeners see the new mode drawn.
		redrawTraces();
		firePropertyChange("displayMode", old, displayMode);
	}

	public boolean isChubbyLines() {
		return chubbyLines;
	}

	/**
	 * @param chubbyLines true draws the traces two pixels wider
	 */
	public void setChubbyLines(boolean chubbyLines) {
		if (this.chubbyLines == chubbyLines) {
			return;
		}
		this.chubbyLines = chubbyLines;
		redrawTraces();
		firePropertyChange("chubbyLines", Boolean.valueOf(!chubbyLines), Boolean.valueOf(chubbyLines));
	}

	/**
	 * @param axisTraceVisible true shows the cursor's position on both axes as a cross hair
	 */
	public void setAxisTraceVisible(boolean axisTraceVisible) {
		if (this.axisTraceVisible == axisTraceVisible) {
			return;
		}
		this.axisTraceVisible = axisTraceVisible;
		// The Acop takes the marker mode as an ordinal.
		acop.setCursorMarkerMode((axisTraceVisible ? AcopMarkerModeEnum.CrossHair : AcopMarkerModeEnum.Default).ordinal());
		firePropertyChange("axisTraceVisible", Boolean.valueOf(!axisTraceVisible), Boolean.valueOf(axisTraceVisible));
	}
}
