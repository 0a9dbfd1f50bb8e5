/*
 * Lists the analysis kinds: one Gaussian kind and six interferometer variants, each paired with a
 * readable label.
 */
package de.pellerio.acop.video.analysis;

/**
 * The kinds of analysis, in the order the customizer lists them.
 */
public enum AnalysisType {
	GAUSSIAN("Gaussian"),
	INTERFEROMETER_H("Interferometer Horizontal"),
	INTERFEROMETER_V("Interferometer Vertical"),
	INTERFEROMETER_BOTH("Interferometer Both"),
	INTERFEROMETER_BESSEL("Interferometer Bessel"),
	INTERFEROMETER_BESSEL_H("Interferometer Bessel Horizontal"),
	INTERFEROMETER_BESSEL_V("Interferometer Bessel Vertical");

	private final String descr;

	AnalysisType(String description) {
		this.descr = description;
	}

	/**
	 * Returns the label, so lists show it in place of the constant name; name() still gives the
	 * constant.
	 */
	@Override
	public String toString() {
		return descr;
	}
}
