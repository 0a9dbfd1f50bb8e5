package de.pellerio.acop.chart.customizer;

import de.pellerio.acop.chart.Acop;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JRadioButton;

/**
 * A toggle bound to a boolean property of an Acop bean, read through is&lt;accessor&gt;() and
 * written through set&lt;accessor&gt;(boolean). The button is named after the bean property.
 */
public class AcopJRadioButton extends JRadioButton implements ActionListener {

	private String accessor;
	private Acop acopBean;

	/**
	 * @param label the text shown
	 * @param accessor the accessor suffix, e.g. "Invert" for isInvert/setInvert
	 * @param property the bean property's name, the button's name
	 */
	public AcopJRadioButton(String label, String accessor, String property) {
		super(label);
		this.accessor = accessor;
		setName(property);
		addActionListener(this);
	}

	/**
	 * @param acopBean The acopBean to set; the button shows its current value.
	 */
	public void setAcopBean(Acop acopBean) {
		this.acopBean = acopBean;
		if ( acopBean == null ) return;
		try {
			Method m = acopBean.getClass().getMethod("is" + accessor);
			// setSelected fires no action event, so showing the bean's value does not write it
			// back and no loading flag is needed.
			setSelected(((Boolean) m.invoke(acopBean)).booleanValue());
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes the button's state to the bean.
	 */
	public void actionPerformed(ActionEvent e) {
		if ( acopBean == null ) return;
		try {
			Method m = acopBean.getClass().getMethod("set" + accessor, boolean.class);
			// By the time the action fires, isSelected already holds the new state.
			m.invoke(acopBean, isSelected());
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
