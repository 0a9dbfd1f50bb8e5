/*
 * Shows a chart's minimum and maximum as two numeric text fields with an "Apply Scale" button, and
 * publishes accepted values as "min" and "max" property changes. Typing any key in either field
 * arms the button. Pressing Enter or the button reads both fields together and pushes them through
 * the setters. The setters store the value, reformat its field and optionally notify. The
 * extraDigits and useScientific flags only control how applyMin and applyMax format text, so
 * changing them reformats both fields from the stored values.
 */
package de.pellerio.acop.displayers.chart;

import com.cosylab.gui.components.numberfield.DoubleDocument;

import de.pellerio.acop.displayers.tools.AcopUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MinMaxPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JButton rescaleButton;
	private JTextField maxField;
	private JTextField minField;
	private DoubleDocument maxDocument;
	private DoubleDocument minDocument;
	private JLabel maxLabel;
	private JLabel minLabel;
	/**
	 * Stored values that the fields are reformatted from; they can differ from a field's text
	 * while the user is editing.
	 */
	private double min = 0;
	private double max = 0;
	/**
	 * Pending-edit flag; the button is enabled only while this and the panel's own enabled state
	 * are both true.
	 */
	private boolean rescaleEnabled = false;
	private boolean extraDigits = false;
	private boolean useScientific = true;

	public MinMaxPanel() {
		initialize();
	}

	private void initialize() {
		setLayout(new GridBagLayout());
		maxField = new JTextField();
		maxDocument = new DoubleDocument();
		maxField.setDocument(maxDocument);
		maxField.setText(String.valueOf(max));
		maxField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				// Set directly, without a "rescaleEnabled" property change, unlike
				// setRescaleEnabled.
				MinMaxPanel.this.rescaleEnabled = true;
				MinMaxPanel.this.rescaleButton.setEnabled(MinMaxPanel.this
						.isEnabled());
			}
		});
		maxField.addActionListener(e -> rescaleValue());
		maxField.setToolTipText("Maximum Value");
		maxLabel = new JLabel("Max");
		add(maxField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 2, 2, 0), 0, 0));
		add(maxLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 2, 2), 0, 0));
		minField = new JTextField();
		minDocument = new DoubleDocument();
		minField.setDocument(minDocument);
		minField.setText(String.valueOf(min));
		minField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				MinMaxPanel.this.rescaleEnabled = true;
				MinMaxPanel.this.rescaleButton.setEnabled(MinMaxPanel.this
						.isEnabled());
			}
		});
		minField.addActionListener(e -> rescaleValue());
		minField.setToolTipText("Minimum Value");
		minLabel = new JLabel("Min");
		add(minField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,
						2, 2, 0), 0, 0));
		add(minLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						2, 2, 2), 0, 0));
		rescaleButton = new JButton("Apply Scale");
		rescaleButton.addActionListener(e -> rescaleValue());
		rescaleButton.setEnabled(false);
		rescaleButton.setToolTipText("Apply New Scale Settings");
		rescaleButton.setEnabled(false);
		add(rescaleButton, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2,
						0, 0, 0), 0, 0));
	}

	/**
	 * Clears the pending flag first, even when a field does not hold a parsable number. In that
	 * case the button stays enabled so the user can correct the text and retry.
	 */
	private void rescaleValue() {
		rescaleEnabled = false;
		Double min = minDocument.getValue();
		Double max = maxDocument.getValue();
		if (min != null && max != null) {
			// Min is applied before max, so listeners see a "min" event and then a "max" event,
			// each only if that value actually changed.
			setMin(minDocument.getValue().doubleValue());
			setMax(maxDocument.getValue().doubleValue());
			rescaleButton.setEnabled(false);
		}
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		setMax(max, true);
	}

	/**
	 * The equality guard means setMax(5) while max is already 5 neither reformats nor fires. NaN
	 * never equals itself, so NaN is reapplied and refired on every call.
	 */
	public void setMax(double max, boolean notify) {
		if (this.max == max)
			return;
		double oldValue = this.max;
		this.max = max;
		applyMax(max);
		if (notify)
			firePropertyChange("max", oldValue, this.max);
	}

	private void applyMax(double max) {
		boolean enabled = maxField.isEnabled();
		// The field is enabled only around setText and then put back in its previous state.
		maxField.setEnabled(true);
		maxField.setText(AcopUtilities.formatValue(max, extraDigits, useScientific));
		maxField.setEnabled(enabled);
		// Moves the caret to the start so a long formatted number shows its leading digits.
		maxField.setCaretPosition(0);
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		setMin(min, true);
	}

	public void setMin(double min, boolean notify) {
		if (this.min == min)
			return;
		double oldValue = this.min;
		this.min = min;
		applyMin(min);
		if (notify)
			firePropertyChange("min", oldValue, this.min);
	}

	private void applyMin(double min) {
		boolean enabled = minField.isEnabled();
		minField.setEnabled(true);
		minField.setText(AcopUtilities.formatValue(min, extraDigits, useScientific));
		minField.setEnabled(enabled);
		minField.setCaretPosition(0);
	}

	public void setRescaleEnabled(boolean enabled) {
		if (enabled == rescaleEnabled)
			return;
		rescaleEnabled = enabled;
		// Example: requesting true while the panel is disabled records the flag but leaves the
		// button off until setEnabled(true) is called.
		rescaleButton.setEnabled(enabled & isEnabled());
		firePropertyChange("rescaleEnabled", !enabled, enabled);
	}

	public boolean isRescaleEnabled() {
		return rescaleEnabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		minField.setEnabled(enabled);
		maxField.setEnabled(enabled);
		minLabel.setEnabled(enabled);
		maxLabel.setEnabled(enabled);
		// Re-enabling the panel brings the button back only if an edit is still pending.
		rescaleButton.setEnabled(enabled & rescaleEnabled);
	}

	public void setExtraDigits(boolean extraDigits) {
		if (this.extraDigits == extraDigits)
			return;
		this.extraDigits = extraDigits;
		// The old value is !extraDigits because the guard above ensures the flag actually changed;
		// the event fires before the fields are reformatted.
		firePropertyChange("extraDigits", !extraDigits, extraDigits);
		applyMax(max);
		applyMin(min);

	}

	public boolean isExtraDigits() {
		return extraDigits;
	}

	public void setUseScientific(boolean scientific) {
		if (useScientific == scientific)
			return;
		useScientific = scientific;
		firePropertyChange("useScientific", !scientific, scientific);
		applyMax(max);
		applyMin(min);
	}

	public boolean isUseScientific() {
		return useScientific;
	}

}
