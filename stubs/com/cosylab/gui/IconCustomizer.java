/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Only the image scaling of the library's icon customizer.
 */
public final class IconCustomizer {

	private IconCustomizer() {
	}

	/**
	 * The image scaled to fit in height x width, keeping its proportions.
	 */
	public static ImageIcon getScaledImage(Image image, int height, int width) {
		double scale = Math.min((double) width / image.getWidth(null), (double) height / image.getHeight(null));
		return new ImageIcon(image.getScaledInstance(Math.max(1, (int) (image.getWidth(null) * scale)),
				Math.max(1, (int) (image.getHeight(null) * scale)), Image.SCALE_SMOOTH));
	}
}
