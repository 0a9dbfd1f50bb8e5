package de.pellerio.acop.video.displayer;

import de.pellerio.tine.types.IMAGE;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Turns the frames of an {@link ImageDisplayer} into ARGB pixels for a
 * <code>MemoryImageSource</code>. Gray frames go through the displayer's color map, or through
 * histogram equalisation; RGB, RGBA and JPEG frames are shown as they are.
 */
public class ImageBuffer {

	private final ImageDisplayer displayer;

	private ColorLookupTable colorLookupTable;
	private int[] buffer;
	private MemoryImageSource memorySource;

	/**
	 * -1 means no memory source has been made yet, so isResized and isPixelFormatChanged report
	 * true for any real frame.
	 */
	private int sourceWidth = -1;
	private int sourceHeight = -1;
	private int sourceBytesPerPixel = -1;
	private int sourceEffBits = -1;

	/**
	 * The pixel format of the last frame converted; createMemorySource copies it into the source
	 * fields.
	 */
	private int lastBytesPerPixel = -1;
	private int lastEffBits = -1;

	public ImageBuffer(ImageDisplayer displayer) {
		this.displayer = displayer;
	}

	public void reset() {
		colorLookupTable = null;
		memorySource = null;
		buffer = null;
		sourceWidth = -1;
		sourceHeight = -1;
		sourceBytesPerPixel = -1;
		sourceEffBits = -1;
	}

	/**
	 * @param lut the table for gray frames; <code>null</code> makes the next frame build one for
	 *            the displayer's current color map
	 */
	public void setBufferColorLookupTable(ColorLookupTable lut) {
		this.colorLookupTable = lut;
	}

	/**
	 * Converts the frame (its AOI, or the whole frame without one) into the ARGB buffer.
	 * @return <code>false</code> if the frame's format or sizes cannot be converted
	 */
	public boolean create(VideoHeaderV3 header) {
		IMAGE.FrameHeader fh = header.frameHeader;
		int w = header.getAppendedWidth();
		int h = header.getAppendedHeight();
		byte[] raw = header.getImage().getImageFrameBuffer();
		if (w <= 0 || h <= 0 || raw == null) {
			return false;
		}
		int n = w * h;
		ImageFormat format;
		try {
			format = ImageFormat.valueOf(fh.imageFormat);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// The array is reused only while it holds exactly w * h pixels, so a memory source made
		// over it goes on showing new frames. Any other size gets a new array that the old memory
		// source does not see.
		int[] argb = (buffer != null && buffer.length == n) ? buffer : new int[n];

		switch (format) {
		case IMAGE_FORMAT_GRAY:
			int bpp = fh.bytesPerPixel;
			int bits = fh.effectiveBitsPerPixel;
			// The effective bits must fit in the pixel bytes, and raw must hold n * bpp bytes.
			// Otherwise the loop below would read past the end.
			if (bpp < 1 || bpp > 4 || bits < 1 || bits > bpp * 8 || raw.length < n * bpp) {
				return false;
			}
			int[] values = new int[n];
			// Pixel bytes are little endian: with bpp 2, the bytes 0x34, 0x12 give 0x1234.
			for (int i = 0, j = 0; i < n; i++) {
				int v = 0;
				for (int b = 0; b < bpp; b++) {
					v |= (raw[j++] & 0xFF) << (8 * b);
				}
				values[i] = v;
			}
			if (displayer.isHistogramEqualisation()) {
				equalize(values, bits, argb);
			} else {
				// Tables hold at most 16 bits: deeper pixels are shifted down to 16 bits.
				int lutBits = Math.min(bits, 16);
				// With 20 effective bits, the shift is 4 and the table is made for 16 bits.
				int shift = bits - lutBits;
				// At most 2 bytes per pixel, to match lutBits, which is never above 16.
				int[] rgb = getLUT(Math.min(bpp, 2), lutBits).getRGB();
				for (int i = 0; i < n; i++) {
					// With bpp 4 and the top byte at 0x80 or above, v can be negative; the check
					// below then shows it as magenta.
					int v = values[i] >>> shift;
					// bits above the effective ones (and past the table) show magenta
					argb[i] = (v >= 0 && v < rgb.length) ? rgb[v] : 0xFFFF00FF;
				}
			}
			break;
		case IMAGE_FORMAT_RGB:
		case IMAGE_FORMAT_RGBA:
			// For RGBA the alpha byte is skipped: every pixel is made opaque.
			int step = format == ImageFormat.IMAGE_FORMAT_RGB ? 3 : 4;
			if (raw.length < n * step) {
				return false;
			}
			for (int i = 0, j = 0; i < n; i++, j += step) {
				argb[i] = 0xFF000000 | (raw[j] & 0xFF) << 16 | (raw[j + 1] & 0xFF) << 8 | (raw[j + 2] & 0xFF);
			}
			break;
		case IMAGE_FORMAT_JPEG:
			BufferedImage bi;
			try {
				// Only the appendedFrameSize bytes are decoded, not the whole buffer.
				bi = ImageIO.read(new ByteArrayInputStream(raw, 0, Math.min(raw.length, fh.appendedFrameSize)));
			} catch (IOException e) {
				return false;
			}
			// The decoded image must match the frame size exactly, or getRGB would not fill argb
			// as one w-wide frame.
			if (bi == null || bi.getWidth() != w || bi.getHeight() != h) {
				return false;
			}
			bi.getRGB(0, 0, w, h, argb, 0, w);
			break;
		default:
			return false;
		}
		// Only a converted frame replaces the buffer and the last format; a failed frame leaves
		// the previous one in place.
		buffer = argb;
		lastBytesPerPixel = fh.bytesPerPixel;
		lastEffBits = fh.effectiveBitsPerPixel;
		return true;
	}

	private ColorLookupTable getLUT(int bytesPerPixel, int effBits) {
		if (colorLookupTable == null
				|| colorLookupTable.getBytesPerPixel() != bytesPerPixel
				|| colorLookupTable.getEffBitsPerPixel() != effBits) {
			// The table is rebuilt only when its size changes. A new color map on the displayer
			// takes effect after setBufferColorLookupTable(null).
			colorLookupTable = new ColorLookupTable(getColorMap(), bytesPerPixel, effBits);
		}
		return colorLookupTable;
	}

	/**
	 * The displayer's color map; gray when false colors are not allowed or the map is NONE.
	 */
	private ColorMap getColorMap() {
		ColorMap map = displayer.getColorMap();
		if (!displayer.isFalseColorSwitchingAllowed() || map == null || map == ColorMap.NONE) {
			return ColorMap.GRAYSCALE;
		}
		return map;
	}

	/**
	 * Spreads the gray levels so that each of the 256 shown levels holds about the same number of
	 * pixels, and shows them through an 8-bit table of the color map.
	 */
	private void equalize(int[] values, int bits, int[] argb) {
		int levelBits = Math.min(bits, 16);
		int shift = bits - levelBits;
		int levels = 1 << levelBits;
		int[] histogram = new int[levels];
		int[] level = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			int l = values[i] >>> shift;
			// bits above the effective ones count as the top level
			level[i] = (l < 0 || l >= levels) ? levels - 1 : l;
			histogram[level[i]]++;
		}
		int[] map = new int[levels];
		long sum = 0;
		for (int l = 0; l < levels; l++) {
			sum += histogram[l];
			// Cumulative share of pixels at or below level l, scaled to 0..255. With 4 pixels and
			// a histogram of [1, 3], the map is [63, 255]. sum is a long so that sum * 255 does
			// not overflow on large frames.
			map[l] = (int) ((sum * 255) / values.length);
		}
		// Switching between equalisation and the color map rebuilds the cached table, because
		// their sizes differ.
		int[] rgb = getLUT(1, 8).getRGB();
		for (int i = 0; i < values.length; i++) {
			argb[i] = rgb[map[level[i]]];
		}
	}

	public int[] getBuffer() {
		return buffer;
	}

	public MemoryImageSource getMemorySource() {
		return memorySource;
	}

	/**
	 * @return <code>true</code> if the memory source was made for another size
	 */
	public boolean isResized(int w, int h) {
		return w != sourceWidth || h != sourceHeight;
	}

	/**
	 * @return <code>true</code> if the memory source was made for frames of another pixel format
	 */
	public boolean isPixelFormatChanged(int bytesPerPixel, int effBits) {
		return bytesPerPixel != sourceBytesPerPixel || effBits != sourceEffBits;
	}

	/**
	 * Makes an animated memory source over the buffer of the last converted frame; each later
	 * frame is shown by its <code>newPixels()</code>.
	 */
	public void createMemorySource(int w, int h, int off, int scan) {
		// The source wraps the buffer array itself, so each create() into the same array changes
		// what it shows.
		memorySource = new MemoryImageSource(w, h, ColorModel.getRGBdefault(), buffer, off, scan);
		// Animated mode is needed for newPixels() to send later frames to the image.
		memorySource.setAnimated(true);
		sourceWidth = w;
		sourceHeight = h;
		sourceBytesPerPixel = lastBytesPerPixel;
		sourceEffBits = lastEffBits;
	}
}
