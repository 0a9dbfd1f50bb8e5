package de.pellerio.acop.video.timageio;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Image helpers for the video viewer.
 */
public class TImageUtil {

	private TImageUtil() {}

	/**
	 * Returns a BufferedImage with the pixels of <code>image</code>: the image itself if it is
	 * one, else an RGB copy, made once the image is loaded (e.g. a frame from a
	 * <code>MemoryImageSource</code>).
	 */
	public static BufferedImage toBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			// The image is returned as it is, not copied, so changes to the result change the
			// original.
			return (BufferedImage) image;
		}
		// waits until the image is produced, so that its size is known
		Image loaded = new ImageIcon(image).getImage();
		// An image that fails to load reports a width or height of -1, and the BufferedImage
		// constructor then throws IllegalArgumentException.
		BufferedImage bi = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		return bi;
	}
}
