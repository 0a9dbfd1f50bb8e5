/*
 * Tests the rules by which the video display turns and places the picture, the ROI, the side
 * profiles and the numeric values. frame builds a gray 8-bit IMAGE whose buffer holds only the
 * AOI, with one lit pixel. result wraps it in an AImage with the given ROI and flat side views,
 * and manager wires an ImageDisplayer to the analysis engine and two side profiles. Tests compare
 * the turned frame with DisplayerManager.rotate and check the AOI offsets. They trace a mouse drag
 * through ScaleHelper to the on-screen ROI, read pixel colors from painted side profiles, and
 * count visible panels.
 */
package de.pellerio.acop.video;

import static de.pellerio.acop.video.AcopVideoTest.mouse;
import static de.pellerio.acop.video.AcopVideoTest.paint;
import static org.junit.Assert.assertEquals;

import de.pellerio.acop.video.analysis.ImageAnalysisEngine;
import de.pellerio.acop.video.analysis.decoders.LuminosityColorDecoder;
import de.pellerio.acop.video.analysis.gaussian.AImage;
import de.pellerio.acop.video.displayer.ImageDisplayer;
import de.pellerio.acop.video.displayer.ImageOrientation;
import de.pellerio.acop.video.displayer.ImageZoom;
import de.pellerio.tine.types.IMAGE;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The rules the picture, the ROI, the side profiles and the numeric values are turned and shown by.
 */
public class AcopVideoDisplayTest {

	/** A gray 8-bit source frame w x h with the AOI (x, y, aw, ah) and one pixel 255 at (px, py) of the AOI. */
	static IMAGE frame(int w, int h, int x, int y, int aw, int ah, int px, int py) {
		// The buffer holds only the AOI, aw × ah bytes at one byte per pixel.
		IMAGE image = new IMAGE(aw * ah);
		IMAGE.FrameHeader fh = image.getFrameHeader();
		fh.sourceWidth = w;
		fh.sourceHeight = h;
		fh.xStart = x;
		fh.yStart = y;
		fh.aoiWidth = aw;
		fh.aoiHeight = ah;
		fh.bytesPerPixel = 1;
		fh.effectiveBitsPerPixel = 8;
		fh.appendedFrameSize = aw * ah;
		// Row-major within the AOI; pixel (1, 0) of a 5-wide AOI is byte 0 × 5 + 1 = 1.
		image.getImageFrameBuffer()[py * aw + px] = (byte) 255;
		return image;
	}

	/** The analysis result of the whole AOI of the frame, with flat side views. */
	static AImage result(IMAGE image, int roiX, int roiY, int roiW, int roiH) {
		int w = image.getFrameHeader().aoiWidth, h = image.getFrameHeader().aoiHeight;
		// The ROI is passed through unchanged. The side view arrays are sized to the AOI width and
		// height and left at zero.
		return new AImage(image, roiX, roiY, roiW, roiH, 0, 0, w, h, Double.NaN, new double[w], 0, 0, 0, 0, 0, 0, 0, 0,
				0, new double[h], 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false);
	}

	static DisplayerManager manager(ImageDisplayer d) {
		// The first side profile is built with true and the second with false, the horizontal flag
		// used by the side profile test.
		return new DisplayerManager(new ImageAnalysisEngine(new LuminosityColorDecoder()), d,
				new SideProfileDisplayer(true), new SideProfileDisplayer(false));
	}

	@Test
	public void eachOrientationTurnsThePictureAndTheRoiAlike() {
		// Source 8 × 6, AOI 5 × 3 at (2, 1), lit pixel at (1, 0) within the AOI.
		IMAGE image = frame(8, 6, 2, 1, 5, 3, 1, 0);
		DisplayerManager dm = manager(new ImageDisplayer());
		dm.updateAImage(result(image, 0, 0, 5, 3));
		// turned AOI offsets, as DisplayerManager places the AOI: source 8 x 6, AOI 5 x 3 at (2, 1)
		int[][] offsets = { { 2, 1 }, { 2, 2 }, { 1, 1 }, { 1, 2 } };
		for (ImageOrientation o : ImageOrientation.values()) {
			dm.setImageOrientation(o);
			IMAGE turned = AcopVideo.turn(image, o);
			IMAGE.FrameHeader th = turned.getFrameHeader();
			int i = 0;
			// Finds the lit pixel in the turned buffer; this relies on it being the only non-zero
			// byte.
			while (turned.getImageFrameBuffer()[i] == 0) {
				i++;
			}
			// Turning the 1 × 1 ROI at the pixel's old place must land on the pixel's new place,
			// so the picture and the ROI turn alike.
			assertEquals(o.name(), dm.rotate(new Rectangle(1, 0, 1, 1), false),
					new Rectangle(i % th.aoiWidth, i / th.aoiWidth, 1, 1));
			assertEquals(o.name(), offsets[o.ordinal()][0], th.xStart);
			assertEquals(o.name(), offsets[o.ordinal()][1], th.yStart);
			// Quarter turns swap width and height, so the AOI width becomes 3.
			assertEquals(o.name(), o == ImageOrientation.NoChange || o == ImageOrientation.RotationBy180 ? 5 : 3,
					th.aoiWidth);
		}
	}

	@Test
	public void theAoiOffsetIsCountedOnceInTheDrawnAreaAndTheDraggedRoi() {
		ScaleHelper helper = new ScaleHelper(false, false, ImageZoom.AUTO);
		helper.setComponentDimesnion(new Dimension(640, 480));
		// With a component as large as the 640 × 480 source, the drawn area is the AOI at its own
		// offset, (100, 50).
		helper.setImageData(new Dimension(640, 480), new Rectangle(100, 50, 200, 100));
		assertEquals(new Rectangle(100, 50, 200, 100), helper.getActiveRectangle().getBounds());

		ImageDisplayer d = new ImageDisplayer();
		DisplayerManager dm = manager(d);
		dm.updateImageDisplayerSize(new Dimension(640, 480));
		// The AOI 200 × 100 sits at (100, 50) in the source, and the ROI covers all of it.
		dm.updateAImage(result(frame(640, 480, 100, 50, 200, 100, 0, 0), 0, 0, 200, 100));
		AtomicReference<Object> roi = new AtomicReference<Object>();
		dm.addPropertyChangeListener(DisplayerManager.PROPERTY_ON_SCREEN_ROI, e -> roi.set(e.getNewValue()));
		// Pressed inside the AOI, 10 and 20 pixels past its corner.
		mouse(d, MouseEvent.MOUSE_PRESSED, 110, 70);
		mouse(d, MouseEvent.MOUSE_DRAGGED, 600, 400);
		// the drag stops at the AOI's corner
		assertEquals(new Rectangle(110, 70, 190, 80), dm.getDraggingRectangle().getBounds());
		mouse(d, MouseEvent.MOUSE_RELEASED, 600, 400);
		// The ROI is reported relative to the AOI: (110 − 100, 70 − 50) = (10, 20), with the
		// offset subtracted once.
		assertEquals(new Rectangle(10, 20, 190, 80), roi.get());
	}

	@Test
	public void theRoiLinesOfBothSideProfilesStartAtTheCanvas() {
		int roiColor = Definitions.getRoiSelectingColor().getRGB();
		for (boolean horizontal : new boolean[] { true, false }) {
			SideProfileDisplayer profile = new SideProfileDisplayer(horizontal);
			// The ROI bounds 10 and 50 are expected at 40 and 80, shifted by the 30 passed to
			// setCanvasSize.
			profile.setCanvasSize(30, 200, false);
			profile.setRoi(10, 50);
			// The painted size is swapped for the vertical profile, so both are probed at 50
			// across and at 40 and 80 along.
			BufferedImage image = horizontal ? paint(profile, 300, 100) : paint(profile, 100, 300);
			for (int at : new int[] { 40, 80 }) {
				assertEquals(roiColor, horizontal ? image.getRGB(at, 50) : image.getRGB(50, at));
			}
		}
	}

	@Test
	public void theNumericValuesShowOnlyThePanelOfTheResult() {
		NumericDataDisplayer values = new NumericDataDisplayer();
		values.setData(result(frame(8, 6, 0, 0, 8, 6, 0, 0), 0, 0, 8, 6));
		int visible = 0;
		// Counts the visible panels among the displayer's direct children; exactly one is expected
		// for this result.
		for (Component panel : values.getComponents()) {
			visible += panel.isVisible() ? 1 : 0;
		}
		assertEquals(1, visible);
	}
}
