package de.pellerio.acop.chart;

/**
 * Display state of a histogram trace.
 */
public class AcopHisto {
	/** display mode (AcopDisplayMode ordinal) */
	protected int dismode;
	/** number of points */
	protected int npoints;
}
