/*
 * Decodes packed RGB pixels to weighted luminosity on the 0..255 scale; alpha is ignored.
 */
package de.pellerio.acop.video.analysis.decoders;

import de.pellerio.acop.video.analysis.ColorDecoder;

import java.awt.Color;

public class LuminosityColorDecoder implements ColorDecoder {
	
	/**
	 * Returns values from 0 to 255.
	 */
	@Override
	@Deprecated
	public double transform(int code) {
		Color c = new Color(code, true);
		return (0.299 * c.getRed() + 0.587 * c.getGreen() + 0.114 * c.getBlue());
	}

	@Override
	public double[] transform(int[] data) {
		int length = data.length;
		double[] ret = new double[length];
		// The weights sum to 1, so a gray pixel keeps its own level: 0xFF808080 gives 128.
		for(int i = 0; i < length; i++) {
			int code = data[i];
			ret[i] = (0.299 * ((code >> 16) & 0xFF) + 0.587 * ((code >> 8) & 0xFF) + 0.114 * ((code >> 0) & 0xFF));
		}
		return ret;
	}

}
