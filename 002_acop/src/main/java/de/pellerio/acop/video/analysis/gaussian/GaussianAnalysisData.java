/*
 * Per-profile record: the base AnalysisData receives the picture data with its start, length and
 * fit flag, and the nine final fields hold the statistics and fit results for that profile.
 */
package de.pellerio.acop.video.analysis.gaussian;

import de.pellerio.acop.video.analysis.AnalysisData;

public class GaussianAnalysisData extends AnalysisData {
	
	public final double amplitude;
	public final double mean;
	public final double std;
	public final double constant;
	public final double amplitudeFit;
	public final double meanFit;
	public final double stdFit;
	public final double constantFit;
	public final double slopeFit;
	
	/**
	 * Values are stored as given with no checks; the fit fields hold whatever the caller passes
	 * even when fit is false.
	 */
	public GaussianAnalysisData(double[] pictureData, int start, int length, boolean fit, double amplitude, double mean, double std, double constant, double amplitudeFit, double meanFit, double stdFit, double constantFit, double slopeFit) {
		super(pictureData, start, length, fit);
		this.amplitude = amplitude;
		this.mean = mean;
		this.std = std;
		this.constant = constant;
		this.amplitudeFit = amplitudeFit;
		this.meanFit = meanFit;
		this.stdFit = stdFit;
		this.constantFit = constantFit;
		this.slopeFit = slopeFit;
	}
	
}
