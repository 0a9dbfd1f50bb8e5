package de.pellerio.acop.chart;

/**
 * A set of marker modes used by scales.
 */
public enum AcopMarkerModeEnum {
	Default, 		//!< No markers
	Horizontal,		//!< Horizontal marker line crossing whole chart
	Vertical,		//!< Vertical marker line crossing whole chart
	CrossHair		//!< combination of horizontal and vertical line crossing whole chart
}
