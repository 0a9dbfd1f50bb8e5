/*
 * Computes interferometer fringe parameters from camera frames. When more than one frame is
 * configured, the last frames are kept in a ring, each shifted so its brightest row and column
 * meet the mean centre, then summed. Column and row sums of the result give side-view profiles,
 * optionally thresholded and smoothed, and a band around the profile peak is picked automatically.
 * A trigonometric or Bessel model is fitted to the caller's region of the profile with several
 * start-value attempts. Each axis keeps its last accepted fit as the next frame's start value, and
 * clear() drops both.
 */
package de.pellerio.acop.video.analysis.interferometer;

import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.acop.video.analysis.AnalysisType;
import de.pellerio.acop.video.analysis.FittingUtilities;
import de.pellerio.acop.video.analysis.ImageAnalyzer;
import de.pellerio.acop.video.timageio.TBufferedImage;
import de.pellerio.tine.types.IMAGE;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.apache.commons.math.analysis.MultivariateRealFunction;

public class InterferometerImageAnalyzer extends ImageAnalyzer {

	/**
	 * The BESSEL variants select the Bessel cost function; BOTH and BESSEL fit both axes, and the
	 * other four fit one.
	 */
	public enum Type {
		HORIZONTAL, VERTICAL, BOTH, BESSEL, BESSEL_HORIZONTAL, BESSEL_VERTICAL
	}

	/**
	 * Seven NaNs, one per fit parameter in the order getStartValues builds them, returned when no
	 * fit is made or the fit fails.
	 */
	private static double[] NAN_ARRAY = { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };

	/**
	 * Last accepted fit of the X profile (horizontal and two-sided analysis), used as the first
	 * start value for the next frame.
	 */
	private double[] previousStartValuesIf = null;

	/**
	 * Last accepted fit of the Y profile (vertical and two-sided analysis).
	 */
	private double[] previousStartValuesIf2 = null;

	private static final double DELTA = 0.05;
	/**
	 * Starting RMS-cost limit a fit must stay under to be accepted.
	 */
	private static final double COST_MIN = 3.0;
	/**
	 * Current acceptance limit, shared by both axes and kept across frames; tryFit raises it in
	 * steps of COST_MIN when repeated attempts stall, and lowers it back when a fit beats
	 * COST_MIN.
	 */
	private double currentCostMin = COST_MIN;
	private final Type interferometerType;
	private final boolean useBesselFunction;
	/**
	 * Number of filled ring slots, growing from 0 up to numOfImages.
	 */
	private int imagesInRotation = 0;
	private int numOfImages;
	private ImageDataWrapper[] images;
	/**
	 * Stacked sums clamped to 255, used only to build the displayed image.
	 */
	private double[] newImageValues;
	/**
	 * Unclamped stacked sums, which are what the profiles and fits are computed from.
	 */
	private double[] rawImageValues;
	private int[] newImageData;
	private BufferedImage newBufferedImage;
	/**
	 * Count of frames added since the last reset; modulo the ring size it gives the next slot to
	 * overwrite.
	 */
	private int lastImageIndex = 0;
	/**
	 * Starting at 0 forces the stacking buffers to be allocated on the first stacked frame.
	 */
	private int oldImageWidth = 0;
	private int oldImageHeight = 0;

	/**
	 * Holds one frame's row-major pixel values, its size and the peak row and column used to align
	 * it when stacking.
	 */
	private class ImageDataWrapper {
		double[] values;
		int width;
		int height;
		int centerX;
		int centerY;

		ImageDataWrapper(double[] values, int width, int height) {
			this.values = values;
			this.width = width;
			this.height = height;
			this.calculateImageCenter();
		}

		/**
		 * Sums every column and every row; centerX is the column with the largest sum and centerY
		 * the row with the largest sum.
		 */
		private void calculateImageCenter() {
			double maxHorisontalValue = -Double.MAX_VALUE;
			double maxVerticalValue = -Double.MAX_VALUE;
			int maxHorisontalIndex = 0;
			int maxVerticalIntex = 0;

			double[] horisontalAxis = new double[width];
			double[] verticalAxis = new double[height];

			// values is row-major, so i % width is the column and i / width the row of pixel i.
			for (int i = values.length - 1; i > -1; i--) {
				horisontalAxis[i % width] += values[i];
				verticalAxis[i / width] += values[i];
			}

			// Scanning downward with a strict comparison means that on equal sums the highest
			// index wins.
			for (int i = width - 1; i > -1; i--) {
				if (horisontalAxis[i] > maxHorisontalValue) {
					maxHorisontalValue = horisontalAxis[i];
					maxHorisontalIndex = i;
				}
			}

			for (int i = height - 1; i > -1; i--) {
				if (verticalAxis[i] > maxVerticalValue) {
					maxVerticalValue = verticalAxis[i];
					maxVerticalIntex = i;
				}
			}

			centerX = maxHorisontalIndex;
			centerY = maxVerticalIntex;
		}

		/**
		 * Adds this frame, shifted so its centre lands on (x, y), into both accumulators; pixels
		 * whose source would fall outside the frame repeat the nearest border pixel.
		 */
		void stackImages(int x, int y, double[] newImageValues, double[] rawImage) {
			int offsetX = x - centerX;
			int offsetY = y - centerY;

			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					int xCoord = 0;
					int yCoord = 0;

					// If we get to the border, we don't adjust image anymore,
					// but just copy border values
					if (i - offsetY < 0) {
						xCoord = 0;
					} else if (i - offsetY >= height) {
						xCoord = height - 1;
					} else {
						xCoord = i - offsetY;
					}

					if (j - offsetX < 0) {
						yCoord = 0;
					} else if (j - offsetX >= width) {
						yCoord = width - 1;
					} else {
						yCoord = j - offsetX;
					}

					// With offsetX = 2, output column 5 reads source column 3, and output columns
					// 0 and 1 both read source column 0.
					newImageValues[i * width + j] += values[xCoord * width + yCoord];
					rawImage[i * width + j] += values[xCoord * width + yCoord];
					// Only the display buffer is clamped; rawImage keeps the full sum.
					if (newImageValues[i * width + j] > 255) {
						newImageValues[i * width + j] = 255;
					}
				}
			}
		}
	}

	/**
	 * Aligns every frame in the ring on the mean of their centres and returns the clamped stack;
	 * rawImageValues is filled as a side effect.
	 */
	private double[] calculateStackedImage() {
		int x = 0;
		int y = 0;

		for (int i = 0; i < imagesInRotation; i++) {
			x += getImageFromRotation(i).centerX;
			y += getImageFromRotation(i).centerY;
		}

		// Integer division truncates, e.g. centre columns 10, 11 and 11 give 32 / 3 = 10.
		// imagesInRotation is at least 1 here because a frame is always added first.
		x /= imagesInRotation;
		y /= imagesInRotation;

		// Both buffers accumulate in stackImages, so they must be zeroed before every stack.
		Arrays.fill(newImageValues, 0);
		Arrays.fill(rawImageValues, 0);

		for (int i = 0; i < imagesInRotation; i++) {
			getImageFromRotation(i).stackImages(x, y, newImageValues, rawImageValues);
		}

		return newImageValues;
	}

	/**
	 * Maps a 0-based position to a ring slot, starting from the next slot to be overwritten;
	 * summing does not depend on the order.
	 */
	private ImageDataWrapper getImageFromRotation(int index) {
		return images[(lastImageIndex + index) % imagesInRotation];
	}

	private void addImageToRotation(double[] values, int width, int height) {
		if (imagesInRotation < numOfImages) {
			imagesInRotation++;
		}

		// With numOfImages 5, the first five frames go to slots 0 to 4, and the sixth
		// (lastImageIndex 5) overwrites slot 0.
		images[lastImageIndex % imagesInRotation] = new ImageDataWrapper(values, width, height);

		lastImageIndex++;
	}

	/**
	 * Values below 1 become 1, which turns stacking off; any change empties the ring.
	 */
	public void setNumOfImages(int newNumber) {
		if (newNumber < 1) {
			newNumber = 1;
		}

		numOfImages = newNumber;

		resetImagesRotation();
	}

	private void resetImagesRotation() {
		images = new ImageDataWrapper[numOfImages];
		imagesInRotation = 0;
		lastImageIndex = 0;
	}

	public int getNumOfImages() {
		return numOfImages;
	}

	@Deprecated
	public InterferometerImageAnalyzer(boolean verticalInterferometer) {
		this(verticalInterferometer ? Type.VERTICAL : Type.HORIZONTAL);
	}

	public InterferometerImageAnalyzer(Type type) {
		interferometerType = type;
		useBesselFunction = interferometerType == Type.BESSEL_HORIZONTAL
				|| interferometerType == Type.BESSEL_VERTICAL
				|| interferometerType == Type.BESSEL;
		// By default the last 5 frames are stacked.
		setNumOfImages(5);
	}

	/**
	 * Drops the remembered fits so the next fits start from computed start values; the ring and
	 * currentCostMin are kept.
	 */
	@Override
	public void clear() {
		previousStartValuesIf = null;
		previousStartValuesIf2 = null;
	}

	@Override
	protected AnalysisImage doAnalysis(IMAGE newImage, double[] values, int iW, int iH, int rX, int rY, int rW, int rH,
			int r2X, int r2Y, int r2W, int r2H, int thresholdPointsCount, double threshold, boolean calculateThreshold,
			boolean performFit, boolean smoothing) {

		IMAGE correctedImage;
		double[] newValues;

		// With a single frame the input image and values are analysed unchanged.
		if (numOfImages == 1) { // no stacking
			correctedImage = newImage;
			newValues = values;
		} else {
			// If image size was changed.
			if (oldImageWidth != iW || oldImageHeight != iH) {
				// A size change makes the old buffers and ring frames unusable, so everything is
				// rebuilt and stacking restarts.
				newImageValues = new double[values.length];
				rawImageValues = new double[values.length];
				oldImageWidth = iW;
				oldImageHeight = iH;
				newImageData = new int[values.length];
				// The output image is created once per size and then overwritten in place on every
				// frame.
				newBufferedImage = TBufferedImage.toBufferedImage(newImage);
				resetImagesRotation();
			}

			addImageToRotation(values, iW, iH);
			newValues = calculateStackedImage();
			// encode, from the base class, packs the clamped stack into the int pixels that setRGB
			// writes.
			encode(newImageData, newValues);
			newBufferedImage.setRGB(0, 0, iW, iH, newImageData, 0, iW);

			correctedImage = TBufferedImage.toIMAGE(newBufferedImage);
			// The stacked image carries the frame number of the newest frame.
			correctedImage.getFrameHeader().frameNumber = newImage.getFrameHeader().frameNumber;
			// Display uses the clamped stack, but the analysis runs on the unclamped sums.
			newValues = rawImageValues;
		}

		AnalysisImage image = null;

		// Every Type value maps to one of the three analyses.
		if (interferometerType == Type.VERTICAL || interferometerType == Type.BESSEL_VERTICAL) {

			image = verticalAnalysis(correctedImage, newValues, iW, iH, rX, rY, rW, rH, r2X, r2Y, r2W, r2H, thresholdPointsCount, threshold, calculateThreshold,
					performFit, smoothing);

		} else if (interferometerType == Type.HORIZONTAL || interferometerType == Type.BESSEL_HORIZONTAL) {

			image = horizontalAnalysis(correctedImage, newValues, iW, iH, rX, rY, rW, rH, r2X, r2Y, r2W, r2H, thresholdPointsCount, threshold, calculateThreshold,
					performFit, smoothing);

		} else if (interferometerType == Type.BOTH || interferometerType == Type.BESSEL) {

			image = doubleSidedAnalysis(correctedImage, newValues, iW, iH, rX, rY, rW, rH, r2X, r2Y, r2W, r2H, thresholdPointsCount, threshold,
					calculateThreshold, performFit, smoothing);

		}

		return image;
	}

	/**
	 * Fits the profile with the selected cost function, trying start values in turn and accepting
	 * the first result whose cost is under currentCostMin; it returns null when no attempt is
	 * accepted or the accepted result has a near-zero parameter.
	 */
	private double[] tryFit(double[] sideView, double[] previousStartValues, boolean bessel) throws Exception {
		int l = sideView.length;
		// x positions are simply sample indices 0 to l - 1, all weighted equally.
		double[] steps = new double[l];
		double[] weights = new double[l];
		for (int i = 0; i < l; i++) {
			steps[i] = i;
			weights[i] = 1.0;
		}

		double[] startValues;
		// Costs of attempts that throw stay 0, and they still take part in the stall checks.
		double[] cost = new double[6];
		MultivariateRealFunction costFunction;
		if (bessel) {
			costFunction = new FittingUtilities.InterferometerCostFunctionBessel(steps, sideView);
		} else {
			costFunction = new FittingUtilities.InterferometerCostFunctionTrigonometric(steps, sideView);
		}
		// First try the previous fit result as start values, then computed and randomized ones;
		// the cost limit is raised whenever consecutive attempts end at nearly the same cost.
		if (previousStartValues != null) {
			try {
				startValues = FittingUtilities.lmInterferometer(false, steps, sideView, weights, previousStartValues, bessel);
				// Cost is the square root of the cost function value divided by the sample count,
				// e.g. a value of 900 over 100 samples gives 3.0.
				cost[0] = Math.sqrt(costFunction.value(startValues) / l);
				// A fit clearly under COST_MIN shows the limit is no longer needed and resets it.
				if (cost[0] < COST_MIN) {
					currentCostMin = COST_MIN;
				}
				// isResultInvalid may change the array in place, so an accepted result is already
				// normalized.
				if (cost[0] < currentCostMin && !isResultInvalid(startValues)) {
					// A parameter with magnitude below 1e-30 rejects the fit outright instead of
					// trying further start values.
					if (hasSmallValue(startValues)) {
						return null;
					} else {
						return startValues;
					}
				}
			} catch (Exception e) {
			}
			try {
				startValues = FittingUtilities.lmInterferometer(true, steps, sideView, weights, previousStartValues, bessel);
				cost[1] = Math.sqrt(costFunction.value(startValues) / l);
				if (cost[1] < COST_MIN) {
					currentCostMin = COST_MIN;
				}
				if (cost[1] < currentCostMin && !isResultInvalid(startValues)) {
					if (hasSmallValue(startValues)) {
						return null;
					} else {
						return startValues;
					}
				}
			} catch (Exception e) {
			}
			// Two attempts ending within DELTA of each other raise the limit by COST_MIN, so a
			// stalled fit is accepted more readily on later attempts or frames.
			if (Math.abs(cost[1] - cost[0]) < DELTA) {
				currentCostMin += COST_MIN;
			}
		}
		// This call is outside any try, so an exception from it, e.g. a profile too short for
		// getFrequency, propagates to the caller.
		double[] freshStart = getStartValues(sideView, false);
		try {
			startValues = FittingUtilities.lmInterferometer(false, steps, sideView, weights, freshStart, bessel);
			cost[2] = Math.sqrt(costFunction.value(startValues) / l);
			if (cost[2] < currentCostMin && !isResultInvalid(startValues)) {
				if (hasSmallValue(startValues)) {
					return null;
				} else {
					return startValues;
				}
			}
		} catch (Exception e) {
		}
		startValues = getStartValues(sideView, true);
		try {
			startValues = FittingUtilities.lmInterferometer(false, steps, sideView, weights, freshStart, bessel);
			cost[3] = Math.sqrt(costFunction.value(startValues) / l);
			if (Math.abs(cost[3] - cost[2]) < DELTA) {
				currentCostMin += COST_MIN;
			}
			if (cost[2] < currentCostMin && !isResultInvalid(startValues)) {
				if (hasSmallValue(startValues)) {
					return null;
				} else {
					return startValues;
				}
			}
		} catch (Exception e) {
		}
		startValues = freshStart;
		try {
			// Same computed start values with the first argument set to true.
			startValues = FittingUtilities.lmInterferometer(true, steps, sideView, weights, freshStart, bessel);
			cost[3] = Math.sqrt(costFunction.value(startValues) / l);
			if (cost[3] < currentCostMin && !isResultInvalid(startValues)) {
				if (hasSmallValue(startValues)) {
					return null;
				} else {
					return startValues;
				}
			}
		} catch (Exception e) {
		}
		startValues = freshStart;
		try {
			startValues = FittingUtilities.lmInterferometer(true, steps, sideView, weights, freshStart, bessel);
			cost[4] = Math.sqrt(costFunction.value(startValues) / l);
			// A stall between these two attempts also raises the limit.
			if (Math.abs(cost[4] - cost[3]) < DELTA) {
				currentCostMin += COST_MIN;
			}
		} catch (Exception e) {
		}
		// The last two attempts use randomized start values, one with each first-argument setting.
		freshStart = getStartValues(sideView, true);
		try {
			startValues = FittingUtilities.lmInterferometer(false, steps, sideView, weights, freshStart, bessel);
			cost[4] = Math.sqrt(costFunction.value(startValues) / l);
			if (cost[4] < currentCostMin && !isResultInvalid(startValues)) {
				if (hasSmallValue(startValues)) {
					return null;
				} else {
					return startValues;
				}
			}
		} catch (Exception e) {
		}
		freshStart = getStartValues(sideView, true);
		try {
			startValues = FittingUtilities.lmInterferometer(true, steps, sideView, weights, freshStart, bessel);
			cost[5] = Math.sqrt(costFunction.value(startValues) / l);
			if (cost[5] < currentCostMin && !isResultInvalid(startValues)) {
				if (hasSmallValue(startValues)) {
					return null;
				} else {
					return startValues;
				}
			}
		} catch (Exception e) {
		}
		if (Math.abs(cost[5] - cost[4]) < DELTA) {
			currentCostMin += COST_MIN;
		}
		// Every attempt was rejected; the callers then keep the remembered fit of the previous
		// frame.
		return null;
	}

	/**
	 * Averages a column band around the column-sum peak into a row profile and fits the caller's
	 * rows rY to rY + rH - 1 of it.
	 */
	private AnalysisImage verticalAnalysis(IMAGE newImage, double[] values, int iW, int iH, int rX, int rY, int rW, int rH, int r2X, int r2Y, int r2W, int r2H,
			int thresholdPointsCount, double threshold, boolean calculateThreshold, boolean performFit, boolean smoothing) {
		double[] sideViewX = new double[iW];
		double[] sideViewY = new double[iH];
		// Check thresholding.
		int i;
		// A NaN threshold means no thresholding; otherwise values at or above it contribute their
		// excess over the threshold and lower ones contribute nothing.
		if (Double.isNaN(threshold)) { // If threshold is not set - just get sideView.
			for (i = 0; i < iW; i++) {
				for (int j = 0; j < iH; j++) {
					sideViewX[i] += values[i + j * iW];
				}
			}
		} else { // If we set threshold > getting rid of all values, which are below threshold value.
			for (i = 0; i < iW; i++) {
				for (int j = 0; j < iH; j++) {
					final double value = values[i + j * iW];
					if (!(value < threshold)) {
						sideViewX[i] += value - threshold;
					}
				}
			}
		}
		if (smoothing) {
			sideViewX = FittingUtilities.smooth(sideViewX);
		}
		try {
			// The loop ends only by the index exception, so the rest of the method runs in the
			// catch block. Negative values are set to 0 in the array passed in, after sideViewX
			// was built.
			for (i = 0;; i++) { // Check that there is no negative values.
				if (values[i] < 0) {
					values[i] = 0;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Element 2 of findMinMax's result is used as the peak position.
			double[] xMinMax = findMinMax(sideViewX, 0, iW);
			// A 10-column band starting 5 before the peak, e.g. peak 40 gives columns 35 to 44; a
			// negative start is moved to 1.
			rX = (int) xMinMax[2] - 5;
			if (rX < 0) {
				rX = 1;
			}
			rW = 10;
			// Near the right edge the band shrinks to stay symmetric, e.g. width 100 and peak 97
			// give d = 3 and columns 94 to 99.
			if (rX + rW > iW) {
				int d = Math.min(5, iW - (int) xMinMax[2]);
				rX = (int) xMinMax[2] - d;
				rW = 2 * d;
			}
			// The fitted slice uses the caller's rY and rH, while the returned image gets the
			// automatic band in rX and rW.
			double[] roiSideViewY = new double[rH];
			if (Double.isNaN(threshold)) { // If threshold is not set - get ROI slice.
				for (i = rX; i < rX + rW; i++) {
					for (int j = 0; j < iH; j++) {
						sideViewY[j] += values[i + j * iW];
					}
				}
			} else { // If threshold is set - make correction (cut off the values that are lower than threshold).
				for (i = rX; i < rX + rW; i++) {
					for (int j = 0; j < iH; j++) {
						final double value = values[i + j * iW];
						if (!(value < threshold)) {
							sideViewY[j] += value - threshold;
						}
					}
				}
			}
			try {
				for (i = 0;; i++) { // Normalizing side view.
					// Dividing by the band width turns the sums into per-column means.
					sideViewY[i] /= rW;
				}
			} catch (ArrayIndexOutOfBoundsException e1) {
				if (smoothing) {
					sideViewY = FittingUtilities.smooth(sideViewY);
				}
				// Now copy specific part of range to roiSideViewY.
				System.arraycopy(sideViewY, rY, roiSideViewY, 0, rH);
				double[] startValuesY;
				// A remembered fit is replaced only by a non-null result, while an exception, a
				// NaN result or a skipped fit clears it.
				if (performFit) {
					try {
						startValuesY = tryFit(roiSideViewY, previousStartValuesIf2, useBesselFunction);
						if (startValuesY != null) {
							previousStartValuesIf2 = startValuesY;
						}
					} catch (Exception e2) { // default to NaN
						startValuesY = NAN_ARRAY;
						previousStartValuesIf2 = null;
					}
					if (FittingUtilities.isNaN(startValuesY)) {
						startValuesY = NAN_ARRAY; // just in case
						previousStartValuesIf2 = null;
					}
				} else {
					startValuesY = NAN_ARRAY;
					previousStartValuesIf2 = null;
				}
				// The final true marks a vertical analysis.
				if (useBesselFunction) {
					return new SingleBesselIFMImage(newImage,
							rX, rY, rW, rH,
							r2X, r2Y, r2W, r2H,
							threshold,
							sideViewX, sideViewY,
							startValuesY[0], startValuesY[1],
							startValuesY[2], startValuesY[3],
							startValuesY[4], startValuesY[5],
							startValuesY[6], thresholdPointsCount,
							calculateThreshold, performFit, smoothing, true);
				} else {
					return new IFMImage(newImage,
							rX, rY, rW, rH, r2X, r2Y, r2W, r2H,
							threshold,
							sideViewX, sideViewY,
							startValuesY[0], startValuesY[1],
							startValuesY[2], startValuesY[3],
							startValuesY[4], startValuesY[5],
							startValuesY[6],
							thresholdPointsCount, calculateThreshold,
							performFit, smoothing, true);
				}
			}
		}
	}

	/**
	 * Mirror of verticalAnalysis: averages a row band around the row-sum peak into a column
	 * profile and fits the caller's columns rX to rX + rW - 1.
	 */
	private AnalysisImage horizontalAnalysis(IMAGE newImage, double[] values, int iW, int iH, int rX, int rY, int rW, int rH, int r2X, int r2Y, int r2W, int r2H,
			int thresholdPointsCount, double threshold, boolean calculateThreshold, boolean performFit, boolean smoothing) {
		double[] sideViewX = new double[iW];
		double[] sideViewY = new double[iH];
		// Check thresholding.
		int i;
		if (Double.isNaN(threshold)) { // If threshold is not set - just get sideView.
			for (i = 0; i < iW; i++) {
				for (int j = 0; j < iH; j++) {
					sideViewY[j] += values[i + j * iW];
				}
			}
		} else { // If we set threshold > getting rid of all values, which are below threshold value.
			for (i = 0; i < iW; i++) {
				for (int j = 0; j < iH; j++) {
					final double value = values[i + j * iW];
					if (!(value < threshold)) {
						sideViewY[j] += value - threshold;
					}
				}
			}
		}
		if (smoothing) {
			sideViewY = FittingUtilities.smooth(sideViewY);
		}
		try {
			for (i = 0;; i++) { // Check that there is no negative values.
				if (values[i] < 0) {
					values[i] = 0;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// Pick a band of rows around the maximum of side view y.
			double[] yMinMax = findMinMax(sideViewY, 0, iH);
			// Same band rule as the vertical case, applied to rows, e.g. peak 3 gives a start of
			// -2, moved to 1, covering rows 1 to 10.
			rY = (int) yMinMax[2] - 5;
			if (rY < 0) {
				rY = 1;
			}
			rH = 10;
			if (rY + rH > iH) {
				int d = Math.min(5, iH - (int) yMinMax[2]);
				rY = (int) yMinMax[2] - d;
				rH = 2 * d;
			}
			// Slice length and start come from the caller's ROI, while rY and rH passed on are the
			// automatic band.
			double[] roiSideViewX = new double[rW];
			if (Double.isNaN(threshold)) { // If threshold is not set - get ROI slice.
				for (i = rY; i < rY + rH; i++) {
					for (int j = 0; j < iW; j++) {
						sideViewX[j] += values[i * iW + j];
					}
				}
			} else { // If threshold is set - make correction (cut off the values that are lower than threshold).
				for (i = rY; i < rY + rH; i++) {
					for (int j = 0; j < iW; j++) {
						final double value = values[i * iW + j];
						if (!(value < threshold)) {
							sideViewX[j] += value - threshold;
						}
					}
				}
			}
			try {
				for (i = 0;; i++) { // Normalizing side view.
					// Per-row mean over the band.
					sideViewX[i] /= rH;
				}
			} catch (ArrayIndexOutOfBoundsException e1) {
				if (smoothing) {
					sideViewX = FittingUtilities.smooth(sideViewX);
				}
				// Now copy specific part of range to roiSideViewX.
				System.arraycopy(sideViewX, rX, roiSideViewX, 0, rW);
				double[] startValuesX;
				if (performFit) {
					try {
						startValuesX = tryFit(roiSideViewX, previousStartValuesIf, useBesselFunction);
						if (startValuesX != null) {
							previousStartValuesIf = startValuesX;
						}
					} catch (Exception e2) { // default to NaN
						startValuesX = NAN_ARRAY;
						previousStartValuesIf = null;
					}
					if (FittingUtilities.isNaN(startValuesX)) {
						startValuesX = NAN_ARRAY; // just in case
						previousStartValuesIf = null;
					}
				} else {
					startValuesX = NAN_ARRAY;
					previousStartValuesIf = null;
				}
				// The final false marks a horizontal analysis.
				if (useBesselFunction) {
					return new SingleBesselIFMImage(newImage, rX, rY, rW, rH, r2X, r2Y, r2W, r2H, threshold,
							sideViewX, sideViewY,
							startValuesX[0], startValuesX[1], startValuesX[2], startValuesX[3], startValuesX[4], startValuesX[5], startValuesX[6],
							thresholdPointsCount, calculateThreshold, performFit, smoothing, false);
				} else {
					return new IFMImage(newImage, rX, rY, rW, rH, r2X, r2Y, r2W, r2H, threshold,
							sideViewX, sideViewY,
							startValuesX[0], startValuesX[1], startValuesX[2], startValuesX[3], startValuesX[4], startValuesX[5], startValuesX[6],
							thresholdPointsCount, calculateThreshold, performFit, smoothing, false);
				}
			}
		}
	}

	/**
	 * Finds the peak row and column from full-image sums, then builds each profile as a mean over
	 * a band around the other axis's peak, and fits both.
	 */
	private AnalysisImage doubleSidedAnalysis(final IMAGE newImage, double[] values, int iW, int iH, int orgRX, int orgRY, int orgRW, int orgRH, int r2X, int r2Y,
			int r2W, int r2H, int thresholdPointsCount, double threshold, boolean calculateThreshold, boolean performFit, boolean smoothing) {
		double[] sideViewX = new double[iW];
		double[] sideViewY = new double[iH];
		// Calculating side views.
		int i;
		// These first sums are used only to locate the peaks; they ignore the threshold and are
		// zeroed before the profiles are built.
		for (i = 0; i < iW; i++) {
			for (int j = 0; j < iH; j++) {
				final double value = values[i + j * iW];
				sideViewY[j] += value;
				sideViewX[i] += value;
			}
		}
		int rW = orgRW;
		int rH = orgRH;
		int rX = orgRX;
		int rY = orgRY;
		// The fitted slices and the returned image both use the caller's ROI (the org parameters);
		// rX, rY, rW and rH hold only the automatic bands.
		double[] roiSideViewX = new double[rW];
		double[] roiSideViewY = new double[rH];

		double[] yMinMax = findMinMax(sideViewY, 0, iH);

		rY = (int) yMinMax[2] - 5;
		if (rY < 0) {
			rY = 1;
		}
		rH = 10;
		if (rY + rH > iH) {
			int d = Math.min(5, iH - (int) yMinMax[2]);
			rY = (int) yMinMax[2] - d;
			rH = 2 * d;
		}

		double[] xMinMax = findMinMax(sideViewX, 0, iW);

		rX = (int) xMinMax[2] - 5;
		if (rX < 0) {
			rX = 1;
		}
		rW = 10;
		if (rX + rW > iW) {
			int d = Math.min(5, iW - (int) xMinMax[2]);
			rX = (int) xMinMax[2] - d;
			rW = 2 * d;
		}

		// Reset so the band sums start from zero.
		Arrays.fill(sideViewX, 0);
		Arrays.fill(sideViewY, 0);
		if (Double.isNaN(threshold)) { // side views recalculated from the band around the found maximum
			for (i = rY; i < rY + rH; i++) {
				for (int j = 0; j < iW; j++) {
					sideViewX[j] += values[i * iW + j];
				}
			}
		} else {
			for (i = rY; i < rY + rH; i++) {
				for (int j = 0; j < iW; j++) {
					final double value = values[i * iW + j];
					if (!(value < threshold)) {
						sideViewX[j] += value - threshold;
					}
				}
			}
		}
		try {
			for (i = 0;; i++) {
				// Divides the X profile by the row band height; the Y profile is divided by the
				// column band width below.
				sideViewX[i] /= rH;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			if (Double.isNaN(threshold)) {
				for (i = rX; i < rX + rW; i++) {
					for (int j = 0; j < iH; j++) {
						sideViewY[j] += values[i + j * iW];
					}
				}
			} else {
				for (i = rX; i < rX + rW; i++) {
					for (int j = 0; j < iH; j++) {
						final double value = values[i + j * iW];
						if (!(value < threshold)) {
							sideViewY[j] += value - threshold;
						}
					}
				}
			}
			try {
				for (i = 0;; i++) {
					sideViewY[i] /= rW;
				}
			} catch (ArrayIndexOutOfBoundsException e1) {
				// Unlike the single-axis analyses, smoothing here is applied after the band
				// profiles are built, to both profiles.
				if (smoothing) {
					sideViewX = FittingUtilities.smooth(sideViewX);
					sideViewY = FittingUtilities.smooth(sideViewY);
				}
				// Now copy specific parts of ranges to roiSideViewX and
				// roiSideViewY.
				System.arraycopy(sideViewX, orgRX, roiSideViewX, 0, orgRW);
				System.arraycopy(sideViewY, orgRY, roiSideViewY, 0, orgRH);
				double[] startValuesX;
				double[] startValuesY;
				if (performFit) {
					try {
						// X and Y remember their fits separately, so a failure on one axis does
						// not clear the other.
						startValuesX = tryFit(roiSideViewX, previousStartValuesIf, useBesselFunction);
						if (startValuesX != null) {
							previousStartValuesIf = startValuesX;
						}
					} catch (Exception e2) { // default to NaN
						startValuesX = NAN_ARRAY;
						previousStartValuesIf = null;
					}
					if (FittingUtilities.isNaN(startValuesX)) {
						startValuesX = NAN_ARRAY; // just in case
						previousStartValuesIf = null;
					}

					try {
						startValuesY = tryFit(roiSideViewY, previousStartValuesIf2, useBesselFunction);
						if (startValuesY != null) {
							previousStartValuesIf2 = startValuesY;
						}
					} catch (Exception e2) { // default to NaN
						startValuesY = NAN_ARRAY;
						previousStartValuesIf2 = null;
					}
					if (FittingUtilities.isNaN(startValuesY)) {
						startValuesY = NAN_ARRAY; // just in case
						previousStartValuesIf2 = null;
					}
				} else {
					startValuesX = NAN_ARRAY;
					previousStartValuesIf = null;

					startValuesY = NAN_ARRAY;
					previousStartValuesIf2 = null;
				}
				if (useBesselFunction) {
					// The Y fit values are passed before the X fit values.
					return new BesselIFMImage(newImage, orgRX, orgRY, orgRW, orgRH, r2X,
							r2Y, r2W, r2H, threshold,
							sideViewX, sideViewY,
							startValuesY[0], startValuesY[1],
							startValuesY[2], startValuesY[3],
							startValuesY[4], startValuesY[5],
							startValuesY[6],
							startValuesX[0], startValuesX[1],
							startValuesX[2], startValuesX[3],
							startValuesX[4], startValuesX[5],
							startValuesX[6],
							thresholdPointsCount, calculateThreshold,
							performFit, smoothing);
				} else {
					return new DIFMImage(newImage, orgRX, orgRY, orgRW, orgRH, r2X,
							r2Y, r2W, r2H, threshold,
							sideViewX, sideViewY,
							startValuesY[0], startValuesY[1],
							startValuesY[2], startValuesY[3],
							startValuesY[4], startValuesY[5],
							startValuesY[6],
							startValuesX[0], startValuesX[1],
							startValuesX[2], startValuesX[3],
							startValuesX[4], startValuesX[5],
							startValuesX[6],
							thresholdPointsCount, calculateThreshold,
							performFit, smoothing);
				}
			}
		}
	}

	/**
	 * A negative element 4 is made positive, and element 5 divided into pi is added to element 6.
	 * The result is then rejected if any element's magnitude exceeds 1e10.
	 */
	private static boolean isResultInvalid(final double[] result) {
		if (result[4] < 0) {
			result[4] = -result[4];
			result[6] += Math.PI / result[5];
		}
		for (int i = 0; i < result.length; i++) {
			if (Math.abs(result[i]) > 10000000000.0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any element, including an exact zero, has magnitude below 1e-30.
	 */
	private static boolean hasSmallValue(final double[] result) {
		for (int i = 0; i < result.length; i++) {
			if (Math.abs(result[i]) < 1.e-30) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the seven start values in the order background, amplitude, asin, psin, visibility,
	 * acos and pcos, taking the background from the profile minimum, psin from the peak position
	 * and acos from the dominant frequency.
	 */
	private static double[] getStartValues(final double[] sideView, boolean randomize) {
		double[] yMinMax = findMinMax(sideView, 0, sideView.length);
		double fr = getFrequency(sideView);
		// The background is at least a random value in [0, 3), so it differs between calls even
		// when randomize is false.
		double bcg = Math.max(yMinMax[0], Math.random() * 3);
		double amp = yMinMax[1] - bcg;
		double asin = 0.014;
		double psin = yMinMax[2];
		double vis = 0.9;
		double acos = fr;
		double pcos = 200;
		if (randomize) {
			// Randomized ranges: visibility in [0.2, 0.95), asin in [0, 0.02) and pcos in [100,
			// 101).
			vis = 0.2 + Math.random() * 0.75;
			asin = Math.random() * 0.02;
			pcos = 100.0 + Math.random();
		}
		return new double[] { bcg, amp, asin, psin, vis, acos, pcos };
	}

	/**
	 * Returns the angular frequency, in radians per sample, of the strongest local maximum in the
	 * zero-padded spectrum of y.
	 */
	private static double getFrequency(final double[] y) {
		double[] f = null;
		// Length minus one with all lower bits set, plus one, gives the next power of two, e.g.
		// 300 gives 512 and 256 stays 256.
		int l = y.length - 1;

		// round up to closest power of 2
		l |= l >> 1;
		l |= l >> 2;
		l |= l >> 4;
		l |= l >> 8;
		l |= l >> 16;
		l++;

		// Padding with zeros to l samples; bin 11 is read below, so y needs at least 9 samples (l
		// = 16).
		f = new double[l];
		System.arraycopy(y, 0, f, 0, y.length);
		double[][] fft = FittingUtilities.FFT1D(new double[][] { f, new double[l] }, true);

		int index = 0;
		double max = 0.0;
		// Magnitudes of bins 9, 10 and 11 seed the three-bin window.
		double tm1 = Math.sqrt(fft[0][9] * fft[0][9] + fft[1][9] * fft[1][9]);
		double tp1 = Math.sqrt(fft[0][11] * fft[0][11] + fft[1][11] * fft[1][11]);
		double t = Math.sqrt(fft[0][10] * fft[0][10] + fft[1][10] * fft[1][10]);

		// Bins below 10 are skipped to stay clear of the background; t is bin i, tm1 and tp1 its
		// neighbours, and the three slide one bin per step. If no local maximum is found, the
		// frequency is 0.
		for (int i = 10; i < l / 2; i++) { // initial threshold to cut out the background
			if (t > max && t > tm1 && t > tp1) {
				max = t;
				index = i;
			}
			tm1 = t;
			t = tp1;
			tp1 = Math.sqrt(fft[0][i + 2] * fft[0][i + 2] + fft[1][i + 2] * fft[1][i + 2]);
		}

		// E.g. l = 512 with the peak in bin 32 gives 32 * 2 * pi / 512, about 0.39 radians per
		// sample, a period of 16 samples.
		return index * 2 * Math.PI / l;
	}

	@Override
	public AnalysisType getAnalysisType() {
		// Reports the analysis type that matches the configured Type.
		switch (interferometerType) {
		case BESSEL:
			return AnalysisType.INTERFEROMETER_BESSEL;
		case BESSEL_HORIZONTAL:
			return AnalysisType.INTERFEROMETER_BESSEL_H;
		case BESSEL_VERTICAL:
			return AnalysisType.INTERFEROMETER_BESSEL_V;
		case BOTH:
			return AnalysisType.INTERFEROMETER_BOTH;
		case HORIZONTAL:
			return AnalysisType.INTERFEROMETER_H;
		case VERTICAL:
			return AnalysisType.INTERFEROMETER_V;
		default:
			return AnalysisType.INTERFEROMETER_BOTH;
		}
	}

}
