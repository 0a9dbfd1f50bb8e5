package de.pellerio.acop.video;

import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.acop.video.analysis.AnalysisMode;
import de.pellerio.acop.video.analysis.AnalysisType;
import de.pellerio.acop.video.analysis.ImageAnalysisEngine;
import de.pellerio.acop.video.analysis.ImageAnalyzer;
import de.pellerio.acop.video.analysis.decoders.LuminosityColorDecoder;
import de.pellerio.acop.video.analysis.gaussian.GaussianImageAnalyzer;
import de.pellerio.acop.video.analysis.interferometer.InterferometerImageAnalyzer;
import de.pellerio.acop.video.displayer.ColorLookupPanel;
import de.pellerio.acop.video.displayer.ColorMap;
import de.pellerio.acop.video.displayer.GridMode;
import de.pellerio.acop.video.displayer.ImageCLUT;
import de.pellerio.acop.video.displayer.ImageDisplayer;
import de.pellerio.acop.video.displayer.ImageFormat;
import de.pellerio.acop.video.displayer.ImageOrientation;
import de.pellerio.acop.video.displayer.ImageZoom;
import de.pellerio.acop.video.displayer.LinkData;
import de.pellerio.acop.video.displayer.OverlayState;
import de.pellerio.acop.video.displayer.TineHandler;
import de.pellerio.acop.video.displayer.VideoHeaderV3;
import de.pellerio.tine.types.IMAGE;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.beans.PropertyVetoException;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The video viewer bean: the frames of a camera server shown in an ImageDisplayer, with the ROI
 * drawn by mouse, the horizontal and vertical side profiles, the numeric values of the analysis
 * and an optional colour lookup table header and grid.
 * <p>
 * The camera is linked with {@link #start()} to the device its connection parameters name
 * ("/context/server/device"), and unlinked with {@link #stop()}.
 */
public class AcopVideo extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * null until set; start links nothing while it is null.
	 */
	private ConnectionParameters connectionParameters;

	private final TineHandler tineHandler;
	private final ImageDisplayer imageDisplayer;
	private final SideProfileDisplayer horizontalProfileDisplayer;
	private final SideProfileDisplayer verticalProfileDisplayer;
	private final NumericDataDisplayer numericDataDisplayer;
	private final ColorLookupPanel colorLookupPanel;
	private final ImageAnalysisEngine imageAnalysisEngine;
	private final DisplayerManager displayerManager;

	// display settings the ImageDisplayer does not keep itself
	private ImageOrientation imageOrientation = ImageOrientation.NoChange;
	private int histogramMin = -1;
	private int histogramMax = -1;
	private Color gridColor = Color.GREEN;
	private GridMode gridMode = GridMode.LINE_GRID_MODE;
	/**
	 * drawGrid draws nothing when this is 0 or less.
	 */
	private int gridSize = 50;
	private boolean gridVisible = false;
	private boolean showDroppedFramesNumber = true;
	private boolean displayClutHeader = false;

	/** The last frame as it came, shown again turned when the orientation changes. */
	private IMAGE lastFrame;

	// analysis
	private AnalysisMode analysisMode = AnalysisMode.NO_ANALYSIS;
	private AnalysisType analysisType = AnalysisType.GAUSSIAN;
	/**
	 * Set to null whenever the mode is NO_ANALYSIS.
	 */
	private AnalysisImage aImage;
	private boolean displayNumericalValues = false;

	public AcopVideo() {
		super(new GridBagLayout());
		setBackground(Definitions.getBackgroundColor());

		// The displayer turns each frame by the image orientation before showing it, and draws
		// the grid and the ROI, threshold ROI and cross of the displayer manager over it.
		imageDisplayer = new ImageDisplayer() {
			private static final long serialVersionUID = 1L;

			@Override
			public void updateValue(IMAGE image) {
				// The frame is kept unturned, so a later orientation change turns the original and
				// not an already-turned copy.
				lastFrame = image;
				IMAGE.FrameHeader fh = image.getFrameHeader();
				// The null check is needed because this runs on the displayer, which is built
				// before colorLookupPanel is assigned. The table is rebuilt only when the bit
				// depth changes and lies in 1..16: a 12-bit frame gives a 12-bit table, while 0 or
				// 24 keeps the old one.
				if (colorLookupPanel != null && colorLookupPanel.getCLUT().getPixelSize() != fh.effectiveBitsPerPixel
						&& fh.effectiveBitsPerPixel > 0 && fh.effectiveBitsPerPixel <= 16) {
					colorLookupPanel.setCLUT(new ImageCLUT(getColorMap(), fh.effectiveBitsPerPixel));
					colorLookupPanel.repaint();
				}
				// Everything the displayer shows and saves is the turned frame.
				super.updateValue(turn(image, imageOrientation));
			}

			@Override
			public void updateValue(IMAGE image, LinkData linkData) {
				// A camera frame: in local analysis it goes to the engine, whose result is shown.
				if (analysisMode == AnalysisMode.LOCAL_ANALYSIS) {
					imageAnalysisEngine.updateValue(image, linkData);
				} else {
					super.updateValue(image, linkData);
				}
			}

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// A copy is used so that colour changes do not leak into later painting; it is
				// disposed even if drawing throws.
				Graphics2D g2 = (Graphics2D) g.create();
				try {
					if (gridVisible) {
						// The grid goes first, so the overlays are drawn on top of it.
						drawGrid(g2, getLastImagePositionOnCanvas());
					}
					drawOverlays(g2);
				} finally {
					g2.dispose();
				}
			}
		};
		tineHandler = new TineHandler(imageDisplayer);

		horizontalProfileDisplayer = new SideProfileDisplayer(true);
		horizontalProfileDisplayer.setPreferredSize(new Dimension(100, 100));
		verticalProfileDisplayer = new SideProfileDisplayer(false);
		verticalProfileDisplayer.setPreferredSize(new Dimension(100, 100));
		numericDataDisplayer = new NumericDataDisplayer();
		numericDataDisplayer.setVisible(displayNumericalValues);
		// The table is 8 bits until a frame brings its own depth.
		colorLookupPanel = new ColorLookupPanel(new ImageCLUT(getColorMap(), 8));
		colorLookupPanel.setPreferredSize(new Dimension(100, 40));
		colorLookupPanel.setVisible(displayClutHeader);

		imageAnalysisEngine = new ImageAnalysisEngine(new LuminosityColorDecoder());
		displayerManager = new DisplayerManager(imageAnalysisEngine, imageDisplayer, horizontalProfileDisplayer,
				verticalProfileDisplayer);
		// Each result (none outside analysis) goes to the picture, overlays, profiles and values.
		imageAnalysisEngine.addPropertyChangeListener(ImageAnalysisEngine.PROPERTY_A_IMAGE, e -> SwingUtilities.invokeLater(() -> {
			AnalysisImage old = aImage;
			// The mode is read when the update runs, so a result that arrives after switching to
			// NO_ANALYSIS is dropped.
			aImage = analysisMode == AnalysisMode.NO_ANALYSIS ? null : (AnalysisImage) e.getNewValue();
			displayerManager.updateAImage(aImage);
			if (aImage != null) {
				// A null result leaves the numeric values showing the last one.
				numericDataDisplayer.setData(aImage);
			}
			firePropertyChange("aImage", old, aImage);
		}));

		JScrollPane imageScrollPane = new JScrollPane(imageDisplayer);
		imageScrollPane.getViewport().addChangeListener(displayerManager.getViewPortListener());

		// Row 0 is the lookup table across columns 0 and 1. Row 1 holds the image and the vertical
		// profile, and row 2 the horizontal profile under the image. Column 2 holds the numeric
		// values across all three rows.
		add(colorLookupPanel, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(imageScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(verticalProfileDisplayer, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
		add(horizontalProfileDisplayer, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(numericDataDisplayer, new GridBagConstraints(2, 0, 1, 3, 0.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

		// Only constructed; no reference to it is kept here.
		new AcopVideoTransferHandler(this);
	}

	// --- connection ---

	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	/**
	 * Sets the camera the video shows from the next {@link #start()}.
	 */
	public void setConnectionParameters(ConnectionParameters connectionParameters)
			throws CommonException, PropertyVetoException {
		ConnectionParameters old = this.connectionParameters;
		this.connectionParameters = connectionParameters;
		// A link that is open keeps its camera until stop and start.
		firePropertyChange("connectionParameters", old, connectionParameters);
	}

	/**
	 * Links to the camera of the connection parameters; without them nothing is linked. A
	 * failing link is logged.
	 */
	public void start() {
		ConnectionParameters cp = connectionParameters;
		if (cp == null) {
			return;
		}
		// The protocol and property are not part of the address, and null parts become empty, e.g.
		// "/ctx//dev".
		String address = "/" + part(cp.getDeviceContext()) + "/" + part(cp.getDeviceGroup()) + "/"
				+ part(cp.getDeviceName());
		try {
			// Only mode and rate are taken from the parameters besides the address.
			tineHandler.openLink(address, cp.getAccessMode(), cp.getAccessRate());
		} catch (Exception e) {
			TineHandler.logger.log(Level.SEVERE, "Cannot link to the camera " + address + ".", e);
		}
	}

	private static String part(String s) {
		return s != null ? s : "";
	}

	/**
	 * Unlinks the camera; the last frame stays shown.
	 */
	public void stop() {
		tineHandler.closeLink();
	}

	/**
	 * Writes the shown frame to a PNG file and its header to the file's name with ".txt".
	 * 
	 * @return true if written
	 */
	public boolean saveAsPNGImage(String fileNamePath) {
		return imageDisplayer.saveAsPNGImage(fileNamePath);
	}

	// --- display settings ---

	public boolean isAOIZoom() {
		return imageDisplayer.isAOIZoom();
	}

	public void setAOIZoom(boolean aoiZoom) {
		// Read from the displayer before it changes.
		boolean old = isAOIZoom();
		imageDisplayer.setAOIZoom(aoiZoom);
		firePropertyChange("AOIZoom", old, aoiZoom);
	}

	public ImageZoom getImageZoom() {
		return imageDisplayer.getImageZoom();
	}

	public void setImageZoom(ImageZoom imageZoom) {
		ImageZoom old = getImageZoom();
		imageDisplayer.setImageZoom(imageZoom);
		firePropertyChange("imageZoom", old, imageZoom);
	}

	public ImageOrientation getImageOrientation() {
		return imageOrientation;
	}

	/**
	 * Turns the picture, and with it the ROI, the cross, the side profiles and the numeric values.
	 */
	public void setImageOrientation(ImageOrientation imageOrientation) {
		ImageOrientation old = this.imageOrientation;
		this.imageOrientation = imageOrientation;
		// The values and the manager are turned before the redraw, so the ROI and cross match the
		// new picture.
		numericDataDisplayer.setImageOrientation(imageOrientation);
		displayerManager.setImageOrientation(imageOrientation);
		// Shows the kept frame at the new orientation at once, without waiting for the next frame.
		if (lastFrame != null) {
			imageDisplayer.updateValue(lastFrame);
		}
		firePropertyChange("imageOrientation", old, imageOrientation);
	}

	public OverlayState getOverlayState() {
		return imageDisplayer.getOverlayState();
	}

	public void setOverlayState(OverlayState overlayState) {
		OverlayState old = getOverlayState();
		imageDisplayer.setOverlayState(overlayState);
		firePropertyChange("overlayState", old, overlayState);
	}

	public boolean isKeepAspectRatio() {
		return imageDisplayer.isKeepAspectRatio();
	}

	public void setKeepAspectRatio(boolean keepAspectRatio) {
		boolean old = isKeepAspectRatio();
		imageDisplayer.setKeepAspectRatio(keepAspectRatio);
		firePropertyChange("keepAspectRatio", old, keepAspectRatio);
	}

	public boolean isHistogramEqualisation() {
		return imageDisplayer.isHistogramEqualisation();
	}

	public void setHistogramEqualisation(boolean histogramEqualisation) {
		boolean old = isHistogramEqualisation();
		imageDisplayer.setHistogramEqualisation(histogramEqualisation);
		firePropertyChange("histogramEqualisation", old, histogramEqualisation);
	}

	public int getHistogramMin() {
		return histogramMin;
	}

	public void setHistogramMin(int histogramMin) {
		int old = this.histogramMin;
		this.histogramMin = histogramMin;
		firePropertyChange("histogramMin", old, histogramMin);
	}

	public int getHistogramMax() {
		return histogramMax;
	}

	public void setHistogramMax(int histogramMax) {
		int old = this.histogramMax;
		this.histogramMax = histogramMax;
		firePropertyChange("histogramMax", old, histogramMax);
	}

	public ColorMap getColorMap() {
		return imageDisplayer.getColorMap();
	}

	public void setColorMap(ColorMap colorMap) {
		ColorMap old = getColorMap();
		imageDisplayer.setColorMap(colorMap);
		// Keeps the table's current bit depth and only swaps the map.
		colorLookupPanel.setCLUT(new ImageCLUT(colorMap, colorLookupPanel.getCLUT().getPixelSize()));
		colorLookupPanel.repaint();
		firePropertyChange("colorMap", old, colorMap);
	}

	public Color getGridColor() {
		return gridColor;
	}

	public void setGridColor(Color gridColor) {
		Color old = this.gridColor;
		this.gridColor = gridColor;
		// The grid is drawn in paintComponent, so a repaint is enough.
		imageDisplayer.repaint();
		firePropertyChange("gridColor", old, gridColor);
	}

	public GridMode getGridMode() {
		return gridMode;
	}

	public void setGridMode(GridMode gridMode) {
		GridMode old = this.gridMode;
		this.gridMode = gridMode;
		imageDisplayer.repaint();
		firePropertyChange("gridMode", old, gridMode);
	}

	/**
	 * @return the distance of the grid lines in pixels of the screen
	 */
	public int getGridSize() {
		return gridSize;
	}

	public void setGridSize(int gridSize) {
		int old = this.gridSize;
		this.gridSize = gridSize;
		imageDisplayer.repaint();
		firePropertyChange("gridSize", old, gridSize);
	}

	public boolean isGridVisible() {
		return gridVisible;
	}

	public void setGridVisible(boolean gridVisible) {
		boolean old = this.gridVisible;
		this.gridVisible = gridVisible;
		imageDisplayer.repaint();
		firePropertyChange("gridVisible", old, gridVisible);
	}

	public boolean isShowDroppedFramesNumber() {
		return showDroppedFramesNumber;
	}

	public void setShowDroppedFramesNumber(boolean showDroppedFramesNumber) {
		boolean old = this.showDroppedFramesNumber;
		this.showDroppedFramesNumber = showDroppedFramesNumber;
		firePropertyChange("showDroppedFramesNumber", old, showDroppedFramesNumber);
	}

	public boolean isDisplayClutHeader() {
		return displayClutHeader;
	}

	/**
	 * Shows the colour lookup table of the colour map above the picture.
	 */
	public void setDisplayClutHeader(boolean displayClutHeader) {
		boolean old = this.displayClutHeader;
		this.displayClutHeader = displayClutHeader;
		colorLookupPanel.setVisible(displayClutHeader);
		// Showing or hiding the panel changes the layout.
		revalidate();
		firePropertyChange("displayClutHeader", old, displayClutHeader);
	}

	// --- analysis ---

	public AnalysisMode getAnalysisMode() {
		return analysisMode;
	}

	/**
	 * LOCAL_ANALYSIS analyses the frames here, REMOTE_ANALYSIS on the analysis server, and
	 * NO_ANALYSIS only shows them.
	 */
	public void setAnalysisMode(AnalysisMode analysisMode) {
		AnalysisMode old = this.analysisMode;
		this.analysisMode = analysisMode;
		// The remote analysis is stopped only when leaving REMOTE_ANALYSIS.
		if (old == AnalysisMode.REMOTE_ANALYSIS && analysisMode != AnalysisMode.REMOTE_ANALYSIS) {
			imageAnalysisEngine.stopRemoteAnalysis();
		}
		// NO_ANALYSIS counts as local too.
		imageAnalysisEngine.setLocalAnalysisMode(analysisMode != AnalysisMode.REMOTE_ANALYSIS);
		if (analysisMode == AnalysisMode.REMOTE_ANALYSIS) {
			imageAnalysisEngine.startRemoteAnalysis();
		} else if (analysisMode == AnalysisMode.NO_ANALYSIS) {
			// Clears the result; through the engine's listener, aImage becomes null as well.
			imageAnalysisEngine.setAImage(null);
			// a ROI drawn during the analysis is in image pixels, which no longer map to the screen
			displayerManager.setLocalSelectedRectangle(null);
		}
		firePropertyChange("analysisMode", old, analysisMode);
	}

	public AnalysisType getAnalysisType() {
		return analysisType;
	}

	/**
	 * Hands the engine the analyzer of the type.
	 */
	public void setAnalysisType(AnalysisType analysisType) {
		AnalysisType old = this.analysisType;
		this.analysisType = analysisType;
		ImageAnalyzer analyzer;
		// A null type throws NullPointerException here, before anything is changed on the engine.
		switch (analysisType) {
		case INTERFEROMETER_H:
			analyzer = new InterferometerImageAnalyzer(InterferometerImageAnalyzer.Type.HORIZONTAL);
			break;
		case INTERFEROMETER_V:
			analyzer = new InterferometerImageAnalyzer(InterferometerImageAnalyzer.Type.VERTICAL);
			break;
		case INTERFEROMETER_BOTH:
			analyzer = new InterferometerImageAnalyzer(InterferometerImageAnalyzer.Type.BOTH);
			break;
		case INTERFEROMETER_BESSEL:
			analyzer = new InterferometerImageAnalyzer(InterferometerImageAnalyzer.Type.BESSEL);
			break;
		case INTERFEROMETER_BESSEL_H:
			analyzer = new InterferometerImageAnalyzer(InterferometerImageAnalyzer.Type.BESSEL_HORIZONTAL);
			break;
		case INTERFEROMETER_BESSEL_V:
			analyzer = new InterferometerImageAnalyzer(InterferometerImageAnalyzer.Type.BESSEL_VERTICAL);
			break;
		// GAUSSIAN and any type not listed above get the Gaussian analyzer.
		default:
			analyzer = new GaussianImageAnalyzer();
		}
		// A new analyzer is made on each call, even for the same type.
		imageAnalysisEngine.setImageAnalyzer(analyzer);
		firePropertyChange("analysisType", old, analysisType);
	}

	public boolean isDisplayNumericalValues() {
		return displayNumericalValues;
	}

	/**
	 * Shows or hides the numeric values of the analysis beside the picture.
	 */
	public void setDisplayNumericalValues(boolean displayNumericalValues) {
		boolean old = this.displayNumericalValues;
		this.displayNumericalValues = displayNumericalValues;
		numericDataDisplayer.setVisible(displayNumericalValues);
		revalidate();
		firePropertyChange("displayNumericalValues", old, displayNumericalValues);
	}

	public boolean isDisplayStatistics() {
		return displayerManager.isDisplayStatistics();
	}

	/**
	 * Shows or hides the statistics (the cross and the statistical profiles) of the Gaussian
	 * analysis.
	 */
	public void setDisplayStatistics(boolean displayStatistics) {
		boolean old = isDisplayStatistics();
		displayerManager.setDisplayStatistics(displayStatistics);
		imageDisplayer.repaint();
		firePropertyChange("displayStatistics", old, displayStatistics);
	}

	/**
	 * @return the last result of the analysis (property "aImage"), null before the first
	 */
	public AnalysisImage getAImage() {
		return aImage;
	}

	public ImageAnalysisEngine getImageAnalysisEngine() {
		return imageAnalysisEngine;
	}

	public DisplayerManager getDisplayerManager() {
		return displayerManager;
	}

	/**
	 * Whether a ROI drawn by mouse is set to the analysis (true) or only announced as the
	 * displayer manager's "onScreenRoi" (false).
	 */
	public void setCanChangeSettings(boolean canChangeSettings) {
		displayerManager.setCanChangeSettings(canChangeSettings);
	}

	// --- drawing ---

	/**
	 * Draws the grid over the area the image was drawn into: lines, crosses or dots every
	 * gridSize pixels from its top left corner.
	 */
	private void drawGrid(Graphics2D g, Rectangle r) {
		// With no image area there is nothing to draw. A step of 0 or less would never advance the
		// loops.
		if (r == null || gridSize <= 0) {
			return;
		}
		g.setColor(gridColor);
		// The bounds are inclusive, so a width of 100 with a step of 50 draws at r.x, r.x + 50 and
		// r.x + 100.
		for (int x = r.x; x <= r.x + r.width; x += gridSize) {
			if (gridMode == GridMode.LINE_GRID_MODE) {
				g.drawLine(x, r.y, x, r.y + r.height);
				// Line mode draws the vertical lines here and the horizontal ones after this loop.
				continue;
			}
			for (int y = r.y; y <= r.y + r.height; y += gridSize) {
				if (gridMode == GridMode.CROSS_GRID_MODE) {
					// Each cross is 7 pixels wide and 7 high.
					g.drawLine(x - 3, y, x + 3, y);
					g.drawLine(x, y - 3, x, y + 3);
				} else {
					// Any other mode draws a single-pixel dot.
					g.fillRect(x, y, 1, 1);
				}
			}
		}
		if (gridMode == GridMode.LINE_GRID_MODE) {
			for (int y = r.y; y <= r.y + r.height; y += gridSize) {
				g.drawLine(r.x, y, r.x + r.width, y);
			}
		}
	}

	/**
	 * Draws the displayer manager's ROI being dragged, the selected ROI, the threshold ROI and
	 * the crosses of the statistics and the fit.
	 */
	private void drawOverlays(Graphics2D g) {
		DisplayerManager dm = displayerManager;
		// The null check is needed because paintComponent can run before displayerManager is
		// assigned, since imageDisplayer is built first.
		if (dm == null) {
			return;
		}
		// The ROI being dragged is drawn whenever there is one; draw skips null shapes.
		draw(g, Definitions.getRoiSelectingColor(), dm.getDraggingRectangle());
		if (dm.isRoiSelected()) {
			draw(g, Definitions.getRoiColor(), dm.getScaledSelectedRectangle());
		}
		if (dm.isThresholdROISelected()) {
			draw(g, Definitions.getThresholdRoiColor(), dm.getScaledThresholdROIRectangle());
		}
		if (dm.isCrossAvailable()) {
			draw(g, Definitions.getStatisticsColor(), dm.getCross());
		}
		if (dm.isCrossFitAvailable()) {
			draw(g, Definitions.getFitColor(), dm.getCrossFit());
		}
	}

	private static void draw(Graphics2D g, Color color, Shape shape) {
		if (shape != null) {
			g.setColor(color);
			g.draw(shape);
		}
	}

	/**
	 * Returns the frame turned by the orientation, as DisplayerManager turns the ROI: clockwise
	 * the pixel (x, y) goes to (h - 1 - y, x). The AOI and the source size turn with it. Only
	 * uncompressed frames (gray, RGB, RGBA) can be turned; others are returned as they are.
	 */
	static IMAGE turn(IMAGE image, ImageOrientation orientation) {
		IMAGE.FrameHeader fh = image.getFrameHeader();
		if (orientation == ImageOrientation.NoChange || !(ImageFormat.IMAGE_FORMAT_GRAY.equals(fh.imageFormat)
				|| ImageFormat.IMAGE_FORMAT_RGB.equals(fh.imageFormat)
				|| ImageFormat.IMAGE_FORMAT_RGBA.equals(fh.imageFormat))) {
			return image;
		}
		// A negative AOI size means the whole source, e.g. aoiWidth -1 with sourceWidth 640 gives
		// w = 640.
		int w = fh.aoiWidth >= 0 ? fh.aoiWidth : fh.sourceWidth;
		int h = fh.aoiHeight >= 0 ? fh.aoiHeight : fh.sourceHeight;
		// This also keeps the division below from being by zero.
		if (w <= 0 || h <= 0) {
			return image;
		}
		// Bytes per pixel: an RGB frame of 640×480 with appendedFrameSize 921600 gives 3.
		int bpp = fh.appendedFrameSize / (w * h);
		// a copy of the frame only, not of the whole link buffer the frame came in
		IMAGE turned = new VideoHeaderV3(image).clone().getImage();
		IMAGE.FrameHeader th = turned.getFrameHeader();
		byte[] src = image.getImageFrameBuffer();
		byte[] dst = turned.getImageFrameBuffer();
		// Quarter turns swap width and height; tw is the row length of the turned frame.
		boolean quarter = orientation != ImageOrientation.RotationBy180;
		int tw = quarter ? h : w;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int tx;
				int ty;
				if (orientation == ImageOrientation.RotationBy90CW) {
					// With w = 4 and h = 2, (0,0) goes to (1,0) and (3,1) goes to (0,3).
					tx = h - 1 - y;
					ty = x;
				} else if (orientation == ImageOrientation.RotationBy90CCW) {
					// (x, y) goes to (y, w - 1 - x); with w = 4, (3,0) goes to (0,0).
					tx = y;
					ty = w - 1 - x;
				} else {
					tx = w - 1 - x;
					ty = h - 1 - y;
				}
				// Copies one pixel of bpp bytes. The clone has a frame buffer of the same size,
				// since only the layout changes.
				System.arraycopy(src, (y * w + x) * bpp, dst, (ty * tw + tx) * bpp, bpp);
			}
		}
		if (orientation == ImageOrientation.RotationBy90CW) {
			// The AOI offset turns with the frame. For a source of 640×480 with an AOI of 100×50
			// at (10,20), a clockwise turn gives xStart 480 - 50 - 20 = 410 and yStart 10.
			th.xStart = fh.sourceHeight - h - fh.yStart;
			th.yStart = fh.xStart;
		} else if (orientation == ImageOrientation.RotationBy90CCW) {
			th.xStart = fh.yStart;
			th.yStart = fh.sourceWidth - w - fh.xStart;
		} else {
			th.xStart = fh.sourceWidth - w - fh.xStart;
			th.yStart = fh.sourceHeight - h - fh.yStart;
		}
		// Sizes and scales swap only for quarter turns; 180° keeps them.
		if (quarter) {
			th.sourceWidth = fh.sourceHeight;
			th.sourceHeight = fh.sourceWidth;
			th.aoiWidth = fh.aoiHeight;
			th.aoiHeight = fh.aoiWidth;
			th.xScale = fh.yScale;
			th.yScale = fh.xScale;
		}
		return turned;
	}
}
