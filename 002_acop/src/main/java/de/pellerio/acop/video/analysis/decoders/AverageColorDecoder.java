/*
 * Decodes packed RGB pixels to brightness as the plain mean of red, green and blue, scaled to
 * 0..1; alpha is ignored.
 */
package de.pellerio.acop.video.analysis.decoders;

import de.pellerio.acop.video.analysis.ColorDecoder;

import java.awt.Color;

public class AverageColorDecoder implements ColorDecoder {

	/**
	 * Returns values from 0 to 1.
	 */
	@Override
	@Deprecated
	public double transform(int code) {
		Color c = new Color(code, true);
		return (c.getRed() + c.getGreen() + c.getBlue()) / (3.0 * 255.0);
	}

	@Override
	public double[] transform(int[] data) {
		int length = data.length;
		double[] ret = new double[length];
		// 0xFF808080 gives (128+128+128)/765, about 0.502.
		for(int i = 0; i < length; i++) {
			int code = data[i];
			ret[i] = (((code >> 16) & 0xFF) + (((code >> 8) & 0xFF)) + ((code >> 0) & 0xFF)) / (3.0 * 255.0);
		}
		return ret;
	}

}
