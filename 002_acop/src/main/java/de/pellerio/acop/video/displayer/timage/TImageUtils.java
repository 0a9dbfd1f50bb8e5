package de.pellerio.acop.video.displayer.timage;

import de.pellerio.acop.video.timageio.TImageMetadata;
import de.pellerio.acop.video.timageio.TImageUtil;
import de.pellerio.tine.types.IMAGE;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;

/**
 * Helpers to compare and convert video frames and images.
 */
public class TImageUtils {

	private TImageUtils() {}

	/**
	 * @return <code>true</code> if both frames have equal header fields and equal pixel data
	 *         (the <code>appendedFrameSize</code> bytes)
	 */
	public static boolean compare(IMAGE a, IMAGE b) {
		// Header fields are compared through the property maps, so every public non-static field
		// counts, spares and timestamps included.
		if (!TImageMetadata.createProperties(a).equals(TImageMetadata.createProperties(b))) {
			return false;
		}
		// Both headers are equal at this point, so a's size is also b's.
		int size = a.getFrameHeader().appendedFrameSize;
		byte[] bufA = a.getImageFrameBuffer();
		byte[] bufB = b.getImageFrameBuffer();
		// A negative size or a short buffer counts as unequal rather than throwing from
		// Arrays.equals.
		if (size < 0 || bufA.length < size || bufB.length < size) {
			return false;
		}
		return Arrays.equals(bufA, 0, size, bufB, 0, size);
	}

	public static BufferedImage toBufferedImage(Image image) {
		return TImageUtil.toBufferedImage(image);
	}

	/**
	 * @return a gray 8-bit copy of the image
	 */
	public static BufferedImage convertToGrayscale(BufferedImage bi) {
		BufferedImage gray = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = gray.createGraphics();
		// Drawing onto a TYPE_BYTE_GRAY image makes Java2D convert the colors to gray.
		g.drawImage(bi, 0, 0, null);
		g.dispose();
		return gray;
	}
}
