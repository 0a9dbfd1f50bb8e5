/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.util;

import java.awt.Color;

/**
 * Hands out distinct colours, e.g. one per chart trace. A picked colour is taken until it is
 * dropped; when all are taken, the least used one is handed out again.
 */
public class ColorManager {
	public static final Color[] DEFAULT_COLORS = { Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE,
			Color.CYAN.darker(), Color.BLACK, Color.PINK.darker(), Color.GRAY, new Color(128, 64, 0) };
	private final int[] uses = new int[DEFAULT_COLORS.length];

	/**
	 * Returns the colour pickColor would give now, without taking it.
	 */
	public Color previewNextColor() {
		return DEFAULT_COLORS[nextIndex()];
	}

	/**
	 * Takes the first free colour (the least used one when none is free) and returns it.
	 */
	public Color pickColor() {
		int i = nextIndex();
		uses[i]++;
		return DEFAULT_COLORS[i];
	}

	/**
	 * Gives a picked colour back; other colours are ignored.
	 */
	public void dropColor(Color color) {
		for (int i = 0; i < uses.length; i++) {
			if (DEFAULT_COLORS[i].equals(color) && uses[i] > 0) {
				uses[i]--;
				return;
			}
		}
	}

	private int nextIndex() {
		int best = 0;
		for (int i = 1; i < uses.length; i++) {
			if (uses[i] < uses[best]) {
				best = i;
			}
		}
		return best;
	}
}
