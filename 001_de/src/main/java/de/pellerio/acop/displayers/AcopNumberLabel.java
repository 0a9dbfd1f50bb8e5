/*
 * Shows one number from an ACOP transport connection. Setting connection parameters releases any
 * current data source and creates a new one through the shared adapter factory, and that source
 * feeds the inherited DoubleNumberDisplayer. Array updates are cut down to the element at
 * arrayIndex before display. The source's characteristics can unprotect that index for channel
 * arrays, and the Preferences popup action can be switched on or off.
 */
package de.pellerio.acop.displayers;

import com.cosylab.gui.DoubleNumberDisplayer;
import com.cosylab.gui.InfoDialog;
import com.cosylab.gui.displayers.DataConsumer;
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
import de.pellerio.tine.definitions.TArrayType;

import java.beans.PropertyVetoException;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFrame;

public class AcopNumberLabel extends DoubleNumberDisplayer implements DoubleSeqConsumer, AcopDisplayer {

	private static final long serialVersionUID = 4852778197692569055L;

	/**
	 * Holds the parameters exactly as passed, even when the data source got a derived property
	 * size; null means disconnected.
	 */
	private ConnectionParameters connectionParameters;

	public static void main(String[] args) {
		JFrame f = new JFrame();
		f.setContentPane(new AcopNumberLabel());
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}

    private int arrayIndex = 0;
    private AcopInfoDialog dialog;
    
	public AcopNumberLabel() {
		// The handler is built around this label; no reference to it is kept here.
		new AcopDisplayerTransferHandler(this);
		UserSettingsProtection.setProtection(this, DisplayerUtilities.COMMON_NUMERIC_DISPLAYER_PROPERTIES, false);
	}

	/**
	 * Reads arrayIndex on every call, so a new index only shows with the next array update.
	 */
	public void updateValue(long timestamp, double[] value) throws CommonException {
		updateValue(timestamp, DisplayerUtilities.extract(arrayIndex, value));
	}

	/**
	 * Both the scalar and the array interface are served by this label itself; any other type is
	 * wrapped by DoubleConsumerMulticaster around it.
	 */
	public DataConsumer getDataConsumer(Class type) {
		if (type == DoubleConsumer.class || type == DoubleSeqConsumer.class)
			return this;
			
		return DoubleConsumerMulticaster.createDataConsumer(type, this);
	}

	public void setCharacteristics(Map characteristics) {
		super.setCharacteristics(characteristics);
		
		// channel arrays: leave the array index editable by the user
		Object arrayType = characteristics.get("arrayType");
		if (arrayType != null && ((TArrayType)arrayType).isChannel()) {
			// A failure is printed and swallowed, so the characteristics the superclass already
			// applied stay in effect.
			try {
				UserSettingsProtection.setUnprotected(this, "arrayIndex", Integer.valueOf(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	public void setConnectionParameters(ConnectionParameters param)
			throws CommonException, PropertyVetoException {
		// Equal non-null parameters change nothing; any other call, including null while already
		// disconnected, releases the current source first.
		if (param != null && connectionParameters != null && param.equals(connectionParameters))
			return;

		ConnectionParameters old = connectionParameters;
		connectionParameters = param;
		AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
		if (getDataSource() != null)
			factory.releaseDataSource((AcopTransportDataSource)getDataSource());

		if (param == null) {
			setDataSource(null);
			setTitle("No Connection");
		} else {
			// An automatic size becomes 1 only for the data source; getConnectionParameters still
			// returns the automatic size.
			if (param.getPropertySize() == ConnectionParameters.AUTO_PROPERTY_SIZE)
				param = param.deriveWithPropertySize(1);
			
			AcopTransportDataSource ds = factory.createDataSource(param);
			setDataSource(ds);
		}
		firePropertyChange("connectionParameters", old, connectionParameters);
	}

	public int getArrayIndex() {
		return arrayIndex;
	}

	public void setArrayIndex(int arrayIndex) {
		// No event and no range check when the value is unchanged.
		if (this.arrayIndex == arrayIndex)
			return;
		
		int oldValue = this.arrayIndex;
        this.arrayIndex = arrayIndex;
		firePropertyChange("arrayIndex", oldValue, this.arrayIndex);
	}

	public InfoDialog getInfoDialog() {
		// Built on first request, then reused.
		if (dialog == null)
			dialog = new AcopInfoDialog(this);
		return dialog;
	}

    public void setPropertiesPopupEnabled(boolean enable) {
        for (Action a : this.getPopupManager().getActions()) {
            if (a != null && "Preferences...".equals(a.getValue(Action.NAME))) {
            	a.setEnabled(enable);
            	return;
            }
        }
    }

    public boolean isPropertiesPopupEnabled() {
        for (Action a : this.getPopupManager().getActions()) {
        	if (a != null && "Preferences...".equals(a.getValue(Action.NAME)))
            	return a.isEnabled();
        }
        // Also reached when no Preferences... action exists, so false does not prove the action is
        // disabled.
        return false;
    }

}
