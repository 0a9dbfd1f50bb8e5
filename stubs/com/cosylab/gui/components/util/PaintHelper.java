/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.util;

import java.awt.RenderingHints;

/**
 * Rendering settings for painting.
 */
public final class PaintHelper {
	private PaintHelper() {
	}

	/**
	 * Returns hints that turn on antialiasing of shapes and of text.
	 */
	public static RenderingHints getAntialiasingHints() {
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		return hints;
	}
}
