package de.pellerio.acop.chart;

/**
 * Enumeration of chart appearance. Graphs can be drawn in
 * linear or logarithmic scales.
 */

public enum AcopGraphStyleEnum {
	/**
	 * Each name gives the x-axis scale first and the y-axis scale second.
	 */
	LinLin,				// linear graph	style
	LinLog, 			// semi logarithmic style (x linear, y log).
	LogLin, 			// mirrored semi logarithmic style
	LogLog,				// dual logarithmic (x,y) scale 
	TimeLin, 			// time tics at x axis
	TimeLog 			// time tics at x axis and log y-scale
}
