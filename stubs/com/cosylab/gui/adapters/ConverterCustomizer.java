/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.adapters;

import com.cosylab.gui.components.NumberField;

import java.awt.GridLayout;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a converter's type and a field for each of its numeric parameters; a value entered in a
 * field is set on the converter.
 */
public class ConverterCustomizer extends JPanel {
	private static final long serialVersionUID = 1L;
	private Converter converter;

	public ConverterCustomizer() {
		super(new GridLayout(0, 2, 4, 4));
		setConverter(null);
	}

	/**
	 * Shows the given converter; null shows "None".
	 */
	public void setConverter(Converter converter) {
		this.converter = converter;
		removeAll();
		add(new JLabel("Converter"));
		add(new JLabel(converter == null ? "None" : converter.getClass().getSimpleName()));
		if (converter != null) {
			try {
				for (PropertyDescriptor p : Introspector.getBeanInfo(converter.getClass(), Object.class).getPropertyDescriptors()) {
					if (p.getPropertyType() == double.class && p.getReadMethod() != null && p.getWriteMethod() != null) {
						NumberField field = new NumberField();
						field.setValue((Number) p.getReadMethod().invoke(converter));
						field.addPropertyChangeListener("value", e -> {
							try {
								p.getWriteMethod().invoke(converter, e.getNewValue());
							} catch (ReflectiveOperationException ex) {
								ex.printStackTrace();
							}
						});
						add(new JLabel(p.getDisplayName()));
						add(field);
					}
				}
			} catch (IntrospectionException | ReflectiveOperationException ex) {
				ex.printStackTrace();
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * Returns the converter shown, with the values entered, or null.
	 */
	public Converter getConverter() {
		return converter;
	}
}
