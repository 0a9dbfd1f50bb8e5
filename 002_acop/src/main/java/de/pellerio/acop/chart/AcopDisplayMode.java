package de.pellerio.acop.chart;

/**
 * How the points of a trace are shown; the ordinal is the chart's displayMode.
 */
public enum AcopDisplayMode {
	/**
	 * The ordinal is stored as displayMode; HistogramRastering must stay fifth to match
	 * AcopConst.mode_histogram_rastoring.
	 */
	PolyLine,				// ordinal 0, points joined by lines
	Points,					// ordinal 1, a dot at each point
	Steps,					// ordinal 2, staircase through the points
	Impulses,				// ordinal 3, a line from the base to each point
	Histogram,				// ordinal 4, a bar for each point
	HistogramRastering		// ordinal 5, bars of whole pixels (AcopConst.mode_histogram_rastoring)
}
