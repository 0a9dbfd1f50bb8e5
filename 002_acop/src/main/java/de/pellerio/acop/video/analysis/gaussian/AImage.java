/*
 * Holds the result of one Gaussian-style image analysis: per-axis side-view statistics, per-axis
 * fit results with a slope, and five two-dimensional values, on top of the ROIs, threshold and
 * side views kept by AnalysisImage. Each value lives in a one-element array that initStructure
 * hands to addField under its name, and the getters read element 0 of that same array. The empty
 * constructor only registers the fields, while the full constructor fills them, registers them and
 * then calls initDone.
 */
package de.pellerio.acop.video.analysis.gaussian;

import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.tine.types.IMAGE;

public class AImage extends AnalysisImage {
	
	/**
	 * Name passed to the base class by both constructors.
	 */
	private final static String NAME = "AISr4";
	
	/**
	 * Each array is created once and is final, so the object given to addField is the same one the
	 * getters later read.
	 */
	private final double[] sideViewAmplitudeX = new double[1];
	private final double[] sideViewAmplitudeY = new double[1];
	private final double[] sideViewConstX = new double[1];
	private final double[] sideViewConstY = new double[1];
	
	private final double[] stdX = new double[1];
	private final double[] stdY = new double[1];
	
	private final double[] meanX = new double[1];
	private final double[] meanY = new double[1];
	
	private final double[] stdA = new double[1];
	private final double[] stdB = new double[1];
	private final double[] amplitude2D = new double[1];
	private final double[] angle2D = new double[1];
	private final double[] const2D = new double[1];
	
	/**
	 * Fit results per axis carry a slope that the side-view statistics above lack.
	 */
	private final double[] meanXFit = new double[1];
	private final double[] stdXFit = new double[1];
	private final double[] amplitudeXFit = new double[1];
	private final double[] constXFit = new double[1];
	private final double[] slopeXFit = new double[1];
	
	private final double[] meanYFit = new double[1];
	private final double[] stdYFit = new double[1];
	private final double[] amplitudeYFit = new double[1];
	private final double[] constYFit = new double[1];
	private final double[] slopeYFit = new double[1];
	
	/**
	 * Registers the fields with their zero defaults and leaves initDone uncalled.
	 */
	public AImage() {
		super(NAME);
		initStructure();
	}
	
	/**
	 * Feeds every value of the source through its getters into the full constructor, including the
	 * IMAGE and both side-view arrays as the source returns them.
	 */
	public AImage(AImage a) {
		this(a.getImage(), a.getRoiX(), a.getRoiY(), a.getRoiW(), a.getRoiH(), 
				a.getRoi2X(), a.getRoi2Y(), a.getRoi2W(), a.getRoi2H(), a.getThreshold(), a.getSideViewX(), a.getMeanX(), a.getStdX(), a.getSideViewAmplitudeX(), a.getSideViewConstX(), a.getMeanXFit(), a.getStdXFit(), a.getAmplitudeXFit(), a.getConstXFit(), a.getSlopeXFit(), a.getSideViewY(), a.getMeanY(), a.getStdY(), a.getSideViewAmplitudeY(), a.getSideViewConstY(), a.getMeanYFit(), a.getStdYFit(), a.getAmplitudeYFit(), a.getConstYFit(), a.getSlopeYFit(), a.getStdA(), a.getStdB(), a.getAngle2D(), a.getAmplitude2D(), a.getConst2D(), a.getThresholdPoints(), a.isCalculateThreshold(), a.isPerformFit(), a.isPerformSmoothing());
	}
	
	/**
	 * Parameters come grouped per axis (side view, statistics, then fit results) and then the
	 * two-dimensional values, which is not the field order; angle2D comes before amplitude2D here.
	 */
	public AImage(IMAGE image, int roiX, int roiY, int roiW, int roiH,  
			int roi2X, int roi2Y, int roi2W, int roi2H, 
			double threshold, 
			double[] sideViewX, double meanX, double stdX, double sideAmplitudeX, double sideConstX, double meanXFit, double stdXFit, double sideAmplitudeXFit, double sideConstXFit, double slopeXFit, 
			double[] sideViewY, double meanY, double stdY, double sideAmplitudeY, double sideConstY, double meanYFit, double stdYFit, double sideAmplitudeYFit, double sideConstYFit, double slopeYFit, 
			double stdA, double stdB, double angle2D, double amplitude2D, double const2D,
			int thresholdPoints, boolean calculateThreshold, boolean performFit, boolean performSmoothing) {
		// The base class takes the shared data, including both side views, before any field here
		// is set.
		super(NAME, image, roiX, roiY, roiW, roiH,
				roi2X, roi2Y, roi2W, roi2H, 
				threshold, sideViewX, sideViewY, thresholdPoints, calculateThreshold, performFit, performSmoothing);
		this.stdX[0] = stdX;
		this.meanX[0] = meanX;
		this.sideViewAmplitudeX[0] = sideAmplitudeX;
		this.sideViewConstX[0] = sideConstX;
		this.stdY[0] = stdY;
		this.meanY[0] = meanY;
		this.sideViewAmplitudeY[0] = sideAmplitudeY;
		this.sideViewConstY[0] = sideConstY;
		this.stdA[0] = stdA;
		this.stdB[0] = stdB;
		this.amplitude2D[0] = amplitude2D;
		this.angle2D[0] = angle2D;
		this.const2D[0] = const2D;
		
		this.meanXFit[0] = meanXFit;
		this.stdXFit[0] = stdXFit;
		amplitudeXFit[0] = sideAmplitudeXFit;
		constXFit[0] = sideConstXFit;
		this.slopeXFit[0] = slopeXFit;
		
		this.meanYFit[0] = meanYFit;
		this.stdYFit[0] = stdYFit;
		amplitudeYFit[0] = sideAmplitudeYFit;
		constYFit[0] = sideConstYFit;
		this.slopeYFit[0] = slopeYFit;
		
		// Fields are filled before registration, and initDone follows it as the last step of
		// construction.
		initStructure();
		initDone();
	}
	
	/**
	 * Registers all 23 arrays, each under its own field name.
	 */
	private void initStructure() {
		addField(sideViewAmplitudeX, "sideViewAmplitudeX");
		addField(sideViewAmplitudeY, "sideViewAmplitudeY");
		addField(sideViewConstX, "sideViewConstX");
		addField(sideViewConstY, "sideViewConstY");
		
		addField(stdX, "stdX");
		addField(stdY, "stdY");
		
		addField(meanX, "meanX");
		addField(meanY, "meanY");
		
		addField(stdA, "stdA");
		addField(stdB, "stdB");
		addField(amplitude2D, "amplitude2D");
		addField(angle2D, "angle2D");
		addField(const2D, "const2D");
		
		addField(meanXFit, "meanXFit");
		addField(stdXFit, "stdXFit");
		addField(amplitudeXFit, "amplitudeXFit");
		addField(constXFit, "constXFit");
		addField(slopeXFit, "slopeXFit");
		
		addField(meanYFit, "meanYFit");
		addField(stdYFit, "stdYFit");
		addField(amplitudeYFit, "amplitudeYFit");
		addField(constYFit, "constYFit");
		addField(slopeYFit, "slopeYFit");
	}
	
	/**
	 * Each getter reads element 0 of its matching array.
	 */
	public double getStdA() {
		return stdA[0];
	}
	
	public double getStdB() {
		return stdB[0];
	}
	
	public double getAmplitude2D() {
		return amplitude2D[0];
	}
	
	public double getAngle2D() {
		return angle2D[0];
	}
	
	public double getConst2D() {
		return const2D[0];
	}
	
	public double getStdX() {
		return stdX[0];
	}
	
	public double getStdY() {
		return stdY[0];
	}
	
	public double getMeanX() {
		return meanX[0];
	}

	public double getMeanY() {
		return meanY[0];
	}
	
	public double getSideViewAmplitudeX() {
		return sideViewAmplitudeX[0];
	}
	
	public double getSideViewAmplitudeY() {
		return sideViewAmplitudeY[0];
	}
	
	public double getSideViewConstX() {
		return sideViewConstX[0];
	}
	
	public double getSideViewConstY() {
		return sideViewConstY[0];
	}
	
	public double getAmplitudeXFit() {
		return amplitudeXFit[0];
	}
	
	public double getConstXFit() {
		return constXFit[0];
	}
	
	public double getMeanXFit() {
		return meanXFit[0];
	}
	
	public double getStdXFit() {
		return stdXFit[0];
	}
	
	public double getAmplitudeYFit() {
		return amplitudeYFit[0];
	}
	
	public double getSlopeXFit() {
		return slopeXFit[0];
	}
	
	public double getConstYFit() {
		return constYFit[0];
	}
	
	public double getMeanYFit() {
		return meanYFit[0];
	}
	
	public double getStdYFit() {
		return stdYFit[0];
	}
	
	public double getSlopeYFit() {
		return slopeYFit[0];
	}
	
}
