package de.pellerio.acop.chart.customizer;

import de.pellerio.acop.chart.Acop;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.NumberFormatter;

/**
 * A number field bound to an int or double property of an Acop bean, read through
 * get&lt;accessor&gt;() and written through set&lt;accessor&gt;(type) when an edit is committed
 * (Enter or leaving the field). With a range, a number outside min..max is not taken: the field
 * goes back to the last value.
 */
public class AcopJFormattedTextField extends JFormattedTextField implements PropertyChangeListener {

	private String accessor;
	private Class type;
	private Acop acopBean;
	/**
	 * True while the field shows the bean's value, so that showing it does not write it back.
	 */
	private boolean loading;

	/**
	 * @param init the text shown before a bean is set
	 * @param accessor the accessor suffix, e.g. "XExtent" for getXExtent/setXExtent
	 * @param type int.class or double.class, the property's type
	 */
	public AcopJFormattedTextField(String init, String accessor, Class type) {
		this(init, accessor, type, false, 0, 0);
	}

	/**
	 * @param init the text shown before a bean is set
	 * @param accessor the accessor suffix, e.g. "ScreenDepth" for getScreenDepth/setScreenDepth
	 * @param type int.class or double.class, the property's type
	 * @param limit whether the value must lie within min..max
	 * @param min the smallest value taken
	 * @param max the largest value taken
	 */
	public AcopJFormattedTextField(String init, String accessor, Class type, boolean limit, int min, int max) {
		// The integer instance parses only the integer part of the text, so an int field keeps
		// whole numbers.
		super(new NumberFormatter(type == int.class ? NumberFormat.getIntegerInstance() : NumberFormat.getNumberInstance()));
		this.accessor = accessor;
		this.type = type;
		NumberFormatter formatter = (NumberFormatter) getFormatter();
		// With the value class set, committed values are Integer or Double. These are the boxed
		// form of type, which the reflective setter call unboxes.
		formatter.setValueClass(type == int.class ? Integer.class : Double.class);
		if ( limit ) {
			// The casts give both branches one type. The bounds come in as int, so a double field
			// can only be limited to whole numbers.
			formatter.setMinimum(type == int.class ? (Comparable) Integer.valueOf(min) : Double.valueOf(min));
			formatter.setMaximum(type == int.class ? (Comparable) Integer.valueOf(max) : Double.valueOf(max));
		}
		// The initial text is committed before the listener is added. getValue is then set before
		// any bean arrives, and the commit writes nothing. If init does not parse, the exception
		// is printed and the value stays null.
		setText(init);
		try {
			commitEdit();
		} catch ( ParseException ex ) {
			ex.printStackTrace();
		}
		addPropertyChangeListener("value", this);
	}

	/**
	 * @param acopBean The acopBean to set; the field shows its current value.
	 */
	public void setAcopBean(Acop acopBean) {
		this.acopBean = acopBean;
		if ( acopBean == null ) return;
		try {
			Method m = acopBean.getClass().getMethod("get" + accessor);
			loading = true;
			// setValue fires the "value" change, and loading keeps that change from being written
			// back.
			setValue(m.invoke(acopBean));
		} catch ( Exception ex ) {
			ex.printStackTrace();
		} finally {
			loading = false;
		}
	}

	/**
	 * Writes a committed value to the bean.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// The value is null until some text has parsed. A null value is never written.
		if ( acopBean == null || loading || getValue() == null ) return;
		try {
			Method m = acopBean.getClass().getMethod("set" + accessor, type);
			m.invoke(acopBean, getValue());
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
