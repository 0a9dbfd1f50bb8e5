package de.pellerio.acop.video.analysis;

import de.pellerio.tine.structUtils.TTaggedStructure;
import de.pellerio.tine.types.IMAGE;

import java.util.Arrays;

/**
 * Result of one analysis: the analysed image, the two regions of interest, the threshold, the
 * side views and the flags the analysis ran with. Subclasses add their values as further fields of
 * the tagged structure; the base fields come first, and the subclass seals the layout with
 * initDone once its own fields are added.
 */
public abstract class AnalysisImage extends TTaggedStructure {

	private final IMAGE image;
	/**
	 * Both regions are held as {x, y, w, h}.
	 */
	private final int[] roi = new int[4];
	private final int[] roi2 = new int[4];
	/**
	 * Single values live in one-element arrays so they can be registered as structure fields like
	 * the arrays.
	 */
	private final double[] threshold = new double[1];
	private final double[] sideViewX;
	private final double[] sideViewY;
	private final int[] thresholdPoints = new int[1];
	/**
	 * calculateThreshold, performFit and performSmoothing, 1 meaning true.
	 */
	private final byte[] flags = new byte[3];

	protected AnalysisImage(String name) {
		// An empty result: blank image, zero regions, NaN threshold, empty side views, all flags
		// off.
		this(name, new IMAGE(), 0, 0, 0, 0, 0, 0, 0, 0, Double.NaN, new double[0], new double[0], 0, false, false, false);
	}

	/**
	 * The side views are copied, so the result does not change with the caller's arrays.
	 */
	protected AnalysisImage(String name, IMAGE image, int roiX, int roiY, int roiW, int roiH,
			int roi2X, int roi2Y, int roi2W, int roi2H, double threshold, double[] sideViewX, double[] sideViewY,
			int thresholdPoints, boolean calculateThreshold, boolean performFit, boolean performSmoothing) {
		super(name);
		this.image = image;
		roi[0] = roiX;
		roi[1] = roiY;
		roi[2] = roiW;
		roi[3] = roiH;
		roi2[0] = roi2X;
		roi2[1] = roi2Y;
		roi2[2] = roi2W;
		roi2[3] = roi2H;
		this.threshold[0] = threshold;
		this.sideViewX = sideViewX.clone();
		this.sideViewY = sideViewY.clone();
		this.thresholdPoints[0] = thresholdPoints;
		flags[0] = (byte) (calculateThreshold ? 1 : 0);
		flags[1] = (byte) (performFit ? 1 : 0);
		flags[2] = (byte) (performSmoothing ? 1 : 0);

		// Registration order sets the field order of the structure; subclass fields follow these,
		// so reordering changes the layout.
		addField(image, "image");
		addField(roi, "roi");
		addField(roi2, "roi2");
		addField(this.threshold, "threshold");
		addField(this.sideViewX, "sideViewX");
		addField(this.sideViewY, "sideViewY");
		addField(this.thresholdPoints, "thresholdPoints");
		addField(flags, "flags");
	}

	public String getName() {
		return getTag();
	}

	public IMAGE getImage() {
		return image;
	}

	public int getRoiX() {
		return roi[0];
	}

	public int getRoiY() {
		return roi[1];
	}

	public int getRoiW() {
		return roi[2];
	}

	public int getRoiH() {
		return roi[3];
	}

	public int getRoi2X() {
		return roi2[0];
	}

	public int getRoi2Y() {
		return roi2[1];
	}

	public int getRoi2W() {
		return roi2[2];
	}

	public int getRoi2H() {
		return roi2[3];
	}

	public double getThreshold() {
		return threshold[0];
	}

	/**
	 * A copy, as long as the image is wide (a link buffer has room for the widest image): the
	 * displayers reverse the profile in place for rotated images.
	 */
	public double[] getSideViewX() {
		// For example a 2048-long buffer and a 640-wide AOI give a 640-long copy.
		return Arrays.copyOf(sideViewX, Math.min(sideViewX.length, getImageW()));
	}

	/**
	 * A copy, as long as the image is high.
	 */
	public double[] getSideViewY() {
		// A buffer shorter than the image is copied whole, not padded.
		return Arrays.copyOf(sideViewY, Math.min(sideViewY.length, getImageH()));
	}

	public int getThresholdPoints() {
		return thresholdPoints[0];
	}

	public boolean isCalculateThreshold() {
		// Only a byte of exactly 1 reads as true.
		return flags[0] == 1;
	}

	public boolean isPerformFit() {
		return flags[1] == 1;
	}

	public boolean isPerformSmoothing() {
		return flags[2] == 1;
	}

	/**
	 * The width of the analysed area: the AOI width, or the source width when there is no AOI (-1).
	 */
	public int getImageW() {
		IMAGE.FrameHeader h = image.getFrameHeader();
		return h.aoiWidth == -1 ? h.sourceWidth : h.aoiWidth;
	}

	public int getImageH() {
		IMAGE.FrameHeader h = image.getFrameHeader();
		return h.aoiHeight == -1 ? h.sourceHeight : h.aoiHeight;
	}
}
