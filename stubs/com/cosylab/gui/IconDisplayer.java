/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

/**
 * Shows an icon for the whole-numbered value: a lamp in the colour of the value (0 grey, 1 green,
 * 2 yellow, 3 red, then again from grey), with the value below; an empty lamp for no value.
 */
public class IconDisplayer extends AbstractDisplayer {
	private static final long serialVersionUID = 1L;
	private static final Color[] COLORS = { Color.GRAY, Color.GREEN, Color.YELLOW, Color.RED };

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		Insets in = getInsets();
		int d = Math.max(10, Math.min(getWidth() - in.left - in.right, getHeight() - in.top - in.bottom) - 30);
		int x = in.left + (getWidth() - in.left - in.right - d) / 2;
		int y = in.top + 4;
		drawCentered(g2, getValueText(), getWidth() / 2, y + d + 18);
		if (!Double.isNaN(getValue())) {
			g2.setColor(COLORS[(int) Math.floorMod((long) getValue(), (long) COLORS.length)]);
			g2.fillOval(x, y, d, d);
		}
		g2.setColor(getForeground());
		g2.drawOval(x, y, d, d);
		g2.dispose();
	}
}
