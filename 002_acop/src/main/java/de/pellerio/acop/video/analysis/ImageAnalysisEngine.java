/*
 * Turns incoming TINE IMAGE frames into AnalysisImage results, either here or through a remote
 * video server. In local mode each frame is cloned and sized. The analysis region and the
 * threshold region are reset whenever the frame size changes. performAnalysis then snapshots every
 * parameter under the instance monitor and queues one job on a one-thread analysis pool, whose
 * result is fired as the "aImage" property. In remote mode, parameter, background and mode changes
 * are forwarded to VideoServerConnection on a separate one-thread executor, and results come back
 * through that connection's property events. The background is held twice: as an IMAGE and as
 * per-pixel decoded values.
 */
package de.pellerio.acop.video.analysis;

import de.pellerio.acop.displayers.tools.DismissableBlockingQueue;
import de.pellerio.acop.displayers.tools.TINEThreadFactory;
import de.pellerio.acop.transport.ConnectionFailed;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.video.VideoServerConnection;
import de.pellerio.acop.video.analysis.gaussian.GaussianImageAnalyzer;
import de.pellerio.acop.video.analysis.interferometer.InterferometerImageAnalyzer;
import de.pellerio.acop.video.displayer.ColorMap;
import de.pellerio.acop.video.displayer.ImageFormat;
import de.pellerio.acop.video.displayer.LinkData;
import de.pellerio.acop.video.displayer.TineHandler;
import de.pellerio.acop.video.displayer.TineImageReceiver;
import de.pellerio.acop.video.displayer.timage.TImageConverter;
import de.pellerio.acop.video.timageio.TBufferedImage;
import de.pellerio.tine.types.IMAGE;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Implements TineImageReceiver so a frame source can push images in; most state is read and
 * written under the instance monitor.
 */
public class ImageAnalysisEngine implements TineImageReceiver {

	/**
	 * Fired by setInterferometerNumOfImages with the old and new count; no event when they are
	 * equal.
	 */
	public static final String PROPERTY_INT_NUM_OF_IMAGES = "interferometerNumOfImages";

	/**
	 * Name used both for results fired by this engine and for results received from
	 * VideoServerConnection in remote mode.
	 */
	public static final String PROPERTY_A_IMAGE = "aImage";

	public static final String PROPERTY_BACKGROUND = "background";

	public static final String PROPERTY_PRECISE_BACKGROUND = "preciseBackground";

	/**
	 * Fired with false then true, so listeners always see a change.
	 */
	public static final String PROPERTY_RESET = "reset";

	private PropertyChangeSupport pcSupport;

	/**
	 * Created on first use; queues remote-server calls so they run one at a time in submission
	 * order, off the calling thread.
	 */
	private Executor executor;

	/**
	 * Created on first use by executeAnalysis: one worker thread and a DismissableBlockingQueue of
	 * capacity 2.
	 */
	private ThreadPoolExecutor analysisExecutor;

	/**
	 * When false, incoming frames are ignored and setters forward their values to the server
	 * instead of storing them.
	 */
	private boolean localAnalysis = true;

	private VideoServerConnection videoServerConnection;

	protected ColorDecoder decoder;

	private AnalysisImage aImage;

	/**
	 * Clone of the latest frame; performAnalysis does nothing while it is null.
	 */
	private IMAGE image;

	private IMAGE background;
	/**
	 * Decoded values of the background, one double per pixel in row order, handed to the analyzer.
	 */
	private double[] preciseBackground;

	/**
	 * Starts at -1, so the first frame always counts as a size change and resets both regions.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;
	/**
	 * -1 means no background is held.
	 */
	private int backgroundWidth = -1;
	private int backgroundHeight = -1;

	/**
	 * Analysis region, kept within the frame by setAnalysisParameters.
	 */
	private int roiX = -1;
	private int roiY = -1;
	private int roiW = -1;
	private int roiH = -1;

	/**
	 * Threshold region, clamped the same way as the analysis region.
	 */
	private int roi2X = -1;
	private int roi2Y = -1;
	private int roi2W = -1;
	private int roi2H = -1;

	/**
	 * NaN never equals itself, so while the threshold is NaN the equality checks in setThreshold
	 * and setAnalysisParameters never report "no change".
	 */
	private double threshold = Double.NaN;

	private boolean calculateThreshold = true;

	private boolean performFit = false;
	private boolean performSmoothing = false;

	private ColorMap colorMap = null;

	private ImageAnalyzer imageAnalyzer = new GaussianImageAnalyzer();
	/**
	 * Pushed into any InterferometerImageAnalyzer when one is set.
	 */
	private int interferometerNumOfImages = 5;

	public ImageAnalysisEngine(ColorDecoder decoder) {
		super();
		this.decoder = decoder;

		pcSupport = new PropertyChangeSupport(this);
	}

	@Override
	public void resetForReceiving() {
		pcSupport.firePropertyChange(PROPERTY_RESET, false, true);
	}

	@Override
	public void updateValue(IMAGE newImage, LinkData copyTarget) {
		updateValue(newImage);
	}

	/**
	 * Works on a clone of the frame, so later changes to the sender's object do not affect a
	 * queued analysis.
	 */
	@Override
	public synchronized void updateValue(IMAGE newImage) {
		if (!localAnalysis) {
			return;
		}
		image = newImage.clone();
		IMAGE.FrameHeader hdr = image.getFrameHeader();

		// aoiWidth -1 means no area of interest, so the full source size is used; e.g. source
		// 640x480 with aoi -1 gives 640x480.
		int w = hdr.aoiWidth == -1 ? hdr.sourceWidth : hdr.aoiWidth;
		int h = hdr.aoiHeight == -1 ? hdr.sourceHeight : hdr.aoiHeight;

		// A new size resets both regions to the whole frame; e.g. going from 640x480 to 320x240
		// gives regions (0,0,320,240).
		if (w != imageWidth || h != imageHeight) {
			roiX = 0;
			roiY = 0;
			roiW = w;
			roiH = h;

			roi2X = 0;
			roi2Y = 0;
			roi2W = w;
			roi2H = h;
		}

		imageWidth = w;
		imageHeight = h;

		// A background of another size is dropped; setBackground(null) itself re-runs the
		// analysis, so performAnalysis is not called again here.
		if ((imageWidth != backgroundWidth || imageHeight != backgroundHeight) && background != null) {
			setBackground(null);
		} else {
			performAnalysis();
		}
	}

	public synchronized void setPreciseBackground(double[] background, int width) {
		TineHandler.logger.log(Level.INFO, "Background image set.");
		setPreciseBackground(background, width, true);
	}

	public synchronized double[] getPreciseBackground() {
		return preciseBackground;
	}

	public synchronized int getBackgroundWidth() {
		return backgroundWidth;
	}

	/**
	 * Clears everything first, so a size mismatch leaves no background at all.
	 */
	private synchronized void setPreciseBackground(double[] preciseBackground, int width, boolean reanalyze) {
		background = null;
		this.preciseBackground = null;
		backgroundWidth = -1;
		backgroundHeight = -1;
		if (preciseBackground != null) {
			int w = width;
			// Height comes from integer division; e.g. 307200 values at width 640 give 480 rows.
			int h = preciseBackground.length / width;

			// The background is kept only when it matches the current frame size.
			if (w == imageWidth && h == imageHeight) {
				backgroundWidth = w;
				backgroundHeight = h;

				this.preciseBackground = preciseBackground;
				background = toImage(preciseBackground, width);
			}
		}
		// The private setBackground passes false for backgrounds received from the server, which
		// avoids sending them back and firing events.
		if (reanalyze) {
			if (localAnalysis) {
				performAnalysis();
			} else {
				// In remote mode the IMAGE form, possibly null, is sent to the server on the task
				// executor.
				executeTask(() -> getVideoServerConnection().setBackground(background));
			}
			// With null as the old value, both events fire on every call, even when nothing
			// changed.
			pcSupport.firePropertyChange(PROPERTY_PRECISE_BACKGROUND, null, this.preciseBackground);
			pcSupport.firePropertyChange(PROPERTY_BACKGROUND, null, background);
		}
	}

	/**
	 * Returns null when fewer values than one full row are given; e.g. 5 values at width 10 make 0
	 * rows.
	 */
	public static IMAGE toImage(double[] image, int width) {
		if (image == null
				|| image.length == 0
				|| width < 1
				|| (image.length / width) < 1) {
			return null;
		}

		return TImageConverter.parseBufferedImage(toBufferedImage(image, width));
	}

	public static BufferedImage toBufferedImage(double[] image, int width) {
		if (image == null
				|| image.length == 0
				|| width < 1
				|| (image.length / width) < 1) {
			return null;
		}

		int i = 0,
				length = image.length;
		// Each value is packed as opaque gray ARGB; e.g. 127.6 rounds to 128 and gives 0xFF808080.
		int[] rgb = new int[length];
		try {
			// the loop ends when the index runs past the end of the array
			for (int alpha = 0xff000000, val; true; i++) {
				// Rounds half up to the nearest int, and negative values are clamped to 0; values
				// above 255 are not clamped: only their low 8 bits reach the image.
				val = (int) (image[i] + 0.5);
				if (val < 0) {
					val = 0;
				}
				rgb[i] = alpha + (val << 16) + (val << 8) + val;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// Height is length divided by width, so a partial last row is not part of the image.
			BufferedImage bi = new BufferedImage(width, length / width, BufferedImage.TYPE_BYTE_GRAY);
			// Raster samples, not setRGB, which would store the gray values in linear light.
			bi.getRaster().setSamples(0, 0, width, length / width, 0, Arrays.stream(rgb).map(c -> c & 0xFF).toArray());

			return bi;
		}
	}

	public synchronized IMAGE getBackground() {
		return background;
	}

	/**
	 * After the private call the field is set to the argument again, so getBackground returns what
	 * was passed even if setPreciseBackground had cleared it for a size mismatch.
	 */
	public synchronized void setBackground(IMAGE background) {
		TineHandler.logger.log(Level.INFO, "Background image set.");
		setBackground(background, true);
		this.background = background;
	}

	private synchronized void setBackground(IMAGE background, boolean reanalyze) {
		// An empty IMAGE is how VideoServerConnection sends and the server returns no background.
		if (background == null || background.getFrameHeader().sourceWidth == 0) {
			setPreciseBackground(null, -1, reanalyze);
		} else {
			int width, height;
			width = background.getFrameHeader().sourceWidth;
			height = background.getFrameHeader().sourceHeight;

			// Renders the frame in grayscale, then reads packed ARGB pixels row by row for the
			// decoder.
			int[] rgb = toBufferedImage(background, ColorMap.GRAYSCALE).getRGB(0, 0, width, height, null, 0, width);

			// decoding of rgb pattern to image
			double[] data = getDecoder().transform(rgb);

			setPreciseBackground(data, width, reanalyze);
			this.background = background;
		}
	}

	/**
	 * Clamping happens in setAnalysisParameters, so the stored region can differ from the one
	 * asked for; e.g. on a 640-wide frame, asking for x=700 stores 639, and repeating the same
	 * request passes this check again.
	 */
	public synchronized void setRoi(int roiX, int roiY, int roiW, int roiH) {
		if ((this.roiX == roiX)
				&& (this.roiY == roiY)
				&& (this.roiW == roiW)
				&& (this.roiH == roiH)) {
			return;
		}

		TineHandler.logger.log(Level.INFO, "ROI: x=" + roiX + ", y=" + roiY + ", w=" + roiW + ", h=" + roiH);

		setAnalysisParameters(threshold,
				roiX, roiY, roiW, roiH,
				roi2X, roi2Y, roi2W, roi2H,
				calculateThreshold,
				performFit,
				performSmoothing);
	}

	public synchronized void setRoi2(int roi2X, int roi2Y, int roi2W, int roi2H) {
		if ((this.roi2X == roi2X)
				&& (this.roi2Y == roi2Y)
				&& (this.roi2W == roi2W)
				&& (this.roi2H == roi2H)) {
			return;
		}

		TineHandler.logger.log(Level.INFO, "Threshold ROI: x=" + roi2X + ", y=" + roi2Y + ", w=" + roi2W + ", h=" + roi2H);

		setAnalysisParameters(threshold,
				roiX, roiY, roiW, roiH,
				roi2X, roi2Y, roi2W, roi2H,
				calculateThreshold,
				performFit,
				performSmoothing);
	}

	public synchronized IMAGE getImage() {
		return image;
	}

	public synchronized AnalysisImage getAImage() {
		return aImage;
	}

	public synchronized Rectangle getROI() {
		return new Rectangle(roiX, roiY, roiW, roiH);
	}

	public synchronized Rectangle getThresholdROI() {
		return new Rectangle(roi2X, roi2Y, roi2W, roi2H);
	}

	public synchronized double getThreshold() {
		return threshold;
	}

	public synchronized void setThreshold(double threshold) {
		if (this.threshold == threshold) {
			return;
		}

		TineHandler.logger.log(Level.INFO, "Threshold: " + threshold);

		setAnalysisParameters(threshold,
				roiX, roiY, roiW, roiH,
				roi2X, roi2Y, roi2W, roi2H,
				calculateThreshold,
				performFit,
				performSmoothing);
	}

	/**
	 * Uses the overload that keeps the current threshold.
	 */
	public synchronized void setCalculateThreshold(boolean calculateThreshold) {
		if (this.calculateThreshold == calculateThreshold) {
			return;
		}

		TineHandler.logger.log(Level.INFO, "Calculate threshold: " + calculateThreshold);

		setAnalysisParameters(roiX, roiY, roiW, roiH,
				roi2X, roi2Y, roi2W, roi2H,
				calculateThreshold,
				performFit,
				performSmoothing);
	}

	public boolean isCalculateThreshold() {
		return calculateThreshold;
	}

	public synchronized void setPerformFit(boolean performFit) {
		if (this.performFit == performFit) {
			return;
		}

		TineHandler.logger.log(Level.INFO, "Perform fit: " + performFit);

		setAnalysisParameters(roiX, roiY, roiW, roiH,
				roi2X, roi2Y, roi2W, roi2H,
				calculateThreshold,
				performFit,
				performSmoothing);
	}

	public synchronized void setPerformSmoothing(boolean performSmoothing) {
		if (this.performSmoothing == performSmoothing) {
			return;
		}

		TineHandler.logger.log(Level.INFO, "Perform smoothing: " + performSmoothing);

		setAnalysisParameters(roiX, roiY, roiW, roiH,
				roi2X, roi2Y, roi2W, roi2H,
				calculateThreshold,
				performFit,
				performSmoothing);
	}

	public boolean isPerformFit() {
		return performFit;
	}

	public synchronized ColorDecoder getDecoder() {
		return decoder;
	}

	/**
	 * Compares by identity; only the local mode re-analyzes here.
	 */
	public synchronized void setDecoder(ColorDecoder decoder) {
		if (this.decoder == decoder) {
			return;
		}

		this.decoder = decoder;

		if (localAnalysis) {
			performAnalysis();
		}
	}

	public void setAnalysisParameters(int roiX, int roiY, int roiW, int roiH,
			int roi2X, int roi2Y, int roi2W, int roi2H,
			boolean calculateThreshold,
			boolean performFit,
			boolean performSmoothing) {
		setAnalysisParameters(threshold,
				roiX, roiY, roiW, roiH,
				roi2X, roi2Y, roi2W, roi2H,
				calculateThreshold,
				performFit,
				performSmoothing);
	}

	/**
	 * In remote mode the values are forwarded, smoothing excepted, and nothing is stored locally.
	 */
	public synchronized void setAnalysisParameters(double threshold,
			int roiX, int roiY, int roiW, int roiH,
			int roi2X, int roi2Y, int roi2W, int roi2H,
			boolean calculateThreshold,
			boolean performFit,
			boolean performSmoothing) {
		if (!localAnalysis) {
			executeTask(() -> getVideoServerConnection().setAnalysisParameters(threshold,
					roiX, roiY, roiW, roiH,
					roi2X, roi2Y, roi2W, roi2H,
					calculateThreshold,
					performFit));
		} else {
			// Flags are stored before the no-change test, so they apply to the next analysis even
			// when region and threshold stay the same.
			this.calculateThreshold = calculateThreshold;
			this.performFit = performFit;
			this.performSmoothing = performSmoothing;

			if (this.threshold == threshold
					&& this.roiX == roiX
					&& this.roiY == roiY
					&& this.roiW == roiW
					&& this.roiH == roiH

					&& this.roi2X == roi2X
					&& this.roi2Y == roi2Y
					&& this.roi2H == roi2H
					&& this.roi2W == roi2W) {
				return; // no change
			}

			this.threshold = threshold;

			// e.g. on a 640x480 frame, x=700 becomes 639 and x=-5 becomes 0.
			if (roiX >= imageWidth) {
				this.roiX = imageWidth - 1;
			} else if (roiX < 0) {
				this.roiX = 0;
			} else {
				this.roiX = roiX;
			}

			if (roiY >= imageHeight) {
				this.roiY = imageHeight - 1;
			} else if (roiY < 0) {
				this.roiY = 0;
			} else {
				this.roiY = roiY;
			}

			// Width is tested against the clamped x; e.g. x=600 with width 100 on a 640-wide frame
			// gives width 40, and x=639 with width 50 gives 1.
			if (this.roiX + roiW > imageWidth) {
				this.roiW = imageWidth - this.roiX;
			} else if (roiW <= 0) {
				this.roiW = 1;
			} else {
				this.roiW = roiW;
			}

			if (this.roiY + roiH > imageHeight) {
				this.roiH = imageHeight - this.roiY;
			} else if (roiH <= 0) {
				this.roiH = 1;
			} else {
				this.roiH = roiH;
			}

			// threshold region
			if (roi2X >= imageWidth) {
				this.roi2X = imageWidth - 1;
			} else if (roi2X < 0) {
				this.roi2X = 0;
			} else {
				this.roi2X = roi2X;
			}

			if (roi2Y >= imageHeight) {
				this.roi2Y = imageHeight - 1;
			} else if (roi2Y < 0) {
				this.roi2Y = 0;
			} else {
				this.roi2Y = roi2Y;
			}

			if (this.roi2X + roi2W > imageWidth) {
				this.roi2W = imageWidth - this.roi2X;
			} else if (roi2W <= 0) {
				this.roi2W = 1;
			} else {
				this.roi2W = roi2W;
			}

			if (this.roi2Y + roi2H > imageHeight) {
				this.roi2H = imageHeight - this.roi2Y;
			} else if (roi2H <= 0) {
				this.roi2H = 1;
			} else {
				this.roi2H = roi2H;
			}

			performAnalysis();
		}
	}

	/**
	 * Switching to remote only flips the flag; the connection is opened separately by
	 * startRemoteAnalysis.
	 */
	public void setLocalAnalysisMode(boolean local) {
		if (localAnalysis == local) {
			return;
		}

		TineHandler.logger.log(Level.INFO, "Analysis mode: " + local);

		localAnalysis = local;

		if (localAnalysis) {
			// Going local closes the server link in the background and resets the analysis region
			// to the whole frame.
			executeTask(() -> getVideoServerConnection().disconnect());
			setRoi(0, 0, imageWidth, imageHeight);
		}
	}

	public boolean isLocalAnalysisMode() {
		return localAnalysis;
	}

	public void startRemoteAnalysis() {
		TineHandler.logger.log(Level.INFO, "Start remote analysis.");
		try {
			getVideoServerConnection().connect();
		} catch (ConnectionFailed ex) {
			TineHandler.logger.log(Level.SEVERE, "Cannot start remote analysis.", ex);
		}
	}

	public void stopRemoteAnalysis() {
		getVideoServerConnection().disconnect();
	}

	public void setAnalysisServerConnectionParameters(ConnectionParameters cp) {
		getVideoServerConnection().setConnectionParameters(cp);
	}

	/**
	 * Creates the connection once, tells it the current analysis type and subscribes to its
	 * events.
	 */
	private VideoServerConnection getVideoServerConnection() {
		if (videoServerConnection == null) {
			videoServerConnection = new VideoServerConnection();
			try {
				videoServerConnection.setAnalysisType(imageAnalyzer.getAnalysisType());
			} catch (ConnectionFailed ex) {
				TineHandler.logger.log(Level.SEVERE, "Cannot set analysis type.", ex);
			}
			videoServerConnection.addPropertyChangeListener(evt -> {
				// Server events are ignored while in local mode.
				if (localAnalysis) {
					return;
				}

				String name = evt.getPropertyName();

				if (PROPERTY_A_IMAGE.equals(name)) {
					setAImage((AnalysisImage) evt.getNewValue());
				} else if (PROPERTY_BACKGROUND.equals(name)) {
					// Backgrounds from the server are applied with reanalyze false, so they are
					// not sent back to it.
					setBackground((IMAGE) evt.getNewValue(), false);
				} else if (PROPERTY_PRECISE_BACKGROUND.equals(name)) {
				}
			});
		}
		return videoServerConnection;
	}

	public synchronized void setAImage(AnalysisImage aImage) {
		this.aImage = aImage;
		// The null old value makes every result fire, even when the same object is set again.
		pcSupport.firePropertyChange(PROPERTY_A_IMAGE, null, aImage);
	}

	public void setImageAnalyzer(ImageAnalyzer imageAnalyzer) {
		// Null falls back to a Gaussian analyzer.
		if (imageAnalyzer == null) {
			imageAnalyzer = new GaussianImageAnalyzer();
		}
		this.imageAnalyzer = imageAnalyzer;

		if (this.imageAnalyzer instanceof InterferometerImageAnalyzer) {
			((InterferometerImageAnalyzer) this.imageAnalyzer).setNumOfImages(interferometerNumOfImages);
		}

		if (!localAnalysis) {
			try {
				getVideoServerConnection().setAnalysisType(imageAnalyzer.getAnalysisType());
			} catch (ConnectionFailed ex) {
				TineHandler.logger.log(Level.SEVERE, "Remote analysis type cannot be set.", ex);
			}
		}
		// Queued analyses read the analyzer field when they run, so jobs already waiting use the
		// new one.
		performAnalysis();
	}

	public void setInterferometerNumOfImages(int interferometerNumOfImages) {
		int oldValue = this.interferometerNumOfImages;
		this.interferometerNumOfImages = interferometerNumOfImages;

		if (this.imageAnalyzer instanceof InterferometerImageAnalyzer) {
			((InterferometerImageAnalyzer) this.imageAnalyzer).setNumOfImages(interferometerNumOfImages);
		}

		pcSupport.firePropertyChange(PROPERTY_INT_NUM_OF_IMAGES, oldValue, interferometerNumOfImages);

		if (!localAnalysis) {
			// Forwarded only in remote mode; the local analyzer already got the count above.
			getVideoServerConnection().setInterferometerNumOfImages(this.interferometerNumOfImages);
		}
	}

	public int getInterferometerNumOfImages() {
		return interferometerNumOfImages;
	}

	public void setColorMap(ColorMap colorMap) {
		this.colorMap = colorMap;
		performAnalysis();
	}

	/**
	 * Copies all parameters under the monitor, so a queued job keeps a consistent set even if
	 * setters change the fields before it runs.
	 */
	private synchronized void performAnalysis() {
		if (image == null) {
			return;
		}
		final int iw = imageWidth;
		final int ih = imageHeight;

		final int rx = roiX;
		final int ry = roiY;
		final int rh = roiH;
		final int rw = roiW;

		final int r2x = roi2X;
		final int r2y = roi2Y;
		final int r2h = roi2H;
		final int r2w = roi2W;

		final double thresh = threshold;
		final boolean calcThresh = calculateThreshold;
		final boolean fit = performFit;
		final boolean smooth = performSmoothing;
		ColorMap cmap = colorMap;
		ColorDecoder cdec = decoder;
		IMAGE im = image;
		double[] background = preciseBackground;
		executeAnalysis(() -> setAImage(imageAnalyzer.performAnalysis(cmap, cdec, im, background,
				iw, ih, rx, ry, rw, rh, r2x, r2y, r2w, r2h, thresh, calcThresh, fit, smooth)));

	}

	public void resetFitting() {
		// Runs on the analysis worker, so the clearing is ordered with queued analyses.
		executeAnalysis(() -> {
			imageAnalyzer.clear();
		});
	}

	protected synchronized void executeAnalysis(Runnable r) {
		if (analysisExecutor == null) {
			ThreadFactory factory = new TINEThreadFactory("TINE-ImageAnalysis", false, true);
			// Exactly one worker thread, so analyses never run in parallel and finish in queue
			// order.
			analysisExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.NANOSECONDS,
					new DismissableBlockingQueue<Runnable>(2, true),
					factory) {
				@Override
				protected void afterExecute(Runnable r, Throwable t) {
					// t holds an exception thrown by the task; it is printed so the worker goes on
					// with the next job.
					if (t != null) {
						t.printStackTrace();
					}
				}
			};

			// Tasks the pool refuses are dropped silently instead of throwing to the caller.
			analysisExecutor.setRejectedExecutionHandler((Runnable task, ThreadPoolExecutor pool) -> {
			});
		}

		analysisExecutor.execute(r);
	}

	@Deprecated
	private static int tineFormatToBufferedType(IMAGE im) {
		int format = im.getFrameHeader().imageFormat;

		if (format == ImageFormat.IMAGE_FORMAT_GRAY.getId()) {
			return BufferedImage.TYPE_BYTE_GRAY;
		} else if (format == ImageFormat.IMAGE_FORMAT_RGB.getId()) {
			return BufferedImage.TYPE_INT_RGB;
		}

		return BufferedImage.TYPE_INT_RGB;
	}

	/**
	 * One thread runs the remote calls in the order they were submitted.
	 */
	private void executeTask(Runnable r) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}

		executor.execute(r);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		pcSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcSupport.removePropertyChangeListener(listener);
	}

	public static BufferedImage toBufferedImage(IMAGE image, ColorMap colorMap) {
		// Formats TBufferedImage supports go through it with the color map; other formats are
		// converted by TImageConverter, which takes no color map.
		if (TBufferedImage.isSupported(image.getFrameHeader().imageFormat)) {
			return TBufferedImage.toBufferedImage(image, colorMap, false, false);
		} else {
			return new TImageConverter().parseTineImage(image, false);
		}
	}
}
