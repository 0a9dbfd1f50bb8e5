package de.pellerio.acop.chart.customizer;

/**
 * The color properties of an Acop bean that ColorCustomizerPanel lists. The name of each constant
 * (and so its toString) is the accessor suffix: "get" or "set" in front of it gives the bean's
 * getter or setter.
 */
public enum AccessColor {
	/**
	 * Each constant's name must match the bean's accessors exactly, because renaming one changes
	 * which getter and setter it reaches.
	 */
	Background,
	CursorMarkerColor,
	ErrorColor,
	Foreground,
	FrameForeColor,
	GridColor,
	KeepColor,
	LeadingEdgeColor,
	MarkerColor,
	SecondaryYTickLabelColor,
	TagColor,
	XTickLabelColor,
	YTickLabelColor
}
