package de.pellerio.acop.chart;

/**
 * Line styles; the ordinal is the line mode of AcopLine (drawStyle, gridStyle, keepStyle, ...).
 */
public enum AcopDrawStyleEnum {
	/**
	 * The ordinal is stored as the line mode, so keep this order.
	 */
	Solid,				// ordinal 0
	Dashed,				// ordinal 1
	Dotted,				// ordinal 2
	DashDotted			// ordinal 3
}
