/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import com.cosylab.gui.components.util.PaintHelper;
import com.cosylab.gui.components.util.PopupManager;
import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataSource;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DoubleConsumer;
import com.cosylab.gui.displayers.DoubleConsumerMulticaster;
import com.cosylab.gui.displayers.SynchronousNumberConsumer;
import com.cosylab.gui.util.UserSettingsProtection;
import com.cosylab.util.CommonException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.beans.Customizer;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The common part of the single-value displayers (not part of the library's API): the value with
 * its title, range, units and format, the data state, the data source and its characteristics,
 * and the popup with "Preferences..." and "Info...". The controllers among the subclasses are data
 * sources too: a value the user sets goes to their consumers.
 */
public abstract class AbstractDisplayer extends JPanel implements DoubleConsumer {
	private static final long serialVersionUID = 1L;
	private String title = "";
	private double minimum = 0;
	private double maximum = 100;
	private String units = "";
	private String format = "%3.2f";
	private volatile double value = Double.NaN;
	private volatile DataState dataState;
	private DataSource dataSource;
	private Map<Object, Object> characteristics = new HashMap<Object, Object>();
	private final PopupManager popupManager = new PopupManager(this);
	private final List<DataConsumer> consumers = new CopyOnWriteArrayList<DataConsumer>();
	private InfoDialog infoDialog;

	protected AbstractDisplayer() {
		super(new BorderLayout());
		setPreferredSize(new Dimension(220, 120));
		popupManager.addAction(new AbstractAction("Preferences...") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				showCustomizer();
			}
		});
		popupManager.addAction(new AbstractAction("Info...") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				getInfoDialog().showDialog();
			}
		});
		setBorder(BorderFactory.createTitledBorder(title));
	}

	/**
	 * Opens the customizer of the bean (its BeanInfo's, else the class named after the bean plus
	 * "Customizer") in a dialog; where there is none, nothing opens.
	 */
	private void showCustomizer() {
		try {
			Class<?> c = Introspector.getBeanInfo(getClass()).getBeanDescriptor().getCustomizerClass();
			if (c == null) {
				c = Class.forName(getClass().getName() + "Customizer");
			}
			Component customizer = (Component) c.getDeclaredConstructor().newInstance();
			((Customizer) customizer).setObject(this);
			if (customizer.getWidth() > 0) {
				customizer.setPreferredSize(customizer.getSize());
			}
			JDialog d = new JDialog(SwingUtilities.getWindowAncestor(this), "Preferences", Dialog.ModalityType.MODELESS);
			d.add(customizer);
			d.pack();
			d.setVisible(true);
		} catch (ClassNotFoundException e) {
			// no customizer
		} catch (ReflectiveOperationException | IntrospectionException e) {
			e.printStackTrace();
		}
	}

	public void updateValue(long timestamp, double value) throws CommonException {
		this.value = value;
		SwingUtilities.invokeLater(this::showValue);
	}

	public double getValue() {
		return value;
	}

	/**
	 * Shows the value, on the event thread; the painted displayers repaint.
	 */
	protected void showValue() {
		repaint();
	}

	/**
	 * Shows a value the user set and hands it to the consumers that take numbers synchronously.
	 */
	protected void setUserValue(double value) {
		this.value = value;
		showValue();
		for (DataConsumer c : consumers) {
			SynchronousNumberConsumer s = (SynchronousNumberConsumer) c.getDataConsumer(SynchronousNumberConsumer.class);
			if (s != null) {
				try {
					s.updateSynchronously(System.currentTimeMillis(), value);
				} catch (CommonException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds a consumer of the values the user sets.
	 */
	public void addConsumer(DataConsumer consumer) {
		consumers.add(consumer);
	}

	public void removeConsumer(DataConsumer consumer) {
		consumers.remove(consumer);
	}

	/**
	 * The value as text with its format and units; "N/A" for no value.
	 */
	protected String getValueText() {
		if (Double.isNaN(value)) {
			return "N/A";
		}
		String text;
		try {
			text = String.format(format, value);
		} catch (IllegalFormatException e) {
			text = String.format(format, (long) value);
		}
		return units.isEmpty() ? text : text + " " + units;
	}

	/**
	 * Applies minimum, maximum, units, format, displayName (the title) and description (the tool
	 * tip) where they are not protected; all are kept for the info dialog.
	 */
	public void setCharacteristics(Map attributes) {
		characteristics = new HashMap<Object, Object>(attributes);
		for (Map.Entry<Object, Object> e : characteristics.entrySet()) {
			String property = "displayName".equals(e.getKey()) ? "title" : String.valueOf(e.getKey());
			Object v = e.getValue();
			if (v == null || UserSettingsProtection.isProtected(this, property)) {
				continue;
			}
			switch (property) {
			case "title":
				setTitle(v.toString());
				break;
			case "minimum":
				setMinimum(((Number) v).doubleValue());
				break;
			case "maximum":
				setMaximum(((Number) v).doubleValue());
				break;
			case "units":
				setUnits(v.toString());
				break;
			case "format":
				setFormat(v.toString());
				break;
			case "description":
				setToolTipText(v.toString());
				break;
			default:
			}
		}
	}

	Map<Object, Object> getCharacteristics() {
		return characteristics;
	}

	public void updateDataState(DataState state) {
		dataState = state;
		SwingUtilities.invokeLater(this::showTitle);
	}

	public DataState getDataState() {
		return dataState;
	}

	/**
	 * The title, with the data state where it is not "Normal".
	 */
	protected String getTitleText() {
		DataState s = dataState;
		return s == null || "Normal".equals(s.getName()) ? title : title + " [" + s.getName() + "]";
	}

	/**
	 * Shows the title text as the titled border.
	 */
	protected void showTitle() {
		setBorder(BorderFactory.createTitledBorder(getTitleText()));
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Leaves the old source and joins the new one (null for none).
	 */
	public void setDataSource(DataSource dataSource) {
		DataSource old = this.dataSource;
		if (old != null) {
			old.removeConsumer(this);
		}
		this.dataSource = dataSource;
		if (dataSource != null) {
			dataSource.addConsumer(this);
		}
		firePropertyChange("dataSource", old, dataSource);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		String old = this.title;
		this.title = title;
		showTitle();
		firePropertyChange("title", old, title);
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		double old = this.minimum;
		this.minimum = minimum;
		firePropertyChange("minimum", old, minimum);
		repaint();
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		double old = this.maximum;
		this.maximum = maximum;
		firePropertyChange("maximum", old, maximum);
		repaint();
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		String old = this.units;
		this.units = units;
		firePropertyChange("units", old, units);
		repaint();
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		String old = this.format;
		this.format = format;
		firePropertyChange("format", old, format);
		repaint();
	}

	public PopupManager getPopupManager() {
		return popupManager;
	}

	public InfoDialog getInfoDialog() {
		if (infoDialog == null) {
			infoDialog = new InfoDialog(this);
		}
		return infoDialog;
	}

	/**
	 * The value's position in the range, from 0 to 1.
	 */
	protected double getFraction() {
		double f = (value - minimum) / (maximum - minimum);
		return Double.isNaN(f) ? 0 : Math.max(0, Math.min(1, f));
	}

	/**
	 * Draws the text centred on x with its baseline at y.
	 */
	protected static void drawCentered(Graphics2D g, String text, int x, int y) {
		g.addRenderingHints(PaintHelper.getAntialiasingHints());
		g.drawString(text, x - g.getFontMetrics().stringWidth(text) / 2, y);
	}

	public DataConsumer getDataConsumer(Class type) {
		return type.isInstance(this) ? this : DoubleConsumerMulticaster.createDataConsumer(type, this);
	}

	public DataConsumer getDefaultDataConsumer() {
		return this;
	}

	public String[] getSupportedCharacteristics() {
		return new String[] { "minimum", "maximum", "units", "format", "displayName", "description" };
	}

	public Class[] getSupportedConsumerTypes() {
		return new Class[] { DoubleConsumer.class };
	}
}
