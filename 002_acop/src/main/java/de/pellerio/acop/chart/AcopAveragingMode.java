package de.pellerio.acop.chart;

/**
 * Averaging of successive data of a trace; the ordinal is the chart's averagingMode.
 */
public enum AcopAveragingMode {
	/**
	 * The ordinal is stored as averagingMode, so the order must not change.
	 */
	NoAveraging,		// ordinal 0
	Sliding,			// ordinal 1, mean of the last averagingDepth data
	Exponential			// ordinal 2, each new data weighs 1/averagingDepth
}
