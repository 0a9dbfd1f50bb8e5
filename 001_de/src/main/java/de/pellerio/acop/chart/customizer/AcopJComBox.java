package de.pellerio.acop.chart.customizer;

import de.pellerio.acop.chart.Acop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JComboBox;

/**
 * A combo box bound to an int property of an Acop bean. The property holds the ordinal of the
 * chosen value, so the values must be given in ordinal order (an enum's values()). The bean is read
 * through get&lt;accessor&gt;() and written through set&lt;accessor&gt;(int).
 */
public class AcopJComBox extends JComboBox implements ActionListener {

	private String accessor;
	private Acop acopBean;
	/**
	 * True while the box shows the bean's value, so that showing it does not write it back.
	 */
	private boolean loading;

	/**
	 * @param accessor the accessor suffix, e.g. "DisplayMode" for getDisplayMode/setDisplayMode
	 * @param values the choices; the index of each is the property value
	 */
	public AcopJComBox(String accessor, Object[] values) {
		super(values);
		this.accessor = accessor;
		// The box listens to itself, and setSelectedIndex fires an action event as well, which is
		// why setAcopBean raises the loading flag.
		addActionListener(this);
	}

	/**
	 * @param acopBean The acopBean to set; the box shows its current value.
	 */
	public void setAcopBean(Acop acopBean) {
		this.acopBean = acopBean;
		if ( acopBean == null ) return;
		try {
			Method m = acopBean.getClass().getMethod("get" + accessor);
			loading = true;
			// The getter's result is read as a Number. An index beyond the list makes
			// setSelectedIndex throw, and the exception is only printed.
			setSelectedIndex(((Number) m.invoke(acopBean)).intValue());
		} catch ( Exception ex ) {
			ex.printStackTrace();
		} finally {
			loading = false;
		}
	}

	/**
	 * Writes the chosen index to the bean.
	 */
	public void actionPerformed(ActionEvent e) {
		// A negative index means nothing is chosen, for example after the getter gave -1. In that
		// case nothing is written.
		if ( acopBean == null || loading || getSelectedIndex() < 0 ) return;
		try {
			Method m = acopBean.getClass().getMethod("set" + accessor, int.class);
			m.invoke(acopBean, getSelectedIndex());
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
