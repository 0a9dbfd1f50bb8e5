/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Places windows on the screen.
 */
public final class ComponentPositioner {
	private ComponentPositioner() {
	}

	/**
	 * Moves the window so that its centre is the centre of the screen's usable area.
	 */
	public static void centerOnScreen(Window window) {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension size = window.getSize();
		window.setLocation(new Point(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2));
	}
}
