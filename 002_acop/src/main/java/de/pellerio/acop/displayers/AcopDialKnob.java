package de.pellerio.acop.displayers;

import com.cosylab.gui.DialKnobDisplayer;
import com.cosylab.gui.InfoDialog;
import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DisplayerUtilities;
import com.cosylab.gui.displayers.DoubleConsumer;
import com.cosylab.gui.displayers.DoubleConsumerMulticaster;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.gui.util.UserSettingsProtection;
import com.cosylab.util.CommonException;

import de.pellerio.acop.displayers.tools.AcopDisplayer;
import de.pellerio.acop.displayers.tools.AcopDisplayerTransferHandler;
import de.pellerio.acop.displayers.tools.AcopInfoDialog;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.transport.adapters.AcopTransportDataSource;
import de.pellerio.acop.transport.adapters.AdapterFactory;
import de.pellerio.acop.transport.adapters.AdapterFactoryService;

import java.beans.PropertyVetoException;
import java.util.Map;

import javax.swing.Action;

/**
 * Dial knob implementation which implements the DoubleSeqConsumer interface.
 * This class can be used if you need to visualize array items.
 * 
 * @see de.pellerio.acop.displayers.tools.AcopDisplayer
 * @see de.pellerio.acop.transport.adapters
 */
public class AcopDialKnob extends DialKnobDisplayer implements DoubleSeqConsumer, AcopDisplayer {

	/**
	 * Fixed serial version so serialized knobs stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = -2686822634461337516L;

	/**
	 * The connection parameters set that describe the source of the displayed data.
	 * See also the set/getConnectionParameters methods.
	 */
	private ConnectionParameters connectionParameters;

	/**
	 * Is used by the array index customizer to find out which property must be
	 * observed for values. The default value is 0.
	 * 
	 * @see de.pellerio.acop.displayers.selector.ArrayIndexCustomizer
	 */
	private int arrayIndex = 0;

	/**
	 * The info dialog.
	 */
	private AcopInfoDialog dialog;

	/**
	 * Constructs a new dial knob.
	 * 
	 */
	public AcopDialKnob() {
		super();
		// The handler reference is not kept; it is created once per component here.
		new AcopDisplayerTransferHandler(this);
		UserSettingsProtection.setProtection(this, 
				DisplayerUtilities.COMMON_NUMERIC_DISPLAYER_PROPERTIES, false);
	}

	/**
	 * Implements the DoubleSeqConsumer and forwards the extracted value to the
	 * single value update which is implemented by the DialKnobDisplayer.
	 * 
	 * @see com.cosylab.gui.DialKnobDisplayer
	 */
	public void updateValue(long timestamp, double[] value) throws CommonException {
		// Reads the element at arrayIndex and hands it to the scalar update of the knob.
		updateValue(timestamp, DisplayerUtilities.extract(arrayIndex, value));
	}

	@Override
	public DataConsumer getDataConsumer(Class type) {
		// Both scalar and array consumers are served by this object. Other types are wrapped by
		// the multicaster around it.
		if (type == DoubleConsumer.class || type == DoubleSeqConsumer.class) {
			return this;
		} else {
			return DoubleConsumerMulticaster.createDataConsumer(type, this);
		}
	}

    public ConnectionParameters getConnectionParameters() {
            return connectionParameters;
    }
    
    @Override
    public void setCharacteristics(Map characteristics) {
    	// Superclass characteristics are applied first. Only an isChannel value of true affects
    	// arrayIndex.
    	super.setCharacteristics(characteristics);
    	
    	Object o = characteristics.get("isChannel");
        if (o != null && ((Boolean)o).booleanValue()) {
        	try
        	{
        		// Failures are printed, not rethrown, so the characteristics above stay applied.
        		UserSettingsProtection.setUnprotected(this, "arrayIndex", 0);
        	}
        	catch (Exception e)
        	{
				e.printStackTrace();
			}
        }
    }

	public void setConnectionParameters(ConnectionParameters param) throws CommonException, PropertyVetoException
	{
		// Equal non-null parameters are a no-op. A null argument always runs through, even when
		// already unconnected.
		if (param != null && connectionParameters != null && param.equals(connectionParameters))
			return;
		// The state becomes undefined before the old source is released.
		updateDataState(new DataState("Undefined"));
		ConnectionParameters old = connectionParameters;
		AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
		if (getDataSource() != null)
			factory.releaseDataSource((AcopTransportDataSource)getDataSource());
		if (param == null)
		{
			setDataSource(null);
			setTitle("No Connection");
		}
		else
		{
			// An automatic size is replaced by an explicit size of 1. The stored value and the
			// event use the derived parameters.
			if (param.getPropertySize() == ConnectionParameters.AUTO_PROPERTY_SIZE) 
				param = param.deriveWithPropertySize(1);
			AcopTransportDataSource ds = factory.createDataSource(param);
			setDataSource(ds);
		}
		connectionParameters = param;
		// The event carries the previous parameters captured before the swap.
		firePropertyChange("connectionParameters", old, connectionParameters);
	}

	/**
	 * @see AcopDisplayer#getArrayIndex()
	 */
	public int getArrayIndex() {
		return arrayIndex;
	}

	/**
	 * @see AcopDisplayer#setArrayIndex(int)
	 * @see AcopDisplayer#getArrayIndex()
	 */
	public void setArrayIndex(int arrayIndex) {
		// An unchanged index returns without an event. The knob keeps its value until the next
		// array update uses the new index.
		if (this.arrayIndex == arrayIndex)
			return;
		int oldValue = this.arrayIndex;
		this.arrayIndex = arrayIndex;
		firePropertyChange("arrayIndex", oldValue, this.arrayIndex);
	}

	/**
	 * @see AcopDisplayer#getInfoDialog()
	 */
	public InfoDialog getInfoDialog() {
		// Created on first request and reused afterwards.
		if (dialog == null)
			dialog = new AcopInfoDialog(this);
		return dialog;
	}

	/**
	 * Disables/enables the item properties popup menu item.
	 * 
	 * @param enable
	 */
	public void setPropertiesPopupEnabled(boolean enable) {
		Action[] actions = getPopupManager().getActions();
		for (Action a : actions) {
			// Matches by the action name "Preferences...". Null entries are skipped, only the
			// first match is changed, and nothing happens if none is found.
			if (a != null && "Preferences...".equals(a.getValue(Action.NAME))) {
				a.setEnabled(enable);
				return;
			}
		}
	}

	/**
	 * Checks if the preferences popup menu item is enabled.
	 * 
	 * @return true if enabled, false otherwise.
	 */
	public boolean isPropertiesPopupEnabled() {
		Action[] actions = getPopupManager().getActions();
		for (Action a : actions) {
			if (a != null && "Preferences...".equals(a.getValue(Action.NAME))) {
				return a.isEnabled();
			}
		}
		// A missing preferences action counts as disabled.
		return false;
	}

}
