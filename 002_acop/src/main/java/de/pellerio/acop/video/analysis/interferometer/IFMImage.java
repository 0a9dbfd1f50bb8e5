/*
 * Single-axis interferometer image: it adds to the AbstractIFMImage Y fit values one flag,
 * vertical, kept as a byte 1 or 0 in a one-element array registered with addField. The public full
 * and copy constructors funnel into the protected name-taking full constructor, which runs the
 * superclass set-up, stores the flag, registers it and then calls initDone; subclasses use it to
 * pass their own name. The name-only constructors register the field but skip initDone and leave
 * the flag at 0, which reads as not vertical.
 */
package de.pellerio.acop.video.analysis.interferometer;

import de.pellerio.tine.types.IMAGE;

/**
 * Data structure for keep the analysis result from IFM
 *
 */
public class IFMImage extends AbstractIFMImage
{
	private static final String NAME = "IFMISr4";

	/**
	 * Stored as a byte rather than a boolean; isVertical reads 1 as true and any other value as
	 * false.
	 */
	private final byte[] vertical = new byte[1];

	public IFMImage()
	{
		super(NAME);
		initStructure();
	}

	// for subclasses
	protected IFMImage( String name )
	{
		super(name);
		initStructure();
	}

	// copy constructor
	public IFMImage( IFMImage img )
	{
		// The copy takes NAME, not the source's name, and carries over the vertical flag.
		this(	img.getImage(),

				img.getRoiX(), img.getRoiY(), img.getRoiW(),
				img.getRoiH(), img.getRoi2X(), img.getRoi2Y(),
				img.getRoi2W(), img.getRoi2H(),

				img.getThreshold(), img.getSideViewX(), img.getSideViewY(),

				img.getConstantY(), img.getAmplitudeY(),
				img.getAsincY(), img.getPsincY(),
				img.getVisY(),
				img.getAcosY(), img.getPcosY(),
				img.getThresholdPoints(), img.isCalculateThreshold(),
				img.isPerformFit(), img.isPerformSmoothing(), img.isVertical());
	}

	// for subclasses
	protected IFMImage( String name, IMAGE image,

			int        RoiX, int RoiY, int RoiW,      int RoiH,
			int      Roi2X, int Roi2Y, int Roi2W,     int Roi2H,

			double threshold, double[] sideViewX, double[] sideViewY,

			double constantY, double amplitudeY,
			double asincY, double psincY, double visY,
			double acosY, double pcosY,
			int thrPnts, boolean calcThreshold, boolean performFit, boolean performSmoothing, boolean vertical

	)
	{
		super(name, image, RoiX, RoiY, RoiW, RoiH, Roi2X, Roi2Y, Roi2W, Roi2H, threshold, sideViewX, sideViewY, constantY, amplitudeY, asincY, psincY, visY, acosY, pcosY, thrPnts, calcThreshold, performFit, performSmoothing);

		// true becomes 1 and false 0, matching the test in isVertical.
		this.vertical[0] = vertical ? (byte)1 : 0;

		initStructure();

		initDone();
	}

	public IFMImage( IMAGE image,

			int        RoiX, int RoiY, int RoiW,      int RoiH,
			int      Roi2X, int Roi2Y, int Roi2W,     int Roi2H,

			double threshold, double[] sideViewX, double[] sideViewY,

			double constantY, double amplitudeY,
			double asincY, double psincY, double visY,
			double acosY, double pcosY,

			int thrPnts, boolean calcThreshold, boolean performFit, boolean performSmoothing, boolean vertical

	)
	{
		this(NAME, image,

				RoiX, RoiY, RoiW, RoiH, Roi2X, Roi2Y, Roi2W, Roi2H, threshold, sideViewX, sideViewY,
				constantY, amplitudeY, asincY, psincY, visY, acosY, pcosY, thrPnts, calcThreshold, performFit, performSmoothing, vertical
		);
	}

	private void initStructure()
	{
		addField(vertical, "vertical");
	}

	public boolean isVertical()
	{
		return vertical[0] == 1;
	}

	public byte[] getVertical()
	{
		return vertical;
	}
}
