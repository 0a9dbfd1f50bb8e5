package de.pellerio.acop.displayers;

import com.cosylab.gui.InfoDialog;
import com.cosylab.gui.LabelDisplayer;
import com.cosylab.gui.adapters.Converter;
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

/**
 * <code>AcopLabel</code> extends
 * {@link com.cosylab.gui.LabelDisplayer LabelDisplayer}.
 * {@link de.pellerio.acop.displayers.tools.AcopDisplayer AcopDisplayer} extension
 * included.
 * 
 */
public class AcopLabel extends LabelDisplayer implements AcopDisplayer {

	private static final long serialVersionUID = 1L;

	private ConnectionParameters connectionParameters;

	/**
	 * The info dialog for this {@link AcopLabel}
	 */
	private AcopInfoDialog dialog;

	/** Main for the test purposes */
	public static void main(String[] args) {
		// Test entry point: shows an unconnected label in a frame that exits the VM when closed.
		JFrame f = new JFrame();
		f.setContentPane(new AcopLabel());
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.pack();
		f.setVisible(true);
	}

	/** Creates a new instance of <code>AcopLabel</code> */
	public AcopLabel() {
		super();
		
		new AcopDisplayerTransferHandler(this);

		// Only "title" is unprotected here.
		UserSettingsProtection.setProtection(this, new String[] { "title" },
				false);
	}

	// --- AcopDisplayer ---

	/**
	 * Returns the connection parameters this <code>AcopDisplayer</code> refers to.
	 * @return connection parameters set to this <code>AcopDisplayer</code>, or 
	 *         <code>null</code> if none are set
	 * @see de.pellerio.acop.displayers.tools.AcopDisplayer#getConnectionParameters()
	 */
	public ConnectionParameters getConnectionParameters() {
		return this.connectionParameters;
	}

	/** not supported */
	public Converter getConverter() {
		// No converter is offered; always null, and setConverter ignores its argument.
		return null;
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
		if (o != null && ((TArrayType) o).isChannel()) {
			try {
				UserSettingsProtection.setUnprotected(this, "arrayIndex",
						Integer.valueOf(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Returns info dialog for this {@link AcopLabel}. */
	public InfoDialog getInfoDialog() {
		if (dialog == null)
			dialog = new AcopInfoDialog(this);

		return dialog;
	}

	/**
	 * Sets the connection parameters this <code>AcopDisplayer</code> will refer to.
	 * @param param connection parameters
	 * @see de.pellerio.acop.displayers.tools.AcopDisplayer#setConnectionParameters(ConnectionParameters)
	 */
	public void setConnectionParameters(ConnectionParameters param)
			throws CommonException, PropertyVetoException {
		/* Discard equal parameters */
		if (param != null && this.connectionParameters != null
				&& param.equals(this.connectionParameters)) {
			// Equal parameters keep the current source and fire no event; repeated nulls still
			// rerun the release path.
			return;
		}

		/* Store old connection parameter for event notification */
		ConnectionParameters old = this.connectionParameters;

		// Stored before the AUTO size check, so the getter returns the object passed in.
		this.connectionParameters = param;

		AdapterFactory factory = AdapterFactoryService.getInstance()
				.getAdapterFactory();
		
		if (getDataSource() != null) {
			// Released before the new source is created; the cast expects an
			// AcopTransportDataSource.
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
				// AUTO size becomes 1; the result only feeds createDataSource.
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

	/** Not supported. */
	public void setConverter(Converter converter) throws PropertyVetoException {
	}

	/** Not supported. */
	@Override
	public void setArrayIndex(int index) {
	}

	/** Not supported. */
	@Override
	public int getArrayIndex() {
		// Always 0; setArrayIndex ignores its argument and whole arrays are shown.
		return 0;
	}

	public void updateValue(long timestamp, double[] value)
			throws CommonException {
		// A null array shows "N/A".
		if (value == null)
			updateValue(timestamp, "N/A");
		else {
			// 16 characters per element is only the initial capacity; the builder grows when
			// needed.
			StringBuilder s = new StringBuilder(16 * value.length);
			s.append('[');
			// Elements are joined without spaces, e.g. {1.0, 2.5} gives "[1.0,2.5]"; an empty
			// array gives "[]".
			if (value.length > 0)
				s.append(value[0]);

			for (int i = 1; i < value.length; i++) {
				s.append(',');
				s.append(value[i]);
			}

			s.append(']');

			updateValue(timestamp, s.toString());
		}

	}

	/** Enables or disables the "Preferences..." popup action. */
	public void setPropertiesPopupEnabled(boolean enable) {
		Action[] actions = getPopupManager().getActions();

		for (Action a : actions) {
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
