/*
 * Drives the chart's connections customizer as a user would. For each of two addresses it selects
 * the address, sets a graph width and clicks Add, then removes one entry with the Remove button
 * and the other with the Delete key. After each step it checks that the chart and the customizer's
 * list agree. A second test checks that a long list of connections grows taller than a visible
 * box.
 */
package de.pellerio.acop.displayers.selector;

import static de.pellerio.acop.displayers.AcopDisplayersTest.find;
import static de.pellerio.acop.displayers.AcopDisplayersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import de.pellerio.acop.displayers.AcopChart;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;

/**
 * The connections customizer of the chart on the control-system stand-in's table
 * (stubs/de/pellerio/tine/sim).
 */
public class ChartConnectionCustomizerTest {

	/**
	 * Depth-first search for the first button with exactly this text, or null.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			AbstractButton b = child instanceof Container ? button((Container) child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	public void addTakesTheConnectionAndStyleRemoveAndDeleteTakeThemAway() throws Exception {
		AcopChart chart = new AcopChart();
		ChartConnectionCustomizer customizer = new ChartConnectionCustomizer();
		customizer.setObject(chart);
		GraphCustomizerPanel style = find(customizer, GraphCustomizerPanel.class, null);
		ConnectionParameters[] cp = {
				new ConnectionParameters("TINE", "TEST", "SINE", "SINEDEV_0", "SINE", AccessMode.POLL, 500),
				new ConnectionParameters("TINE", "context", "server", "device", "property", AccessMode.POLL, 500) };
		for (int i = 0; i < cp.length; i++) {
			int n = i + 1;
			ConnectionParameters p = cp[i];
			// Address and width are set on the event thread; Add is enabled later, once the
			// selection is complete.
			SwingUtilities.invokeAndWait(() -> {
				customizer.getSelectorGUI().setConnectionParameters(p);
				style.setGraphWidth(n);
			});
			waitFor(() -> customizer.getAddButton().isEnabled());
			SwingUtilities.invokeAndWait(() -> customizer.getAddButton().doClick());
			// The first add uses width 1 and the second width 2, and each time the chart's draw
			// width follows the last one added.
			waitFor(() -> chart.getDisplayerParameters().length == n && customizer.getDisplayerParameters().length == n);
			assertEquals(n, chart.getDrawWidth());
		}
		// A fresh unstyled parameters object for the first address; the removal below expects the
		// list to match it to the styled entry.
		AcopGraphParameters sine = new AcopGraphParameters(cp[0]);
		assertTrue(chart.getConsumers().length == 2);

		SwingUtilities.invokeAndWait(() -> {
			customizer.getSelectionList().setSelectedValue(sine, false);
			button(customizer, "Remove").doClick();
		});
		assertEquals(1, chart.getDisplayerParameters().length);
		assertEquals(cp[1], chart.getDisplayerParameters()[0].getConnectionParameters());
		assertEquals(1, customizer.getDisplayerParameters().length);

		SwingUtilities.invokeAndWait(() -> {
			customizer.getSelectionList().setSelectedIndex(0);
			// The key event goes straight to each key listener and not through the event queue, so
			// the deletion is done when invokeAndWait returns.
			KeyEvent delete = new KeyEvent(customizer.getSelectionList(), KeyEvent.KEY_PRESSED, 0, 0,
					KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : customizer.getSelectionList().getKeyListeners())
				l.keyPressed(delete);
		});
		assertEquals(0, chart.getDisplayerParameters().length);
		assertEquals(0, customizer.getDisplayerParameters().length);
	}

	@Test
	public void aLongListOfConnectionsCanBeScrolled() {
		ChartConnectionCustomizer customizer = new ChartConnectionCustomizer();
		AcopGraphParameters[] p = new AcopGraphParameters[30];
		// Thirty ORBIT.X addresses, WL100 MX through WL129 MX.
		for (int i = 0; i < p.length; i++)
			p[i] = new AcopGraphParameters(new ConnectionParameters("TINE/HERA/HEPBPM/WL" + (100 + i) + " MX/ORBIT.X"));
		customizer.setDisplayerParameters(p);
		assertTrue(customizer.getSelectionList().getPreferredSize().height > 200);
	}
}
