/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.util;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Swing helpers.
 */
public final class GUIUtilities {
	private GUIUtilities() {
	}

	/**
	 * Sets the minimum, maximum and preferred size of the component to the given size.
	 */
	public static void setFixedSize(JComponent component, Dimension size) {
		component.setMinimumSize(size);
		component.setMaximumSize(size);
		component.setPreferredSize(size);
	}
}
