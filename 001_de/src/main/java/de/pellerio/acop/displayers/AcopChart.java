package de.pellerio.acop.displayers;

import com.cosylab.gui.adapters.Converter;
import com.cosylab.gui.components.util.ColorManager;
import com.cosylab.gui.components.util.CosyTransferHandler;
import com.cosylab.gui.components.util.PopupManager;
import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataSource;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.gui.displayers.MultipleDisplayer;
import com.cosylab.gui.util.MultipleDisplayerParametersFlavor;
import com.cosylab.gui.util.UserSettingsProtection;
import com.cosylab.util.CommonException;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.displayers.tools.AcopChartConsumer;
import de.pellerio.acop.displayers.tools.AcopChartTransferHandler;
import de.pellerio.acop.displayers.tools.AcopDisplayerParameters;
import de.pellerio.acop.displayers.tools.AcopDisplayerParametersFlavor;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.displayers.tools.AcopGraphParametersFlavor;
import de.pellerio.acop.displayers.tools.AcopMultipleDisplayerInfoDialog;
import de.pellerio.acop.displayers.tools.ConnectionParametersFlavor;
import de.pellerio.acop.displayers.tools.MultipleAcopDisplayer;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.transport.adapters.AcopTransportDataSource;
import de.pellerio.acop.transport.adapters.AdapterFactory;
import de.pellerio.acop.transport.adapters.AdapterFactoryService;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * AcopChart is the ACOP extended Chart
 * <p><b>Drag n' Drop Capabilities</b>
 * <pre> This display accepts drops of <code>AcopGraphParameters</code>,
 * <code>MultipleDisplayerParameters</code>, <code>AcopDisplayerParameters</code>,
 * <code>ConnectionParameters</code> and strings.
 * </pre>
 */
public class AcopChart extends Acop implements MultipleDisplayer, MultipleAcopDisplayer<AcopGraphParameters> {
    /** serialVersionUID */
    private static final long serialVersionUID = -2579109976414960938L;

    private int maxLinkIndex = 0;

    /**
     * Suspension nests: each suspend adds one, and resume subtracts one but never below zero.
     */
    private int suspended = 0;

    private Map<String, AcopChartConsumer> consumers = new HashMap<String, AcopChartConsumer>();
    /**
     * The keys are normalized parameters from synchronizeGraphParameters, and lookups rely on
     * AcopGraphParameters equality.
     */
    private HashMap<AcopGraphParameters, AcopChartConsumer> connections = new HashMap<AcopGraphParameters, AcopChartConsumer>();
    
    /**
     * The state is created once and is never replaced here.
     */
    private DataState dataState = new DataState("Normal");

    private AcopMultipleDisplayerInfoDialog dialog;
    private PopupManager popupManager;

    /**
     * Assigns colors to the consumers.
     */
    private ColorManager colorManager = new ColorManager();

    /**
     * Constructor.
     */
    public AcopChart() {
      super();

      /* Set transfer handler */
      DataFlavor[] flavor = new DataFlavor[] {
        AcopGraphParametersFlavor.FLAVOR,
        MultipleDisplayerParametersFlavor.FLAVOR,
        AcopDisplayerParametersFlavor.FLAVOR,
        ConnectionParametersFlavor.FLAVOR,
        DataFlavor.stringFlavor
      };
      new AcopChartTransferHandler(this, true, true, flavor , true);
      
      // The protection of caption, yMin and yMax is set to false.
      UserSettingsProtection.setProtection(this, new String[] { "caption", "yMin", "yMax" }, false);
    }

    /**
     * Cleanup all internal resources. Destroys and releases all consumers.
     *
     * @see de.pellerio.acop.displayers.tools.AcopChartConsumer
     */
    public void cleanup() {
	for ( AcopGraphParameters p : getDisplayerParameters() )
	  removeDisplayerParameters(p);
	// Every consumer is destroyed before the map is cleared.
	for ( AcopChartConsumer c : consumers.values() )
	  c.destroy();
	consumers.clear();
    }

    /**
     * @see com.cosylab.gui.displayers.MultipleDisplayer#suspend()
     */
    public void suspend() {
    suspended++;
    }

    /**
     * @see com.cosylab.gui.displayers.MultipleDisplayer#resume()
     */
    public synchronized void resume() {
    // The guard keeps extra resume calls from driving the counter negative.
    if ( suspended > 0 )
        suspended--;
    }

    /**
     * @see com.cosylab.gui.displayers.MultipleDisplayer#isSuspended()
     */
    public boolean isSuspended() {
        if ( suspended > 0 )
            return true;
        else
            return false;
    }

    /* (non-Javadoc)
     * @see com.cosylab.gui.displayers.UserDisplayer#getDataState()
     */
    public DataState getDataState() {
	return dataState;
    }

    /* (non-Javadoc)
     * @see com.cosylab.gui.displayers.MultipleDisplayer#getConsumer(java.lang.String, java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    public <D extends DataConsumer> D getConsumer(String name, Class<D> type) {
    // Consumers are served only for types that AcopChartConsumer can be cast to, such as
    // DoubleSeqConsumer; any other type gets null.
    if (type.isAssignableFrom(AcopChartConsumer.class)) {
        // A known name returns the existing consumer, so repeated calls neither create a duplicate
        // nor use up another color.
        if (consumers.containsKey(name)) {
            return type.cast(consumers.get(name));
        }
        else
        {
            // consumer not found
            AcopChartConsumer c = new AcopChartConsumer(this, name);
        // pickColor here is paired with dropColor in releaseConsumer.
        c.setColor(colorManager.pickColor());
            // maxLinkIndex grows by one for each consumer created. Releasing a consumer does not
            // lower it.
            maxLinkIndex++;
            consumers.put(name, c);
             return type.cast(c);
        }
	}
    else
    {
        /* NOT FOR US */
     return null;
    }
    }

    /* (non-Javadoc)
     * @see com.cosylab.gui.displayers.AbstractDisplayer#releaseConsumer(com.cosylab.gui.displayers.DataConsumer)
     */
    public void releaseConsumer(DataConsumer consumer) {
    /* calls destroy */
        consumers.remove(consumer.getName()).destroy();
        // The consumer is already out of the map here, so its limits no longer count when the
        // scales are recomputed.
        updateYScaleOnRemove((AcopChartConsumer)consumer);
        updateXScaleOnRemove((AcopChartConsumer)consumer);
    /* unregister color */
    colorManager.dropColor(((AcopChartConsumer)consumer).getColor());
    }

    /* (non-Javadoc)
     * @see com.cosylab.gui.displayers.AbstractDisplayer#getConsumers()
     */
    public DataConsumer[] getConsumers() {
        return consumers.values().toArray(new DataConsumer[consumers.size()]);
    }

    /* (non-Javadoc)
     * @see com.cosylab.gui.displayers.AbstractDisplayer#getSupportedConsumerTypes()
     */
    @SuppressWarnings("unchecked")
    public Class<DataConsumer>[] getSupportedConsumerTypes() {
        return new Class[] { DoubleSeqConsumer.class };
    }

    /**
     * Adds ACOP graph parameters.
     * A connection is made between suitable TransportDataSource and this.
     *
     * @see de.pellerio.acop.displayers.tools.AcopChartConsumer
     *
     * @param parameters AcopGraphParameters to be added.
     *
     * @throws CommonException If the connection cannot be made.
     * @throws PropertyVetoException If the connection cannot be made.
     */
    public void addDisplayerParameters(AcopGraphParameters parameters) throws CommonException, PropertyVetoException {
    AcopChartConsumer consumer;

    // Null is ignored without an event.
    if (parameters == null)
        return;

    // Parameters are normalized first, so both the duplicate check and the stored key use the
    // normalized form. This also changes the chart-wide draw style, FFT, display mode and width,
    // even when the parameters turn out to be connected already.
    parameters = synchronizeGraphParameters( parameters );

        // Already connected parameters are ignored, and no event is fired.
        if ( connections.get( parameters ) != null )
            return;

        // This snapshot is taken before any change, for the property change event.
        AcopGraphParameters[] old = getDisplayerParameters();

    // The consumer name is the text form of the normalized parameters, so parameters with the same
    // text share one consumer.
    consumer = (AcopChartConsumer)getConsumer( parameters.toString(), DoubleSeqConsumer.class );
    consumer.setDisplayerParameters(parameters);
    AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
    AcopTransportDataSource ds = factory.createDataSource(parameters.getConnectionParameters());
        // With a converter, data flows from the source through the converter to the consumer.
        // removeDisplayerParameters undoes these links in reverse.
        if (parameters.getConverter() != null)
        {
            // the converter sits between the data source and the consumer
            Converter c = parameters.getConverter();
            c.addConsumer(consumer);
            ds.addConsumer(c);
        }
        else
            ds.addConsumer(consumer);
        connections.put(parameters, consumer);
        /* fire data change events with old and current value */
        firePropertyChange("displayerParameters", old, getDisplayerParameters());
    }

    /**
     * Adds connection parameters, wrapped in default AcopGraphParameters.
     *
     * @param parameters ConnectionParameters to be added to chart
     */
    public void addConnectionParameters(ConnectionParameters parameters) throws CommonException, PropertyVetoException
    {
    addDisplayerParameters(new AcopGraphParameters(parameters));
    }

    /**
     * Applies the draw style, FFT, display mode and width of the given parameters
     * to this chart and returns parameters built from the chart's resulting state.
     *
     * @param parameters AcopGraphParameters to synchronize
     *
     * @return Unified AcopGraphParameters
     */
    private AcopGraphParameters synchronizeGraphParameters(AcopGraphParameters parameters)
    {
        // previewNextColor is used only when the parameters carry no color. The color is reserved
        // by pickColor when the consumer is created.
        Color color = null;
        if (parameters.getColor() != null)
            color = parameters.getColor();
        else
            color = colorManager.previewNextColor();

    /* -1 means the value is not set in the parameters */
        if ( parameters.getDrawStyle() != -1 )
        this.setDrawStyle( parameters.getDrawStyle() );
        // The value is read back from the chart, so the result holds the chart's current setting
        // even when the parameters left it at -1. These settings apply to the whole chart, so the
        // last parameters added decide them.
        int graphStyle = this.getDrawStyle();

    if ( parameters.getFFT() != -1 )
        this.setFFT( parameters.getFFT() );
    int fft = this.getFFT();

    if ( parameters.getMode() != -1 )
        this.setDisplayMode( parameters.getMode() );

    int mode = this.getDisplayMode();

        // Width is applied without a -1 check, so every add sets the draw width.
        int width = parameters.getWidth();
        this.setDrawWidth( width );

        // now re-create this object based on local data
        ConnectionParameters cp = parameters.getConnectionParameters();
        // Trend graphs are connected with a property size of 1.
        if ( parameters.isTrend() == true )
           cp = cp.deriveWithPropertySize(1);
        // A new object is returned and the caller's parameters are left unchanged. The returned
        // object is the one used as the key in connections.
        return new AcopGraphParameters(new AcopDisplayerParameters( cp,
          parameters.getArrayIndex(), parameters.getMinimum(), parameters.getMaximum(),
          parameters.getUnits(), parameters.getFormat() ),
          color, fft, graphStyle, mode , width, parameters.isTrend(), parameters.getTrendLength(), parameters.getConverter() );
    }

    /**
     * Returns the parameters of all connections of this chart.
     *
     * @see de.pellerio.acop.displayers.tools.AcopChartConsumer
     *
     * @return Array of connected AcopGraphParameters
     */
    public AcopGraphParameters[] getDisplayerParameters() {
        // The order follows the HashMap keys, not the order of adding. A new array is built on
        // each call.
        return connections.keySet().toArray(new AcopGraphParameters[connections.size()]);
    }

    /**
     * Gets the ConnectionParameters of all connections.
     *
     * @return Array of ConnectionParameters.
     */
    public ConnectionParameters[] getConnectionParameters() {
    AcopGraphParameters[] agp = getDisplayerParameters();
    ConnectionParameters[] cp = new ConnectionParameters[agp.length];
    for ( int i = 0; i < agp.length; i++)
    {
        cp[i] = agp[i].getConnectionParameters();
    }
    return cp;
    }

    /**
     * Remove the entry with the given AcopGraphParameters.
     *
     * Fires a property change event.
     *
     * @see #getDisplayerParameters()
     *
     * @param parameters a parameter representing the accessor to entry to remove
     *
     * @return the released data source, or <code>null</code> if there was no such entry
     */
     public DataSource removeDisplayerParameters(AcopGraphParameters parameters) {
        AcopGraphParameters[] old = getDisplayerParameters();

	AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
    // Nothing is released unless the parameters match a stored key; otherwise null is returned and
    // no event is fired.
    AcopChartConsumer consumer = connections.remove(parameters);
	if (consumer == null) {
	    return null;
	} else {
	    DataSource ds = factory.releaseDataSource(parameters.getConnectionParameters());
        if (parameters.getConverter() != null) {
                // Unhooks in reverse order of addDisplayerParameters: the converter from the
                // source, then the consumer from the converter.
                ds.removeConsumer(parameters.getConverter());
                parameters.getConverter().removeConsumer(consumer);
        } else {
            ds.removeConsumer(consumer);
        }
	    // releaseConsumer destroys the consumer, recomputes the scales and returns its color to
	    // the color manager.
	    releaseConsumer(consumer);

        /* fire data change events with old and current value */
        firePropertyChange("displayerParameters", old, getDisplayerParameters());
	return ds;
	}
    }

    /**
     *
     * Remove the entry with the given ConnectionParameters, using the chart's
     * current settings for the graph parameters.
     *
     * @param parameters a parameter representing the accessor to entry to remove
     *
     * @return the released data source, or <code>null</code> if there was no such entry
     */
    public DataSource removeConnectionParameters(ConnectionParameters parameters)
    {
    // The removal key is built from the chart's current foreground, FFT, draw style, display mode
    // and width, as a non-trend entry with a trend length of 100 and no converter.
    return removeDisplayerParameters( new AcopGraphParameters( parameters, this.getForeground() , this.getFFT(), this.getDrawStyle(), this.getDisplayMode(), this.getDrawWidth() , false, 100, null ) );
    }

    /**
     * Sets many sources at once.
     *
     * Connections not in the given list are removed, new ones are added.
     *
     * @param parameters List of the connection parameters to be set.
     *
     * @see de.pellerio.acop.displayers.tools.AcopChartConsumer
     *
     * @throws CommonException if the action could not be completed.
     * @throws PropertyVetoException
     */
    public void setDisplayerParameters(AcopGraphParameters[] parameters) throws CommonException, PropertyVetoException {
    AcopGraphParameters[] old = getDisplayerParameters();

    // The keys are copied first, because removeDisplayerParameters changes connections while this
    // list is being worked through.
    ArrayList< AcopGraphParameters > toBeRemoved = new ArrayList< AcopGraphParameters >(); // we need to remove what we do not find in setup list.
    Iterator< AcopGraphParameters > it = connections.keySet().iterator();
    while (it.hasNext())
        toBeRemoved.add(it.next());

        ArrayList< AcopGraphParameters > toBeAdded = new ArrayList< AcopGraphParameters >(); // we need to add new ports.
        for (AcopGraphParameters p: parameters) {
            // Membership is tested with equals. A match stays connected, and what is left in
            // toBeRemoved is dropped.
            if (toBeRemoved.contains(p)) {
                toBeRemoved.remove(p);
            } else {
                toBeAdded.add(p);
            }
    }
        // All removals run before any additions.
        for (AcopGraphParameters p: toBeRemoved) {
            removeDisplayerParameters(p);
    }
        for (AcopGraphParameters p: toBeAdded) {
             addDisplayerParameters(p);
    }

    // This event carries the caller's array. It follows the events already fired by each add and
    // remove.
    firePropertyChange("displayerParameters", old, parameters);
    }

    /**
     *
     * Sets many ConnectionParameters at once.
     *
     * @see #setDisplayerParameters(AcopGraphParameters[])
     */
    public void setConnectionParameters(ConnectionParameters[] parameters) throws CommonException, PropertyVetoException {
        AcopGraphParameters[] agp = new AcopGraphParameters[parameters.length];
        for ( int i = 0; i < parameters.length; i++)
            agp[i] = new AcopGraphParameters( parameters[i] );
        setDisplayerParameters( agp );
    }

    /* **************** */
    /* ** AUTO SCALE ** */
    /* **************** */

    /**
     * Updates the Y scale with the preferred limits of the given consumer.
     * If it is the only consumer, its limits are taken, otherwise the scale is only widened.
     *
     * @param consumer AcopChartConsumer whose limits are considered
     */
    public void updateYScale(AcopChartConsumer consumer) {
     double _maxY;
     double _minY;

     if (!consumers.values().contains(consumer))
         return;

        // A sole consumer sets the scale outright, so the scale can shrink. With more consumers
        // the scale is only widened. Example: a scale of 0..10 and a consumer preferring -5..8
        // give -5..10.
        if (this.getConsumers().length == 1)
        {
            _maxY = consumer.getPreferredYMax();
            _minY = consumer.getPreferredYMin();
        }else
        {
            _maxY = Math.max(this.getYMax(), consumer.getPreferredYMax());
            _minY = Math.min(this.getYMin(), consumer.getPreferredYMin());
        }

        setYMax(_maxY);
        setYMin(_minY);
    }

    /**
     * Recomputes the Y scale from the remaining consumers after a consumer that set one of its
     * limits was removed.
     *
     * @param consumer the removed AcopChartConsumer
     */
    private void updateYScaleOnRemove(AcopChartConsumer consumer) {
     double _maxY;
     double _minY;
     AcopChartConsumer c;

        if ( consumer.getPreferredYMax() < this.getYMax() && consumer.getPreferredYMin() > this.getYMin() )
        return;

    Iterator<AcopChartConsumer> it = consumers.values().iterator();
        // With no consumers left, the scale is kept as it is.
        if (it.hasNext())
        {
            c = it.next();
            // Starts from the first remaining consumer and widens over the rest. Example: -1..4
            // and 0..9 give -1..9.
            _maxY = c.getPreferredYMax();
            _minY = c.getPreferredYMin();
        }else
        return;

    /* Get new limits */
    while (it.hasNext())
    {
        c = it.next();
        _maxY = Math.max(_maxY, c.getPreferredYMax());
        _minY = Math.min(_minY, c.getPreferredYMin());
    }

        setYMax(_maxY);
        setYMin(_minY);
    }

    /**
     * Like {@link #updateYScale(AcopChartConsumer)}, but for the X maximum only.
     */
    public void updateXScale(AcopChartConsumer consumer) {
     double _maxX;

     if (!consumers.values().contains(consumer))
         return;

        // Same rule as updateYScale: a sole consumer's array size sets X max outright, otherwise
        // it is only widened.
        if (this.getConsumers().length == 1)
        {
            _maxX = consumer.getArraySize();
        }else
        {
            _maxX = Math.max(this.getXMax(), consumer.getArraySize());
        }

        setXMax(_maxX);
    }

    /**
     * Like {@link #updateYScaleOnRemove(AcopChartConsumer)}, but for the X maximum only.
     */
    private void updateXScaleOnRemove(AcopChartConsumer consumer) {
     double _maxX;
     AcopChartConsumer c;

        if ( consumer.getArraySize() < this.getXMax() )
        return;

    Iterator<AcopChartConsumer> it = consumers.values().iterator();
        if (it.hasNext())
        {
            c = it.next();
            _maxX = c.getArraySize();
        }else
        return;

    /* Get new limits */
    while (it.hasNext())
    {
        c = it.next();
        _maxX = Math.max(_maxX, c.getArraySize());
    }

        setXMax(_maxX);
    }

    /* ************************* */
    /* ** DRAG * AND * DROP ** */
    /* ********************** */

    /**
     * Sets if the object is valid drag source (exports properties)
     *
     * @param enabled enabled
     */
    public void setDragEnabled(boolean enabled) {
	// This acts only on a CosyTransferHandler. With any other handler the call is ignored.
	if (this.getTransferHandler() instanceof CosyTransferHandler) {
	    if (((CosyTransferHandler)this.getTransferHandler()).isExportEnabled() == enabled)
		return;
	    ((CosyTransferHandler)this.getTransferHandler()).setExportEnabled(enabled, this);
	}
    }

    /**
     * Checks if the object can be used as valid drag source (exports properties)
     *
     * @return if drag is enabled.
     */
    public boolean isDragEnabled() {
	if (this.getTransferHandler() instanceof CosyTransferHandler) {
	    return ((CosyTransferHandler)this.getTransferHandler()).isExportEnabled();
	} else {
	    // A non-CosyTransferHandler that is not null is reported as enabled.
	    if (this.getTransferHandler() != null) return true;
	    return false;
	}
    }

    /**
     * Sets if the object is valid drop target (accepts properties)
     *
     * @param enabled whether drop is enabled.
     */
    public void setDropEnabled(boolean enabled) {
	if (this.getTransferHandler() instanceof CosyTransferHandler) {
	    if (((CosyTransferHandler)this.getTransferHandler()).isReceiveEnabled() == enabled)
		return;
	    ((CosyTransferHandler)this.getTransferHandler()).setReceiveEnabled(enabled, this);
	}
    }

    /**
     * Checks if the object can be used as valid drop target (accepts properties)
     *
     * @return whether drop is enabled.
     */
    public boolean isDropEnabled() {
	if (this.getTransferHandler() instanceof CosyTransferHandler) {
	    return ((CosyTransferHandler)this.getTransferHandler()).isReceiveEnabled();
	} else {
	    if (this.getTransferHandler() != null) return true;
	    return false;
	}
    }

    /* **************************************** */
    /* ** Multiple Displayer Info Dialog ** */
    /* *********************************** */

    /**
     * Return the object info dialog
     *
     * @return Dialog
     */
    public AcopMultipleDisplayerInfoDialog getInfoDialog() {
	// The dialog is created lazily, once per chart.
	if (dialog == null)
	    dialog = new AcopMultipleDisplayerInfoDialog(this);
	return dialog;
    }

    /**
     * Returns popup manager.
     * @return Returns the popupManager.
     */
    public PopupManager getPopupManager() {
        // The Info action is added only on the first call. Later calls return the cached manager.
        if (popupManager == null) {
            popupManager = super.getPopupManager();

            popupManager.addAction(
            new AbstractAction("Info...")  {

            /**
             * serialVersionUID
             */
            private static final long serialVersionUID = 1L;

            /* (non-Javadoc)
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent e) {
                getInfoDialog().setVisible(true);
            }

            });

        }
        return popupManager;
    }

    /**
     * Enables or disables Preferences dialog menu item.
     *
     * @param enable if <code>true</code>, preferences menu item is enabled, disabled otherwise.
     */
    public void setPropertiesPopupEnabled(boolean enable) {
        Action[] actions = getPopupManager().getActions();
        for (Action action : actions) {
            // The item is matched by its name "Preferences..."; only the first match is changed.
            // If no item matches, nothing happens.
            if (action != null && "Preferences...".equals(action.getValue(Action.NAME))) {
                action.setEnabled(enable);
                break;
            }
        }
    }

    /**
     * Checks if Preferences dialog menu item is enabled
     *
     * @return <code>true</code> if Preferences dialog menu item is enabled, <code>false</code> otherwise.
     */
    public boolean isPropertiesPopupEnabled() {
        Action[] actions = getPopupManager().getActions();
        for (Action action : actions) {
            if (action != null && "Preferences...".equals(action.getValue(Action.NAME))) {
                return action.isEnabled();
            }
        }
        // This is also returned when no "Preferences..." item exists.
        return false;
    }

}
