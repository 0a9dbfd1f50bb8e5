/*
 * Tests how TImageIO writes video frames as PNG files and reads them back into IMAGE objects.
 * toIMAGE(false) also accepts a plain PNG and builds a header for it. toIMAGE(true) needs the
 * frame header stored in the file and throws IllegalArgumentException without it.
 */
package de.pellerio.acop.video.timageio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.pellerio.acop.video.displayer.ImageFormat;
import de.pellerio.acop.video.displayer.timage.TImageUtils;
import de.pellerio.acop.video.timageio.test.TestTImageIO;
import de.pellerio.tine.types.IMAGE;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Image files of the video viewer: PNG files that keep the frame header.
 */
public class TImageIOTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void plainPngRoundTripAsTheTestProgramsDo() throws Exception {
		// A 4×3 gray image at one byte per pixel gives the 12-byte appended frame size checked
		// below.
		BufferedImage gray = new BufferedImage(4, 3, BufferedImage.TYPE_BYTE_GRAY);
		gray.getRaster().setSample(1, 2, 0, 200);
		File org = tmp.newFile("background-image.png");
		ImageIO.write(gray, "png", org);

		IMAGE tiOrg = TImageIO.read(org).toIMAGE(false);
		assertEquals(ImageFormat.IMAGE_FORMAT_GRAY.getId(), tiOrg.getFrameHeader().imageFormat);
		assertEquals(12, tiOrg.getFrameHeader().appendedFrameSize);
		File saved = tmp.newFile("saved.png");
		TImageIO.write(new TBufferedImage(tiOrg), saved);
		assertTrue(TImageUtils.compare(tiOrg, TImageIO.read(saved).toIMAGE(false)));
	}

	@Test
	public void theTestProgramFailsWhereItsFileIsMissing() {
		// C:/test/png/background.png is a relative name, absent from the working folder
		TestTImageIO program = new TestTImageIO();
		program.setName("test");
		assertFalse(program.run().wasSuccessful());
	}

	@Test
	public void headerOfA12BitFrameSurvivesTheFile() throws Exception {
		// Header fields get non-default values so that the comparison after the round trip covers
		// them.
		IMAGE ti = new IMAGE();
		IMAGE.FrameHeader fh = ti.getFrameHeader();
		fh.sourceWidth = 640;
		fh.sourceHeight = 480;
		fh.aoiWidth = 2;
		fh.aoiHeight = 2;
		fh.xStart = 100;
		fh.yStart = 50;
		fh.bytesPerPixel = 2;
		fh.effectiveBitsPerPixel = 12;
		// A 2×2 area of interest at 2 bytes per pixel gives 8 bytes, the length of the buffer
		// below.
		fh.appendedFrameSize = 8;
		fh.frameNumber = 4711;
		fh.xScale = 0.25f;
		IMAGE.SourceHeader sh = ti.getSourceHeader();
		sh.cameraPortName = "/TEST/SGP_IMM1";
		sh.timestampSeconds = 1700000000;
		// The total length is the header size plus the 8 frame bytes.
		sh.totalLength = IMAGE.HEADER_SIZE + 8;
		ti.setImageFrameBuffer(new byte[] { 0, 0, 1, 0, (byte) 0xFF, 0x0F, 0, 8 });

		File file = tmp.newFile("frame.png");
		TImageIO.write(new TBufferedImage(ti), file);
		IMAGE back = TImageIO.read(file).toIMAGE(true);
		assertTrue(TImageUtils.compare(ti, back));

		// a file without the header is refused when only archived frames are wanted
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY), "png", file);
		try {
			TImageIO.read(file).toIMAGE(true);
			throw new AssertionError("accepted a file without header");
		} catch (IllegalArgumentException expected) {
		}
	}
}
