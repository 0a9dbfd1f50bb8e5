package de.pellerio.acop.displayers;

import com.cosylab.gui.CheckBoxController;
import com.cosylab.gui.InfoDialog;
import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DisplayerUtilities;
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

import javax.swing.Action;

/**
 * A check box that accepts scalar and array values. Array values are supported in
 * that sense that you can select the index of an array item as a source for the
 * value update.
 * 
 * @see de.pellerio.acop.displayers.tools.AcopDisplayer
 * @see de.pellerio.acop.transport.adapters
 */
public class AcopCheckBox extends CheckBoxController implements AcopDisplayer {

	/**
	 * Fixed serial version so serialized check boxes stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1647491427169502213L;

	/**
	 * Is used by the array index customizer to find out which property must be
	 * observed for values. The default value is 0.
	 * 
	 * @see de.pellerio.acop.displayers.selector.ArrayIndexCustomizer
	 */
	private int arrayIndex = 0;

	/**
	 * The connection parameters set that describe the source of the displayed data.
	 * See also the set/getConnectionParameters methods.
	 */
	private ConnectionParameters connectionParameters;

	/**
	 * The info dialog.
	 */
	private InfoDialog dialog;

	/**
	 * Constructs a new check box using the string "Enable" as the title.
	 */
	public AcopCheckBox() {
		this("Enable");
	}

	/**
	 * Constructs a new check box using the passed title string as title.
	 * 
	 * @param title the title string.
	 */
	public AcopCheckBox(String title) {
		super(title);
		// The handler reference is not kept; it is created once per component here.
		new AcopDisplayerTransferHandler(this);
		UserSettingsProtection.setProtection(this, 
				DisplayerUtilities.COMMON_NUMERIC_DISPLAYER_PROPERTIES, false);
	}

	@Override
	public int getArrayIndex() {
		return arrayIndex;
	}

	@Override
	public void setArrayIndex(int index) {
		// An unchanged index returns without an event. The shown value is not refreshed here; a
		// new index takes effect on the next array update.
		if (arrayIndex == index)
			return;
		int oldValue = arrayIndex;
		arrayIndex = index;
		firePropertyChange("arrayIndex", oldValue, arrayIndex);
	}

	@Override
	public InfoDialog getInfoDialog() {
		// Created on first request and reused afterwards.
		if (dialog == null)
			dialog = new AcopInfoDialog(this);
		return dialog;
	}

	/**
	 * Implements the DoubleSeqConsumer and forwards the extracted value to the
	 * single value update which is implemented by the CheckBoxController.
	 * 
	 * @see com.cosylab.gui.CheckBoxController
	 */
	@Override
	public void updateValue(long timestamp, double[] value) throws CommonException {
		// Picks the element at arrayIndex and passes it on as a single value.
		updateValue(timestamp, DisplayerUtilities.extract(arrayIndex, value));
	}

	/**
	 * Returns this displayer for DoubleSeqConsumer, otherwise delegates to the
	 * super class.
	 */
	@Override
	public DataConsumer getDataConsumer(Class type) {
		// Only the array consumer is served by this object; every other type, scalar included, is
		// left to the superclass.
		if (type == DoubleSeqConsumer.class) {
			return this;
		} else {
			return super.getDataConsumer(type);
		}
	}

	/**
	 * @see AcopDisplayer#setConnectionParameters(ConnectionParameters)
	 */
	@Override
	public void setConnectionParameters(ConnectionParameters param) throws CommonException, PropertyVetoException {
		// Equal non-null parameters are a no-op. A null argument always runs through, even when
		// already unconnected.
		if (param != null && connectionParameters != null && param.equals(connectionParameters))
			return;
		// The data state is reset before the old source is released and the new one attached.
		updateDataState(new DataState("Undefined"));
		ConnectionParameters old = connectionParameters;
		AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
		// The previous source goes back to the factory before a new one is created.
		if (getDataSource() != null)
			factory.releaseDataSource((AcopTransportDataSource) getDataSource());
		if (param == null) {
			setDataSource(null);
			setTitle("No Connection");
		} else {
			// An automatic size becomes an explicit size of 1. The derived parameters, not the
			// argument, are stored and reported in the event.
			if (param.getPropertySize() == ConnectionParameters.AUTO_PROPERTY_SIZE) {
				param = param.deriveWithPropertySize(1);
			}
			AcopTransportDataSource ds = factory.createDataSource(param);
			setDataSource(ds);
		}
		connectionParameters = param;
		// The event carries the parameters captured before the swap.
		firePropertyChange("connectionParameters", old, connectionParameters);
	}

	/**
	 * @see AcopDisplayer#getConnectionParameters()
	 */
	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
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
			// first match changes, and nothing happens if none is found.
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
