/*
 * Tests MinMaxPanel through its two text fields, found by their tool tips. Pressing Enter fires
 * min and max property changes only when both fields parse as numbers, and the number format
 * follows the panel's scientific setting.
 */
package de.pellerio.acop.displayers.chart;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

public class MinMaxPanelTest {

	/**
	 * Finds a direct child by its tool tip and fails with that tip as the message.
	 */
	private static JTextField field(MinMaxPanel panel, String tip) {
		for (Component c : panel.getComponents()) {
			if (c instanceof JTextField && tip.equals(((JTextField) c).getToolTipText())) {
				return (JTextField) c;
			}
		}
		throw new AssertionError(tip);
	}

	@Test
	public void enterAppliesTypedLimitsOnlyWhenBothAreNumbers() {
		MinMaxPanel panel = new MinMaxPanel();
		List<String> fired = new ArrayList<String>();
		panel.addPropertyChangeListener(e -> fired.add(e.getPropertyName() + "=" + e.getNewValue()));
		JTextField min = field(panel, "Minimum Value");
		JTextField max = field(panel, "Maximum Value");
		min.setText("abc");
		max.setText("50");
		// Pressing Enter in the max field while min holds "abc" fires nothing, not even for the
		// valid max.
		max.postActionEvent();
		assertEquals(Arrays.asList(), fired);
		min.setText("-5");
		max.postActionEvent();
		// Once both fields parse, min fires first and then max, each as a double.
		assertEquals(Arrays.asList("min=-5.0", "max=50.0"), fired);
	}

	@Test
	public void scientificNotationIsShownOnlyWhereSet() {
		MinMaxPanel panel = new MinMaxPanel();
		panel.setMax(1.234e7);
		assertEquals("1.234E7", field(panel, "Maximum Value").getText());
		panel.setUseScientific(false);
		// Turning scientific off rewrites the shown value in plain form.
		assertEquals("12340000", field(panel, "Maximum Value").getText());
	}
}
