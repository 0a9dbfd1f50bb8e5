/*
 * Binds DisplayCustomizerPanel and ColorCustomizerPanel to a real Acop through setObject. The
 * tests then work the panel controls and check the chart's getters, or read the controls to see
 * that they mirror the chart. Combo boxes are found by the enum type of their first item, other
 * controls by the find helper. AcopJFormattedTextField is bound to a bean property by name and
 * writes only committed values that lie within its range.
 */
package de.pellerio.acop.chart.customizer;

import static de.pellerio.acop.displayers.AcopDisplayersTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JList;

import org.junit.Test;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.chart.AcopAveragingMode;
import de.pellerio.acop.chart.AcopConst;
import de.pellerio.acop.chart.AcopDisplayMode;
import de.pellerio.acop.chart.AcopFFTEnum;

/**
 * The chart's display and colour customizers, on a real Acop.
 */
public class CustomizerPanelsTest {

	/**
	 * The panel's combo box that offers the values of the enum.
	 */
	private static AcopJComBox box(Container c, Class<?> values) {
		// Only direct children are searched. A combo box nested in a sub-panel is not found, and
		// the resulting null fails the caller at its first use.
		for (Component child : c.getComponents()) {
			if (child instanceof AcopJComBox && values.isInstance(((AcopJComBox) child).getItemAt(0))) {
				return (AcopJComBox) child;
			}
		}
		return null;
	}

	@Test
	public void choosingDisplayModeFFTAveragingAndColorFillChangesTheChart() {
		Acop acop = new Acop();
		DisplayCustomizerPanel panel = new DisplayCustomizerPanel();
		// The panel must be bound before its controls are used; otherwise the selections below
		// reach no chart.
		panel.setObject(acop);
		box(panel, AcopDisplayMode.class).setSelectedItem(AcopDisplayMode.Histogram);
		box(panel, AcopFFTEnum.class).setSelectedItem(AcopFFTEnum.SpectrumOnly);
		box(panel, AcopAveragingMode.class).setSelectedItem(AcopAveragingMode.Sliding);
		// The radio button is found by the name colorFilled, and the click is expected to turn
		// filling on in the chart.
		find(panel, AcopJRadioButton.class, "colorFilled").doClick();
		assertEquals(AcopDisplayMode.Histogram.ordinal(), acop.getDisplayMode());
		assertEquals(AcopFFTEnum.SpectrumOnly.ordinal(), acop.getFFT());
		assertEquals(AcopAveragingMode.Sliding.ordinal(), acop.getAveragingMode());
		assertTrue(acop.iscolorFilled());
	}

	@Test
	public void colorListShowsEachColorOfTheChartReadably() {
		Acop acop = new Acop();
		acop.setBackground(Color.white);
		acop.setTagColor(Color.blue);
		ColorCustomizerPanel panel = new ColorCustomizerPanel();
		panel.setObject(acop);
		JList list = find(panel, JList.class, null);
		// The renderer is asked for the entry at its ordinal. The cell background takes the
		// chart's colour, and the text colour is expected to contrast with it: black on white,
		// white on blue.
		Component white = list.getCellRenderer().getListCellRendererComponent(list, AccessColor.Background, AccessColor.Background.ordinal(), false, false);
		assertEquals(Color.white, white.getBackground());
		assertEquals(Color.black, white.getForeground());
		Component blue = list.getCellRenderer().getListCellRendererComponent(list, AccessColor.TagColor, AccessColor.TagColor.ordinal(), false, false);
		assertEquals(Color.blue, blue.getBackground());
		assertEquals(Color.white, blue.getForeground());
	}

	@Test
	public void togglesShowTheChartsValue() {
		Acop acop = new Acop();
		// Tagging is set before setObject so the panel reads it when binding, while wrapAround
		// keeps its default.
		acop.setTagging(true);
		DisplayCustomizerPanel panel = new DisplayCustomizerPanel();
		panel.setObject(acop);
		assertTrue(find(panel, AcopJRadioButton.class, "Tagging").isSelected());
		assertFalse(find(panel, AcopJRadioButton.class, "wrapAround").isSelected());
	}

	@Test
	public void numberFieldShowsTheChartsValueAndWritesCommittedValuesWithinItsRange() throws Exception {
		Acop acop = new Acop();
		acop.setScreenDepth(5);
		// Binds the field to ScreenDepth as an int limited to 1..MAX_DISPLAY.
		AcopJFormattedTextField depth = new AcopJFormattedTextField("1", "ScreenDepth", int.class, true, 1, AcopConst.MAX_DISPLAY);
		depth.setAcopBean(acop);
		// After binding, the field shows the chart's 5 rather than its initial text.
		assertEquals(5, depth.getValue());
		depth.setText(String.valueOf(AcopConst.MAX_DISPLAY + 1));
		try {
			// MAX_DISPLAY + 1 is one past the top of the range, so commitEdit throws
			// ParseException and the chart keeps 5.
			depth.commitEdit();
			fail("out of range taken");
		} catch (ParseException e) {
			assertEquals(5, acop.getScreenDepth());
		}
		depth.setText("3");
		// 3 is inside 1..MAX_DISPLAY, so committing writes it to the chart.
		depth.commitEdit();
		assertEquals(3, acop.getScreenDepth());

		AcopJFormattedTextField extent = new AcopJFormattedTextField("1", "XExtent", double.class);
		extent.setAcopBean(acop);
		// The text is formatted with the default locale's number format so its decimal separator
		// matches the one the field parses; the chart then holds exactly 2.5.
		extent.setText(NumberFormat.getNumberInstance().format(2.5));
		extent.commitEdit();
		assertEquals(2.5, acop.getXExtent(), 0);
	}
}
