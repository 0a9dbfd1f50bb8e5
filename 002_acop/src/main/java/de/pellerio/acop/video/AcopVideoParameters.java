/*
 * Holds the settings of one video displayer as a single immutable value: the connection, passed up
 * to the parent, plus the display choices, each stored once by the full constructor and read back
 * unchanged by the getters. The one-argument constructor only fills in defaults and hands them to
 * the full constructor, so both paths set every field. No setters exist, so a different setting
 * means building a new object.
 */
package de.pellerio.acop.video;

import de.pellerio.acop.displayers.tools.AcopDisplayerParameters;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.video.displayer.ColorMap;
import de.pellerio.acop.video.displayer.GridMode;
import de.pellerio.acop.video.displayer.ImageOrientation;
import de.pellerio.acop.video.displayer.ImageZoom;
import de.pellerio.acop.video.displayer.OverlayState;

import java.awt.Color;

/**
 * The settings of an AcopVideo that go with it in drag and drop: the connection and the display
 * settings.
 */
public class AcopVideoParameters extends AcopDisplayerParameters {

	/**
	 * Fixes the serialization identity of this class; changing it makes previously serialized
	 * instances of this class fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private final boolean aoiZoom;
	private final ImageZoom imageZoom;
	private final ImageOrientation imageOrientation;
	private final OverlayState overlayState;
	private final boolean keepAspectRatio;
	private final boolean histogramEqualisation;
	/**
	 * The default constructor sets both histogram bounds to -1; no range check or ordering between
	 * min and max is enforced here.
	 */
	private final int histogramMin;
	private final int histogramMax;
	private final ColorMap colorMap;
	private final Color gridColor;
	private final GridMode gridMode;
	/**
	 * Defaults to 50 through the one-argument constructor; any int is accepted, including zero or
	 * negative values.
	 */
	private final int gridSize;
	private final boolean gridVisible;
	private final boolean showDroppedFramesNumber;
	private final boolean displayClutHeader;

	/**
	 * The connection with the display settings of a new AcopVideo.
	 */
	public AcopVideoParameters(ConnectionParameters connectionParameters) {
		// Arguments map by position to the full constructor: no AOI zoom, AUTO zoom, NoChange
		// orientation, AUTO overlay, aspect ratio not kept, no equalisation, histogram bounds -1
		// and -1, GRAYSCALE, GREEN line grid of size 50 not visible, dropped frame count shown,
		// CLUT header hidden.
		this(connectionParameters, false, ImageZoom.AUTO, ImageOrientation.NoChange, OverlayState.AUTO, false, false,
				-1, -1, ColorMap.GRAYSCALE, Color.GREEN, GridMode.LINE_GRID_MODE, 50, false, true, false);
	}

	/**
	 * Stores every argument as given without checks; many adjacent booleans and ints share types,
	 * so swapping two of them compiles but silently changes the displayed settings.
	 */
	public AcopVideoParameters(ConnectionParameters connectionParameters, boolean aoiZoom, ImageZoom imageZoom,
			ImageOrientation imageOrientation, OverlayState overlayState, boolean keepAspectRatio,
			boolean histogramEqualisation, int histogramMin, int histogramMax, ColorMap colorMap, Color gridColor,
			GridMode gridMode, int gridSize, boolean gridVisible, boolean showDroppedFramesNumber,
			boolean displayClutHeader) {
		// The second argument to the parent is always 0 for video parameters, whichever
		// constructor is used.
		super(connectionParameters, 0);
		this.aoiZoom = aoiZoom;
		this.imageZoom = imageZoom;
		this.imageOrientation = imageOrientation;
		this.overlayState = overlayState;
		this.keepAspectRatio = keepAspectRatio;
		this.histogramEqualisation = histogramEqualisation;
		this.histogramMin = histogramMin;
		this.histogramMax = histogramMax;
		this.colorMap = colorMap;
		this.gridColor = gridColor;
		this.gridMode = gridMode;
		this.gridSize = gridSize;
		this.gridVisible = gridVisible;
		this.showDroppedFramesNumber = showDroppedFramesNumber;
		this.displayClutHeader = displayClutHeader;
	}

	public boolean isAOIZoom() {
		return aoiZoom;
	}

	public ImageZoom getImageZoom() {
		return imageZoom;
	}

	public ImageOrientation getImageOrientation() {
		return imageOrientation;
	}

	public OverlayState getOverlayState() {
		return overlayState;
	}

	public boolean isKeepAspectRatio() {
		return keepAspectRatio;
	}

	public boolean isHistogramEqualisation() {
		return histogramEqualisation;
	}

	public int getHistogramMin() {
		return histogramMin;
	}

	public int getHistogramMax() {
		return histogramMax;
	}

	public ColorMap getColorMap() {
		return colorMap;
	}

	public Color getGridColor() {
		return gridColor;
	}

	public GridMode getGridMode() {
		return gridMode;
	}

	public int getGridSize() {
		return gridSize;
	}

	public boolean isGridVisible() {
		return gridVisible;
	}

	public boolean isShowDroppedFramesNumber() {
		return showDroppedFramesNumber;
	}

	public boolean isDisplayClutHeader() {
		return displayClutHeader;
	}
}
