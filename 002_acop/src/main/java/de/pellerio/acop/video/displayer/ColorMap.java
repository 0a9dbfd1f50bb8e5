package de.pellerio.acop.video.displayer;

import java.awt.image.IndexColorModel;
import java.util.HashMap;
import java.util.Map;

/**
 * Pre-defined color lookup tables for fast switching between well known CLUTs such as PITZ,
 * GRAYSCALE and JET. There is no predefined color lookup table for the <code>ColorMap.NONE</code>
 * . This type is used when the color map is turned off and the LUT is not in use.
 * 
 * GRAYSCALE Linear gray scale.
 * 
 * PITZ color map, the last entry is white.
 * <P>
 * min..33%: blue decreasing from full to about 0.44
 * <P>
 * 33..59%: green increasing from about 0.26 to 0.82, blue decreasing to zero
 * <P>
 * 59..66%: green increasing to full, blue zero
 * <P>
 * 66..max: red increasing from about 0.26 to full, green and blue zero
 * <P>
 * 
 * JET jet color map
 */

public enum ColorMap {

	/**
	 * NONE has no table, and both methods throw. Callers must test for NONE before asking for a
	 * LUT.
	 */
	NONE {
		@Override
		public IndexColorModel createLUT(int pixelSize) {

			throw new AssertionError("Color lookup table can not be created, " + "colorMap = " + this);
		}

		@Override
		public IndexColorModel getLUT(int pixelSize) {

			throw new AssertionError("Color lookup table can not be obtained, " + "colorMap = " + this);
		}
	},

	GRAYSCALE {
		private Map<Integer, IndexColorModel> cache = new HashMap<Integer, IndexColorModel>();

		@Override
		public IndexColorModel createLUT(int pixelSize) {

			// IndexColorModel accepts 1..16 bits, and size is 2^pixelSize. The same array is
			// passed for red, green and blue, so every entry is gray.
			int size = 1 << pixelSize;
			byte[] cmap = new byte[size];

			for (int i = 0; i < size; ++i)
				cmap[i] = (byte) (0xFF * i / (size - 1) & 0xFF);

			return new IndexColorModel(pixelSize, size, cmap, cmap, cmap);
		}

		@Override
		public IndexColorModel getLUT(int pixelSize) {

			// Each constant keeps its own cache, so repeated calls with one pixelSize return the
			// same IndexColorModel instance.
			IndexColorModel cm = cache.get(pixelSize);

			if (cm == null)
				cache.put(pixelSize, (cm = createLUT(pixelSize)));

			return cm;
		}
	},

	PITZ {

		private Map<Integer, IndexColorModel> cache = new HashMap<Integer, IndexColorModel>();

		@Override
		public IndexColorModel createLUT(int pixelSize) {

			int size = 1 << pixelSize;

			byte[] reds = new byte[size];
			byte[] greens = new byte[size];
			byte[] blues = new byte[size];

			int i = size - 1;
			// The byte -1 is 0xFF, so the last entry is white. Index 0 stays black because new
			// arrays are zero-filled.
			reds[i] = -1;
			greens[i] = -1;
			blues[i] = -1;

			// These are the same segment bounds as ColorLookupTable.fillPITZ. For size = 256 they
			// are 86, 151, 171 and 255.
			int step1 = size / 3 + 1;
			int step2 = size * 293 / 500 + 1;
			int step3 = size * 2 / 3 + 1;
			int step4 = size * 1 - 1;

			for (i = 1; i < step1; i++)
				blues[i] = (byte) ((int) (((-0.5608 / (size / 3 - 1.0)) * (i - 1) + 1) * 0xFF) & 0xFF);

			for (; i < step2; i++) {
				double m1 = 0.561 / (size * 293 / 500 - size / 3);
				double n1 = 0.263 - m1 * (size / 3);
				double m2 = -0.4314 / (size * 293 / 500 - size / 3);
				double n2 = 0 - m2 * (size * 293 / 500);

				greens[i] = (byte) ((int) ((m1 * i + n1) * 0xFF) & 0xFF);
				blues[i] = (byte) ((int) ((m2 * i + n2) * 0xFF) & 0xFF);
			}

			for (; i < step3; i++) {
				double m1 = 0.176 / (size * 2 / 3 - size * 293 / 500);
				double n1 = 1 - m1 * (size * 2 / 3);

				greens[i] = (byte) ((int) ((m1 * i + n1) * 0xFF) & 0xFF);
			}

			for (; i < step4; i++) {
				double m1 = 0.737 / (size - size * 2 / 3);

				// m1 * (i - size) + 1 gives the same value as m1 * i + (1 - m1 * size) in the
				// int-packed table.
				reds[i] = (byte) ((int) ((m1 * (i - size) + 1) * 0xFF) & 0xFF);
			}

			return new IndexColorModel(pixelSize, size, reds, greens, blues);
		}

		@Override
		public IndexColorModel getLUT(int pixelSize) {

			IndexColorModel cm = cache.get(pixelSize);

			if (cm == null)
				cache.put(pixelSize, (cm = createLUT(pixelSize)));

			return cm;
		}
	},

	JET {

		private Map<Integer, IndexColorModel> cache = new HashMap<Integer, IndexColorModel>();

		@Override
		public IndexColorModel createLUT(int pixelSize) {

			int size = 1 << pixelSize;

			byte[] reds = new byte[size];
			byte[] greens = new byte[size];
			byte[] blues = new byte[size];

			// For size = 256 the bounds are 32, 96, 160, 225 and 255. Each segment ramps one
			// channel by 1 / (2 * step1) per entry.
			int step1 = size / 8;
			int step2 = size * 3 / 8;
			int step3 = size * 5 / 8;
			int step4 = size * 7 / 8 + 1;
			int step5 = size - 1;

			int i = size - 1;
			reds[i] = -1;
			greens[i] = -1;
			blues[i] = -1;

			for (i = 0; i < step1; i++)
				blues[i] = (byte) ((int) ((0.5 + i / (step1 * 2.0)) * 0xFF) & 0xFF);

			for (; i < step2; i++) {
				greens[i] = (byte) ((int) ((-0.5 + i / (step1 * 2.0)) * 0xFF) & 0xFF);
				blues[i] = -1;
			}

			for (; i < step3; i++) {
				reds[i] = (byte) ((int) ((-1.5 + i / (step1 * 2.0)) * 0xFF) & 0xFF);
				greens[i] = -1;
				blues[i] = (byte) ((int) ((1 - ((-1.5 + i / (step1 * 2.0)))) * 0xFF) & 0xFF);
			}

			for (; i < step4; i++) {
				reds[i] = -1;
				greens[i] = (byte) ((int) ((3.5 + i / (-step1 * 2.0)) * 0xFF) & 0xFF);
			}

			for (; i < step5; i++)
				reds[i] = (byte) ((int) ((4.5 + i / (-step1 * 2.0)) * 0xFF) & 0xFF);

			return new IndexColorModel(pixelSize, size, reds, greens, blues);
		}

		@Override
		public IndexColorModel getLUT(int pixelSize) {

			IndexColorModel cm = cache.get(pixelSize);

			if (cm == null)
				cache.put(pixelSize, (cm = createLUT(pixelSize)));

			return cm;
		}
	};

	/**
	 * createLUT builds a new model on every call, while getLUT returns the cached one.
	 */
	public abstract IndexColorModel createLUT(int pixelSize);

	public abstract IndexColorModel getLUT(int pixelSize);
}
