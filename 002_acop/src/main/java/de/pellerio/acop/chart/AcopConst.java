package de.pellerio.acop.chart;

/**
 * Constants of the Acop chart.
 */
public class AcopConst {
	/**
	 * FFT modes; the values are the AcopFFTEnum ordinals.
	 */
	public static final int FFT_SPEKTRUM = 1;
	/**
	 * Each value must equal the ordinal of its AcopFFTEnum constant, so reordering that enum
	 * changes what these numbers select.
	 */
	public static final int FFT_PHASE = 2;
	public static final int FFT_SP = 3;
	public static final int FFT_RI = 4;
	public static final int FFT_REAL = 5;
	public static final int FFT_IMAGINARY = 6;
	public static final int FFT_RI_INVERSE = 7;

	/** the largest number of points a trace (and the FFT) takes */
	public static final int max_points = 65536;
	/** values below this count as zero */
	public static final double zero_check = 1.0e-10;
	/** the display mode (AcopDisplayMode ordinal) that rasters the histogram to whole pixels */
	public static final int mode_histogram_rastoring = 5;
	/** the default number of screen buffers, also the largest averaging depth */
	public static final int N_DEF_DISPLAY = 10;
	/** the largest number of screen buffers */
	public static final int MAX_DISPLAY = 64;
}
