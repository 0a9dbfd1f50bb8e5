package de.pellerio.acop.chart;

/**
 * Range of an axis.
 */
public class AcopScale {
	/**
	 * Nothing here keeps min below max.
	 */
	protected double min, max;
}
