package de.pellerio.acop.chart;

/**
 * Indicates how histogram bars should be aligned within actual drawing.
 */
public enum AcopHistogramPositionEnum {
	/**
	 * AcopFrame compares histogramPosition against these ordinals: 0 for left and 2 for right.
	 */
	FlushLeft, 
	Center,
	FlushRight
}
