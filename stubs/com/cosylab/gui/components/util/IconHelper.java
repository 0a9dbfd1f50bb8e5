/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.util;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from the classpath.
 */
public final class IconHelper {
	private static final int PLACEHOLDER_SIZE = 16;

	private IconHelper() {
	}

	/**
	 * Returns the image at the given classpath location (with or without a leading slash), or a
	 * blank placeholder icon where there is none; never null.
	 */
	public static ImageIcon createIcon(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		URL url = IconHelper.class.getClassLoader().getResource(name);
		if (url != null) {
			return new ImageIcon(url);
		}
		return new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB));
	}
}
