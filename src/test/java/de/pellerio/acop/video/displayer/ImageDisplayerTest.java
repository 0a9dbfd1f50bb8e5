/*
 * Tests the video display path: TineHandler receiving frames over v3 and v2 links, ImageDisplayer
 * turning gray, 16-bit and HuffYUV frames into pictures, ImageParser reading PNG and IMM files,
 * ImageCounter, ImageBuffer refusing frames it cannot convert, and aspect-ratio fitting checked
 * against ScaleHelper. gray builds frames by hand, and shown pushes one through updateValue and
 * reads back the displayed snapshot as RGB.
 */
package de.pellerio.acop.video.displayer;

import static de.pellerio.acop.displayers.AcopDisplayersTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.video.ScaleHelper;
import de.pellerio.acop.video.timageio.TImageUtil;
import de.pellerio.tine.types.IMAGE;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The video viewer: camera link, frame decoding and ImageDisplayer, image files.
 */
public class ImageDisplayerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A gray frame of the given size, bytes per pixel and effective bits (little endian). */
	static IMAGE gray(int w, int h, int bpp, int bits, int... pixels) {
		// Pixel values are split into little-endian bytes: with two bytes per pixel, 2048 becomes
		// 0x00, 0x08. Pixels not supplied stay 0.
		IMAGE image = new IMAGE();
		IMAGE.FrameHeader fh = image.getFrameHeader();
		fh.sourceWidth = w;
		fh.sourceHeight = h;
		fh.bytesPerPixel = bpp;
		fh.effectiveBitsPerPixel = bits;
		fh.appendedFrameSize = w * h * bpp;
		image.getSourceHeader().cameraPortId = 1;
		image.getSourceHeader().cameraPortName = "test";
		byte[] buf = new byte[w * h * bpp];
		for (int i = 0; i < pixels.length; i++) {
			for (int b = 0; b < bpp; b++) {
				buf[i * bpp + b] = (byte) (pixels[i] >> (8 * b));
			}
		}
		image.setImageFrameBuffer(buf);
		return image;
	}

	/** The frame the displayer shows, as RGB values without alpha. */
	static int[] shown(ImageDisplayer d, IMAGE image) throws Exception {
		d.updateValue(image);
		// The empty task drains what is already queued on the event thread before the snapshot is
		// taken.
		SwingUtilities.invokeAndWait(() -> {
		});
		BufferedImage bi = TImageUtil.toBufferedImage(d.getSnapshotImage());
		int[] rgb = bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth());
		for (int i = 0; i < rgb.length; i++) {
			// Dropping alpha lets expectations be written as plain 0xRRGGBB.
			rgb[i] &= 0xFFFFFF;
		}
		return rgb;
	}

	@Test
	public void tineHandlerShowsTheV3CameraAndFallsBackToV2() throws Exception {
		ImageDisplayer displayer = new ImageDisplayer();
		List<String> ports = new CopyOnWriteArrayList<String>();
		List<Integer> frames = new CopyOnWriteArrayList<Integer>();
		// Records the camera port name and frame number of each frame delivered with link data; a
		// reset clears only the port names.
		TineImageReceiver recorder = new TineImageReceiver() {
			public void resetForReceiving() {
				ports.clear();
			}
			public void updateValue(IMAGE image) {
			}
			public void updateValue(IMAGE image, LinkData linkData) {
				ports.add(image.getSourceHeader().cameraPortName);
				frames.add(image.getFrameHeader().frameNumber);
			}
		};
		// The v3 handler also gets the displayer, so the snapshot below shows its frames; the v2
		// handler only feeds the recorder.
		TineHandler v3 = new TineHandler(displayer, recorder);
		v3.openLink("/TEST/SGP_IMM1", AccessMode.POLL, 100);
		try {
			waitFor(() -> frames.size() >= 2);
		} finally {
			v3.closeLink();
		}
		assertEquals("/TEST/SGP_IMM1", ports.get(0));
		assertTrue(frames.get(1) > frames.get(0));
		// the spot in the middle of the 640 x 480 frame is brighter than the corner
		SwingUtilities.invokeAndWait(() -> {
		});
		BufferedImage shot = TImageUtil.toBufferedImage(displayer.getSnapshotImage());
		assertEquals(640, shot.getWidth());
		// Compares the blue channel of the centre with that of a corner.
		assertTrue((shot.getRGB(320, 240) & 0xFF) > (shot.getRGB(5, 5) & 0xFF) + 100);

		TineHandler v2 = new TineHandler(recorder);
		frames.clear();
		v2.openLink("/TEST/V2CAM", AccessMode.POLL, 100);
		try {
			waitFor(() -> frames.size() >= 1);
		} finally {
			v2.closeLink();
		}
		assertEquals("'V2:/TEST/V2CAM'", ports.get(0));
	}

	@Test
	public void saveAsPNGImageWritesTheShownFrameAndItsHeader() throws Exception {
		ImageDisplayer d = new ImageDisplayer();
		// A 3 x 2 frame of one byte per pixel, so pixel (2, 1) is the last value, 250.
		IMAGE image = gray(3, 2, 1, 8, 0, 50, 100, 150, 200, 250);
		image.getFrameHeader().frameNumber = 77;
		shown(d, image);
		File png = new File(tmp.getRoot(), "frame.png");
		assertTrue(d.saveAsPNGImage(png.getPath()));
		BufferedImage saved = ImageIO.read(png);
		assertEquals(3, saved.getWidth());
		assertEquals(250, saved.getRGB(2, 1) & 0xFF);
		String header = new String(Files.readAllBytes(new File(png.getPath() + ".txt").toPath()));
		// The header file beside the PNG carries the frame number; the header itself is the
		// failure message.
		assertTrue(header, header.matches("(?s).*frameNumber\\s+77.*"));
	}

	@Test
	public void imageParserLoadsPngAndImmFilesForTheDisplayer() throws Exception {
		BufferedImage rgb = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		rgb.setRGB(0, 0, 0x123456);
		rgb.setRGB(1, 0, 0xFF8000);
		File png = tmp.newFile("in.png");
		ImageIO.write(rgb, "png", png);
		File imm = tmp.newFile("in.imm");
		// Eight header bytes of four little-endian shorts, four 8-bit pixels, then a double of 0.5
		// that loadIMM must expose as xScale.
		ByteBuffer b = ByteBuffer.allocate(8 + 2 * 2 + 8).order(ByteOrder.LITTLE_ENDIAN);
		b.putShort((short) 2).putShort((short) 8).putShort((short) 2).putShort((short) 8);
		b.put(new byte[] { 0, 85, (byte) 170, (byte) 255 }).putDouble(0.5);
		try (FileOutputStream out = new FileOutputStream(imm)) {
			out.write(b.array());
		}

		ImageDisplayer d = new ImageDisplayer();
		IMAGE fromPng = new IMAGE();
		assertTrue(ImageParser.loadImageFile(png.getPath(), fromPng));
		assertArrayEquals(new int[] { 0x123456, 0xFF8000 }, shown(d, fromPng));
		IMAGE fromImm = new IMAGE();
		assertTrue(ImageParser.loadIMM(imm.getPath(), fromImm));
		assertEquals(0.5f, fromImm.getFrameHeader().xScale, 0f);
		// The 8-bit levels 0, 85, 170 and 255 appear as equal R, G and B.
		assertArrayEquals(new int[] { 0, 0x555555, 0xAAAAAA, 0xFFFFFF }, shown(d, fromImm));
	}

	@Test
	public void droppedFramesAreCountedFromFrameNumberGaps() {
		ImageCounter c = new ImageCounter();
		for (int n : new int[] { 1, 2, 5, 6 }) {
			// The jump from 2 to 5 loses frames 3 and 4, so 2 of the 6 frames numbered 1 to 6 are
			// dropped.
			c.calculate(n);
		}
		assertEquals(2, c.getDroppedFrames());
		assertEquals(2.0 / 6, c.getDroppedPercent(), 1e-9);
		// a camera restart (smaller number) or a repeated frame drops nothing
		c.calculate(1);
		c.calculate(1);
		assertEquals(2, c.getDroppedFrames());
		c.reset();
		// After reset the first number sets the start, so even 100 counts no gap.
		c.calculate(100);
		assertEquals(0, c.getDroppedFrames());
	}

	@Test
	public void gray16With12EffectiveBitsUsesTheWholeScaleAndMarksHigherBits() throws Exception {
		ImageDisplayer d = new ImageDisplayer();
		// With 12 effective bits, 4095 is white and 2048 maps to 2048 * 255 / 4095, about 127.5,
		// shown as 0x7F. 4096 is beyond 12 bits and is marked magenta.
		int[] rgb = shown(d, gray(4, 1, 2, 12, 0, 2048, 4095, 4096));
		assertEquals(0, rgb[0]);
		assertEquals(0x7F7F7F, rgb[1]);
		assertEquals(0xFFFFFF, rgb[2]);
		assertEquals(0xFF00FF, rgb[3]);
		// histogram equalisation spreads the four levels over the scale
		d.setHistogramEqualisation(true);
		rgb = shown(d, gray(4, 1, 2, 12, 10, 20, 30, 40));
		// The lowest of four equally frequent levels lands at a quarter of the scale, 0x3F, and
		// the highest at white.
		assertEquals(0x3F3F3F, rgb[0]);
		assertEquals(0xFFFFFF, rgb[3]);
	}

	/**
	 * Code lengths 1, 2, 3 for the residuals 0, 1, 255 and 11 for all others give the codes 0, 10,
	 * 110 and 11100000000 for residual 2.
	 */
	static byte[] huffYUV(byte... codes) {
		// 256 code lengths, one per residual value, come before the packed codes.
		byte[] stream = new byte[256 + codes.length];
		Arrays.fill(stream, 0, 256, (byte) 11);
		stream[0] = 1;
		stream[1] = 2;
		stream[255] = 3;
		System.arraycopy(codes, 0, stream, 256, codes.length);
		return stream;
	}

	@Test
	public void huffYUVFrameIsUnpackedForDisplayWithoutChangingTheReceivedOne() throws Exception {
		// pixels 0 1 2 2 1 3: residuals 0 1 1 0 255 2 = 0 10 10 0 110 11100000000
		byte[] stream = huffYUV((byte) 0x53, (byte) 0x70, (byte) 0x00);
		IMAGE image = gray(3, 2, 1, 8);
		image.getFrameHeader().imageFormat = ImageFormat.IMAGE_FORMAT_HUFFYUV.getId();
		image.getFrameHeader().appendedFrameSize = stream.length;
		// The clone keeps an untouched copy of the stream for the comparison after display.
		image.setImageFrameBuffer(stream.clone());
		assertArrayEquals(new int[] { 0, 0x010101, 0x020202, 0x020202, 0x010101, 0x030303 }, shown(new ImageDisplayer(), image));
		// The received IMAGE keeps its compressed bytes and its format, so decoding works on a
		// copy.
		assertArrayEquals(stream, image.getImageFrameBuffer());
		assertEquals(ImageFormat.IMAGE_FORMAT_HUFFYUV.getId(), image.getFrameHeader().imageFormat);
	}

	@Test
	public void framesImageBufferCannotConvertGiveFalse() {
		ImageBuffer buffer = new ImageBuffer(new ImageDisplayer());
		IMAGE yuv = gray(2, 2, 2, 16);
		yuv.getFrameHeader().imageFormat = ImageFormat.IMAGE_FORMAT_YUV422.getId();
		// Refused cases: the YUV422 format, a 3-byte buffer for a 4-pixel frame, and a zero-filled
		// buffer marked as JPEG.
		assertFalse(buffer.create(new VideoHeaderV3(yuv)));
		IMAGE shortBuffer = gray(2, 2, 1, 8);
		shortBuffer.setImageFrameBuffer(new byte[3]);
		assertFalse(buffer.create(new VideoHeaderV3(shortBuffer)));
		IMAGE noJpeg = gray(2, 2, 3, 24);
		noJpeg.getFrameHeader().imageFormat = ImageFormat.IMAGE_FORMAT_JPEG.getId();
		assertFalse(buffer.create(new VideoHeaderV3(noJpeg)));
	}

	@Test
	public void tallFrameInPortraitPanelFitsAndScaleHelperAgrees() throws Exception {
		ImageDisplayer d = new ImageDisplayer();
		d.setKeepAspectRatio(true);
		shown(d, gray(100, 400, 1, 8));
		d.setSize(204, 304);
		d.paint(new BufferedImage(204, 304, BufferedImage.TYPE_INT_ARGB).getGraphics());
		Rectangle drawn = d.getLastImagePositionOnCanvas();
		// The 2-pixel border leaves 200 x 300. Height limits the scale to 300 / 400 = 0.75, giving
		// 75 x 300, and the image is centred at (204 - 75) / 2 = 64.5, drawn at 64.
		assertEquals(new Rectangle(64, 2, 75, 300), drawn);

		ScaleHelper helper = new ScaleHelper(true, false, d.getImageZoom());
		// The helper gets the 200 x 300 area inside the border and must reach the same 75 x 300
		// within half a pixel.
		helper.setComponentDimesnion(new Dimension(200, 300));
		helper.setImageData(new Dimension(100, 400), new Rectangle(0, 0, 100, 400));
		Rectangle2D active = helper.getActiveRectangle();
		assertEquals(drawn.width, active.getWidth(), 0.5);
		assertEquals(drawn.height, active.getHeight(), 0.5);
	}
}
