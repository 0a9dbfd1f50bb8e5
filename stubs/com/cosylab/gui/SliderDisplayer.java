/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import com.cosylab.gui.components.Slider;
import com.cosylab.gui.displayers.DataSource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * A slider over the range, with the value and its units above it and below it the step buttons
 * (a thousandth, a hundredth and a tenth of the range down and up), "Store" and the restore
 * button, which sets the stored value again, and "Continuous": while it is ticked, dragging sets
 * every value passed, else only the value where the slider is let go. Each value set goes to the
 * consumers.
 */
public class SliderDisplayer extends AbstractDisplayer implements DataSource {
	private static final long serialVersionUID = 1L;
	private static final int STEPS = 1000;
	private final JSlider slider = new JSlider(0, STEPS, 0);
	private final JLabel valueLabel = new JLabel("N/A", JLabel.CENTER);
	private final Map<Slider.Button, JButton> buttons = new EnumMap<Slider.Button, JButton>(Slider.Button.class);
	private final JButton store = new JButton("Store");
	private final JButton restore = new JButton("Restore");
	private final JCheckBox continuous = new JCheckBox("Continuous");
	private double stored = Double.NaN;
	/**
	 * Set while the slider is moved to a received value, which is not to be set again.
	 */
	private boolean showing;

	public SliderDisplayer() {
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		String[] texts = { "<", ">", "<<", ">>", "<<<", ">>>" };
		int[] order = { 4, 2, 0, 1, 3, 5 };
		for (int i : order) {
			Slider.Button b = Slider.Button.values()[i];
			JButton button = new JButton(texts[i]);
			button.setName(b.name());
			button.addActionListener(e -> step(b));
			buttons.put(b, button);
			controls.add(button);
		}
		JPanel storage = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		storage.add(store);
		storage.add(restore);
		storage.add(continuous);
		store.addActionListener(e -> stored = getValue());
		restore.addActionListener(e -> {
			if (!Double.isNaN(stored)) {
				setUserValue(stored);
			}
		});
		slider.addChangeListener(e -> {
			if (!showing && (continuous.isSelected() || !slider.getValueIsAdjusting())) {
				setUserValue(getMinimum() + (getMaximum() - getMinimum()) * slider.getValue() / STEPS);
			}
		});
		add(valueLabel, BorderLayout.NORTH);
		add(slider, BorderLayout.CENTER);
		JPanel south = new JPanel(new GridLayout(2, 1));
		south.add(controls);
		south.add(storage);
		add(south, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(480, 170));
	}

	private void step(Slider.Button b) {
		double size = (getMaximum() - getMinimum()) / (b.name().startsWith("BIT") ? STEPS : b.name().startsWith("SLOW") ? 100 : 10);
		double v = Double.isNaN(getValue()) ? getMinimum() : getValue();
		v += b.name().endsWith("INCREMENT") ? size : -size;
		setUserValue(Math.max(getMinimum(), Math.min(getMaximum(), v)));
	}

	@Override
	protected void showValue() {
		valueLabel.setText(getValueText());
		if (!slider.getValueIsAdjusting()) {
			showing = true;
			slider.setValue((int) Math.round(getFraction() * STEPS));
			showing = false;
		}
	}

	public void setRestoreButtonTitle(String title) {
		restore.setText(title);
	}

	public void setStorageButtonsVisible(boolean visible) {
		store.setVisible(visible);
		restore.setVisible(visible);
	}

	public void setContinuousControlVisible(boolean visible) {
		continuous.setVisible(visible);
	}

	public void setButtonIcon(Slider.Button button, Icon icon) {
		buttons.get(button).setIcon(icon);
	}
}
