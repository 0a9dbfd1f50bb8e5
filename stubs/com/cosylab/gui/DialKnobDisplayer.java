/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

/**
 * A round knob whose pointer turns from the minimum (lower left) clockwise to the maximum (lower
 * right), with the range at its ends and the value with its units below.
 */
public class DialKnobDisplayer extends AbstractDisplayer {
	private static final long serialVersionUID = 1L;

	public DialKnobDisplayer() {
		setPreferredSize(new Dimension(220, 220));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		Insets in = getInsets();
		int w = getWidth() - in.left - in.right;
		int h = getHeight() - in.top - in.bottom - 20;
		int r = Math.max(10, Math.min(w, h) / 2 - 20);
		int cx = in.left + w / 2;
		int cy = in.top + h / 2 + 5;
		drawCentered(g2, getValueText(), cx, getHeight() - in.bottom - 6);
		g2.setColor(Color.LIGHT_GRAY);
		g2.fillOval(cx - r, cy - r, 2 * r, 2 * r);
		g2.setColor(getForeground());
		g2.drawOval(cx - r, cy - r, 2 * r, 2 * r);
		for (int i = 0; i <= 10; i++) {
			double a = Math.toRadians(225 - 27 * i);
			g2.drawLine(cx + (int) (r * Math.cos(a)), cy - (int) (r * Math.sin(a)), cx + (int) ((r + 6) * Math.cos(a)),
					cy - (int) ((r + 6) * Math.sin(a)));
		}
		drawCentered(g2, String.valueOf(getMinimum()), cx - (int) (r * 0.7), cy + r + 14);
		drawCentered(g2, String.valueOf(getMaximum()), cx + (int) (r * 0.7), cy + r + 14);
		if (!Double.isNaN(getValue())) {
			double a = Math.toRadians(225 - 270 * getFraction());
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(3));
			g2.drawLine(cx, cy, cx + (int) (r * 0.85 * Math.cos(a)), cy - (int) (r * 0.85 * Math.sin(a)));
		}
		g2.dispose();
	}
}
