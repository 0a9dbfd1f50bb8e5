package de.pellerio.acop.chart;

/**
 * This is a direction option, that is used when histogram is too wide to fit
 * onto whole screen. In this case older or newer values are replaced by new one.
 * The direction, the data are shifted. 
 *
 */
public enum AcopLeadingEdgeMotionEnum {
	RightAdjusted, Travelling
}
