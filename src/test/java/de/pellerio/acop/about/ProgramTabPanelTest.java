/*
 * Checks that ProgramTabPanel, built from an ApplicationInfo over a map of defaults, shows the
 * application name from the system property rather than the map's value. It also checks that the
 * contact from the map appears as "name (mail)". Both checks search the panel's component tree for
 * a label with exactly that text.
 */
package de.pellerio.acop.about;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

public class ProgramTabPanelTest {

	@After
	public void clear() {
		// The system property is shared by the whole process, so it is cleared here; otherwise a
		// later test would see this name instead of its own map's value.
		System.clearProperty(ApplicationInfo.APPLICATION);
	}

	@Test
	public void showsTheSystemPropertyOverTheMapAndTheContactFromTheMap() {
		System.setProperty(ApplicationInfo.APPLICATION, "Orbit Viewer");
		Map<String, String> defaults = new HashMap<>();
		defaults.put(ApplicationInfo.APPLICATION, "Default Name");
		defaults.put(ApplicationInfo.CONTACT_NAME, "Jane Doe");
		defaults.put(ApplicationInfo.CONTACT_MAIL, "jane@lab.example");

		ProgramTabPanel panel = new ProgramTabPanel(new ApplicationInfo(defaults));

		assertTrue(showsText(panel, "Orbit Viewer"));
		assertTrue(showsText(panel, "Jane Doe (jane@lab.example)"));
	}

	/**
	 * Depth-first search that stops at the first JLabel whose text is equal, not merely containing
	 * the text. A JLabel is itself a Container, so labels are searched into as well.
	 */
	private static boolean showsText(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof JLabel && text.equals(((JLabel) c).getText())
					|| c instanceof Container && showsText((Container) c, text)) {
				return true;
			}
		}
		return false;
	}
}
