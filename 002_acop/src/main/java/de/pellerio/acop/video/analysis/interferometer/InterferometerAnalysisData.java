/*
 * Immutable holder of one profile's analysis input and, when present, its interferometer fit
 * values; the profile, ROI start and length and the draw flag go to AnalysisData.
 */
package de.pellerio.acop.video.analysis.interferometer;

import de.pellerio.acop.video.analysis.AnalysisData;

/**
 * Data structure for analysis data from IFM
 *
 */
public class InterferometerAnalysisData extends AnalysisData {

	
	public final double constant;
	public final double amplitude;
	public final double asinc;
	public final double psinc;
	public final double acos;
	public final double pcos;
	public final double vis;
	public final boolean isInterferometerVertical;
	public final boolean isVertical;
	public final boolean useBesselFunction;	

	/**
	 * For a profile without a fit: drawFit and isVertical are false and all seven fit values are
	 * NaN, so any arithmetic with them gives NaN.
	 */
	public InterferometerAnalysisData(double[] profile, int roiStart, int roiLength, boolean isInterferometerVertical, boolean useBesselFunction) {

		this(profile, roiStart, roiLength, false,
				Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, false,  isInterferometerVertical, useBesselFunction);
	}

	public InterferometerAnalysisData(double[] profile, int roiStart, int roiLength, boolean drawFit,
			double constant, double amplitude, double asinc, double psinc, double acos, double pcos,
			double vis, boolean isVertical, boolean isInterferometerVertical, boolean useBesselFunction) {
		super(profile, roiStart, roiLength, drawFit);
		this.constant = constant;
		this.amplitude = amplitude;
		this.asinc = asinc;
		this.psinc = psinc;
		this.acos = acos;
		this.pcos = pcos;
		this.vis = vis;
		// isVertical and isInterferometerVertical are separate flags set from separate arguments.
		this.isVertical = isVertical;
		this.isInterferometerVertical = isInterferometerVertical;
		this.useBesselFunction = useBesselFunction;
	}
	
}
