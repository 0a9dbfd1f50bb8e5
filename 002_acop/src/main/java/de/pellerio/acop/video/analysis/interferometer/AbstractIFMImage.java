/*
 * Holds the seven Y-axis fit results of an interferometer image on top of the shared AnalysisImage
 * data, each kept in its own one-element array. Every constructor first lets AnalysisImage set up
 * the image, ROIs and threshold settings, then fills the arrays, then registers them with addField
 * under their names; the getters read index 0 of those same arrays. This class never calls
 * initDone; the subclasses' full constructors call it after adding their own fields.
 */
package de.pellerio.acop.video.analysis.interferometer;

import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.tine.types.IMAGE;

/**
 * Base class for all kinds of interferometer image.
 */
public abstract class AbstractIFMImage extends AnalysisImage
{
	// data based on the fit
	private final double[] constantY = new double[1];
	private final double[] amplitudeY = new double[1];
	private final double[] asincY = new double[1];
	private final double[] psincY = new double[1];
	private final double[] acosY = new double[1];
	private final double[] pcosY = new double[1];
	private final double[] visY = new double[1];

	/**
	 * Builds an image whose fit values stay 0.0; field initializers have run once super returns,
	 * so initStructure registers real arrays.
	 */
	protected AbstractIFMImage( String name )
	{
		super(name);
		initStructure();
	}

	// copy constructor
	public AbstractIFMImage( AbstractIFMImage img )
	{
		// Keeps the source's name, so copying a subclass instance through this constructor retains
		// that subclass's name.
		this(	img.getName(), img.getImage(),

				img.getRoiX(), img.getRoiY(), img.getRoiW(),
				img.getRoiH(), img.getRoi2X(), img.getRoi2Y(),
				img.getRoi2W(), img.getRoi2H(),

				img.getThreshold(), img.getSideViewX(), img.getSideViewY(),

				img.getConstantY(), img.getAmplitudeY(),
				img.getAsincY(), img.getPsincY(),
				img.getVisY(),
				img.getAcosY(), img.getPcosY(),

				img.getThresholdPoints(), img.isCalculateThreshold(),
				img.isPerformFit(), img.isPerformSmoothing()
		);
	}

	// for other kinds of ifm
	public AbstractIFMImage( String name, IMAGE image,

			int        RoiX, int RoiY, int RoiW,      int RoiH,
			int      Roi2X, int Roi2Y, int Roi2W,     int Roi2H,

			double threshold, double[] sideViewX, double[] sideViewY,

			double constantY, double amplitudeY,
			double asincY, double psincY, double visY,
			double acosY, double pcosY,
			
			int thrPnts, boolean calcThreshold, boolean performFit, boolean performSmoothing

	)
	{
		super(name, image, RoiX, RoiY, RoiW, RoiH, Roi2X, Roi2Y, Roi2W, Roi2H, threshold, sideViewX, sideViewY, thrPnts, calcThreshold, performFit, performSmoothing);

		this.constantY[0] = constantY;
		this.amplitudeY[0] = amplitudeY;
		this.pcosY[0] = pcosY;
		this.acosY[0] = acosY;

		this.asincY[0] = asincY;
		this.psincY[0] = psincY;

		this.visY[0] = visY;

		initStructure();
	}

	/**
	 * Passes the array objects themselves, so a later write to index 0 shows through the
	 * registered field.
	 */
	private void initStructure()
	{
		addField(constantY, "constantY");
		addField(amplitudeY, "amplitudeY");
		addField(asincY, "asincY");
		addField(psincY, "psincY");
		addField(acosY, "acosY");
		addField(pcosY, "pcosY");
		addField(visY, "visY");
	}

	public double getConstantY() {
		return this.constantY[0];
	}

	public double getAmplitudeY() {
		return this.amplitudeY[0];
	}

	public double getAsincY() {
		return this.asincY[0];
	}

	public double getPsincY() {
		return this.psincY[0];
	}

	public double getAcosY() {
		return this.acosY[0];
	}

	public double getPcosY() {
		return this.pcosY[0];
	}

	public double getVisY() {
		return this.visY[0];
	}
}
