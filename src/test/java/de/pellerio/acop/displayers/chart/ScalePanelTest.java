package de.pellerio.acop.displayers.chart;

import static org.junit.Assert.assertEquals;

import de.pellerio.acop.chart.AcopGraphStyleEnum;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

public class ScalePanelTest {

	private final ScalePanel panel = new ScalePanel();

	private static void click(Container c, String command) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && command.equals(((JButton) child).getActionCommand())) {
				((JButton) child).doClick();
			} else if (child instanceof Container) {
				click((Container) child, command);
			}
		}
	}

	private void assertRange(double min, double max) {
		assertEquals(min, panel.getMin(), 1e-9);
		assertEquals(max, panel.getMax(), 1e-9);
	}

	@Test
	public void panAndZoomFireTheNewRange() {
		panel.setMax(100);
		List<String> fired = new ArrayList<String>();
		panel.addPropertyChangeListener(e -> fired.add(e.getPropertyName() + "=" + e.getNewValue()));
		panel.addActionListener(e -> fired.add(e.getActionCommand()));
		click(panel, ScalePanel.PAN_DOWN_ACTION);
		assertEquals(Arrays.asList("max=110.0", "min=10.0", "down"), fired);
		click(panel, ScalePanel.PAN_OUT_ACTION);
		assertRange(5, 115);
		// zoom in undoes zoom out, and pan up undoes pan down
		click(panel, ScalePanel.PAN_IN_ACTION);
		assertRange(10, 110);
		click(panel, ScalePanel.PAN_UP_ACTION);
		assertRange(0, 100);
	}

	@Test
	public void panStepsInDecadesOnlyWhereTheLogarithmExists() {
		// a linear range whose min is tiny against its span
		panel.setMax(100);
		panel.setMin(-0.05);
		click(panel, ScalePanel.PAN_DOWN_ACTION);
		assertRange(9.955, 110.005);
		// and one whose min is positive
		panel.setMin(0.01);
		panel.setMax(1000);
		click(panel, ScalePanel.PAN_DOWN_ACTION);
		assertRange(100.009, 1099.999);
		// the trend customizer's default 0..150 in a log style
		panel.setStyle(AcopGraphStyleEnum.TimeLog);
		panel.setMin(0);
		panel.setMax(150);
		click(panel, ScalePanel.PAN_DOWN_ACTION);
		assertRange(15, 165);
		// a positive log range moves by a tenth of its decades
		panel.setMin(1);
		panel.setMax(1000);
		click(panel, ScalePanel.PAN_DOWN_ACTION);
		assertRange(Math.pow(10, 0.3), Math.pow(10, 3.3));
	}

	@Test
	public void roundingLeftoversOfAStepSnapToZero() {
		// zoom in and out of 0..100 leaves min a leftover of 8.9e-16, more than the old absolute
		// snap of 1e-16
		panel.setMax(100);
		click(panel, ScalePanel.PAN_IN_ACTION);
		click(panel, ScalePanel.PAN_OUT_ACTION);
		assertEquals(0.0, panel.getMin(), 0.0);
		// 10..110 after zoom in and out, then Pan Up: 1.8e-15..100 without the snap
		click(panel, ScalePanel.PAN_DOWN_ACTION);
		click(panel, ScalePanel.PAN_IN_ACTION);
		click(panel, ScalePanel.PAN_OUT_ACTION);
		click(panel, ScalePanel.PAN_UP_ACTION);
		assertEquals(0.0, panel.getMin(), 0.0);
		click(panel, ScalePanel.PAN_DOWN_ACTION);
		assertRange(10, 110);
	}
}
