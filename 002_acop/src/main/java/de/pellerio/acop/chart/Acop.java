/*
 * Draws numeric traces in a Swing panel and hands mouse actions on to listeners. Callers store
 * traces through Draw or refreshScreen in a fixed array of screen buffers addressed by handle;
 * each call copies the data into new double arrays, averages it per handle and repaints.
 * paintComponent takes a snapshot of the buffers under the chart's lock, then draws grid and
 * ticks, the clipped keep and current traces, texts, markers, the frame and labels, mapping values
 * to pixels through the axis range helpers. ChartMouse turns mouse events into AcopEvents in axis
 * units, keeps the marker and cursor positions, and zooms on left drags with a stack of earlier
 * ranges. The device and access properties are passed straight to the chart's own AcopTransport.
 */
package de.pellerio.acop.chart;

import com.cosylab.gui.components.util.PopupManager;

import de.pellerio.acop.chart.customizer.ColorCustomizerPanel;
import de.pellerio.acop.chart.customizer.DisplayCustomizerPanel;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.AcopTransport;
import de.pellerio.acop.transport.AcopTransportEvent;
import de.pellerio.acop.transport.AcopTransportListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The chart bean. Traces are kept in screen buffers and addressed by handle; the axes, the frame
 * and the traces are painted from the bean properties. Mouse actions are passed to the
 * AcopListeners as AcopEvents with the chart as source. One AcopTransport belongs to each chart.
 */
public class Acop extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * One trace in a screen buffer.
	 */
	private static class Trace {
		double[] x;			// null: the index is the x value
		double[] y;
		double[] err;		// error bars, may be null
		/**
		 * The number of points used: y holds exactly n values and x, when set, n too, while err
		 * may be shorter; fill sets all of them together.
		 */
		int n;
		Color color;
		/**
		 * Printed at the last visible point while tagging is on; Draw stores the handle here when
		 * it is given a negative tag.
		 */
		int tag;
		double[] fftY;		// the FFT of y, for fftMode
		/**
		 * The fft setting fftY was computed for; traceValues computes the transform again when
		 * this differs from the current fft.
		 */
		int fftMode;
	}

	/**
	 * Texts printed at the points of a trace.
	 */
	private static class TextBuffer {
		/**
		 * When made by addText these are the trace's own x and y arrays, so the texts sit at the
		 * points of the Draw call that added them; a null x means the index is the x value.
		 */
		double[] x;
		double[] y;
		String[] text;
		/**
		 * The number of texts printed: never more than the trace's points or the length of the
		 * text array.
		 */
		int n;
		Color color;
		/**
		 * The trace the texts belong to; clearScreen removes texts by this handle.
		 */
		int handle;
	}

	/**
	 * Its data events reach the AcopListeners as receive events (kind 0) through the listener
	 * added in the constructor.
	 */
	private AcopTransport acopTransport = new AcopTransport();
	/**
	 * fireAcopEvent iterates a snapshot of this copy-on-write list, so a listener added during an
	 * event does not disturb the loop or get that event.
	 */
	private List<AcopListener> acopListeners = new CopyOnWriteArrayList<AcopListener>();
	private PopupManager popupManager;
	/**
	 * Made on first use by showPreferences and only shown again afterwards.
	 */
	private JDialog preferencesDialog;

	/* screen buffers */
	private Trace[] screens = new Trace[AcopConst.MAX_DISPLAY];
	/**
	 * Traces that clearScreen kept with keep 1, at the index of their handle; they are drawn under
	 * the current traces in the keep colour, width and style, without error bars, leading edge or
	 * tag.
	 */
	private Trace[] keeps = new Trace[AcopConst.MAX_DISPLAY];
	/**
	 * The drawCount stamp of the last Draw into each buffer; freeScreen reuses the buffer with the
	 * smallest stamp, and refreshScreen leaves the stamp alone.
	 */
	private long[] screenAge = new long[AcopConst.MAX_DISPLAY];
	/**
	 * Raised once per Draw, so each new trace gets a stamp higher than all earlier ones.
	 */
	private long drawCount;
	/**
	 * Oldest first; addText drops from the front when textDepth is reached.
	 */
	private List<TextBuffer> texts = new ArrayList<TextBuffer>();
	/**
	 * History per handle for average: for sliding averaging up to averagingDepth arrays, newest
	 * first; for the other mode only the last result.
	 */
	private Map<Integer, LinkedList<double[]>> averaging = new HashMap<Integer, LinkedList<double[]>>();
	/**
	 * Computes the transform for traceValues when fft selects one.
	 */
	private AcopFFT acopFFT = new AcopFFT();
	/**
	 * Holds the frame colour and font, the zoom icon bounds, the time label side and the histogram
	 * pixel layout used by xPixels.
	 */
	private AcopFrame acopFrame = new AcopFrame();
	/**
	 * Draws the styled lines of ticks, grid, markers and leading edge through the static
	 * AcopLine.graphics.
	 */
	private AcopLine acopLine = new AcopLine();
	/**
	 * acopHisto and acopScale only carry the inputs that xPixels sets before
	 * acopFrame.getOxleftright.
	 */
	private AcopHisto acopHisto = new AcopHisto();
	private AcopScale acopScale = new AcopScale();
	/**
	 * Shared by the random trace and the random texts.
	 */
	private Random random = new Random();
	/**
	 * Exists only while randomData is on and the chart is displayable; see updateRandomTimer.
	 */
	private Timer randomTimer;

	/* frame */
	private String caption = "";
	/**
	 * 1 puts the caption at the left of the frame, 2 at the right, any other value centres it.
	 */
	private int captionLocation;
	/**
	 * Stroke width of the frame rectangle; 0 or less draws no frame.
	 */
	private int frameWidth = 1;
	/**
	 * The four offsets are the pixels between the component edges and the plot rectangle, the room
	 * for ticks, tick texts and labels.
	 */
	private int frameLeftOffset = 60;
	private int frameRightOffset = 20;
	private int frameTopOffset = 25;
	private int frameBottomOffset = 40;
	private Color xTickLabelColor = Color.BLACK;
	private Color yTickLabelColor = Color.BLACK;
	private Color secondaryYTickLabelColor = Color.BLACK;
	/**
	 * Adds a second set of y ticks, with their own range and no grid, on the side opposite the y
	 * ticks; traces are still mapped on the main y range.
	 */
	private boolean secondaryYAxisOn;
	/**
	 * Makes only the secondary axis logarithmic; graphStyle decides the main axes.
	 */
	private boolean secondaryYLogOn;

	/* display */
	private int displayMode;
	/**
	 * Stroke width of current traces; in Points mode it also scales the point size together with
	 * xExtent and yExtent.
	 */
	private int drawWidth = 1;
	/**
	 * An AcopDrawStyleEnum ordinal turned into a stroke by dashStroke.
	 */
	private int drawStyle;
	/**
	 * An AcopAveragingMode ordinal; changing it drops all averaging history.
	 */
	private int averagingMode;
	/**
	 * Values below 2 turn averaging off whatever the mode.
	 */
	private int averagingDepth = 1;
	/**
	 * Only values from FFT_SPEKTRUM to FFT_RI_INVERSE transform the traces; any other value draws
	 * them as stored.
	 */
	private int fft;
	/**
	 * An AcopGraphStyleEnum ordinal; isXLog, isYLog and isXTime read which axes are logarithmic or
	 * time.
	 */
	private int graphStyle;
	/**
	 * Line mode of the grid lines, handed to AcopLine.
	 */
	private int gridStyle = 2;
	private Color gridColor = Color.LIGHT_GRAY;
	private int gridWidth = 1;
	private int keepStyle = 1;
	private Color keepColor = Color.GRAY;
	private int keepWidth = 1;
	/**
	 * An AcopHistogramPositionEnum ordinal; also handed to acopFrame for the rastering layout.
	 */
	private int histogramPosition = 1;
	/**
	 * Draws 1/y instead of y and leaves out error bars.
	 */
	private boolean invert;
	/**
	 * Shows a random trace while no current trace is stored, repainted each second by randomTimer.
	 */
	private boolean randomData;
	private boolean randomText;
	/**
	 * When every buffer up to screenDepth is full, Draw overwrites the oldest trace if this is on,
	 * else it returns -1.
	 */
	private boolean reuseScreen = true;
	/**
	 * At textDepth, addText drops the oldest texts if this is on, else it drops the new ones.
	 */
	private boolean reuseText = true;
	/**
	 * The number of buffers in use; setScreenDepth keeps it within 1..MAX_DISPLAY.
	 */
	private int screenDepth = AcopConst.N_DEF_DISPLAY;
	private int textDepth = AcopConst.N_DEF_DISPLAY;
	/**
	 * Folds traces whose x runs past the right end of the range back into it; see paintTrace.
	 */
	private boolean wrapAround;
	/**
	 * Lets left drags draw a rectangle and zoom into it.
	 */
	private boolean zooming = true;
	/**
	 * Fills the area under lines and steps, and fills histogram bars instead of outlining them.
	 */
	private boolean colorFilled;
	/**
	 * Point width in Points mode as a multiple of drawWidth.
	 */
	private double xExtent = 1;
	/**
	 * Point height in Points mode as a multiple of drawWidth.
	 */
	private double yExtent = 1;

	/* axes */
	private double xMin = 0, xMax = 100, yMin = 0, yMax = 100;
	/**
	 * Range of the secondary y ticks only; no trace is mapped on it.
	 */
	private double secondaryYMin = 0, secondaryYMax = 100;
	private String xAxisLabel = "", yAxisLabel = "", secondaryYAxisLabel = "";
	/**
	 * Widens the drawn range to whole tick steps, or to whole decades on a log axis; the stored
	 * limits stay as set.
	 */
	private boolean xBestScale, yBestScale, secondaryYBestScale;
	/**
	 * Exactly the number of parts on a plain linear axis; with best scale or a log axis under one
	 * decade only the target niceStep aims at.
	 */
	private int xTicks = 10, yTicks = 10, secondaryYTicks = 10;
	/**
	 * Fine ticks between two major ticks on a linear axis; ignored, apart from 0 meaning none,
	 * when the majors are a decade apart.
	 */
	private int xFineTicks = 2, yFineTicks = 2, secondaryYFineTicks = 2;
	private boolean xGrid = true, yGrid = true;
	/**
	 * Every drawn value is value * scale + shift, so axis limits, markers and mouse positions are
	 * in these scaled units.
	 */
	private double xScale = 1, yScale = 1, xShift, yShift;
	private boolean xTickText = true, yTickText = true, secondaryYTickText = true;
	/**
	 * leftYLabel writes the y label upward at the left edge, bottomXLabel puts the x label at the
	 * bottom of the chart.
	 */
	private boolean leftYLabel = true, bottomXLabel = true;
	/**
	 * Sides of the frame the x and y ticks stand on; the secondary y ticks take the side opposite
	 * yTicksLeft.
	 */
	private boolean xTicksBottom = true, yTicksLeft = true;
	/**
	 * Degrees each x tick text is turned about its own centre.
	 */
	private int xlabelRotation;

	/* print text */
	private boolean printTextStickyAttribute;
	/**
	 * 0 above, 1 below, 2 right, 3 left of the point; other values act as 0.
	 */
	private int printTextLocation;
	/**
	 * Degrees the texts are turned about their points, counter-clockwise on screen for positive
	 * values.
	 */
	private int printTextRotation;

	/* tags, errors, leading edge, markers */
	private Color tagColor = Color.MAGENTA;
	/**
	 * Prints each current trace's tag at its last visible point.
	 */
	private boolean tagging;
	private Color errorColor = Color.RED;
	private Color leadingEdgeColor = Color.RED;
	/**
	 * Pixels of the previous sweep hidden ahead of the leading edge of a wrapping trace.
	 */
	private int leadingEdgeGapSize = 10;
	/**
	 * Travelling folds a wrapping trace into the range sweep by sweep; RightAdjusted shifts it so
	 * its newest point sits at the right end.
	 */
	private int leadingEdgeMotion = AcopLeadingEdgeMotionEnum.Travelling.ordinal();
	/**
	 * 0 draws no leading edge, 1 a vertical line, any other value a box around the newest point.
	 */
	private int leadingEdgeMode = 1;
	private int leadingEdgeWidth = 1;
	private int leadingEdgeStyle;
	/**
	 * Half-length in pixels of the leading edge; 0 means the full plot height for the line, or 4
	 * pixels for the box.
	 */
	private int leadingEdgeXExtent;
	private int leadingEdgeYExtent;
	private Color markerColor = Color.BLUE;
	/**
	 * An AcopMarkerModeEnum ordinal for the marker set by a single left click.
	 */
	private int markerMode;
	private int markerStyle;
	private int markerWidth = 1;
	private int markerXExtent;
	private int markerYExtent;
	private Color cursorMarkerColor = Color.DARK_GRAY;
	/**
	 * An AcopMarkerModeEnum ordinal for the marker that follows the mouse inside the plot
	 * rectangle.
	 */
	private int cursorMarkerMode;
	private int cursorMarkerStyle = 2;
	private int cursorMarkerWidth = 1;
	private int cursorMarkerXExtent;
	private int cursorMarkerYExtent;

	/* mouse state */
	private double markerX = Double.NaN, markerY = Double.NaN;
	/**
	 * Pixels of the mouse, set on move and drag; -1 after the mouse left the chart.
	 */
	private int cursorX = -1, cursorY = -1;
	/**
	 * Press point and current drag point, in pixels.
	 */
	private int dragX0, dragY0, dragX1, dragY1;
	/**
	 * True only during a left drag while zooming is on; mouseReleased zooms only then.
	 */
	private boolean dragging;
	/**
	 * Axis ranges from before each zoom, newest first; unzoom restores the last entry, the range
	 * before the first zoom.
	 */
	private LinkedList<double[]> zoomStack = new LinkedList<double[]>();

	/**
	 * Creates the chart with its transport, popup and mouse handling.
	 */
	public Acop() {
		// No layout manager: the chart paints everything itself and holds no child components.
		super(null);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		setPreferredSize(new Dimension(400, 250));
		// The frame colour and font live in acopFrame, apart from the panel's own foreground and
		// font.
		acopFrame.frameForeColor = Color.BLACK;
		acopFrame.frameFont = new Font("Dialog", Font.PLAIN, 10);
		// Every data event of the transport reaches each AcopListener's acopReceive, with the
		// chart as the event source and no axis values.
		acopTransport.addAcopTransportListener(new AcopTransportListener() {
			public void dataEventReceived(AcopTransportEvent event) {
				fireAcopEvent(0, new AcopEvent(Acop.this));
			}
		});
		// One ChartMouse serves both clicks and motion, so press, drag and release share the drag
		// fields.
		MouseAdapter mouse = new ChartMouse();
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		// Called for its effect: the popup with its Preferences action exists from the start.
		getPopupManager();
	}

	/* ********************************************************* */
	/* plumbing                                                   */
	/* ********************************************************* */

	/**
	 * @return the transport of this chart, the same object on every call
	 */
	public AcopTransport getAcopTransport() {
		return acopTransport;
	}

	/**
	 * Called in the order added, once per event; a listener added twice is called twice.
	 */
	public void addAcopListener(AcopListener l) {
		acopListeners.add(l);
	}

	/**
	 * @return the right-click popup of the chart, with the action "Preferences..."
	 */
	public PopupManager getPopupManager() {
		// Made once; later calls return the same manager with its one action.
		if (popupManager == null) {
			popupManager = new PopupManager(this);
			popupManager.addAction(new AbstractAction("Preferences...") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					showPreferences();
				}
			});
		}
		return popupManager;
	}

	/**
	 * Opens the chart's customizer in a dialog: the display and the colour customizer panels of
	 * de.pellerio.acop.chart.customizer, each in a tab, set to this chart.
	 */
	private void showPreferences() {
		// Built once; later calls show the same dialog again, with the panels as they were left.
		if (preferencesDialog == null) {
			JTabbedPane tabs = new JTabbedPane();
			DisplayCustomizerPanel display = new DisplayCustomizerPanel();
			display.setObject(this);
			tabs.addTab("Display", display);
			ColorCustomizerPanel colors = new ColorCustomizerPanel();
			colors.setObject(this);
			tabs.addTab("Colors", colors);
			// Modeless, so the chart keeps taking input while the preferences are open; the owner
			// is the chart's window, null while the chart is in none.
			preferencesDialog = new JDialog(SwingUtilities.getWindowAncestor(this), "Preferences", Dialog.ModalityType.MODELESS);
			preferencesDialog.add(tabs);
			preferencesDialog.pack();
			preferencesDialog.setLocationRelativeTo(this);
		}
		preferencesDialog.setVisible(true);
	}

	/**
	 * Sends an event to every AcopListener: 0 receive, 1 move, 2 click, 3 zoom, 4 enter, 5 exit,
	 * 6 double click, 7 pressed, 8 dragged.
	 */
	private void fireAcopEvent(int kind, AcopEvent e) {
		// Iterates a snapshot, so a listener can add another without an exception.
		for (AcopListener l : acopListeners) {
			switch (kind) {
			case 0: l.acopReceive(e); break;
			case 1: l.acopMouseMove(e); break;
			case 2: l.acopMouseClick(e); break;
			case 3: l.acopMouseZoom(e); break;
			case 4: l.acopMouseEnter(e); break;
			case 5: l.acopMouseExit(e); break;
			case 6: l.acopMouseDoubleClick(e); break;
			case 7: l.acopMousePressed(e); break;
			// Kind 8 and any other unlisted kind call acopMouseDragged.
			default: l.acopMouseDragged(e); break;
			}
		}
	}

	/* ********************************************************* */
	/* traces                                                     */
	/* ********************************************************* */

	/**
	 * Draws y against its index as a new trace in the current foreground colour.
	 * @return the handle of the trace, -1 if no screen buffer is free
	 */
	public int draw(float[] y) {
		return Draw(y, null, null, null, y.length, -1);
	}

	/**
	 * Draws y against x as a new trace in the current foreground colour.
	 * @return the handle of the trace, -1 if no screen buffer is free
	 */
	public int draw(double[] y, double[] x) {
		// n is the shorter length, so neither array is read past its end.
		return Draw(y, x, null, null, Math.min(y.length, x.length), -1);
	}

	/**
	 * Same as {@link #Draw(Object, Object, Object, String[], int, int)}.
	 */
	public int draw(Object y, Object x, Object err, String[] text, int n, int tag) {
		return Draw(y, x, err, text, n, tag);
	}

	/**
	 * Draws a new trace in the current foreground colour.
	 * @param y		the values, a numeric array
	 * @param x		the x values, a numeric array, or null for the index
	 * @param err	the errors of the values (drawn as bars in the ErrorColor), or null
	 * @param text	texts printed at the points, or null
	 * @param n		the number of points
	 * @param tag	the number shown at the trace while tagging is on, -1 for the handle
	 * @return the handle of the trace, -1 if no screen buffer is free
	 */
	public int Draw(Object y, Object x, Object err, String[] text, int n, int tag) {
		int handle;
		// The lock guards the buffers and texts against paintChart's snapshot and against other
		// callers.
		synchronized (this) {
			// May hand back the oldest buffer: its trace is replaced, while its keep trace and
			// texts stay, and fill averages the new data with that handle's history, which may
			// come from the replaced trace.
			handle = freeScreen();
			if (handle < 0) return -1;
			Trace t = new Trace();
			t.color = getForeground();
			// Example: Draw(..., -1) into buffer 3 shows the tag 3 while tagging is on.
			t.tag = tag < 0 ? handle : tag;
			fill(t, handle, y, x, err, n, 0);
			screens[handle] = t;
			// Pre-increment: the first trace gets stamp 1, so every filled buffer carries a stamp
			// above the initial 0.
			screenAge[handle] = ++drawCount;
			// The texts share the arrays fill just made; a later refreshScreen gives the trace new
			// arrays, so the texts stay at the points of this call.
			if (text != null) addText(t, text, handle);
		}
		// Asked after the lock is released; repaint only schedules the paint.
		repaint();
		return handle;
	}

	/**
	 * Replaces the data of the trace handle in place; the trace keeps its colour.
	 * @param y			the values
	 * @param handle	the trace
	 * @param size		the number of points
	 * @param offset	the index of the first point in y and x
	 * @param x			the x values, or null for the index
	 * @return the handle, -1 if there is no such trace
	 */
	public int refreshScreen(double[] y, int handle, int size, int offset, double[] x) {
		synchronized (this) {
			// Only a stored trace below screenDepth is refreshed; refreshScreen never creates one.
			if (handle < 0 || handle >= screenDepth || screens[handle] == null) return -1;
			// err is null here, so any error bars of the trace are dropped and the cached
			// transform is cleared. Example: y of 100 values, size 50, offset 60: only 40 points
			// remain after the offset, so n becomes 40.
			fill(screens[handle], handle, y, x, null, size, offset);
		}
		repaint();
		return handle;
	}

	/**
	 * Clears the trace handle, or all traces for -1.
	 * @param handle	the trace, -1 for all
	 * @param keep		1 keeps the cleared traces as keep traces, 0 drops the keep traces too
	 */
	public void clearScreen(int handle, int keep) {
		synchronized (this) {
			// Walks all MAX_DISPLAY buffers, not only the first screenDepth.
			for (int i = 0; i < screens.length; i++) {
				if (handle != -1 && i != handle) continue;
				// keep 1 moves the trace into the keep buffer, leaving an older keep trace when
				// the buffer is empty; any other value drops the keep trace too.
				if (keep == 1) {
					if (screens[i] != null) keeps[i] = screens[i];
				} else keeps[i] = null;
				// The averaging history of the handle stays, so the next Draw into this buffer
				// averages with the earlier data.
				screens[i] = null;
			}
			// With printTextStickyAttribute on, the texts outlive the cleared traces.
			if (!printTextStickyAttribute) {
				// Backwards, so a removal does not shift the entries still to be checked.
				for (int i = texts.size() - 1; i >= 0; i--)
					if (handle == -1 || texts.get(i).handle == handle) texts.remove(i);
			}
		}
		repaint();
	}

	/**
	 * @return a free screen buffer, the oldest one if none is free and reuseScreen is on, else -1
	 */
	private int freeScreen() {
		int oldest = -1;
		// The lowest free index wins, so on an empty chart the handles come out 0, 1, 2 and so on.
		for (int i = 0; i < screenDepth; i++) {
			if (screens[i] == null) return i;
			// Only a strictly smaller stamp wins, so ties go to the lower index.
			if (oldest < 0 || screenAge[i] < screenAge[oldest]) oldest = i;
		}
		if (!reuseScreen) return -1;
		// Example: screenDepth 3, all full with stamps 5, 2 and 7: buffer 1 is reused.
		return oldest;
	}

	/**
	 * Copies the data into the trace and averages it with the earlier data of the same handle.
	 */
	private void fill(Trace t, int handle, Object y, Object x, Object err, int n, int offset) {
		// Points available after the offset; with x given, the shorter of y and x counts.
		int len = Array.getLength(y) - offset;
		if (x != null) len = Math.min(len, Array.getLength(x) - offset);
		// A count of 0 or less, or more than is there, takes all available points. Example: y of
		// 10 values, offset 2, n 20: len 8, so n 8.
		if (n <= 0 || n > len) n = len;
		if (n < 0) n = 0;
		t.n = n;
		// Only y is averaged; x and err are copied as given.
		t.y = average(handle, toDoubles(y, n, offset));
		t.x = x == null ? null : toDoubles(x, n, offset);
		// err is read from its start, not from the offset, and may hold fewer than n values.
		t.err = err == null ? null : toDoubles(err, Math.min(n, Array.getLength(err)), 0);
		// Clears the cached transform, so traceValues computes one for the new y.
		t.fftY = null;
	}

	/**
	 * Reads n elements from offset on through Array.getDouble, which widens byte, short, int,
	 * long, float and char elements; other arrays make it throw IllegalArgumentException.
	 */
	private static double[] toDoubles(Object a, int n, int offset) {
		double[] d = new double[n];
		for (int i = 0; i < n; i++) d[i] = Array.getDouble(a, i + offset);
		return d;
	}

	/**
	 * Averages y with the earlier data of the handle as averagingMode and averagingDepth say.
	 */
	private double[] average(int handle, double[] y) {
		// Returns y itself when averaging is off, so the trace keeps the fresh array.
		if (averagingMode == AcopAveragingMode.NoAveraging.ordinal() || averagingDepth < 2) return y;
		LinkedList<double[]> hist = averaging.get(handle);
		// A new history starts when the point count changes, because the arrays are combined
		// element by element.
		if (hist == null || (!hist.isEmpty() && hist.getFirst().length != y.length)) {
			hist = new LinkedList<double[]>();
			averaging.put(handle, hist);
		}
		double[] out = new double[y.length];
		if (averagingMode == AcopAveragingMode.Sliding.ordinal()) {
			// Sliding: the mean of the newest averagingDepth arrays. Example: depth 3, values 4, 2
			// and 0 from newest to oldest give (4 + 2 + 0) / 3 = 2; until depth is reached the
			// mean is over the arrays there are.
			hist.addFirst(y);
			while (hist.size() > averagingDepth) hist.removeLast();
			for (double[] h : hist)
				for (int i = 0; i < y.length; i++) out[i] += h[i] / hist.size();
		} else {
			// Otherwise each new value moves the result 1/averagingDepth of the way from the
			// previous result. Example: depth 4, previous 10, new 18: 10 + 8 / 4 = 12. The first
			// call returns the values of y unchanged.
			double[] prev = hist.isEmpty() ? y : hist.getFirst();
			for (int i = 0; i < y.length; i++) out[i] = prev[i] + (y[i] - prev[i]) / averagingDepth;
			// Only the result is kept, as the previous value of the next call.
			hist.clear();
			hist.addFirst(out);
		}
		return out;
	}

	private void addText(Trace t, String[] text, int handle) {
		TextBuffer tb = new TextBuffer();
		tb.x = t.x;
		tb.y = t.y;
		// Texts past the trace's points, and points past the texts, are left out.
		tb.n = Math.min(t.n, text.length);
		tb.text = text;
		tb.color = t.color;
		tb.handle = handle;
		// At textDepth the oldest text buffer goes when reuseText is on, else the new texts are
		// not added.
		if (texts.size() >= textDepth) {
			if (!reuseText) return;
			texts.remove(0);
		}
		texts.add(tb);
	}

	/* ********************************************************* */
	/* axis mapping                                               */
	/* ********************************************************* */

	/**
	 * @return the rectangle inside the frame offsets where the traces are drawn
	 */
	Rectangle getPlotRectangle() {
		// Width and height are at least 1, so the pixel span fromPixel divides by is not zero for
		// the plain axes.
		return new Rectangle(frameLeftOffset, frameTopOffset,
				Math.max(1, getWidth() - frameLeftOffset - frameRightOffset),
				Math.max(1, getHeight() - frameTopOffset - frameBottomOffset));
	}

	private boolean isXLog() {
		return graphStyle == AcopGraphStyleEnum.LogLin.ordinal() || graphStyle == AcopGraphStyleEnum.LogLog.ordinal();
	}

	/**
	 * TimeLog pairs a time x axis with a log y axis.
	 */
	private boolean isYLog() {
		return graphStyle == AcopGraphStyleEnum.LinLog.ordinal() || graphStyle == AcopGraphStyleEnum.LogLog.ordinal()
				|| graphStyle == AcopGraphStyleEnum.TimeLog.ordinal();
	}

	/**
	 * Time x values are seconds: tickText and paintLabels multiply them by 1000 for Date.
	 */
	private boolean isXTime() {
		return graphStyle == AcopGraphStyleEnum.TimeLin.ordinal() || graphStyle == AcopGraphStyleEnum.TimeLog.ordinal();
	}

	/**
	 * The range that is drawn: the property range, on a log axis kept above zero, with best scale
	 * widened to whole tick steps.
	 */
	private double[] axisRange(double min, double max, boolean log, boolean best, int ticks) {
		// Ends given the wrong way round are put in order, so an xMin above xMax draws the same
		// axis.
		if (min > max) { double t = min; min = max; max = t; }
		if (log) {
			// A log axis needs positive ends: a max of 0 or less becomes 1, a min of 0 or less
			// becomes max / 1000. Example: 0..100 becomes 0.1..100.
			if (max <= 0) max = 1;
			if (min <= 0) min = max / 1000;
			if (best) {
				// Best scale rounds out to whole decades: 2..350 becomes 1..1000.
				min = Math.pow(10, Math.floor(Math.log10(min)));
				max = Math.pow(10, Math.ceil(Math.log10(max)));
			}
		} else if (best) {
			// Example: 3..97 with 10 ticks: niceStep gives 10, so the range becomes 0..100.
			double step = niceStep(max - min, ticks);
			min = Math.floor(min / step) * step;
			max = Math.ceil(max / step) * step;
		}
		// An empty range grows one unit each way, so toPixel does not divide by zero: 5..5 becomes
		// 4..6.
		if (min == max) { min -= 1; max += 1; }
		return new double[] { min, max };
	}

	/**
	 * @return a step of 1, 2 or 5 times a power of ten that cuts span into about ticks parts
	 */
	private static double niceStep(double span, int ticks) {
		// A span of 0 or less gives a step of 1.
		if (span <= 0) return 1;
		// Example: span 37 with 10 ticks: raw 3.7, p 1, f 3.7, so the step is 5.
		double raw = span / Math.max(1, ticks);
		double p = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / p;
		return (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10) * p;
	}

	private double[] xRange() {
		return axisRange(xMin, xMax, isXLog(), xBestScale, xTicks);
	}

	private double[] yRange() {
		return axisRange(yMin, yMax, isYLog(), yBestScale, yTicks);
	}

	/**
	 * Maps a value to a pixel between p0 (at min) and p1 (at max), logarithmically if log.
	 */
	static double toPixel(double v, double min, double max, boolean log, int p0, int p1) {
		// f is the fraction of the way from min to max; values outside the range give pixels
		// outside p0..p1, which the clip removes.
		double f;
		if (log) {
			// A value of 0 or less has no place on a log axis; NaN marks it and the callers hide
			// such points.
			if (v <= 0) return Double.NaN;
			f = (Math.log10(v) - Math.log10(min)) / (Math.log10(max) - Math.log10(min));
		} else f = (v - min) / (max - min);
		// Example: linear 0..100 over pixels 60..460, value 25: f 0.25, pixel 160. For y the
		// callers pass the bottom as p0, so larger values go up.
		return p0 + f * (p1 - p0);
	}

	/**
	 * The inverse of toPixel.
	 */
	static double fromPixel(double p, double min, double max, boolean log, int p0, int p1) {
		// Cast to double so the fraction is not cut by integer division.
		double f = (p - p0) / (double) (p1 - p0);
		// Example: log 1..100 over pixels 0..200, pixel 100: f 0.5, value 10.
		if (log) return Math.pow(10, Math.log10(min) + f * (Math.log10(max) - Math.log10(min)));
		return min + f * (max - min);
	}

	/**
	 * @return the pixels of the x axis ends; in the rastering histogram mode AcopFrame trims them
	 *         to whole pixels per x step and places them by histogramPosition
	 */
	private int[] xPixels(Rectangle r, double[] xr) {
		// Outside the rastering histogram, and on a log x axis, the x axis spans the whole plot
		// rectangle.
		if (displayMode != AcopConst.mode_histogram_rastoring || isXLog()) return new int[] { r.x, r.x + r.width };
		// The plot bounds, histogramPosition and the inputs below are set for getOxleftright; its
		// result is read back from absxleft and dxwidth.
		acopFrame.histRect.setBounds(r);
		acopFrame.histogramPosition = histogramPosition;
		acopHisto.dismode = displayMode;
		// One point per whole x unit: a range of 0..100 gives 101 points.
		acopHisto.npoints = (int) Math.round(xr[1] - xr[0]) + 1;
		acopScale.min = xr[0];
		acopScale.max = xr[1];
		acopFrame.getOxleftright(acopHisto, acopScale);
		return new int[] { acopFrame.absxleft, acopFrame.absxleft + acopFrame.dxwidth };
	}

	/**
	 * @return the x pixel of the x value
	 */
	double xToPixel(double x) {
		// Recomputes the rectangle and ranges on every call, so it follows property changes at
		// once.
		Rectangle r = getPlotRectangle();
		double[] xr = xRange();
		int[] xp = xPixels(r, xr);
		return toPixel(x, xr[0], xr[1], isXLog(), xp[0], xp[1]);
	}

	/**
	 * @return the y pixel of the y value
	 */
	double yToPixel(double y) {
		Rectangle r = getPlotRectangle();
		double[] yr = yRange();
		// The bottom of the plot is p0, so larger y values lie higher on screen.
		return toPixel(y, yr[0], yr[1], isYLog(), r.y + r.height, r.y);
	}

	/**
	 * The result is in the axis units after scale and shift, not in the raw data units.
	 */
	private double pixelToX(int px) {
		Rectangle r = getPlotRectangle();
		double[] xr = xRange();
		int[] xp = xPixels(r, xr);
		return fromPixel(px, xr[0], xr[1], isXLog(), xp[0], xp[1]);
	}

	private double pixelToY(int py) {
		Rectangle r = getPlotRectangle();
		double[] yr = yRange();
		return fromPixel(py, yr[0], yr[1], isYLog(), r.y + r.height, r.y);
	}

	/* ********************************************************* */
	/* painting                                                   */
	/* ********************************************************* */

	protected void paintComponent(Graphics g) {
		// Lets the panel paint its background first.
		super.paintComponent(g);
		// A copy of the Graphics, so the font, colours, strokes and transforms set while drawing
		// stay out of other painting.
		paintChart((Graphics2D) g.create());
	}

	private void paintChart(Graphics2D g) {
		// The rectangle and ranges are computed once for the whole paint.
		Rectangle r = getPlotRectangle();
		double[] xr = xRange();
		double[] yr = yRange();
		// Only the first screenDepth buffers are drawn.
		Trace[] traces = new Trace[screenDepth];
		Trace[] kept = new Trace[screenDepth];
		TextBuffer[] textBuffers;
		// Shallow copies taken under the lock; fill gives a trace new arrays instead of writing
		// into the old ones, so the copied references can be read after the lock is released.
		synchronized (this) {
			for (int i = 0; i < screenDepth; i++) {
				traces[i] = copy(screens[i]);
				kept[i] = copy(keeps[i]);
			}
			textBuffers = texts.toArray(new TextBuffer[0]);
		}
		boolean empty = true;
		// empty means no current trace; keep traces do not count.
		for (Trace t : traces) if (t != null) empty = false;
		// The random trace lives only in this local array; nothing is stored.
		if (empty && randomData) traces[0] = randomTrace(xr, yr);

		g.setFont(acopFrame.frameFont);
		// AcopLine draws through this static Graphics, shared by all charts; it is switched to the
		// clipped copy for the traces and back to g afterwards.
		AcopLine.graphics = g;
		paintGridAndTicks(g, r, xr, yr);

		Graphics2D gc = (Graphics2D) g.create();
		// One pixel wider and higher than the rectangle, so lines on its right and bottom edges
		// stay visible.
		gc.clipRect(r.x, r.y, r.width + 1, r.height + 1);
		AcopLine.graphics = gc;
		// Keep traces first, so the current traces are drawn over them.
		for (Trace t : kept)
			if (t != null) paintTrace(gc, t, keepColor, keepWidth, keepStyle, r, xr, yr, false);
		for (Trace t : traces)
			if (t != null) paintTrace(gc, t, t.color, drawWidth, drawStyle, r, xr, yr, true);
		for (TextBuffer tb : textBuffers) paintText(gc, tb, xr, yr);
		// Random texts: numbers from 0 to 99 at every n/5-th point from 0; with 101 points that is
		// points 0, 20, 40, 60, 80 and 100.
		if (empty && randomData && randomText) {
			Trace t = traces[0];
			TextBuffer tb = new TextBuffer();
			tb.x = t.x; tb.y = t.y; tb.n = t.n; tb.color = t.color;
			tb.text = new String[t.n];
			for (int i = 0; i < t.n; i += Math.max(1, t.n / 5)) tb.text[i] = Integer.toString(random.nextInt(100));
			paintText(gc, tb, xr, yr);
		}
		// The click marker is stored in axis units and mapped on each paint, so it follows
		// zooming; NaN until the first single click.
		paintMarker(gc, r, markerMode, markerColor, markerStyle, markerWidth, markerXExtent, markerYExtent,
				Double.isNaN(markerX) ? Double.NaN : xToPixel(markerX), Double.isNaN(markerY) ? Double.NaN : yToPixel(markerY));
		// The cursor marker is stored in pixels and drawn only while the mouse is inside the plot
		// rectangle.
		if (r.contains(cursorX, cursorY))
			paintMarker(gc, r, cursorMarkerMode, cursorMarkerColor, cursorMarkerStyle, cursorMarkerWidth,
					cursorMarkerXExtent, cursorMarkerYExtent, cursorX, cursorY);
		// The zoom rectangle is normalised, so a drag in any direction shows the same box.
		if (dragging) {
			gc.setColor(getForeground());
			gc.setStroke(dashStroke(1, 1));
			gc.drawRect(Math.min(dragX0, dragX1), Math.min(dragY0, dragY1), Math.abs(dragX1 - dragX0), Math.abs(dragY1 - dragY0));
		}
		// AcopLine is pointed back at the unclipped Graphics for the frame and labels.
		gc.dispose();
		AcopLine.graphics = g;

		// The frame is drawn after the traces, so it lies over them.
		if (frameWidth > 0) {
			g.setColor(acopFrame.frameForeColor);
			g.setStroke(new BasicStroke(frameWidth));
			g.drawRect(r.x, r.y, r.width, r.height);
			// Back to width 1 for the lines of the zoom icon.
			g.setStroke(new BasicStroke(1));
		}
		paintLabels(g, r, xr);
		// The icon shows only while zoomed in; its bounds, set while painting, are what
		// mouseClicked tests.
		if (!zoomStack.isEmpty()) paintZoomIcon(g, r);
	}

	/**
	 * Shallow: the arrays are shared with the stored trace, while fftY and fftMode set by
	 * traceValues land on the copy only.
	 */
	private static Trace copy(Trace t) {
		if (t == null) return null;
		Trace c = new Trace();
		c.x = t.x; c.y = t.y; c.err = t.err; c.n = t.n; c.color = t.color; c.tag = t.tag;
		c.fftY = t.fftY; c.fftMode = t.fftMode;
		return c;
	}

	/**
	 * @return a trace of random values across the axes, shown while randomData is on and no data
	 *         has come
	 */
	private Trace randomTrace(double[] xr, double[] yr) {
		Trace t = new Trace();
		// 101 points spread evenly from xr[0] to xr[1], both ends included.
		t.n = 101;
		t.x = new double[t.n];
		t.y = new double[t.n];
		for (int i = 0; i < t.n; i++) {
			t.x[i] = xr[0] + i * (xr[1] - xr[0]) / (t.n - 1);
			// On a log y axis the exponent is uniform, so over 1..1000 as many values fall in
			// 1..10 as in 100..1000.
			t.y[i] = isYLog() ? Math.pow(10, Math.log10(yr[0]) + random.nextDouble() * Math.log10(yr[1] / yr[0]))
					: yr[0] + random.nextDouble() * (yr[1] - yr[0]);
		}
		t.color = getForeground();
		return t;
	}

	/**
	 * @return a stroke of the width in the line mode of AcopLine (0 solid, 2 dots, 3 dash-dot,
	 *         else dashes)
	 */
	private static Stroke dashStroke(int width, int style) {
		// A width of 0 or less still draws 1 pixel wide.
		float w = Math.max(1, width);
		if (style == AcopDrawStyleEnum.Solid.ordinal()) return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
		// Patterns in pixels: dots 3 on, 3 off; dash-dot 6 on, then 3 off and 3 on twice, then 3
		// off; any other style 6 on, 3 off.
		float[] dash = style == AcopDrawStyleEnum.Dotted.ordinal() ? new float[] { 3, 3 } : style == AcopDrawStyleEnum.DashDotted.ordinal() ? new float[] { 6, 3, 3, 3, 3, 3 } : new float[] { 6, 3 };
		return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, dash, 0);
	}

	/**
	 * Draws a straight line in a colour, width and line mode through AcopLine.
	 */
	private void line(Color color, int width, int style, int x1, int y1, int x2, int y2) {
		// AcopLine reads its colour, width and mode from these fields and draws on the static
		// AcopLine.graphics, which paintChart sets before any line is drawn.
		acopLine.LineColor = color;
		acopLine.LineWidth = width;
		acopLine.LineMode = style;
		AcopLine.graphics.setColor(color);
		acopLine.drawAcopLine(x1, y1, x2, y2);
	}

	/**
	 * @return the major tick values of an axis
	 */
	static double[] majorTicks(double min, double max, boolean log, boolean best, int n) {
		List<Double> t = new ArrayList<Double>();
		// A tick count of 0 or less gives no ticks.
		if (n <= 0) return new double[0];
		// A log axis over at least one decade ticks each power of ten: 0.5..200 gives 1, 10 and
		// 100. The 1e-9 slack keeps an exact decade at an end from being lost to rounding.
		if (log && Math.log10(max / min) >= 1) {
			for (double e = Math.ceil(Math.log10(min) - 1e-9); e <= Math.log10(max) + 1e-9; e++) t.add(Math.pow(10, e));
		} else if (best || log) {
			double step = niceStep(max - min, n);
			for (double v = Math.ceil(min / step - 1e-9) * step; v <= max + step * 1e-9; v += step)
				t.add(Math.abs(v) < step * 1e-9 ? 0 : v);
		} else {
			// Otherwise the axis is cut into exactly n equal parts: 0..100 with 4 gives 0, 25, 50,
			// 75 and 100.
			for (int i = 0; i <= n; i++) t.add(min + i * (max - min) / n);
		}
		double[] d = new double[t.size()];
		for (int i = 0; i < d.length; i++) d[i] = t.get(i);
		return d;
	}

	/**
	 * @return the fine tick values between the major ticks
	 */
	static double[] fineTicks(double[] major, double min, double max, boolean log, int fine) {
		List<Double> t = new ArrayList<Double>();
		// Fine ticks need a positive count and at least two major ticks.
		if (fine > 0 && major.length > 1) {
			// Majors a decade apart get fine ticks at 2 to 9 times each power of ten; the fine
			// count is then not used.
			if (log && major[1] / major[0] >= 9.99) {
				for (double e = Math.floor(Math.log10(min)); e <= Math.ceil(Math.log10(max)); e++)
					for (int m = 2; m < 10; m++) t.add(m * Math.pow(10, e));
			} else {
				// Else each major step is cut into fine + 1 parts, starting one major step below
				// the first major so the part before it is covered. Example: majors 0, 10, 20 with
				// fine 1: step 5, values from -10 on. The list includes the major positions, which
				// the longer major ticks then cover.
				double step = (major[1] - major[0]) / (fine + 1);
				for (double v = major[0] - (fine + 1) * step; v <= max; v += step) t.add(v);
			}
		}
		List<Double> in = new ArrayList<Double>();
		// Only values inside the range are drawn.
		for (double v : t) if (v >= min && v <= max) in.add(v);
		double[] d = new double[in.size()];
		for (int i = 0; i < d.length; i++) d[i] = in.get(i);
		return d;
	}

	/**
	 * @return the text of a tick value; a time axis shows the time of day
	 */
	private String tickText(double v, double[] major, boolean time, boolean log) {
		// Time ticks show the time of day in the default time zone, with milliseconds when the
		// majors are under one second apart.
		if (time) return new SimpleDateFormat(major.length > 1 && major[1] - major[0] < 1 ? "HH:mm:ss.SSS" : "HH:mm:ss")
				.format(new Date((long) (v * 1000)));
		// The precision follows the major step on a linear axis, and the value itself on a log
		// axis or with a single tick.
		double step = major.length > 1 && !log ? Math.abs(major[1] - major[0]) : Math.abs(v);
		// Large or tiny non-zero values use two significant digits: 1234567 becomes 1.2e+06.
		if (v != 0 && (Math.abs(v) >= 1e6 || Math.abs(v) < 1e-3)) return String.format("%.2g", v);
		// Decimals enough to show the step, from 0 to 6. Example: step 0.25: -log10 is 0.60, so 1
		// decimal; a step of 10 gives 0.
		int digits = step <= 0 ? 0 : (int) Math.max(0, Math.min(6, Math.ceil(-Math.log10(step) - 1e-9)));
		// One more decimal when the step is not whole at that precision: 0.25 * 10 = 2.5, so 0.25
		// gets 2 decimals.
		if (step > 0 && Math.abs(step * Math.pow(10, digits) - Math.rint(step * Math.pow(10, digits))) > 1e-6) digits++;
		return String.format("%." + digits + "f", v);
	}

	/**
	 * Draws the grid, the ticks and the tick texts of the x, y and secondary y axes.
	 */
	private void paintGridAndTicks(Graphics2D g, Rectangle r, double[] xr, double[] yr) {
		// The x ticks stand on the bottom or the top edge, as xTicksBottom says.
		paintTicks(g, r, true, xr, isXLog(), xBestScale, xTicks, xFineTicks, xGrid, xTickText, xTickLabelColor, xTicksBottom);
		paintTicks(g, r, false, yr, isYLog(), yBestScale, yTicks, yFineTicks, yGrid, yTickText, yTickLabelColor, yTicksLeft);
		// The secondary ticks go on the side opposite the y ticks, with their own range and no
		// grid; they do not change how traces are mapped.
		if (secondaryYAxisOn) {
			double[] sr = axisRange(secondaryYMin, secondaryYMax, secondaryYLogOn, secondaryYBestScale, secondaryYTicks);
			paintTicks(g, r, false, sr, secondaryYLogOn, secondaryYBestScale, secondaryYTicks, secondaryYFineTicks, false,
					secondaryYTickText, secondaryYTickLabelColor, !yTicksLeft);
		}
	}

	/**
	 * Draws the grid lines, the fine and major ticks and the tick texts of one axis: the x axis
	 * (xAxis) on the bottom or top edge of the frame, a y axis on its left or right edge
	 * (bottomLeft picks the first). The ticks point out of the frame.
	 */
	private void paintTicks(Graphics2D g, Rectangle r, boolean xAxis, double[] range, boolean log, boolean best,
			int ticks, int fine, boolean grid, boolean text, Color textColor, boolean bottomLeft) {
		FontMetrics fm = g.getFontMetrics();
		// For a y axis the pixel ends are bottom and top, so larger values lie higher.
		int[] p = xAxis ? xPixels(r, range) : new int[] { r.y + r.height, r.y };
		double[] major = majorTicks(range[0], range[1], log, best, ticks);
		// edge is the frame side the ticks stand on; dir makes them point outward: down from the
		// bottom, up from the top, left from the left, right from the right.
		int edge = xAxis ? (bottomLeft ? r.y + r.height : r.y) : (bottomLeft ? r.x : r.x + r.width);
		int dir = xAxis ? (bottomLeft ? 1 : -1) : (bottomLeft ? -1 : 1);
		// Fine ticks are 3 pixels long and major ticks 6, both in the frame colour.
		for (double v : fineTicks(major, range[0], range[1], log, fine)) {
			int pv = (int) Math.round(toPixel(v, range[0], range[1], log, p[0], p[1]));
			axisLine(xAxis, acopFrame.frameForeColor, 1, 0, pv, edge, edge + dir * 3);
		}
		for (double v : major) {
			int pv = (int) Math.round(toPixel(v, range[0], range[1], log, p[0], p[1]));
			// Grid lines cross the whole plot at each major tick, in the grid colour, width and
			// mode.
			if (grid) axisLine(xAxis, gridColor, gridWidth, gridStyle, pv, xAxis ? r.y : r.x, xAxis ? r.y + r.height : r.x + r.width);
			axisLine(xAxis, acopFrame.frameForeColor, 1, 0, pv, edge, edge + dir * 6);
			if (!text) continue;
			// Only the x axis can be a time axis.
			String s = tickText(v, major, xAxis && isXTime(), log);
			g.setColor(textColor);
			// y texts sit 8 pixels outside the edge, right-aligned on the left side, roughly
			// centred on the tick.
			if (!xAxis) g.drawString(s, bottomLeft ? edge - 8 - fm.stringWidth(s) : edge + 8, pv + fm.getAscent() / 2 - 1);
			else {
				int y = bottomLeft ? edge + 8 + fm.getAscent() : edge - 8;
				// x texts are centred on the tick; a rotation turns each one about its own centre.
				if (xlabelRotation == 0) g.drawString(s, pv - fm.stringWidth(s) / 2, y);
				else {
					AffineTransform at = g.getTransform();
					g.rotate(Math.toRadians(xlabelRotation), pv, y - fm.getAscent() / 2);
					g.drawString(s, pv - fm.stringWidth(s) / 2, y);
					// Restores the transform, so the next text is not turned twice.
					g.setTransform(at);
				}
			}
		}
	}

	/**
	 * Draws a line across an axis, at the pixel p along it from the pixel a to b across it.
	 */
	private void axisLine(boolean xAxis, Color color, int width, int style, int p, int a, int b) {
		if (xAxis) line(color, width, style, p, a, p, b);
		else line(color, width, style, a, p, b, p);
	}

	/**
	 * Draws the caption, the axis labels and the time label.
	 */
	private void paintLabels(Graphics2D g, Rectangle r, double[] xr) {
		FontMetrics fm = g.getFontMetrics();
		g.setColor(acopFrame.frameForeColor);
		if (caption != null && caption.length() > 0) {
			Font f = g.getFont();
			// The caption is bold and 2 points larger than the frame font; the ascent floor keeps
			// it inside the top of the chart.
			g.setFont(acopFrame.frameFont.deriveFont(Font.BOLD, acopFrame.frameFont.getSize2D() + 2));
			int w = g.getFontMetrics().stringWidth(caption);
			int x = captionLocation == 1 ? r.x : captionLocation == 2 ? r.x + r.width - w : r.x + (r.width - w) / 2;
			g.drawString(caption, x, Math.max(g.getFontMetrics().getAscent(), r.y - 6));
			g.setFont(f);
		}
		if (xAxisLabel != null && xAxisLabel.length() > 0) {
			int w = fm.stringWidth(xAxisLabel);
			// The x label is right-aligned with the frame, either at the bottom of the chart or
			// above the frame, one line above the caption.
			if (bottomXLabel) g.drawString(xAxisLabel, r.x + r.width - w, getHeight() - 3);
			else g.drawString(xAxisLabel, r.x + r.width - w, Math.max(fm.getAscent(), r.y - 6 - fm.getHeight()));
		}
		if (yAxisLabel != null && yAxisLabel.length() > 0) {
			// On the left the label runs upward, turned a quarter about its centre; otherwise it
			// is written level in the top-left corner.
			if (leftYLabel) {
				AffineTransform at = g.getTransform();
				g.rotate(-Math.PI / 2, fm.getAscent(), r.y + r.height / 2);
				g.drawString(yAxisLabel, fm.getAscent() - fm.stringWidth(yAxisLabel) / 2, r.y + r.height / 2);
				g.setTransform(at);
			} else g.drawString(yAxisLabel, 2, Math.max(fm.getAscent(), r.y - 6));
		}
		if (secondaryYAxisOn && secondaryYAxisLabel != null && secondaryYAxisLabel.length() > 0) {
			AffineTransform at = g.getTransform();
			int x = getWidth() - 4;
			// The secondary label runs downward near the right edge of the chart, only while that
			// axis is on.
			g.rotate(Math.PI / 2, x - fm.getAscent(), r.y + r.height / 2);
			g.drawString(secondaryYAxisLabel, x - fm.getAscent() - fm.stringWidth(secondaryYAxisLabel) / 2, r.y + r.height / 2);
			g.setTransform(at);
		}
		// A time axis also prints the date of its left end, at the side chosen by leftTimeLabel.
		if (isXTime()) {
			String s = new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) (xr[0] * 1000)));
			g.drawString(s, acopFrame.leftTimeLabel ? 2 : getWidth() - fm.stringWidth(s) - 2, getHeight() - 3);
		}
	}

	/**
	 * Draws the zoom icon; a click on it goes back to the full view.
	 */
	private void paintZoomIcon(Graphics2D g, Rectangle r) {
		// The icon is at least 12 pixels high, otherwise at most half of ZoomExtent and what fits
		// above the frame; its right edge meets the frame's.
		int h = Math.max(12, Math.min(acopFrame.ZoomExtent / 2, r.y - 2));
		// The bounds are kept in acopFrame.zoomIcon, where mouseClicked tests the click.
		acopFrame.zoomIcon.setBounds(r.x + r.width - acopFrame.ZoomExtent / 2, Math.max(0, r.y - h - 2), acopFrame.ZoomExtent / 2, h);
		Rectangle z = acopFrame.zoomIcon;
		g.setColor(getBackground());
		g.fillRect(z.x, z.y, z.width, z.height);
		g.setColor(acopFrame.frameForeColor);
		g.drawRect(z.x, z.y, z.width - 1, z.height - 1);
		// A magnifier: a circle, a handle to the lower right corner and a minus bar across the
		// circle.
		int d = z.height - 7;
		g.drawOval(z.x + 2, z.y + 2, d, d);
		g.drawLine(z.x + 2 + d, z.y + 2 + d, z.x + z.width - 2, z.y + z.height - 2);
		g.drawLine(z.x + 4, z.y + 2 + d / 2, z.x + d, z.y + 2 + d / 2);
	}

	/**
	 * Draws a marker as its mode (AcopMarkerModeEnum ordinal) says; an extent of 0 spans the
	 * whole chart, else the line reaches that many pixels to each side.
	 */
	private void paintMarker(Graphics2D g, Rectangle r, int mode, Color color, int style, int width, int xExt, int yExt,
			double px, double py) {
		// The Default mode draws nothing, and neither does a NaN position, as before the first
		// click.
		if (mode == AcopMarkerModeEnum.Default.ordinal() || Double.isNaN(px) || Double.isNaN(py)) return;
		int x = (int) Math.round(px), y = (int) Math.round(py);
		// CrossHair draws both lines.
		if (mode == AcopMarkerModeEnum.Horizontal.ordinal() || mode == AcopMarkerModeEnum.CrossHair.ordinal())
			line(color, width, style, xExt > 0 ? x - xExt : r.x, y, xExt > 0 ? x + xExt : r.x + r.width, y);
		if (mode == AcopMarkerModeEnum.Vertical.ordinal() || mode == AcopMarkerModeEnum.CrossHair.ordinal())
			line(color, width, style, x, yExt > 0 ? y - yExt : r.y, x, yExt > 0 ? y + yExt : r.y + r.height);
	}

	/**
	 * @return the values of the trace as they are drawn: FFT, 1/y, scale and shift applied
	 */
	private double[][] traceValues(Trace t) {
		int n = t.n;
		double[] x = t.x, y = t.y;
		// A transform needs at least two points.
		if (fft >= AcopConst.FFT_SPEKTRUM && fft <= AcopConst.FFT_RI_INVERSE && n >= 2) {
			// Cached per trace: computed again only when y changed, since fill clears fftY, or
			// when the fft setting changed.
			if (t.fftY == null || t.fftMode != fft) {
				double[] out = new double[n];
				double[] maxPerCut = { 0, 0.5, 1 };
				// A result other than 0 leaves no matching cache, so the trace is drawn
				// untransformed.
				if (acopFFT.fFT(n, t.y, out, maxPerCut, fft) == 0) {
					t.fftY = out;
					t.fftMode = fft;
					// The painter works on a copy, so the result is also stored in the live trace
					// that still holds the same y array; after a new fill the arrays differ and
					// nothing is written there.
					synchronized (this) {
						for (Trace s : screens)
							if (s != null && s.y == t.y) { s.fftY = out; s.fftMode = fft; }
					}
				}
			}
			if (t.fftY != null && t.fftMode == fft) {
				// the transform is drawn against its bin index
				y = t.fftY;
				x = null;
			}
		}
		// New arrays, so scaling never changes the stored data.
		double[] xs = new double[n], ys = new double[n];
		for (int i = 0; i < n; i++) {
			// Example: xScale 2, xShift 5, index 3 gives x 11.
			xs[i] = (x == null ? i : x[i]) * xScale + xShift;
			// A y of 0 becomes NaN when inverted, which hides the point.
			double v = invert ? (y[i] == 0 ? Double.NaN : 1 / y[i]) : y[i];
			ys[i] = v * yScale + yShift;
		}
		return new double[][] { xs, ys };
	}

	/**
	 * Draws one trace in the display mode; a wrapping trace is folded into the x range and
	 * shows its leading edge.
	 */
	private void paintTrace(Graphics2D g, Trace t, Color color, int width, int style, Rectangle r, double[] xr,
			double[] yr, boolean decorate) {
		int n = t.n;
		// An empty trace draws nothing, not even its tag.
		if (n == 0) return;
		// Error bars belong to the untransformed values, so a transform turns them off.
		boolean transformed = fft >= AcopConst.FFT_SPEKTRUM && fft <= AcopConst.FFT_RI_INVERSE;
		double[][] v = traceValues(t);
		int[] xp = xPixels(r, xr);
		double[] xs = v[0], ys = v[1];
		// sweep counts how many ranges a point was folded back; it stays 0 everywhere when the
		// trace does not wrap.
		int[] sweep = new int[n];
		boolean[] visible = new boolean[n];
		java.util.Arrays.fill(visible, true);
		double range = xr[1] - xr[0];
		// Wrapping needs wrapAround, more than one point, a last x past the right end and a
		// positive range.
		boolean wrapped = wrapAround && n > 1 && xs[n - 1] > xr[1] && range > 0;
		double edge = Double.NaN;
		if (wrapped) {
			// RightAdjusted slides all points left by the overshoot of the last one; points pushed
			// past the left end are hidden. Example: range 0..100, last x 130: shift 30, so x 20
			// goes to -10 and is hidden.
			if (leadingEdgeMotion == AcopLeadingEdgeMotionEnum.RightAdjusted.ordinal()) {
				double shift = xs[n - 1] - xr[1];
				for (int i = 0; i < n; i++) {
					xs[i] -= shift;
					visible[i] = xs[i] >= xr[0];
				}
			} else {
				for (int i = 0; i < n; i++) {
					// Travelling folds each point back by whole ranges: x 130 in 0..100 has sweep
					// 1 and is drawn at 30.
					sweep[i] = (int) Math.floor((xs[i] - xr[0]) / range);
					if (xs[i] - sweep[i] * range >= xr[1] && sweep[i] > 0) sweep[i]--;
					xs[i] -= sweep[i] * range;
				}
				// The pixel of the newest point, the leading edge.
				double edgePx = toPixel(xs[n - 1], xr[0], xr[1], isXLog(), xp[0], xp[1]);
				// The newest sweep is shown, and of the sweep before only the part more than
				// leadingEdgeGapSize pixels right of the edge; older sweeps are hidden. Example:
				// edge at pixel 200, gap 10: the sweep before shows right of pixel 210.
				for (int i = 0; i < n; i++) {
					visible[i] = sweep[i] == sweep[n - 1] || (sweep[i] == sweep[n - 1] - 1
							&& toPixel(xs[i], xr[0], xr[1], isXLog(), xp[0], xp[1]) > edgePx + leadingEdgeGapSize);
				}
			}
			// The newest point's x after folding or shifting.
			edge = xs[n - 1];
		}
		double[] px = new double[n], py = new double[n];
		for (int i = 0; i < n; i++) {
			px[i] = toPixel(xs[i], xr[0], xr[1], isXLog(), xp[0], xp[1]);
			py[i] = toPixel(ys[i], yr[0], yr[1], isYLog(), r.y + r.height, r.y);
			// A point with no pixel, such as a value of 0 or less on a log axis or a NaN value, is
			// hidden.
			if (Double.isNaN(px[i]) || Double.isNaN(py[i])) visible[i] = false;
			// y pixels are held within plus and minus 10000, so far-off values still give usable
			// int coordinates for the fill polygon; the clip removes the rest.
			py[i] = Math.max(-10000, Math.min(10000, py[i]));
		}
		// base is the bottom of bars, impulses and fills: the pixel of y 0 held inside the plot,
		// or the plot bottom on a log axis. Example: y range 50..150 puts 0 below the plot, so
		// base is the bottom edge.
		double base = isYLog() ? r.y + r.height
				: Math.max(r.y, Math.min(r.y + r.height, toPixel(0, yr[0], yr[1], false, r.y + r.height, r.y)));
		g.setColor(color);
		g.setStroke(dashStroke(width, style));
		if (displayMode == AcopDisplayMode.Histogram.ordinal() || displayMode == AcopDisplayMode.HistogramRastering.ordinal())
			paintHistogram(g, r, xr, n, xs, px, py, visible, base);
		else if (displayMode == AcopDisplayMode.Points.ordinal()) {
			// Points are filled boxes of xExtent and yExtent times the width, at least 1 pixel:
			// width 2 with extents 1.5 gives 3 by 3.
			int w = (int) Math.max(1, Math.round(xExtent * width)), h = (int) Math.max(1, Math.round(yExtent * width));
			for (int i = 0; i < n; i++)
				if (visible[i]) g.fillRect((int) Math.round(px[i]) - w / 2, (int) Math.round(py[i]) - h / 2, w, h);
		} else if (displayMode == AcopDisplayMode.Impulses.ordinal()) {
			// Impulses are lines from the base to each visible point.
			for (int i = 0; i < n; i++)
				if (visible[i]) g.drawLine((int) Math.round(px[i]), (int) Math.round(base), (int) Math.round(px[i]), (int) Math.round(py[i]));
		} else {
			// Lines and steps: one path through the visible points, broken at hidden points and
			// where the sweep changes, so a wrapping trace draws no line back across the chart.
			boolean steps = displayMode == AcopDisplayMode.Steps.ordinal();
			java.awt.geom.Path2D.Double path = new java.awt.geom.Path2D.Double();
			Polygon fill = new Polygon();
			boolean open = false;
			for (int i = 0; i < n; i++) {
				if (!visible[i]) { open = fillPolygon(g, fill, base, open); continue; }
				// The open part goes on only when the previous point is visible and in the same
				// sweep.
				if (open && sweep[i] == sweep[i - 1] && visible[i - 1]) {
					if (steps) {
						// A step goes level to the next x first, then up or down to its y.
						path.lineTo(px[i], py[i - 1]);
						fill.addPoint((int) Math.round(px[i]), (int) Math.round(py[i - 1]));
					}
					path.lineTo(px[i], py[i]);
				} else {
					// A new part: the fill of the last part is closed, and the new one starts at
					// the base under this point.
					fillPolygon(g, fill, base, open);
					path.moveTo(px[i], py[i]);
					fill.addPoint((int) Math.round(px[i]), (int) Math.round(base));
					open = true;
				}
				fill.addPoint((int) Math.round(px[i]), (int) Math.round(py[i]));
			}
			// Closes the fill of the last part.
			fillPolygon(g, fill, base, open);
			g.setColor(color);
			// The path is drawn after the fills, so the lines lie over the filled areas.
			g.draw(path);
		}
		// Decorations are drawn with 1-pixel lines.
		g.setStroke(new BasicStroke(1));
		// Keep traces end here, without error bars, leading edge or tag.
		if (!decorate) return;
		if (t.err != null && !transformed && !invert) {
			g.setColor(errorColor);
			// Only as many bars as there are errors; each runs from y - err to y + err with
			// 5-pixel caps, the error scaled like y but not shifted.
			for (int i = 0; i < Math.min(n, t.err.length); i++) {
				if (!visible[i]) continue;
				int x = (int) Math.round(px[i]);
				int y0 = (int) Math.round(toPixel(ys[i] - t.err[i] * yScale, yr[0], yr[1], isYLog(), r.y + r.height, r.y));
				int y1 = (int) Math.round(toPixel(ys[i] + t.err[i] * yScale, yr[0], yr[1], isYLog(), r.y + r.height, r.y));
				g.drawLine(x, y0, x, y1);
				g.drawLine(x - 2, y0, x + 2, y0);
				g.drawLine(x - 2, y1, x + 2, y1);
			}
		}
		// Only a wrapping trace gets a leading edge.
		if (wrapped && leadingEdgeMode != 0) {
			int x = (int) Math.round(toPixel(edge, xr[0], xr[1], isXLog(), xp[0], xp[1]));
			// The height of the newest point, centre of the box and of a line with a y extent.
			int y = (int) Math.round(py[n - 1]);
			if (leadingEdgeMode == 1)
				line(leadingEdgeColor, leadingEdgeWidth, leadingEdgeStyle, x, leadingEdgeYExtent > 0 ? y - leadingEdgeYExtent : r.y,
						x, leadingEdgeYExtent > 0 ? y + leadingEdgeYExtent : r.y + r.height);
			else {
				// The box is 2w by 2h around the newest point, 8 by 8 when the extents are 0.
				int w = leadingEdgeXExtent > 0 ? leadingEdgeXExtent : 4, h = leadingEdgeYExtent > 0 ? leadingEdgeYExtent : 4;
				line(leadingEdgeColor, leadingEdgeWidth, leadingEdgeStyle, x - w, y - h, x + w, y - h);
				line(leadingEdgeColor, leadingEdgeWidth, leadingEdgeStyle, x - w, y + h, x + w, y + h);
				line(leadingEdgeColor, leadingEdgeWidth, leadingEdgeStyle, x - w, y - h, x - w, y + h);
				line(leadingEdgeColor, leadingEdgeWidth, leadingEdgeStyle, x + w, y - h, x + w, y + h);
			}
		}
		// The tag goes 3 pixels right of and above the last visible point, moved left as needed to
		// stay inside the frame.
		if (tagging) {
			int last = n - 1;
			while (last > 0 && !visible[last]) last--;
			// With no visible point there is no tag.
			if (visible[last]) {
				g.setColor(tagColor);
				String s = Integer.toString(t.tag);
				int x = (int) Math.min(px[last] + 3, r.x + r.width - g.getFontMetrics().stringWidth(s) - 2);
				g.drawString(s, x, (int) Math.round(py[last]) - 3);
			}
		}
	}

	/**
	 * Fills the area under the open part of a trace when colorFilled is on.
	 * @return false, the part is closed
	 */
	private boolean fillPolygon(Graphics2D g, Polygon fill, double base, boolean open) {
		// An open part needs a point besides its start at the base; a point under the last one
		// closes the area down to the base.
		if (open && colorFilled && fill.npoints > 1) {
			fill.addPoint(fill.xpoints[fill.npoints - 1], (int) Math.round(base));
			g.fill(fill);
		}
		// Reset in every case, so the next part starts empty.
		fill.reset();
		return false;
	}

	/**
	 * Draws the points as bars from the base. In the rastering mode each bar takes the whole
	 * pixels of one x step (see xPixels); else it takes the step to the next point, placed left
	 * of, around or right of its x by histogramPosition.
	 */
	private void paintHistogram(Graphics2D g, Rectangle r, double[] xr, int n, double[] xs, double[] px, double[] py,
			boolean[] visible, double base) {
		boolean raster = displayMode == AcopConst.mode_histogram_rastoring;
		// pix is the bar width in the rastering mode.
		int pix = 1;
		if (raster) {
			int[] xp = xPixels(r, xr);
			// One step per x unit, at most one per pixel; under 2 it falls back to the point count
			// xPixels gave acopHisto, less one.
			int steps = (int) Math.min(r.width, xr[1] - xr[0]);
			if (steps < 2) steps = acopHisto.npoints > 2 ? acopHisto.npoints - 1 : 1;
			// Example: if xPixels gives 400 pixels for 0..100, there are 100 steps and each bar is
			// 4 pixels wide.
			pix = Math.max(1, (xp[1] - xp[0]) / steps);
		}
		for (int i = 0; i < n; i++) {
			if (!visible[i]) continue;
			int x0, x1;
			if (raster) {
				x0 = (int) Math.floor(px[i]);
				x1 = x0 + pix;
			} else {
				// The bar is as wide as the gap to the next point, for the last point the gap from
				// the one before, and a tenth of the plot for a single point.
				double w = n > 1 ? (i < n - 1 ? px[i + 1] - px[i] : px[i] - px[i - 1]) : r.width / 10.0;
				// FlushLeft starts the bar at the point, FlushRight ends it there, any other value
				// centres it.
				double left = histogramPosition == AcopHistogramPositionEnum.FlushLeft.ordinal() ? px[i]
						: histogramPosition == AcopHistogramPositionEnum.FlushRight.ordinal() ? px[i] - w : px[i] - w / 2;
				x0 = (int) Math.round(left);
				x1 = (int) Math.round(left + w);
			}
			// Bars run from the point to the base, up or down.
			int y0 = (int) Math.round(Math.min(py[i], base)), y1 = (int) Math.round(Math.max(py[i], base));
			// Outlines are drawn one pixel narrower, so neighbouring bars do not overlap.
			if (colorFilled) g.fillRect(x0, y0, Math.max(1, x1 - x0), Math.max(1, y1 - y0));
			else g.drawRect(x0, y0, Math.max(1, x1 - x0 - 1), y1 - y0);
		}
	}

	/**
	 * Prints the texts at the points of their trace, placed by printTextLocation (0 above,
	 * 1 below, 2 right, 3 left) and turned by printTextRotation degrees.
	 */
	private void paintText(Graphics2D g, TextBuffer tb, double[] xr, double[] yr) {
		FontMetrics fm = g.getFontMetrics();
		g.setColor(tb.color);
		// Only tb.n texts are printed, and null entries are skipped.
		for (int i = 0; i < tb.n; i++) {
			if (tb.text[i] == null) continue;
			// Mapped through scale and shift like the traces, then through xToPixel and yToPixel,
			// which compute the ranges again for each text.
			double xv = (tb.x == null ? i : tb.x[i]) * xScale + xShift;
			double yv = (invert ? 1 / tb.y[i] : tb.y[i]) * yScale + yShift;
			double px = xToPixel(xv), py = yToPixel(yv);
			if (Double.isNaN(px) || Double.isNaN(py)) continue;
			int w = fm.stringWidth(tb.text[i]);
			int x = (int) px, y = (int) py;
			switch (printTextLocation) {
			case 1: x -= w / 2; y += fm.getAscent() + 3; break;
			case 2: x += 4; y += fm.getAscent() / 2; break;
			case 3: x -= w + 4; y += fm.getAscent() / 2; break;
			default: x -= w / 2; y -= 4; break;
			}
			AffineTransform at = g.getTransform();
			// Turned about the point itself.
			if (printTextRotation != 0) g.rotate(Math.toRadians(-printTextRotation), px, py);
			g.drawString(tb.text[i], x, y);
			g.setTransform(at);
		}
	}

	/* ********************************************************* */
	/* mouse                                                      */
	/* ********************************************************* */

	private AcopEvent mouseEvent(MouseEvent e) {
		// The axis values, in scaled units, at the mouse pixel.
		return new AcopEvent(this, pixelToX(e.getX()), pixelToY(e.getY()));
	}

	/**
	 * Passes the mouse to the AcopListeners; a drag with the left button zooms into its
	 * rectangle, a click on the zoom icon goes back to the full view.
	 */
	private class ChartMouse extends MouseAdapter {
		/**
		 * Only left clicks count.
		 */
		public void mouseClicked(MouseEvent e) {
			if (!SwingUtilities.isLeftMouseButton(e)) return;
			// A click on the zoom icon only unzooms; no click event is sent and the marker stays.
			if (!zoomStack.isEmpty() && acopFrame.zoomIcon.contains(e.getPoint())) {
				unzoom();
				return;
			}
			// A double click sends only the double-click event; the first click of the pair
			// already moved the marker and sent a click.
			if (e.getClickCount() == 2) fireAcopEvent(6, mouseEvent(e));
			else {
				// The marker moves on every single left click, but is repainted only when its mode
				// shows it.
				markerX = pixelToX(e.getX());
				markerY = pixelToY(e.getY());
				if (markerMode != AcopMarkerModeEnum.Default.ordinal()) repaint();
				fireAcopEvent(2, mouseEvent(e));
			}
		}

		/**
		 * Every button starts a possible drag; dragging stays false until a left drag with zooming
		 * on.
		 */
		public void mousePressed(MouseEvent e) {
			dragX0 = dragX1 = e.getX();
			dragY0 = dragY1 = e.getY();
			dragging = false;
			fireAcopEvent(7, mouseEvent(e));
		}

		public void mouseDragged(MouseEvent e) {
			// The cursor marker follows drags as well as moves.
			cursorX = e.getX();
			cursorY = e.getY();
			if (SwingUtilities.isLeftMouseButton(e) && zooming) {
				dragX1 = e.getX();
				dragY1 = e.getY();
				dragging = true;
			}
			// Repaints on each drag, for the rectangle and the cursor marker.
			repaint();
			fireAcopEvent(8, mouseEvent(e));
		}

		public void mouseReleased(MouseEvent e) {
			// Only a zoom drag does anything here; a release is never sent to the listeners.
			if (!dragging) return;
			dragging = false;
			// Drags of 3 pixels or less in either direction are not zooms.
			if (Math.abs(dragX1 - dragX0) > 3 && Math.abs(dragY1 - dragY0) > 3) {
				// A larger pixel y is lower on screen, so the larger drag y gives the new y
				// minimum.
				zoomTo(pixelToX(Math.min(dragX0, dragX1)), pixelToX(Math.max(dragX0, dragX1)),
						pixelToY(Math.max(dragY0, dragY1)), pixelToY(Math.min(dragY0, dragY1)));
				// The zoom event carries the release point in the new ranges, since the zoom has
				// already been applied.
				fireAcopEvent(3, mouseEvent(e));
			}
			repaint();
		}

		public void mouseMoved(MouseEvent e) {
			cursorX = e.getX();
			cursorY = e.getY();
			// Repaints only while a cursor marker is shown.
			if (cursorMarkerMode != AcopMarkerModeEnum.Default.ordinal()) repaint();
			fireAcopEvent(1, mouseEvent(e));
		}

		public void mouseEntered(MouseEvent e) {
			fireAcopEvent(4, mouseEvent(e));
		}

		public void mouseExited(MouseEvent e) {
			// -1 takes the cursor out of the plot rectangle, so the cursor marker disappears.
			cursorX = cursorY = -1;
			if (cursorMarkerMode != AcopMarkerModeEnum.Default.ordinal()) repaint();
			fireAcopEvent(5, mouseEvent(e));
		}
	}

	/**
	 * Zooms to the given axis range; the range before is kept for unzoom.
	 */
	private void zoomTo(double x0, double x1, double y0, double y1) {
		// Pushes the current limits, then sets the new ones through the setters, which fire
		// property changes and repaint; best scale may still widen what is drawn.
		zoomStack.addFirst(new double[] { xMin, xMax, yMin, yMax });
		setXMin(x0);
		setXMax(x1);
		setYMin(y0);
		setYMax(y1);
	}

	/**
	 * Goes back to the full view, the range before the first zoom.
	 */
	private void unzoom() {
		if (zoomStack.isEmpty()) return;
		// The last entry is the range before the first zoom; all steps go at once, with no single
		// step back.
		double[] r = zoomStack.getLast();
		zoomStack.clear();
		setXMin(r[0]);
		setXMax(r[1]);
		setYMin(r[2]);
		setYMax(r[3]);
		// The zoom event is at the lower-left corner of the restored range.
		fireAcopEvent(3, new AcopEvent(this, r[0], r[2]));
	}

	/* ********************************************************* */
	/* random data                                                */
	/* ********************************************************* */

	public void addNotify() {
		super.addNotify();
		// The timer runs only while the chart is displayable and randomData is on.
		updateRandomTimer();
	}

	public void removeNotify() {
		super.removeNotify();
		updateRandomTimer();
	}

	/**
	 * Repaints each second while random data is shown.
	 */
	private void updateRandomTimer() {
		// isDisplayable is true between addNotify and removeNotify; removeNotify calls this after
		// super, when it reads false.
		boolean run = randomData && isDisplayable();
		if (run && randomTimer == null) {
			// Each tick repaints, so a new random trace is drawn each second.
			randomTimer = new Timer(1000, new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					repaint();
				}
			});
			randomTimer.start();
		} else if (!run && randomTimer != null) {
			randomTimer.stop();
			randomTimer = null;
		}
	}

	/* ********************************************************* */
	/* properties                                                 */
	/* ********************************************************* */

	/**
	 * Tells the property change listeners and repaints.
	 */
	private void changed(String name, Object oldValue, Object newValue) {
		// firePropertyChange sends nothing when old and new are equal and neither is null, but the
		// chart repaints in every case.
		firePropertyChange(name, oldValue, newValue);
		repaint();
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		String o = this.caption;
		this.caption = caption;
		// Only the caption, displayMode, FFT, graphStyle and the four main axis limits fire
		// property changes; the other setters only store and repaint, or just store.
		changed("caption", o, caption);
	}

	public int getCaptionLocation() {
		return captionLocation;
	}

	public void setCaptionLocation(int captionLocation) {
		this.captionLocation = captionLocation;
		repaint();
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
		repaint();
	}

	public int getFrameLeftOffset() {
		return frameLeftOffset;
	}

	public void setFrameLeftOffset(int frameLeftOffset) {
		this.frameLeftOffset = frameLeftOffset;
		repaint();
	}

	public int getFrameRightOffset() {
		return frameRightOffset;
	}

	public void setFrameRightOffset(int frameRightOffset) {
		this.frameRightOffset = frameRightOffset;
		repaint();
	}

	public int getFrameTopOffset() {
		return frameTopOffset;
	}

	public void setFrameTopOffset(int frameTopOffset) {
		this.frameTopOffset = frameTopOffset;
		repaint();
	}

	public int getFrameBottomOffset() {
		return frameBottomOffset;
	}

	public void setFrameBottomOffset(int frameBottomOffset) {
		this.frameBottomOffset = frameBottomOffset;
		repaint();
	}

	public Color getFrameForeColor() {
		return acopFrame.frameForeColor;
	}

	public void setFrameForeColor(Color frameForeColor) {
		// Kept in acopFrame, which ticks, frame, labels and zoom icon all read.
		acopFrame.frameForeColor = frameForeColor;
		repaint();
	}

	public Font getFrameFont() {
		return acopFrame.frameFont;
	}

	public void setFrameFont(Font frameFont) {
		acopFrame.frameFont = frameFont;
		repaint();
	}

	public Color getXTickLabelColor() {
		return xTickLabelColor;
	}

	public void setXTickLabelColor(Color c) {
		xTickLabelColor = c;
		repaint();
	}

	public Color getYTickLabelColor() {
		return yTickLabelColor;
	}

	public void setYTickLabelColor(Color c) {
		yTickLabelColor = c;
		repaint();
	}

	public Color getSecondaryYTickLabelColor() {
		return secondaryYTickLabelColor;
	}

	public void setSecondaryYTickLabelColor(Color c) {
		secondaryYTickLabelColor = c;
		repaint();
	}

	public boolean getSecondaryYAxisOn() {
		return secondaryYAxisOn;
	}

	public void setSecondaryYAxisOn(boolean on) {
		secondaryYAxisOn = on;
		repaint();
	}

	public boolean getSecondaryYLogOn() {
		return secondaryYLogOn;
	}

	public void setSecondaryYLogOn(boolean on) {
		secondaryYLogOn = on;
		repaint();
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(int mode) {
		int o = displayMode;
		displayMode = mode;
		changed("displayMode", o, mode);
	}

	public int getDrawWidth() {
		return drawWidth;
	}

	public void setDrawWidth(int width) {
		drawWidth = width;
		repaint();
	}

	public int getDrawStyle() {
		return drawStyle;
	}

	public void setDrawStyle(int style) {
		drawStyle = style;
		repaint();
	}

	public int getAveragingMode() {
		return averagingMode;
	}

	/**
	 * Drops every handle's history, so the next data starts a new average.
	 */
	public void setAveragingMode(int mode) {
		averagingMode = mode;
		averaging.clear();
	}

	public int getAveragingDepth() {
		return averagingDepth;
	}

	/**
	 * A depth below 2 turns averaging off; the history is dropped either way.
	 */
	public void setAveragingDepth(int depth) {
		averagingDepth = depth;
		averaging.clear();
	}

	public int getFFT() {
		return fft;
	}

	/**
	 * The cached transforms no longer match fftMode, so they are computed again at the next paint.
	 */
	public void setFFT(int fft) {
		int o = this.fft;
		this.fft = fft;
		changed("FFT", o, fft);
	}

	public int getGraphStyle() {
		return graphStyle;
	}

	/**
	 * Changes which axes are log or time; the stored limits stay and axisRange adjusts them when
	 * drawing.
	 */
	public void setGraphStyle(int style) {
		int o = graphStyle;
		graphStyle = style;
		changed("graphStyle", o, style);
	}

	public int getGridStyle() {
		return gridStyle;
	}

	public void setGridStyle(int style) {
		gridStyle = style;
		repaint();
	}

	public Color getGridColor() {
		return gridColor;
	}

	public void setGridColor(Color c) {
		gridColor = c;
		repaint();
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public void setGridWidth(int width) {
		gridWidth = width;
		repaint();
	}

	public int getKeepStyle() {
		return keepStyle;
	}

	public void setKeepStyle(int style) {
		keepStyle = style;
		repaint();
	}

	public Color getKeepColor() {
		return keepColor;
	}

	public void setKeepColor(Color c) {
		keepColor = c;
		repaint();
	}

	public int getKeepWidth() {
		return keepWidth;
	}

	public void setKeepWidth(int width) {
		keepWidth = width;
		repaint();
	}

	public int getHistogramPosition() {
		return histogramPosition;
	}

	public void setHistogramPosition(int position) {
		histogramPosition = position;
		repaint();
	}

	public boolean isInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
		repaint();
	}

	public boolean isRandomData() {
		return randomData;
	}

	public void setRandomData(boolean randomData) {
		this.randomData = randomData;
		// Starts or stops the repaint timer at once.
		updateRandomTimer();
		repaint();
	}

	public boolean isRandomText() {
		return randomText;
	}

	public void setRandomText(boolean randomText) {
		this.randomText = randomText;
		repaint();
	}

	public boolean isReuseScreen() {
		return reuseScreen;
	}

	public void setReuseScreen(boolean reuse) {
		// Read by freeScreen at the next Draw; no repaint.
		reuseScreen = reuse;
	}

	public boolean isReuseText() {
		return reuseText;
	}

	public void setReuseText(boolean reuse) {
		reuseText = reuse;
	}

	public int getScreenDepth() {
		return screenDepth;
	}

	public void setScreenDepth(int depth) {
		synchronized (this) {
			// Held within 1..MAX_DISPLAY; buffers past the new depth lose their trace and keep
			// trace, while their texts and averaging history stay.
			screenDepth = Math.max(1, Math.min(AcopConst.MAX_DISPLAY, depth));
			for (int i = screenDepth; i < screens.length; i++) screens[i] = keeps[i] = null;
		}
		repaint();
	}
	public int getTextDepth() {
		return textDepth;
	}

	public void setTextDepth(int depth) {
		synchronized (this) {
			// Drops the oldest texts until the count fits; a negative depth empties the list.
			textDepth = depth;
			while (texts.size() > Math.max(0, depth)) texts.remove(0);
		}
		repaint();
	}
	public boolean isWrapAround() {
		return wrapAround;
	}

	public void setWrapAround(boolean wrap) {
		wrapAround = wrap;
		repaint();
	}

	public boolean getZooming() {
		return zooming;
	}

	public void setZooming(boolean zooming) {
		// Takes effect at the next drag.
		this.zooming = zooming;
	}

	public boolean iscolorFilled() {
		return colorFilled;
	}

	public void setcolorFilled(boolean filled) {
		colorFilled = filled;
		repaint();
	}

	public double getXMin() {
		return xMin;
	}

	public void setXMin(double v) {
		double o = xMin;
		// The limits may be set in either order, since axisRange sorts them when drawing.
		xMin = v;
		changed("xMin", o, v);
	}

	public double getXMax() {
		return xMax;
	}

	public void setXMax(double v) {
		double o = xMax;
		xMax = v;
		changed("xMax", o, v);
	}

	public double getYMin() {
		return yMin;
	}

	public void setYMin(double v) {
		double o = yMin;
		yMin = v;
		changed("yMin", o, v);
	}

	public double getYMax() {
		return yMax;
	}

	public void setYMax(double v) {
		double o = yMax;
		yMax = v;
		changed("yMax", o, v);
	}

	public double getSecondaryYMin() {
		return secondaryYMin;
	}

	public void setSecondaryYMin(double v) {
		// Unlike the main limits, no property change is fired.
		secondaryYMin = v;
		repaint();
	}

	public double getSecondaryYMax() {
		return secondaryYMax;
	}

	public void setSecondaryYMax(double v) {
		secondaryYMax = v;
		repaint();
	}

	public String getXAxisLabel() {
		return xAxisLabel;
	}

	public void setXAxisLabel(String label) {
		xAxisLabel = label;
		repaint();
	}

	public String getYAxisLabel() {
		return yAxisLabel;
	}

	public void setYAxisLabel(String label) {
		yAxisLabel = label;
		repaint();
	}

	public String getSecondaryYAxisLabel() {
		return secondaryYAxisLabel;
	}

	public void setSecondaryYAxisLabel(String label) {
		secondaryYAxisLabel = label;
		repaint();
	}

	public boolean isXBestScale() {
		return xBestScale;
	}

	public void setXBestScale(boolean best) {
		// Only the drawn range is widened; xMin and xMax keep their values.
		xBestScale = best;
		repaint();
	}

	public boolean isYBestScale() {
		return yBestScale;
	}

	public void setYBestScale(boolean best) {
		yBestScale = best;
		repaint();
	}

	public boolean isSecondaryYBestScale() {
		return secondaryYBestScale;
	}

	public void setSecondaryYBestScale(boolean best) {
		secondaryYBestScale = best;
		repaint();
	}

	public double getXExtent() {
		return xExtent;
	}

	public void setXExtent(double extent) {
		xExtent = extent;
		repaint();
	}

	public double getYExtent() {
		return yExtent;
	}

	public void setYExtent(double extent) {
		yExtent = extent;
		repaint();
	}

	public int getXFineTicks() {
		return xFineTicks;
	}

	public void setXFineTicks(int ticks) {
		xFineTicks = ticks;
		repaint();
	}

	public int getYFineTicks() {
		return yFineTicks;
	}

	public void setYFineTicks(int ticks) {
		yFineTicks = ticks;
		repaint();
	}

	public int getSecondaryYFineTicks() {
		return secondaryYFineTicks;
	}

	public void setSecondaryYFineTicks(int ticks) {
		secondaryYFineTicks = ticks;
		repaint();
	}

	public boolean isXGrid() {
		return xGrid;
	}

	public void setXGrid(boolean grid) {
		xGrid = grid;
		repaint();
	}

	public boolean isYGrid() {
		return yGrid;
	}

	public void setYGrid(boolean grid) {
		yGrid = grid;
		repaint();
	}

	public double getXScale() {
		return xScale;
	}

	public void setXScale(double scale) {
		xScale = scale;
		repaint();
	}

	public double getYScale() {
		return yScale;
	}

	public void setYScale(double scale) {
		yScale = scale;
		repaint();
	}

	public double getXShift() {
		return xShift;
	}

	public void setXShift(double shift) {
		xShift = shift;
		repaint();
	}

	public double getYShift() {
		return yShift;
	}

	public void setYShift(double shift) {
		yShift = shift;
		repaint();
	}

	public int getXTicks() {
		return xTicks;
	}

	public void setXTicks(int ticks) {
		xTicks = ticks;
		repaint();
	}

	public int getYTicks() {
		return yTicks;
	}

	public void setYTicks(int ticks) {
		yTicks = ticks;
		repaint();
	}

	public int getSecondaryYTicks() {
		return secondaryYTicks;
	}

	public void setSecondaryYTicks(int ticks) {
		secondaryYTicks = ticks;
		repaint();
	}

	public boolean isXTickText() {
		return xTickText;
	}

	public void setXTickText(boolean text) {
		xTickText = text;
		repaint();
	}

	public boolean isYTickText() {
		return yTickText;
	}

	public void setYTickText(boolean text) {
		yTickText = text;
		repaint();
	}

	public boolean isSecondaryYTickText() {
		return secondaryYTickText;
	}

	public void setSecondaryYTickText(boolean text) {
		secondaryYTickText = text;
		repaint();
	}

	public boolean isleftTimeLabel() {
		return acopFrame.leftTimeLabel;
	}

	public void setleftTimeLabel(boolean left) {
		// Kept in acopFrame; paintLabels reads it for the date of a time axis.
		acopFrame.leftTimeLabel = left;
		repaint();
	}

	public boolean isleftYLabel() {
		return leftYLabel;
	}

	public void setleftYLabel(boolean left) {
		leftYLabel = left;
		repaint();
	}

	public boolean isbottomXLabel() {
		return bottomXLabel;
	}

	public void setbottomXLabel(boolean bottom) {
		bottomXLabel = bottom;
		repaint();
	}

	public boolean getXTicksBottom() {
		return xTicksBottom;
	}

	public void setXTicksBottom(boolean bottom) {
		xTicksBottom = bottom;
		repaint();
	}

	public boolean getYTicksLeft() {
		return yTicksLeft;
	}

	public void setYTicksLeft(boolean left) {
		yTicksLeft = left;
		repaint();
	}

	public int getxlabelRotation() {
		return xlabelRotation;
	}

	public void setxlabelRotation(int degrees) {
		xlabelRotation = degrees;
		repaint();
	}

	public boolean getprintTextStickyAttribute() {
		return printTextStickyAttribute;
	}

	public void setprintTextStickyAttribute(boolean sticky) {
		// Takes effect at the next clearScreen; nothing is repainted.
		printTextStickyAttribute = sticky;
	}

	public int getprintTextLocation() {
		return printTextLocation;
	}

	public void setprintTextLocation(int location) {
		printTextLocation = location;
		repaint();
	}

	public int getprintTextRotation() {
		return printTextRotation;
	}

	public void setprintTextRotation(int degrees) {
		printTextRotation = degrees;
		repaint();
	}

	public Color getTagColor() {
		return tagColor;
	}

	public void setTagColor(Color c) {
		tagColor = c;
		repaint();
	}

	public boolean isTagging() {
		return tagging;
	}

	public void setTagging(boolean tagging) {
		this.tagging = tagging;
		repaint();
	}

	public Color getErrorColor() {
		return errorColor;
	}

	public void setErrorColor(Color c) {
		errorColor = c;
		repaint();
	}

	public Color getLeadingEdgeColor() {
		return leadingEdgeColor;
	}

	public void setLeadingEdgeColor(Color c) {
		leadingEdgeColor = c;
		repaint();
	}

	public int getLeadingEdgeGapSize() {
		return leadingEdgeGapSize;
	}

	public void setLeadingEdgeGapSize(int size) {
		leadingEdgeGapSize = size;
		repaint();
	}

	public int getLeadingEdgeMotion() {
		return leadingEdgeMotion;
	}

	public void setLeadingEdgeMotion(int motion) {
		leadingEdgeMotion = motion;
		repaint();
	}

	public int getLeadingEdgeMode() {
		return leadingEdgeMode;
	}

	public void setLeadingEdgeMode(int mode) {
		leadingEdgeMode = mode;
		repaint();
	}

	public int getLeadingEdgeWidth() {
		return leadingEdgeWidth;
	}

	public void setLeadingEdgeWidth(int width) {
		leadingEdgeWidth = width;
		repaint();
	}

	public int getLeadingEdgeStyle() {
		return leadingEdgeStyle;
	}

	public void setLeadingEdgeStyle(int style) {
		leadingEdgeStyle = style;
		repaint();
	}

	public int getLeadingEdgeXExtent() {
		return leadingEdgeXExtent;
	}

	public void setLeadingEdgeXExtent(int extent) {
		leadingEdgeXExtent = extent;
		repaint();
	}

	public int getLeadingEdgeYExtent() {
		return leadingEdgeYExtent;
	}

	public void setLeadingEdgeYExtent(int extent) {
		leadingEdgeYExtent = extent;
		repaint();
	}

	public Color getMarkerColor() {
		return markerColor;
	}

	public void setMarkerColor(Color c) {
		markerColor = c;
		repaint();
	}

	public int getMarkerMode() {
		return markerMode;
	}

	public void setMarkerMode(int mode) {
		markerMode = mode;
		repaint();
	}

	public int getMarkerStyle() {
		return markerStyle;
	}

	public void setMarkerStyle(int style) {
		markerStyle = style;
		repaint();
	}

	public int getMarkerWidth() {
		return markerWidth;
	}

	public void setMarkerWidth(int width) {
		markerWidth = width;
		repaint();
	}

	public int getMarkerXExtent() {
		return markerXExtent;
	}

	public void setMarkerXExtent(int extent) {
		markerXExtent = extent;
		repaint();
	}

	public int getMarkerYExtent() {
		return markerYExtent;
	}

	public void setMarkerYExtent(int extent) {
		markerYExtent = extent;
		repaint();
	}

	public Color getCursorMarkerColor() {
		return cursorMarkerColor;
	}

	public void setCursorMarkerColor(Color c) {
		cursorMarkerColor = c;
		repaint();
	}

	public int getCursorMarkerMode() {
		return cursorMarkerMode;
	}

	public void setCursorMarkerMode(int mode) {
		cursorMarkerMode = mode;
		repaint();
	}

	public int getCursorMarkerStyle() {
		return cursorMarkerStyle;
	}

	public void setCursorMarkerStyle(int style) {
		cursorMarkerStyle = style;
		repaint();
	}

	public int getCursorMarkerWidth() {
		return cursorMarkerWidth;
	}

	public void setCursorMarkerWidth(int width) {
		cursorMarkerWidth = width;
		repaint();
	}

	public int getCursorMarkerXExtent() {
		return cursorMarkerXExtent;
	}

	public void setCursorMarkerXExtent(int extent) {
		cursorMarkerXExtent = extent;
		repaint();
	}

	public int getCursorMarkerYExtent() {
		return cursorMarkerYExtent;
	}

	public void setCursorMarkerYExtent(int extent) {
		cursorMarkerYExtent = extent;
		repaint();
	}

	/* transport-delegated properties */
	public String getDeviceContext() {
		// The transport properties are read and written straight through; the chart neither
		// repaints nor fires a property change for them.
		return acopTransport.getDeviceContext();
	}

	public void setDeviceContext(String s) {
		acopTransport.setDeviceContext(s);
	}

	public String getDeviceGroup() {
		return acopTransport.getDeviceGroup();
	}

	public void setDeviceGroup(String s) {
		acopTransport.setDeviceGroup(s);
	}

	public String getDeviceName() {
		return acopTransport.getDeviceName();
	}

	public void setDeviceName(String s) {
		acopTransport.setDeviceName(s);
	}

	public String getDeviceProperty() {
		return acopTransport.getDeviceProperty();
	}

	public void setDeviceProperty(String s) {
		acopTransport.setDeviceProperty(s);
	}

	public AccessMode getAccessMode() {
		return acopTransport.getAccessMode();
	}

	public void setAccessMode(AccessMode am) {
		acopTransport.setAccessMode(am);
	}

	public String getAccessProtocol() {
		return acopTransport.getAccessProtocol();
	}

	public void setAccessProtocol(String s) {
		acopTransport.setAccessProtocol(s);
	}

	public String getAccessRate() {
		return acopTransport.getAccessRate();
	}

	public void setAccessRate(String s) {
		acopTransport.setAccessRate(s);
	}

	public String getAcopConfig() {
		return acopTransport.getAcopConfig();
	}

	public void setAcopConfig(String s) {
		acopTransport.setAcopConfig(s);
	}

	public int getReceiveQueueDepth() {
		return acopTransport.getReceiveQueueDepth();
	}

	public void setReceiveQueueDepth(int depth) {
		acopTransport.setReceiveQueueDepth(depth);
	}

	public Date getTimeStamp() {
		return acopTransport.getTimeStamp();
	}

	public void setTimeStamp(Date d) {
		acopTransport.setTimeStamp(d);
	}

	public String getStatus() {
		return acopTransport.getStatus();
	}

	public int getGroupIndex() {
		return acopTransport.getGroupIndex();
	}

	public boolean getGrouped() {
		return acopTransport.getGrouped();
	}

	public void setGrouped(boolean grouped) {
		acopTransport.setGrouped(grouped);
	}

}
