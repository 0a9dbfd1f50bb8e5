package de.pellerio.acop.video.displayer.timage;

import de.pellerio.acop.video.displayer.ImageFormat;
import de.pellerio.acop.video.timageio.TBufferedImage;
import de.pellerio.tine.types.IMAGE;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Converts video frames to BufferedImages and back. The formats of {@link TBufferedImage} go
 * through it; besides those, RGB15 and RGB16 (two bytes little endian per pixel) and frames
 * holding a BMP or TIFF file are converted to RGB images.
 */
public class TImageConverter {

	/**
	 * @param aoiExpansion <code>true</code> to draw an AOI at its place in a black image of the
	 *            full source size
	 * @throws IllegalArgumentException if the frame cannot be converted
	 */
	public BufferedImage parseTineImage(IMAGE ti, boolean aoiExpansion) {
		IMAGE.FrameHeader fh = ti.getFrameHeader();
		// Formats that TBufferedImage handles never reach the switch below.
		if (TBufferedImage.isSupported(fh.imageFormat)) {
			return TBufferedImage.toBufferedImage(ti, null, false, aoiExpansion);
		}
		int w = fh.aoiWidth == -1 ? fh.sourceWidth : fh.aoiWidth;
		int h = fh.aoiHeight == -1 ? fh.sourceHeight : fh.aoiHeight;
		byte[] raw = ti.getImageFrameBuffer();
		BufferedImage bi;
		ImageFormat format = ImageFormat.valueOf(fh.imageFormat);
		switch (format) {
		case IMAGE_FORMAT_RGB15:
		case IMAGE_FORMAT_RGB16:
			if (raw.length < w * h * 2) {
				throw new IllegalArgumentException("format=" + format + ", data.size=" + raw.length);
			}
			bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			boolean rgb16 = format == ImageFormat.IMAGE_FORMAT_RGB16;
			for (int i = 0; i < w * h; i++) {
				// Two bytes per pixel, low byte first.
				int p = (raw[2 * i] & 0xFF) | (raw[2 * i + 1] & 0xFF) << 8;
				// RGB15 holds 5-5-5 bits at shifts 10, 5 and 0; RGB16 holds 5-6-5 at 11, 5 and 0.
				// Each channel is shifted up to 8 bits, so with RGB16, 0xFFFF gives r 248, g 252,
				// b 248.
				int r = rgb16 ? (p >> 11) & 0x1F : (p >> 10) & 0x1F;
				int g = rgb16 ? ((p >> 5) & 0x3F) << 2 : ((p >> 5) & 0x1F) << 3;
				int b = p & 0x1F;
				bi.setRGB(i % w, i / w, (r << 3) << 16 | g << 8 | (b << 3));
			}
			break;
		case IMAGE_FORMAT_BMP:
		case IMAGE_FORMAT_TIFF:
			try {
				// Only the appendedFrameSize bytes hold the file.
				bi = ImageIO.read(new ByteArrayInputStream(raw, 0, Math.min(raw.length, fh.appendedFrameSize)));
			} catch (IOException e) {
				throw new IllegalArgumentException(e);
			}
			if (bi == null) {
				throw new IllegalArgumentException("format=" + format + ": no image in the frame");
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported image format: " + format);
		}
		// A new TYPE_INT_RGB image starts black; the AOI is drawn at xStart, yStart. Only aoiWidth
		// is checked for a missing AOI.
		if (aoiExpansion && fh.aoiWidth != -1) {
			BufferedImage full = new BufferedImage(fh.sourceWidth, fh.sourceHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = full.createGraphics();
			g2d.drawImage(bi, fh.xStart, fh.yStart, null);
			g2d.dispose();
			bi = full;
		}
		return bi;
	}

	/**
	 * @return a frame holding the image: gray 8 or 16 bits, else RGB
	 */
	public static IMAGE parseBufferedImage(BufferedImage bi) {
		return TBufferedImage.toIMAGE(bi);
	}
}
