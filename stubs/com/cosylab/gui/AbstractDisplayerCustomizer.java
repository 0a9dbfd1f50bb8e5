/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import com.cosylab.gui.components.customizer.AbstractCustomizerPanel;
import com.cosylab.gui.displayers.DisplayerUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The customizer of the single-value displayers (not part of the library's API): its own page
 * "Display" edits title, minimum, maximum, units and format of the bean. A field is applied on
 * Enter or when it loses the focus, and follows the bean's changes.
 */
public abstract class AbstractDisplayerCustomizer extends AbstractCustomizerPanel {
	private static final long serialVersionUID = 1L;

	public AbstractDisplayerCustomizer() {
		addCustomizer("Display", new DisplayPage());
	}

	private static class DisplayPage extends JPanel implements Customizer, PropertyChangeListener {
		private static final long serialVersionUID = 1L;
		private final Map<String, JTextField> fields = new LinkedHashMap<String, JTextField>();
		private AbstractDisplayer displayer;

		DisplayPage() {
			super(new GridBagLayout());
			String[] properties = DisplayerUtilities.COMMON_NUMERIC_DISPLAYER_PROPERTIES;
			for (int i = 0; i < properties.length; i++) {
				String property = properties[i];
				JTextField field = new JTextField(20);
				field.setName(property);
				field.addActionListener(e -> apply(property));
				field.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						apply(property);
					}
				});
				fields.put(property, field);
				add(new JLabel(Character.toUpperCase(property.charAt(0)) + property.substring(1) + ":"),
						new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(4, 11, 4, 6), 0, 0));
				add(field, new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 11), 0, 0));
			}
			add(Box.createGlue(), new GridBagConstraints(0, properties.length, 2, 1, 0, 1, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}

		@Override
		public void setObject(Object bean) {
			displayer = (AbstractDisplayer) bean;
			displayer.addPropertyChangeListener(this);
			for (String property : fields.keySet()) {
				show(property);
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (fields.containsKey(evt.getPropertyName())) {
				show(evt.getPropertyName());
			}
		}

		private void show(String property) {
			Object value;
			switch (property) {
			case "title":
				value = displayer.getTitle();
				break;
			case "minimum":
				value = displayer.getMinimum();
				break;
			case "maximum":
				value = displayer.getMaximum();
				break;
			case "units":
				value = displayer.getUnits();
				break;
			default:
				value = displayer.getFormat();
			}
			fields.get(property).setText(String.valueOf(value));
		}

		/**
		 * Sets the field's text on the bean; a number that does not parse brings back the bean's
		 * value.
		 */
		private void apply(String property) {
			if (displayer == null) {
				return;
			}
			String text = fields.get(property).getText();
			try {
				switch (property) {
				case "title":
					displayer.setTitle(text);
					break;
				case "minimum":
					displayer.setMinimum(Double.parseDouble(text));
					break;
				case "maximum":
					displayer.setMaximum(Double.parseDouble(text));
					break;
				case "units":
					displayer.setUnits(text);
					break;
				default:
					displayer.setFormat(text);
				}
			} catch (NumberFormatException e) {
				show(property);
			}
		}
	}
}
