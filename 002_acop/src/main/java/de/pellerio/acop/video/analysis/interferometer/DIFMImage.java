/*
 * Two-axis interferometer image: to the Y fit values from AbstractIFMImage it adds the same seven
 * values for the X axis, again as one-element arrays registered by name with addField. The public
 * full constructor and the copy constructor funnel into the protected name-taking full
 * constructor, which runs the AbstractIFMImage and AnalysisImage set-up, stores the X values,
 * registers the X fields after the Y ones and then calls initDone. Subclasses reuse that protected
 * constructor to put in their own name. The name-only constructors register the fields but never
 * call initDone.
 */
package de.pellerio.acop.video.analysis.interferometer;

import de.pellerio.tine.types.IMAGE;

public class DIFMImage extends AbstractIFMImage
{
	/**
	 * Name used by the no-argument, public full and copy constructors.
	 */
	private static final String NAME = "DIFMISr4";

	// data based on the fit
	private final double[] constantX = new double[1];
	private final double[] amplitudeX = new double[1];
	private final double[] asincX = new double[1];
	private final double[] psincX = new double[1];
	private final double[] acosX = new double[1];
	private final double[] pcosX = new double[1];
	private final double[] visX = new double[1];

	/**
	 * Not set anywhere in this class; getOriginalROI hands out the array itself, so whoever fills
	 * it writes straight into this object.
	 */
	private final int[] originalRoi = new int[4];

	public DIFMImage() {
		this(NAME);
	}

	// for subclasses
	protected DIFMImage( String name )
	{
		// AbstractIFMImage registers the Y fields first, then initStructure below adds the X
		// fields; initStructure is private in both classes, so each constructor calls its own and
		// neither overrides the other.
		super(name);
		initStructure();
	}

	// copy constructor
	public DIFMImage( DIFMImage img )
	{
		this(	img.getImage(),

				img.getRoiX(), img.getRoiY(), img.getRoiW(),
				img.getRoiH(), img.getRoi2X(), img.getRoi2Y(),
				img.getRoi2W(), img.getRoi2H(),

				img.getThreshold(), img.getSideViewX(), img.getSideViewY(),

				img.getConstantY(), img.getAmplitudeY(),
				img.getAsincY(), img.getPsincY(),
				img.getVisY(),
				img.getAcosY(), img.getPcosY(),

				img.getConstantX(), img.getAmplitudeX(),
				img.getAsincX(), img.getPsincX(),
				img.getVisX(),
				img.getAcosX(), img.getPcosX(),

				img.getThresholdPoints(), img.isCalculateThreshold(),
				img.isPerformFit(), img.isPerformSmoothing()
		);
	}

	public DIFMImage( IMAGE image,

			int        RoiX, int RoiY, int RoiW,      int RoiH,
			int      Roi2X, int Roi2Y, int Roi2W,     int Roi2H,

			double threshold, double[] sideViewX, double[] sideViewY,

			double constantY, double amplitudeY,
			double asincY,    double psincY,       double visY,
			double acosY,     double pcosY,
			double constantX, double amplitudeX,
			double asincX,    double psincX,       double visX,
			double acosX,     double pcosX,

			int thrPnts, boolean calcThreshold, boolean performFit, boolean performSmoothing

	) {
		// Delegates with NAME so that subclasses calling the protected overload can pass a
		// different name instead.
		this(NAME, image,

		        RoiX, RoiY, RoiW,      RoiH,
                Roi2X, Roi2Y, Roi2W,     Roi2H,

                threshold, sideViewX, sideViewY,

                constantY, amplitudeY,
                asincY,    psincY,       visY,
                acosY,     pcosY,
                constantX, amplitudeX,
                asincX,    psincX,       visX,
                acosX,     pcosX,

                thrPnts, calcThreshold, performFit, performSmoothing
        );
	}

	// for other kinds of ifm
	protected DIFMImage( String name, IMAGE image,

			int        RoiX, int RoiY, int RoiW,      int RoiH,
			int      Roi2X, int Roi2Y, int Roi2W,     int Roi2H,

			double threshold, double[] sideViewX, double[] sideViewY,

			double constantY, double amplitudeY,
			double asincY,    double psincY,       double visY,
			double acosY,     double pcosY,
			double constantX, double amplitudeX,
			double asincX,    double psincX,       double visX,
			double acosX,     double pcosX,

			int thrPnts, boolean calcThreshold, boolean performFit, boolean performSmoothing

	)
	{
		super(name, image,

				RoiX, RoiY, RoiW, RoiH, Roi2X, Roi2Y, Roi2W, Roi2H, threshold, sideViewX, sideViewY,
				constantY, amplitudeY, asincY, psincY, visY, acosY, pcosY, thrPnts, calcThreshold, performFit, performSmoothing
		);

		this.constantX[0] = constantX;
		this.amplitudeX[0] = amplitudeX;
		this.pcosX[0] = pcosX;
		this.acosX[0] = acosX;

		this.asincX[0] = asincX;
		this.psincX[0] = psincX;

		this.visX[0] = visX;

		initStructure();

		// Called only after every field of this class and its superclasses has been added.
		initDone();
	}

	private void initStructure()
	{
		addField(constantX, "constantX");
		addField(amplitudeX, "amplitudeX");
		addField(asincX, "asincX");
		addField(psincX, "psincX");
		addField(acosX, "acosX");
		addField(pcosX, "pcosX");
		addField(visX, "visX");
	}

	public double getConstantX()
	{
		return constantX[0];
	}

	public double getAmplitudeX()
	{
		return amplitudeX[0];
	}

	public double getAsincX()
	{
		return asincX[0];
	}

	public double getPsincX()
	{
		return psincX[0];
	}

	public double getAcosX()
	{
		return acosX[0];
	}

	public double getPcosX()
	{
		return pcosX[0];
	}

	public double getVisX()
	{
		return visX[0];
	}

	/**
	 * Returns the live array, not a copy, so changes made by a caller stay in this object.
	 */
	public int[] getOriginalROI() {
		return originalRoi;
	}
}
