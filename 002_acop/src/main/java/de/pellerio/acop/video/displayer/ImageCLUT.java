package de.pellerio.acop.video.displayer;

/**
 * The color lookup table of a shown image: its color map and the pixel size in bits (1..16) the
 * table is made for.
 */
public class ImageCLUT {

	private final ColorMap colorMap;
	/**
	 * Stored as given; keeping it within 1..16 is left to the caller.
	 */
	private final int pixelSize;

	public ImageCLUT(ColorMap colorMap, int pixelSize) {
		this.colorMap = colorMap;
		this.pixelSize = pixelSize;
	}

	public ColorMap getColorMap() {
		return colorMap;
	}

	public int getPixelSize() {
		return pixelSize;
	}
}
