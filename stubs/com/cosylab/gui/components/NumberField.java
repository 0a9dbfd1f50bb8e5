/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Locale;

import javax.swing.JTextField;

/**
 * A text field for a number of a set type (Double or Integer), kept within a minimum and maximum
 * and shown in a printf format. Each new value fires a "value" property change: at once from
 * setValue, and when typed text is committed by Enter or on focus loss (text that is no number
 * puts the old value back).
 */
public class NumberField extends JTextField {
	private static final long serialVersionUID = 1L;
	private Class numberType = Double.class;
	private Number value = 0.0;
	private String format;
	private double minimum = Double.NEGATIVE_INFINITY;
	private double maximum = Double.POSITIVE_INFINITY;

	public NumberField() {
		setText(String.valueOf(value));
		addActionListener(e -> commit());
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
	}

	private void commit() {
		if (getText().equals(formatValue())) {
			return;
		}
		try {
			setValue(Double.parseDouble(getText().trim()));
			setText(formatValue());
		} catch (NumberFormatException e) {
			setText(formatValue());
		}
	}

	/**
	 * Sets Double.class or Integer.class; the current value is converted.
	 */
	public void setNumberType(Class numberType) {
		this.numberType = numberType;
		setValue(value);
	}

	public Number getValue() {
		return value;
	}

	/**
	 * Clamps the value to the minimum and maximum, converts it to the number type, shows it and
	 * fires "value". The value the field already holds leaves the text as it is (a user may be
	 * typing into it).
	 */
	public void setValue(Number newValue) {
		double d = newValue.doubleValue();
		if (d < minimum) {
			d = minimum;
		}
		if (d > maximum) {
			d = maximum;
		}
		Number old = value;
		value = numberType == Integer.class ? (Number) Integer.valueOf((int) Math.round(d)) : (Number) Double.valueOf(d);
		if (!value.equals(old)) {
			setText(formatValue());
		}
		firePropertyChange("value", old, value);
	}

	/**
	 * Sets the printf format of the shown value, e.g. "%3.2f" or "%d"; null shows the plain number.
	 */
	public void setFormat(String format) {
		this.format = format;
		setText(formatValue());
	}

	private String formatValue() {
		return format == null ? String.valueOf(value) : String.format(Locale.ROOT, format, value);
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}
}
