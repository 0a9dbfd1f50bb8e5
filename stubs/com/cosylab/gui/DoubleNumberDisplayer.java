/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Shows the value in its format, with its units, in large type.
 */
public class DoubleNumberDisplayer extends AbstractDisplayer {
	private static final long serialVersionUID = 1L;

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setFont(getFont().deriveFont(Font.BOLD, 22f));
		drawCentered(g2, getValueText(), getWidth() / 2, getHeight() / 2 + 10);
		g2.dispose();
	}
}
