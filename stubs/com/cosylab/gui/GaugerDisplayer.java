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
 * A bar gauge filled from the minimum up to the value, with the value and its units above and the
 * range below its ends.
 */
public class GaugerDisplayer extends AbstractDisplayer {
	private static final long serialVersionUID = 1L;

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		Insets in = getInsets();
		int x = in.left + 10;
		int w = getWidth() - in.left - in.right - 20;
		int y = in.top + (getHeight() - in.top - in.bottom) / 2 - 8;
		drawCentered(g2, getValueText(), x + w / 2, y - 8);
		g2.setColor(Color.WHITE);
		g2.fillRect(x, y, w, 20);
		if (!Double.isNaN(getValue())) {
			g2.setColor(new Color(40, 160, 40));
			g2.fillRect(x, y, (int) (w * getFraction()), 20);
		}
		g2.setColor(getForeground());
		g2.drawRect(x, y, w, 20);
		drawCentered(g2, String.valueOf(getMinimum()), x + 10, y + 36);
		drawCentered(g2, String.valueOf(getMaximum()), x + w - 10, y + 36);
		g2.dispose();
	}
}
