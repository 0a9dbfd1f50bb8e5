/*
 * Turns one camera frame into an analysis result. The frame's AOI size is used when the header has
 * one, and an optional per-pixel background is subtracted, giving a rebuilt gray image. That image
 * goes through preprocessImage and is decoded to doubles with the given ColorDecoder. The
 * threshold can be derived from ROI2 before everything goes to the subclass's doAnalysis.
 */
package de.pellerio.acop.video.analysis;

import de.pellerio.acop.video.displayer.ColorMap;
import de.pellerio.acop.video.timageio.TBufferedImage;
import de.pellerio.tine.types.IMAGE;

import java.awt.image.BufferedImage;
import java.util.Arrays;

public abstract class ImageAnalyzer {

	public abstract void clear();
	
	/**
	 * Scans data[start, start+length) once and returns {min, max, index of the first maximum} as
	 * doubles; {3, 7, 7} from 0 gives {3, 7, 1}, and length 0 gives {Double.MAX_VALUE,
	 * -Double.MAX_VALUE, 0}.
	 */
	protected static double[] findMinMax(double[] data, int start, int length) {

		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		int index = 0;
		for(int i = start; i < start + length; i++) {
			if(data[i] > max) {
				max = data[i];
				index = i;
			}
			if(data[i] < min)
				min = data[i];
		}
		return new double[] {min, max, index};
	}
	
	public AnalysisImage performAnalysis(ColorMap cMap, ColorDecoder colD, IMAGE image, double[] precise, int width, int height,
			int roiX, int roiY, int roiW, int roiH, int roi2X, int roi2Y, int roi2W, int roi2H, double threshold,
			boolean setThresholdToEntireImage, boolean performFit, boolean smoothing) {
		
		int thresholdPoints = 0;
		IMAGE preparedImage = image;
		BufferedImage bufferedImage;
		int h = image.getFrameHeader().aoiHeight;
		int w = image.getFrameHeader().aoiWidth;
		// An aoiHeight of -1 marks no AOI; otherwise the header's AOI size replaces the passed
		// dimensions for every later getRGB call and index.
		if(h != -1) {
			width = w;
			height = h;
		}
		
		// The frame is decoded, reduced by the background element by element and rebuilt as a new
		// gray image of the same size, so later steps see the difference.
		if(precise != null) {
			bufferedImage = ImageAnalysisEngine.toBufferedImage(image, ColorMap.GRAYSCALE);
			if(bufferedImage == null) {
				throw new IllegalStateException("No BufferedImage!");
			}
			int[] data = bufferedImage.getRGB(0, 0, width, height, null, 0, width);
			double[] doubleData = colD.transform(data);
			// subtract the background until one of the arrays runs out
			try {
				for(int i = 0; ; i++)
					doubleData[i] -= precise[i];
			} catch (ArrayIndexOutOfBoundsException aioobex) {
			}
			
			data = encode(data, doubleData);
			int type = BufferedImage.TYPE_INT_RGB;
			// One byte per pixel gives 8-bit gray, two bytes 16-bit gray, anything else RGB.
			if(image.getFrameHeader().bytesPerPixel == 1) {
				type = BufferedImage.TYPE_BYTE_GRAY;
			} else if(image.getFrameHeader().bytesPerPixel == 2) {
				type = BufferedImage.TYPE_USHORT_GRAY;
			}
			bufferedImage = new BufferedImage(bufferedImage.getWidth(), bufferedImage.getHeight(), type);
			// Raster samples, not setRGB, which would store a gray image in linear light.
			int[] samples = Arrays.stream(data).map(c -> c & 0xFF).toArray();
			for(int b = 0; b < bufferedImage.getRaster().getNumBands(); b++)
				bufferedImage.getRaster().setSamples(0, 0, width, height, b, samples);
			preparedImage = TBufferedImage.toIMAGE(bufferedImage);
			preparedImage.getFrameHeader().frameNumber = image.getFrameHeader().frameNumber;
		}
		// Runs after the background step and before the final decode, so the threshold and
		// doAnalysis both see its output.
		preparedImage = preprocessImage(preparedImage, width, height);
		
		bufferedImage = ImageAnalysisEngine.toBufferedImage(preparedImage, ColorMap.GRAYSCALE);
		if(bufferedImage == null) {
			throw new IllegalStateException("No BufferedImage!");
		}
		int[] data = bufferedImage.getRGB(0, 0, width, height, null, 0, width);
		double[] doubleData = colD.transform(data);
		
		if(setThresholdToEntireImage) {
			// threshold is the mean of all points in ROI2 that lie outside the ROI
			double thresh = 0.0;
			
			int roiRight = roiX + roiW;
			int roiBottom = roiY + roiH;
			boolean skipRow = false;
			// For ROI (1,1,2,2) inside ROI2 (0,0,4,4), rows 1 and 2 skip columns 1 and 2, so 16 -
			// 4 = 12 points are averaged.
			for(int y = 0; y < roi2H; y++) {
				skipRow = roiY <= roi2Y + y && roi2Y + y < roiBottom;
				for(int x = 0; x < roi2W; x++) {
					if(!(roiX <= roi2X + x && roi2X + x < roiRight && skipRow)) {
						thresh += doubleData[x + roi2X + width * (y + roi2Y)];
						thresholdPoints++;
					}
				}
			}
			// An ROI2 fully covered by the ROI leaves no points and gives NaN; otherwise-unused
			// thresholdPoints stays 0.
			if(thresholdPoints != 0) {
				threshold = thresh / thresholdPoints;
			} else {
				threshold = Double.NaN;
			}
		}
		
		return doAnalysis(preparedImage, doubleData, width, height, roiX, roiY, roiW, roiH, roi2X, roi2Y, roi2W, roi2H, thresholdPoints,
				threshold, setThresholdToEntireImage, performFit, smoothing);
	}
	
	/**
	 * Rounds each value to the nearest integer, clamps negatives to 0 and overwrites ret in place
	 * with an opaque gray pixel; 12.4 becomes 0xFF0C0C0C.
	 */
	protected int[] encode(int[] ret, double[] data) {
		int length = data.length;
		for(int i = 0; i < length; i++) {
			int code = (int) (data[i] + 0.5);
			if(code < 0) {
				code = 0;
			}
			ret[i] = 0xFF << 24 | (code << 16 & (0xFF << 16)) +
								  (code << 8  & (0xFF << 8)) +
								  (code       & 0xFF);
		}
		return ret;
	}
	
	protected abstract AnalysisImage doAnalysis(IMAGE image, double[] doubleData, int width, int height, int roiX, int roiY, int roiW, int roiH, int roi2X, int roi2Y, int roi2W, int roi2H, 
			int thresholdPoints, double threshold, boolean setThresholdToEntireImage, boolean performFit, boolean smoothing);
	
	/**
	 * Default hook leaves the image unchanged.
	 */
	protected IMAGE preprocessImage(IMAGE image, int width, int height) {
		return image;
	};
	
	public abstract AnalysisType getAnalysisType();
	
}
