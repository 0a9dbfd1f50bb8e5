/*
 * Turns image files and URLs into IMAGE frames, and writes IMAGE frames back out as PNG files with
 * a text dump of their headers. The URL and file-name loaders decode through ImageIO into a
 * BufferedImage. A postProcess overload then fills the caller's frame and source headers in place
 * and packs the pixels into a byte buffer, either 1 grey byte or 3 RGB bytes per pixel. loadIMM
 * reads a raw format instead: an 8-byte header, the pixel bytes as stored, then a trailing 8-byte
 * scale value. Every operation is static, and failures of the shown reads and writes come back as
 * false.
 */
package de.pellerio.acop.video.displayer;

import de.pellerio.acop.video.timageio.TImageUtil;
import de.pellerio.tine.types.IMAGE;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class ImageParser {

	/**
	 * Line ending for the header dump, so the text file follows the platform convention.
	 */
	private static final String LS = System.lineSeparator();

	/**
	 * The class has no instance fields, so the singleton carries no state; refresh only swaps the
	 * object that instance() returns.
	 */
	private static ImageParser SINGLETON = new ImageParser();


	public static ImageParser instance() {
		return SINGLETON;
	}


	public static void refresh() {
		SINGLETON = new ImageParser();
	}


	private ImageParser() {}


	/**
	 * Shortcut that keeps colour, meaning 3 bytes per pixel.
	 */
	@Deprecated
	public static final boolean loadImageFile( final String aFileName, IMAGE aOutImage) {
		return loadImageFile( aFileName, aOutImage, false);
	}


	/**
	 * With no file date available, postProcess uses the URL text as the camera port name and the
	 * current clock as the timestamp.
	 */
	public static final boolean loadImageFile(final URL url, final IMAGE outImage, final boolean toGrey) {

		try {
			return postProcess( url.toString(), ImageIO.read(url), outImage, toGrey);
		} catch (IOException e) {
			return false;
		}
	}


	/**
	 * The output image is checked before any disk access. A format that ImageIO cannot read
	 * returns null rather than throwing, and postProcess turns that into false.
	 */
	@Deprecated
	public static final boolean loadImageFile(final String aFileName, final IMAGE aOutImage, final boolean aChangeToGrey) {
		if (aOutImage == null) {
			return false;
		}

		BufferedImage img = null;
		File imgFile = null;
		try {
		    imgFile = new File(aFileName);
		    img = ImageIO.read(imgFile);

		} catch (IOException ex) {
			return false;
		}

		return postProcess(imgFile, img, aOutImage, aChangeToGrey);
	}


	@Deprecated
	private static final boolean postProcess(final File imgFile, final BufferedImage img, final IMAGE aOutImage, final boolean aChangeToGrey) {

		// ImageIO returns null when no reader supports the format
		if (img == null) {
			return false;
		}

		final int imgWidth  = img.getWidth();
		final int imgHeight = img.getHeight();

		// One packed ARGB int per pixel, row by row, with a scan width equal to imgWidth.
		final int[] pixelArr = new int[imgWidth * imgHeight];
		if (img.getRGB(0, 0, imgWidth, imgHeight, pixelArr, 0, imgWidth) == null) {
			return false;
		}

		IMAGE.FrameHeader frameHeader = aOutImage.getFrameHeader();
		IMAGE.SourceHeader sourceHeader = aOutImage.getSourceHeader();

		if (aChangeToGrey) {
			frameHeader.bytesPerPixel       = 1;
			frameHeader.effectiveBitsPerPixel = 8;
			frameHeader.imageFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
			frameHeader.sourceFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
		} else {
			frameHeader.bytesPerPixel       = 3;
			frameHeader.effectiveBitsPerPixel = 24;
			frameHeader.imageFormat = ImageFormat.IMAGE_FORMAT_RGB.getId();
			frameHeader.sourceFormat = ImageFormat.IMAGE_FORMAT_RGB.getId();
		}

		// For example, 640x480 in RGB gives 921600 bytes, and 307200 bytes in grey.
		frameHeader.appendedFrameSize   = imgWidth * imgHeight * frameHeader.bytesPerPixel;
		// This assignment replaces any flags the IMAGE already held.
		frameHeader.imageFlags          = ImageFlag.IMAGE_LOSSLESS.getId() | ImageFlag.LITTLE_ENDIAN_BYTE_ORDER.getId();
		frameHeader.sourceHeight        = imgHeight;
		frameHeader.sourceWidth         = imgWidth;
		frameHeader.xScale              = (float) 1.0;
		frameHeader.yScale              = (float) 1.0;

		sourceHeader.cameraPortName = "file://" + imgFile.getName();
		long msTimeEpoch = imgFile.lastModified();
		// The epoch milliseconds are split in two, so 1500 ms becomes 1 s and 500000 µs.
		sourceHeader.timestampMicroseconds = (int) ((msTimeEpoch % 1000) * 1000);
		sourceHeader.timestampSeconds = (int) (msTimeEpoch / 1000);
		// The total counts the fixed header plus the pixel payload.
		sourceHeader.totalLength = IMAGE.HEADER_SIZE + frameHeader.appendedFrameSize;

		final byte[] buf = new byte[frameHeader.appendedFrameSize];
		if (aChangeToGrey) {
			// Grey uses the BT.601 luma weights, truncated. Pure red 0xFF0000 gives 0.299*255 =
			// 76.245, so 76. Values above 127 are stored as negative Java bytes, but their bit
			// patterns still read as 0 to 255.
			for (int i = 0; i < frameHeader.sourceWidth * frameHeader.sourceHeight; i++) {
				final double r = (pixelArr[i] >> 16) & 255;
				final double g = (pixelArr[i] >> 8) & 255;
				final double b = (pixelArr[i]) & 255;
				buf[i] = (byte) (int) (0.114 * b + 0.587 * g + 0.299 * r);
			}
		} else {
			// Alpha is dropped and bytes go out in R, G, B order, so pos advances by 3 per pixel.
			int pos = 0;
			for (int i = 0; i < frameHeader.sourceWidth * frameHeader.sourceHeight; i++) {
				buf[pos++] = (byte) ((pixelArr[i] >> 16) & 255);
				buf[pos++] = (byte) ((pixelArr[i] >> 8) & 255);
				buf[pos++] = (byte) ((pixelArr[i]) & 255);
			}
		}
		aOutImage.setImageFrameBuffer(buf);

		return true;
	}


	/**
	 * Same packing as the File overload. Only the port name and the timestamp source differ.
	 */
	private static final boolean postProcess(final String defltCameraPortName, final BufferedImage img, final IMAGE aOutImage, final boolean aChangeToGrey) {

		// ImageIO returns null when no reader supports the format
		if (img == null) {
			return false;
		}

		final int imgWidth  = img.getWidth();
		final int imgHeight = img.getHeight();

		final int[] pixelArr = new int[imgWidth * imgHeight];

		if (img.getRGB(0, 0, imgWidth, imgHeight, pixelArr, 0, imgWidth) == null) {
			return false;
		}

		IMAGE.FrameHeader frameHeader = aOutImage.getFrameHeader();
		IMAGE.SourceHeader sourceHeader = aOutImage.getSourceHeader();

		if (aChangeToGrey) {
			frameHeader.bytesPerPixel       = 1;
			frameHeader.effectiveBitsPerPixel = 8;
			frameHeader.imageFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
			frameHeader.sourceFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
		} else {
			frameHeader.bytesPerPixel       = 3;
			frameHeader.effectiveBitsPerPixel = 24;
			frameHeader.imageFormat = ImageFormat.IMAGE_FORMAT_RGB.getId();
			frameHeader.sourceFormat = ImageFormat.IMAGE_FORMAT_RGB.getId();
		}

		frameHeader.appendedFrameSize   = imgWidth * imgHeight * frameHeader.bytesPerPixel;
		frameHeader.imageFlags          = ImageFlag.IMAGE_LOSSLESS.getId() | ImageFlag.LITTLE_ENDIAN_BYTE_ORDER.getId();
		frameHeader.sourceHeight        = imgHeight;
		frameHeader.sourceWidth         = imgWidth;
		frameHeader.xScale              = (float) 1.0;
		frameHeader.yScale              = (float) 1.0;

		sourceHeader.cameraPortName = defltCameraPortName;
		// The load time stands in for the image time.
		long msTimeEpoch = System.currentTimeMillis();
		sourceHeader.timestampMicroseconds = (int) ((msTimeEpoch % 1000) * 1000);
		sourceHeader.timestampSeconds = (int) (msTimeEpoch / 1000);
		sourceHeader.totalLength = IMAGE.HEADER_SIZE + frameHeader.appendedFrameSize;

		final byte[] buf = new byte[frameHeader.appendedFrameSize];
		if (aChangeToGrey) {
			for (int i = 0; i < frameHeader.sourceWidth * frameHeader.sourceHeight; i++) {
				final double r = (pixelArr[i] >> 16) & 255;
				final double g = (pixelArr[i] >> 8) & 255;
				final double b = (pixelArr[i]) & 255;
				buf[i] = (byte) (int) (0.114 * b + 0.587 * g + 0.299 * r);
			}
		} else {
			int pos = 0;
			for (int i = 0; i < frameHeader.sourceWidth * frameHeader.sourceHeight; i++) {
				buf[pos++] = (byte) ((pixelArr[i] >> 16) & 255);
				buf[pos++] = (byte) ((pixelArr[i] >> 8) & 255);
				buf[pos++] = (byte) ((pixelArr[i]) & 255);
			}
		}
		aOutImage.setImageFrameBuffer(buf);

		return true;
	}


	/**
	 * Unlike the other loaders, this one copies pixel bytes verbatim with no colour conversion,
	 * and it always labels the frame grey.
	 */
	public static final boolean loadIMM(final String aFileName, final IMAGE aOutImage) {
		if (aOutImage == null) {
			return false;
		}

		byte[] imagebits = null;

		int width = -1, height = -1;
		int bytesperpixel = -1;
		int bitsperpixel = -1;
		double scale = -1.;

		try (	FileInputStream fis = new FileInputStream(aFileName);
				DataInputStream dis = new DataInputStream(fis)) {

			// The file length is taken up front so that a truncated file can be rejected before
			// the pixel buffer is allocated.
			long fsize = fis.getChannel().size();

			// header values are stored little-endian
			width = dis.readUnsignedShort() ;
			width = ((width & 0xff) << 8) + (width >> 8);

			// This field holds bits per pixel, and it is converted to bytes below.
			bytesperpixel = dis.readUnsignedShort() ;
			bytesperpixel = ((bytesperpixel & 0xff) << 8) + (bytesperpixel >> 8);

			height = dis.readUnsignedShort() ;
			height = ((height & 0xff) << 8) + (height >> 8);

			bitsperpixel = dis.readUnsignedShort() ;
			bitsperpixel = ((bitsperpixel & 0xff) << 8) + (bitsperpixel >> 8);

			// A value of 16 becomes 2 and 8 becomes 1. Anything below 8 gives 0 and is raised to
			// 1.
			bytesperpixel /= 8;
			if (bytesperpixel == 0) {
				bytesperpixel = 1;
			}

			// The effective bits may not exceed the storage width. With 2 bytes, 12 stays 12,
			// while 0 or 20 becomes 16.
			if ( (bitsperpixel == 0) || (bitsperpixel > bytesperpixel * 8) ) {
				bitsperpixel = bytesperpixel * 8;
			}

			// The extra 16 bytes are the 8-byte header plus the 8-byte scale, so 640x480 at 2
			// bytes needs at least 614416 bytes.
			if ( fsize < width * height * bytesperpixel + 16) {
				throw new EOFException();
			}

			imagebits = new byte[width * height * bytesperpixel];

			dis.read(imagebits, 0, imagebits.length);

			// The trailing 8 bytes are assembled little-endian into a long and reinterpreted as an
			// IEEE double.
			byte[] buf = new byte[8];
			dis.read(buf, 0, buf.length);
			int off = 0;
			long scale_long = (buf[off + 0] & 0xFFL)
					| (buf[off + 1] & 0xFFL) << 8
					| (buf[off + 2] & 0xFFL) << 16
					| (buf[off + 3] & 0xFFL) << 24
					| (buf[off + 4] & 0xFFL) << 32
					| (buf[off + 5] & 0xFFL) << 40
					| (buf[off + 6] & 0xFFL) << 48
					| (buf[off + 7] & 0xFFL) << 56 ;
			scale = Double.longBitsToDouble(scale_long);

		} catch (EOFException eof) {
			return false;
		} catch (IOException ioe) {
			return false;
		}

		IMAGE.FrameHeader frameHeader = aOutImage.getFrameHeader();
		IMAGE.SourceHeader sourceHeader = aOutImage.getSourceHeader();

		frameHeader.bytesPerPixel       = bytesperpixel;
		frameHeader.effectiveBitsPerPixel = bitsperpixel;
		frameHeader.imageFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
		frameHeader.sourceFormat = frameHeader.imageFormat;


		frameHeader.appendedFrameSize   = width * height * frameHeader.bytesPerPixel;

		// OR keeps any flags already set on the IMAGE and adds lossless to them, whereas
		// postProcess overwrites the flags.
		frameHeader.imageFlags          |= ImageFlag.IMAGE_LOSSLESS.getId();
		frameHeader.sourceHeight        = height;
		frameHeader.sourceWidth         = width;
		// The one stored scale serves both axes, narrowed to float.
		frameHeader.xScale              = (float) scale;
		frameHeader.yScale              = (float) scale;

		File imgFile = new File(aFileName);
		sourceHeader.cameraPortName = "file://" + imgFile.getName();
		long msTimeEpoch = imgFile.lastModified();
		sourceHeader.timestampMicroseconds = (int) ((msTimeEpoch % 1000) * 1000);
		sourceHeader.timestampSeconds = (int) (msTimeEpoch / 1000);
		sourceHeader.totalLength = IMAGE.HEADER_SIZE + frameHeader.appendedFrameSize;

		aOutImage.setImageFrameBuffer(imagebits);

		return true;
	}


	/**
	 * Prints to standard output the format names that ImageIO can read, one per line.
	 */
	public static void printLoadableFormats() {
		String[] names = ImageIO.getReaderFormatNames();
		for (String name : names) {
			System.out.println(name);
		}
	}


	public static boolean write(String aFileName, Image aImg, IMAGE timage) {
		return write(new File(aFileName), aImg, timage);
	}


	/**
	 * Writes the PNG and then a sidecar named after the absolute path plus ".txt", so /data/a.png
	 * gives /data/a.png.txt. It returns true only when both writes succeed.
	 */
	public static boolean write(File aFile, Image aImg, IMAGE timage) {
		try {
			BufferedImage img = TImageUtil.toBufferedImage(aImg);
			ImageIO.write(img, "png", aFile);

			String wholename = aFile.getAbsolutePath();
			wholename += ".txt";
			File txtF = new File(wholename);
			txtF.createNewFile();
			try (Writer output = new BufferedWriter(new FileWriter(txtF))) {

				DateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

				IMAGE.SourceHeader srcH = timage.getSourceHeader();
				IMAGE.FrameHeader frmH = timage.getFrameHeader();

				output.write("SourceHeader." + LS);
				output.write(" .version             " + srcH.versionTag + LS);
				// Milliseconds are rebuilt from the seconds and microsecond fields, dropping
				// anything below a millisecond, and printed with a zone offset.
				output.write(" .timestamp           " + dfmt.format(new Date(srcH.timestampSeconds * 1000L + srcH.timestampMicroseconds / 1000L)) + LS);
				output.write(" .cameraport          \"" + srcH.cameraPortName + "\"" + LS);
				output.write(" .total_length        " + srcH.totalLength + LS);

				output.write(" FrameHeader" + LS);
				output.write("       .sourceWidth         \t" + frmH.sourceWidth + LS);
				output.write("       .sourceHeight        \t" + frmH.sourceHeight + LS);
				output.write("       .aoiWidth     \t\t\t" + frmH.aoiWidth + LS);
				output.write("       .aoiHeight    \t\t\t" + frmH.aoiHeight + LS);
				output.write("       .xStart       \t\t\t" + frmH.xStart + LS);
				output.write("       .yStart       \t\t\t" + frmH.yStart + LS);
				output.write("       .bytesPerPixel    \t\t" + frmH.bytesPerPixel + LS);
				output.write("       .effectiveBitsPerPixel \t" + frmH.effectiveBitsPerPixel + LS);
				output.write("       .horizontalBinning   \t" + frmH.horizontalBinning + LS);
				output.write("       .verticalBinning  \t\t" + frmH.verticalBinning + LS);
				output.write("       .sourceFormat    \t\t" + ImageFormat.valueOf(frmH.sourceFormat) + LS);
				output.write("       .currentFormat    \t\t" + ImageFormat.valueOf(frmH.imageFormat) + LS);
				output.write("       .frameNumber   \t\t\t" + frmH.frameNumber + LS);
				output.write("       .eventNumer    \t\t\t" + frmH.eventNumber + LS);
				output.write("       .xScale       \t\t\t" + frmH.xScale + LS);
				output.write("       .yScale       \t\t\t" + frmH.yScale + LS);
				output.write("       .imageRotation   \t\t" + frmH.imageRotation + LS);
				output.write("       .imageFlags   \t\t\t" + ImageFlag.toString(frmH.imageFlags) + LS);
				output.write("       .appendedFrameSize \t\t" + frmH.appendedFrameSize + LS);
				output.write("Header END" + LS);

			} catch (IOException ex1) {
				return false;
			}
			return true;

		} catch (IOException ex) {
			return false;
		}
	}

}
