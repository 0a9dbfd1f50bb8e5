package de.pellerio.acop.video.displayer;

import java.util.Arrays;

/**
 * Color Lookup Table.
 * 
 */
@Deprecated
public final class ColorLookupTable {

	/**
	 * The color map type of the lookup table.
	 */
	private ColorMap colorMap;

	/**
	 * Stored bytes per pixel in the lookup table.
	 */
	private int bytesPerPixel;

	/**
	 * Effective bits per pixel in the lookup table.
	 */
	private int effBitsPerPixel;

	/**
	 * Map of the ARGB color values as int.
	 */
	private int[] rgbs;

	/**
	 * Constructs the Color Lookup Table.
	 * 
	 * @param colorMap
	 *            Color map type.
	 * @param bytesPerPixel
	 *            Stored bytes per pixel in the lookup table.
	 * @param effBitsPerPixel
	 *            Effective bits per pixel in the lookup table.
	 */
	public ColorLookupTable(ColorMap colorMap, int bytesPerPixel, int effBitsPerPixel) {

		if (colorMap == null)
			throw new NullPointerException("colorMap == null!");

		// Integer.SIZE / 8 - 1 is 3, so bytesPerPixel is 1..3. That keeps 1 << bytesPerPixel * 8
		// at most 2^24 entries.
		if (bytesPerPixel < 1 || bytesPerPixel > Integer.SIZE / 8 - 1)
			throw new IllegalArgumentException("bytesPerPixel = " + bytesPerPixel);

		// The effective bits cannot exceed the stored bits, so 1 << effBitsPerPixel never passes
		// rgbs.length.
		if (effBitsPerPixel < 1 || effBitsPerPixel > bytesPerPixel * 8)
			throw new IllegalArgumentException("effBitsPerPixel = " + effBitsPerPixel);

		this.colorMap = colorMap;
		this.bytesPerPixel = bytesPerPixel;
		this.effBitsPerPixel = effBitsPerPixel;

		createLUT();
	}

	/**
	 * Returns the color array for the color lookup table.
	 * 
	 * @return ARGB value of the each color.
	 */
	public int[] getRGB() {

		return rgbs;
	}

	/**
	 * Returns the bytes used to store each pixel in the lookup table.
	 * 
	 * @return bytes per pixel in the lookup table.
	 */
	public int getBytesPerPixel() {

		return bytesPerPixel;
	}

	/**
	 * Returns the the effective bits used for each pixel in the LUT.
	 * 
	 * @return the effective bits used for each pixel in the LUT.
	 */
	public int getEffBitsPerPixel() {

		return effBitsPerPixel;
	}

	private void createLUT() {

		// The multiplication binds before the shift. The table covers every stored value: 256
		// entries for 1 byte, 65536 for 2.
		rgbs = new int[1 << bytesPerPixel * 8];

		switch (colorMap) {
			case PITZ:
				fillPITZ();
				break;
			case JET:
				fillJET();
				break;
			case GRAYSCALE:
				fillGrayscale();
				break;
			default:
				// The constructor rejects only null, so NONE reaches this branch and fails here.
				throw new AssertionError("Unsupportted color map: " + colorMap);
		}

		// entries beyond the effective bit range are marked magenta
		Arrays.fill(rgbs, 1 << effBitsPerPixel, rgbs.length, 0xFFFF00FF);
	}

	/**
	 * Entry 0 is black and entry size-1 is white. Channels are packed as 0xAARRGGBB, and each &
	 * 0xFF keeps a channel in its byte. For size = 256, entries 1..85 are blue, 86..150 green and
	 * blue, 151..170 green, 171..254 red.
	 */
	private void fillPITZ() {

		int size = 1 << effBitsPerPixel;
		rgbs[0] = 0xFF000000;
		rgbs[size - 1] = 0xFFFFFFFF;

		int step1 = size / 3 + 1;
		int step2 = size * 293 / 500 + 1;
		int step3 = size * 2 / 3 + 1;
		int step4 = size * 1 - 1;

		int i;

		for (i = 1; i < step1; i++) {

			rgbs[i] = 0xFF000000 | (int) (((-0.5608 / (size / 3 - 1.0)) * (i - 1) + 1.0) * 0xFF) & 0xFF;
		}

		for (; i < step2; i++) {

			double m1 = 0.561 / (size * 293 / 500 - size / 3);
			double n1 = 0.263 - m1 * (size / 3);
			double m2 = -0.4314 / (size * 293 / 500 - size / 3);
			double n2 = 0.0 - m2 * (size * 293 / 500);

			rgbs[i] = 0xFF000000 | ((int) ((m1 * i + n1) * 0xFF) & 0xFF) << 8 | (int) ((m2 * i + n2) * 0xFF) & 0xFF;
		}

		for (; i < step3; i++) {

			double m1 = 0.176 / (size * 2 / 3 - size * 293 / 500);
			double n1 = 1.0 - m1 * (size * 2 / 3);

			rgbs[i] = 0xFF000000 | ((int) ((m1 * i + n1) * 0xFF) & 0xFF) << 8;
		}

		for (; i < step4; i++) {

			// n1 is chosen so the red ramp reaches 1.0 at i = size.
			double m1 = 0.737 / (size * 1 - size * 2 / 3);
			double n1 = 1.0 - m1 * (size);

			rgbs[i] = 0xFF000000 | ((int) ((m1 * i + n1) * 0xFF) & 0xFF) << 16;
		}
	}

	/**
	 * For size = 256 the bounds are 32, 96, 160, 225 and 255. Blue rises from half, green rises
	 * under full blue, red rises while blue falls, then green and finally red fall. Entry 255 is
	 * white.
	 */
	private void fillJET() {

		int size = 1 << effBitsPerPixel;
		int step1 = size / 8;
		int step2 = size * 3 / 8;
		int step3 = size * 5 / 8;
		int step4 = size * 7 / 8 + 1;
		int step5 = size - 1;

		int i;

		rgbs[size - 1] = 0xFFFFFFFF;

		for (i = 0; i < step1; i++) {

			rgbs[i] = 0xFF000000 | (int) ((0.5 + i / (step1 * 2.0)) * 0xFF) & 0xFF;
		}

		for (; i < step2; i++) {

			rgbs[i] = 0xFF000000 | ((int) ((-0.5 + i / (step1 * 2.0)) * 0xFF) & 0xFF) << 8 | 0xFF;
		}

		for (; i < step3; i++) {

			double red = (-1.5 + i / (step1 * 2.0)) * 0xFF;
			double blue = (1 - ((-1.5 + i / (step1 * 2.0)))) * 0xFF;

			rgbs[i] = 0xFF000000 | ((int) red & 0xFF) << 16 | 0xFF << 8 | (int) blue & 0xFF;
		}

		for (; i < step4; i++) {

			rgbs[i] = 0xFFFF0000 | ((int) ((3.5 + i / (-step1 * 2.0)) * 0xFF) & 0xFF) << 8;
		}

		for (; i < step5; i++) {

			rgbs[i] = 0xFF000000 | ((int) ((4.5 + i / (-step1 * 2.0)) * 0xFF) & 0xFF) << 16;
		}
	}

	private void fillGrayscale() {

		int size = 1 << effBitsPerPixel;

		// linear gray ramp
		for (int i = 0; i < size; i++) {
			// The divisor size-1 maps the last entry to 255. For effBitsPerPixel = 8, gray equals
			// i. For size = 1024, i = 512 gives 127.
			int gray = 255 * i / (size - 1);
			rgbs[i] = 0xff000000 | (gray & 0xff) << 16 | (gray & 0xff) << 8 | gray & 0xff;
		}
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("colorMap = ").append(colorMap);
		sb.append(", bytesPerPixel = ").append(bytesPerPixel);
		sb.append(", effBitsPerPixel = ").append(effBitsPerPixel);
		sb.append(", rgbs.length = ").append(rgbs.length);
		return sb.toString();
	}
}
