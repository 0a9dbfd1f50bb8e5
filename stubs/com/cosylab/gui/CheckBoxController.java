/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import com.cosylab.gui.displayers.DataSource;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A check box with the title as its text, ticked while the value is not 0. Ticking it sets 1,
 * clearing it 0, for its consumers.
 */
public class CheckBoxController extends AbstractDisplayer implements DataSource {
	private static final long serialVersionUID = 1L;
	private final JCheckBox checkBox = new JCheckBox();

	public CheckBoxController(String title) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p.setOpaque(false);
		p.add(checkBox);
		add(p);
		setPreferredSize(new Dimension(220, 50));
		setTitle(title);
		checkBox.addActionListener(e -> setUserValue(checkBox.isSelected() ? 1 : 0));
	}

	@Override
	protected void showValue() {
		checkBox.setSelected(getValue() != 0 && !Double.isNaN(getValue()));
	}

	/**
	 * The title, with the data state where it is not "Normal", is the check box's text.
	 */
	@Override
	protected void showTitle() {
		checkBox.setText(getTitleText());
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}
}
