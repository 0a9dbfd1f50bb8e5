/*
 * Exercises the AcopVideo bean end to end on a live camera feed: its setters read back, frames are
 * saved as PNG with a header text file, orientation turns the frame, a mouse-dragged ROI shows in
 * the side profiles and is published by the displayer manager, and settings travel to another bean
 * by drag and drop. The shows helper is the condition polled by waitFor: it saves the current
 * frame and then checks the companion header file for the expected source size. Each test that
 * starts a bean stops it in a finally block, so a failing wait does not leave it running.
 */
package de.pellerio.acop.video;

import static de.pellerio.acop.displayers.AcopDisplayersTest.find;
import static de.pellerio.acop.displayers.AcopDisplayersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.video.displayer.ColorMap;
import de.pellerio.acop.video.displayer.GridMode;
import de.pellerio.acop.video.displayer.ImageDisplayer;
import de.pellerio.acop.video.displayer.ImageOrientation;
import de.pellerio.acop.video.displayer.ImageZoom;
import de.pellerio.acop.video.displayer.OverlayState;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.TransferHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The AcopVideo bean on the cameras of the control-system stand-in: the example's settings, the
 * live picture turned and the ROI drawn, and its parameters carried to another AcopVideo.
 */
public class AcopVideoTest {

	/**
	 * Each test gets a fresh directory for its saved PNG and header files, removed when the test
	 * ends.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Camera used by three tests; the drop test compares the imported connection with this very
	 * object through assertEquals.
	 */
	private static final ConnectionParameters CAMERA = new ConnectionParameters("TINE", "TEST", "SGP_IMM1", "Output",
			"Frame.Sched", AccessMode.POLL, 1000);

	/** Saves the shown frame and tells whether its header names the size w x h (false if unreadable). */
	private static boolean shows(AcopVideo video, File png, int w, int h) {
		try {
			// saveAsPNGImage writes the PNG and, next to it, the same path plus ".txt" holding the
			// header. The (?s) flag lets the dot span line breaks, so the two fields may sit on
			// different lines, but width must come before height. The \s after each number keeps
			// 320 from matching 3200.
			return video.saveAsPNGImage(png.getPath())
					&& new String(Files.readAllBytes(new File(png.getPath() + ".txt").toPath()))
							.matches("(?s).*sourceWidth\\s+" + w + "\\s.*sourceHeight\\s+" + h + "\\s.*");
		} catch (Exception e) {
			// Any exception, such as no frame yet or no header file, counts as not yet, so waitFor
			// keeps polling instead of failing.
			return false;
		}
	}

	@Test
	public void exampleSettingsReadBackAndTheCameraFrameIsSavedWithItsHeader() throws Exception {
		AcopVideo video = new AcopVideo();
		video.setConnectionParameters(new ConnectionParameters("TINE", "context", "server", "device", "property",
				AccessMode.POLL, 1000));
		video.start();
		File png = new File(tmp.getRoot(), "test.png");
		try {
			// The settings are changed while the bean is running, and the getters reflect them at
			// once.
			video.setOverlayState(OverlayState.ON);
			video.setColorMap(ColorMap.JET);
			video.setAOIZoom(true);
			video.setHistogramEqualisation(true);
			video.setKeepAspectRatio(true);
			assertEquals(OverlayState.ON, video.getOverlayState());
			assertEquals(ColorMap.JET, video.getColorMap());
			assertTrue(video.isAOIZoom() && video.isHistogramEqualisation() && video.isKeepAspectRatio());
			// the demo camera of the table sends 320 x 240 frames
			waitFor(() -> shows(video, png, 320, 240));
		} finally {
			video.stop();
		}
		// The PNG is read back after stop, so it is complete; its width is the source width of
		// 320.
		assertEquals(320, ImageIO.read(png).getWidth());
	}

	@Test
	public void liveFrameTurnsWithTheOrientationAndTheDraggedRoiShowsInTheSideProfiles() throws Exception {
		AcopVideo video = new AcopVideo();
		video.setConnectionParameters(CAMERA);
		video.start();
		File png = new File(tmp.getRoot(), "frame.png");
		try {
			// A quarter turn swaps the sides of the 640 x 480 camera frame, so both the header and
			// the PNG must report 480 wide and 640 high.
			video.setImageOrientation(ImageOrientation.RotationBy90CW);
			waitFor(() -> shows(video, png, 480, 640));
		} finally {
			video.stop();
		}
		BufferedImage saved = ImageIO.read(png);
		assertEquals(480, saved.getWidth());
		assertEquals(640, saved.getHeight());

		ImageDisplayer displayer = find(video, ImageDisplayer.class, null);
		// The displayer is sized by hand with no window, so the mouse coordinates below fall
		// inside a known 400 x 300 area.
		displayer.setSize(400, 300);
		AtomicReference<Object> roi = new AtomicReference<Object>();
		// Keeps the last on-screen ROI the displayer manager publishes; it is checked only after
		// the mouse release.
		video.getDisplayerManager().addPropertyChangeListener(DisplayerManager.PROPERTY_ON_SCREEN_ROI,
				e -> roi.set(e.getNewValue()));
		// Press at (100, 80) and drag to (200, 150) spans x 100 to 200 and y 80 to 150 on screen.
		mouse(displayer, MouseEvent.MOUSE_PRESSED, 100, 80);
		mouse(displayer, MouseEvent.MOUSE_DRAGGED, 200, 150);
		SideProfileDisplayer[] profiles = { find(video, SideProfileDisplayer.class, null), null };
		// The second profile is taken as the component right after the first in z order, so this
		// relies on the bean's layout order.
		profiles[1] = (SideProfileDisplayer) video.getComponent(video.getComponentZOrder(profiles[0]) + 1);
		int roiColor = Definitions.getRoiSelectingColor().getRGB();
		// The vertical profile is painted 300 high and the horizontal one 400 wide, matching the
		// displayer, so the ROI's screen coordinates can be read off unchanged.
		BufferedImage vertical = paint(profiles[0], 100, 300);
		BufferedImage horizontal = paint(profiles[1], 400, 100);
		assertEquals(roiColor, horizontal.getRGB(100, 50));
		assertEquals(roiColor, horizontal.getRGB(200, 50));
		// Only the ROI's edges are drawn in the selecting colour: the middle column at 150 is not.
		assertFalse(roiColor == horizontal.getRGB(150, 50));
		assertEquals(roiColor, vertical.getRGB(50, 80));
		assertEquals(roiColor, vertical.getRGB(50, 150));
		mouse(displayer, MouseEvent.MOUSE_RELEASED, 200, 150);
		// The reported rectangle is x 100, y 80, width 200 - 100 = 100, height 150 - 80 = 70.
		assertEquals(new Rectangle(100, 80, 100, 70), roi.get());
	}

	static void mouse(ImageDisplayer d, int id, int x, int y) {
		// The button-down mask lets drag handling see the left button held; dispatchEvent
		// processes the event on the calling thread.
		d.dispatchEvent(new MouseEvent(d, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	static BufferedImage paint(javax.swing.JComponent c, int w, int h) {
		c.setSize(w, h);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		// Paints into an offscreen ARGB image, so pixels can be read without showing the
		// component.
		c.paint(image.getGraphics());
		return image;
	}

	@Test
	public void droppedParametersCopyTheConnectionAndTheDisplaySettings() throws Exception {
		// This bean is never started; only its settings are exported.
		AcopVideo from = new AcopVideo();
		from.setConnectionParameters(CAMERA);
		from.setImageOrientation(ImageOrientation.RotationBy180);
		from.setImageZoom(ImageZoom.DOUBLE);
		from.setColorMap(ColorMap.PITZ);
		from.setGridColor(Color.RED);
		from.setGridMode(GridMode.DOT_GRID_MODE);
		from.setGridSize(17);
		from.setGridVisible(true);
		from.setHistogramMax(200);
		from.setDisplayClutHeader(true);
		AcopVideo to = new AcopVideo();
		// A private named clipboard carries the export without touching the system clipboard.
		Clipboard drag = new Clipboard("drag");
		from.getTransferHandler().exportToClipboard(from, drag, TransferHandler.COPY);
		try {
			// importData reports true when the drop is accepted; stop runs whether or not it is.
			assertTrue(to.getTransferHandler().importData(to, drag.getContents(null)));
		} finally {
			to.stop();
		}
		assertEquals(CAMERA, to.getConnectionParameters());
		assertEquals(ImageOrientation.RotationBy180, to.getImageOrientation());
		assertEquals(ImageZoom.DOUBLE, to.getImageZoom());
		assertEquals(ColorMap.PITZ, to.getColorMap());
		assertEquals(Color.RED, to.getGridColor());
		assertEquals(GridMode.DOT_GRID_MODE, to.getGridMode());
		assertEquals(17, to.getGridSize());
		assertTrue(to.isGridVisible() && to.isDisplayClutHeader());
		assertEquals(200, to.getHistogramMax());
	}

	@Test
	public void aTransferableOfVideoParametersIsImportedAndABareConnectionBringsTheDefaults() throws Exception {
		// JET is set first, so that the later bare-string import visibly resets it to the default.
		AcopVideo to = new AcopVideo();
		to.setColorMap(ColorMap.JET);
		AcopVideoParameters p = new AcopVideoParameters(CAMERA, true, ImageZoom.HALF, ImageOrientation.RotationBy90CCW,
				OverlayState.OFF, true, true, 10, 100, ColorMap.PITZ, Color.BLUE, GridMode.CROSS_GRID_MODE, 8, true,
				false, true);
		try {
			// A transferable handed straight to importData, with no clipboard, applies its
			// settings; PITZ replaces JET here.
			assertTrue(to.getTransferHandler().importData(to, new AcopVideoTransferable(p)));
			assertEquals(ImageOrientation.RotationBy90CCW, to.getImageOrientation());
			assertEquals(ColorMap.PITZ, to.getColorMap());
			assertTrue(to.isAOIZoom() && to.isKeepAspectRatio() && to.isHistogramEqualisation());
			assertFalse(to.isShowDroppedFramesNumber());

			// A plain string of five slash-separated fields is accepted as a bare connection.
			assertTrue(to.getTransferHandler().importData(to, new java.awt.datatransfer.StringSelection(
					"TINE/context/server/device/property")));
		} finally {
			to.stop();
		}
		assertEquals("device", to.getConnectionParameters().getDeviceName());
		// A new bean supplies the defaults, so these checks show the string import undid the
		// orientation, colour map and dropped-frames flag set by the first import.
		AcopVideo fresh = new AcopVideo();
		assertEquals(fresh.getColorMap(), to.getColorMap());
		assertEquals(fresh.getImageOrientation(), to.getImageOrientation());
		assertEquals(fresh.isShowDroppedFramesNumber(), to.isShowDroppedFramesNumber());
	}
}
