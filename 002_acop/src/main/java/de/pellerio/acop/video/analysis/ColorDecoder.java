package de.pellerio.acop.video.analysis;

/**
 * Turns ARGB pixels into intensities.
 */
public interface ColorDecoder {

	/**
	 * The one-pixel form is deprecated; use the array form below.
	 */
	@Deprecated
	double transform(int argb);

	double[] transform(int[] argb);
}
