/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import com.cosylab.util.CommonException;

import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Shows a text; a number is shown in its format, with its units.
 */
public class LabelDisplayer extends AbstractDisplayer {
	private static final long serialVersionUID = 1L;
	private volatile String text;

	public void updateValue(long timestamp, String value) {
		text = value;
		repaint();
	}

	@Override
	public void updateValue(long timestamp, double value) throws CommonException {
		super.updateValue(timestamp, value);
		updateValue(timestamp, super.getValueText());
	}

	public String getText() {
		return text;
	}

	@Override
	protected String getValueText() {
		return text != null ? text : super.getValueText();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		drawCentered(g2, getValueText(), getWidth() / 2, getHeight() / 2 + 5);
		g2.dispose();
	}
}
