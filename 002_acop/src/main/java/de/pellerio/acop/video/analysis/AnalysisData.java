package de.pellerio.acop.video.analysis;

/**
 * One side profile as the side profile displayer draws it: the profile, the ROI along it and
 * whether the fit curve is drawn.
 */
public class AnalysisData {

	public final double[] profile;
	public final int roiStart;
	public final int roiLength;
	public final boolean drawFit;

	/**
	 * The profile array is kept as passed, so later changes to it show in the drawing.
	 */
	public AnalysisData(double[] profile, int roiStart, int roiLength, boolean drawFit) {
		this.profile = profile;
		this.roiStart = roiStart;
		this.roiLength = roiLength;
		this.drawFit = drawFit;
	}
}
