package de.pellerio.acop.displayers;

import com.cosylab.gui.IconDisplayer;
import com.cosylab.gui.InfoDialog;
import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DisplayerUtilities;
import com.cosylab.gui.displayers.DoubleConsumer;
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

/**
 * <code>AcopIcon</code> extends
 * {@link com.cosylab.gui.IconDisplayer IconDisplayer}, and thus enables it with
 * the possibilities to consume data expressed as <code>double</code> or <code>
 * double[]</code>. This class provides the basis for the AcopIcon functionality. 
 * 
 * Furthermore, IT implements the {@link AcopDisplayer} interface which means it
 * supports {@link ConnectionParameters}, it's one of the Acop specific
 * extensions. Additionally, it provides an
 * {@link AcopInfoDialog InfoDialog}.
 * 
 * @see com.cosylab.gui.IconDisplayer
 * @see com.cosylab.gui.displayers.DoubleConsumer
 * @see com.cosylab.gui.displayers.DoubleSeqConsumer
 * @see de.pellerio.acop.displayers.tools.AcopDisplayer
 * @see de.pellerio.acop.transport.ConnectionParameters
 */
public class AcopIcon extends IconDisplayer implements DoubleSeqConsumer,
		AcopDisplayer {
	private static final long serialVersionUID = -8173514378617348389L;

	private ConnectionParameters connectionParameters;

	/**
	 * Index into each incoming double[]; the picked element is cast to long, which truncates
	 * toward zero, so 2.9 shows as 2 and -2.9 as -2.
	 */
	private int arrayIndex = 0;

	/** The dialog for this {@link AcopIcon} */
	private AcopInfoDialog dialog;

	/** Creates a new instance of <code>AcopIcon</code> */
	public AcopIcon() {

		super();

		// Enables drag and drop of connections onto the icon.
		new AcopDisplayerTransferHandler(this);

		// Only "title" is unprotected here, unlike the numeric displayers, which release a common
		// property set.
		UserSettingsProtection.setProtection(this, new String[] { "title" },
				false);
	}

	/**
	 * Called on new value arrivals.
	 * 
	 * @see com.cosylab.gui.displayers.DoubleSeqConsumer#updateValue(long,
	 *      double[])
	 */
	public void updateValue(long timestamp, double[] value)
			throws CommonException {
		// Update value only with selected index.
		updateValue(timestamp, (long) DisplayerUtilities.extract(arrayIndex,
				value));
	}

	/**
	 * Returns a {@link com.cosylab.gui.displayers.DataConsumer DataConsumer}
	 * that is able to consume data of given type.
	 * 
	 * @param type
	 *            Type of data that DataConsumer being asked for is
	 *            able to consume.
	 *            If <code>type</code> is <code>DoubleConsumer.class</code> or
	 *            <code>DoubleSeqConsumer.class</code>, <code>this</code> is
	 *            returned. Otherwise, an
	 *            <code>UnsupportedOperationException</code> is thrown.
	 * @return DataConsumer that is able to consume data of given type.
	 * 
	 * @see com.cosylab.gui.displayers.DataProducer#getDataConsumer(Class)
	 */
	public DataConsumer getDataConsumer(Class type) {
		// Exact Class identity; any other type throws UnsupportedOperationException instead of
		// being wrapped.
		if (type == DoubleConsumer.class || type == DoubleSeqConsumer.class)
			return this;
		else
			throw new UnsupportedOperationException("Type '" + type
					+ "' not supported.");
	}

	/**
	 * Override
	 * 
	 * @see com.cosylab.gui.displayers.BaseDisplayer#setCharacteristics(java.util.Map)
	 */
	public void setCharacteristics(final Map characteristics) {
		// set default characteristics to super class
		super.setCharacteristics(characteristics);

		// channel arrays: set array index to 0 as unprotected value
		Object o = characteristics.get("arrayType");
		// The cast assumes any non-null "arrayType" entry is a TArrayType; another type throws
		// ClassCastException. Channel arrays reset the index to 0 and make it user-editable.
		if (o != null && ((TArrayType) o).isChannel()) {
			try {
				UserSettingsProtection.setUnprotected(this, "arrayIndex",
						Integer.valueOf(0));
			} catch (Exception e) {
				// A failed unprotect is only printed; what super applied stays in effect.
				e.printStackTrace();
			}
		}
	}

	// ------------- AcopDisplayer --------------

	/**
	 * @return The connection parameters of this {@link AcopIcon}
	 * @see AcopDisplayer#getConnectionParameters()
	 */
	public ConnectionParameters getConnectionParameters() {
		return this.connectionParameters;
	}

	/**
	 * Sets {@link ConnectionParameters} of this displayer.
	 * 
	 * @see AcopDisplayer#setConnectionParameters(ConnectionParameters)
	 */
	public void setConnectionParameters(ConnectionParameters param)
			throws CommonException, PropertyVetoException {
		
		/* Discard equal parameters */
		if (param != null && this.connectionParameters != null
				&& param.equals(this.connectionParameters)) {
			// Equal parameters keep the current source and fire no event. Repeated nulls are not
			// caught and rerun the release path.
			return;
		}

		/* Store old connection parameter for event notification */
		ConnectionParameters old = this.connectionParameters;

		// Stored before the AUTO size check below, so the getter returns the object passed in, not
		// the one built with size 1.
		this.connectionParameters = param;

		AdapterFactory factory = AdapterFactoryService.getInstance()
				.getAdapterFactory();
		
		if (getDataSource() != null) {
			// Released before the new source is created; the cast expects every source set here to
			// be an AcopTransportDataSource.
			factory.releaseDataSource((AcopTransportDataSource) getDataSource());
		}

		/* Protection against empty ConnectionParameters */
		if (param == null) {
			// Releases current DataSource by selecting the NoneDataSource
			setDataSource(null);
			setTitle("No Connection");
		} else {

			/* if propert size is auto ... set it to minimum for this displayer */
			if (param.getPropertySize() == ConnectionParameters.AUTO_PROPERTY_SIZE) {
				// The icon shows one value, so AUTO size becomes 1; the result only feeds
				// createDataSource.
				param = param
						.deriveWithPropertySize(1);
			}

			AcopTransportDataSource ds = factory.createDataSource(param);

			setDataSource(ds);
		}

		// Inform property listeners.
		firePropertyChange("connectionParameters", old,
				this.connectionParameters);
	}

	// -------------

	/**
	 * See {@link #setArrayIndex(int)}.
	 * 
	 * @return the arrayIndex
	 */
	public int getArrayIndex() {
		return arrayIndex;
	}

	/**
	 * @param arrayIndex
	 *            the arrayIndex to set
	 */
	public void setArrayIndex(int arrayIndex) {
		// Same index returns early without a property change event.
		if (this.arrayIndex == arrayIndex)
			return;

		int oldValue = this.arrayIndex;
		this.arrayIndex = arrayIndex;

		// Inform property listeners.
		firePropertyChange("arrayIndex", oldValue,
				this.arrayIndex);
	}

	/** Returns info dialog for this {@link AcopIcon}. */
	@Override
	public InfoDialog getInfoDialog() {
		// Created lazily on first request and reused afterwards.
		if (dialog == null)
			dialog = new AcopInfoDialog(this);

		return dialog;
	}

	/** Enables or disables the "Preferences..." popup action. */
	public void setPropertiesPopupEnabled(boolean enable) {
		Action[] actions = getPopupManager().getActions();

		for (Action a : actions) {
			// Matched by the "Name" text; only the first match changes, and a missing action is
			// silently ignored.
			if ((a != null)
					&& "Preferences..."
							.equals(a
									.getValue("Name"))) {
				a.setEnabled(enable);
				return;
			}
		}
	}

	/** Returns whether the "Preferences..." popup action is enabled. */
	public boolean isPropertiesPopupEnabled() {
		Action[] actions = getPopupManager().getActions();

		for (Action a : actions) {
			if ((a != null)
					&& "Preferences..."
							.equals(a
									.getValue("Name"))) {
				return a.isEnabled();
			}
		}

		// Also false when no "Preferences..." action exists.
		return false;
	}
}
