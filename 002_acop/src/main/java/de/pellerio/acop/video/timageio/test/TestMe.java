/*
 * Round-trip checks for the TImageIO reader and writer: PNG files under C:\test are read into
 * TBufferedImage, converted to IMAGE with TBufferedImage.toIMAGE, written back and re-read, and
 * the results are compared with TImageUtils.compare or by their raw raster bytes. main runs only
 * testSave. testCompare reads background-image-saved.png, which run writes, so run has to be
 * executed first.
 */
package de.pellerio.acop.video.timageio.test;

import de.pellerio.acop.video.displayer.timage.TImageUtils;
import de.pellerio.acop.video.timageio.TBufferedImage;
import de.pellerio.acop.video.timageio.TImageIO;
import de.pellerio.tine.types.IMAGE;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class TestMe {

	/**
	 * Exits with status 1 after printing the stack trace if testSave throws, otherwise with status
	 * 0.
	 */
	public static void main(String[] args) {
		TestMe app = new TestMe();
		try {
			app.testSave();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
	
	/**
	 * Two round trips: the TBufferedImage as read is saved and reloaded, then a TBufferedImage
	 * rebuilt from tiOrg is saved and reloaded; each reload is compared with tiOrg.
	 */
	void run() throws IOException {
		TBufferedImage tbiOrg = TImageIO.read(new File("C:\\test\\background-image.png"));
		BufferedImage biOrg = tbiOrg.getBufferedImage();
		IMAGE tiOrg = TBufferedImage.toIMAGE(biOrg);

		TImageIO.write(tbiOrg, new File("C:\\test\\background-image-saved.png"));
		TBufferedImage tbiNew = TImageIO.read(new File("C:\\test\\background-image-saved.png"));
		BufferedImage biNew = tbiNew.getBufferedImage();
		IMAGE tiNew = TBufferedImage.toIMAGE(biNew);
		System.out.println("TImageUtils.compare(tiOrg, tiNew): " + TImageUtils.compare(tiOrg, tiNew));
		
		TImageIO.write(new TBufferedImage(tiOrg), new File("C:\\test\\background-image-resaved.png"));
		TBufferedImage tbiRenew = TImageIO.read(new File("C:\\test\\background-image-resaved.png"));
		BufferedImage biRenew = tbiRenew.getBufferedImage();
		IMAGE tiRenew = TBufferedImage.toIMAGE(biRenew);
		System.out.println("TImageUtils.compare(tiOrg, tiRenew): " + TImageUtils.compare(tiOrg, tiRenew));

	}
	
	void testCompare() throws IOException {
		TBufferedImage tbiOrg = TImageIO.read(new File("C:\\test\\background-image.png"));
		TBufferedImage tbiNew = TImageIO.read(new File("C:\\test\\background-image-saved.png"));
		BufferedImage biOrg = tbiOrg.getBufferedImage();
		BufferedImage biNew = tbiNew.getBufferedImage();
		// The DataBufferByte casts throw ClassCastException unless both rasters are byte-backed;
		// Arrays.equals is true only for equal lengths and identical bytes, so this checks pixel
		// data without going through toIMAGE.
		System.out.println("Data arrays equals (biOrg, biNew): " + Arrays.equals(((DataBufferByte) biOrg.getRaster().getDataBuffer()).getData(), ((DataBufferByte) biNew.getRaster().getDataBuffer()).getData()));
		IMAGE tiOrg = TBufferedImage.toIMAGE(biOrg, false);
		IMAGE tiNew = TBufferedImage.toIMAGE(biNew, false);
		System.out.println("TImageUtils.compare(tiOrg, tiNew): " + TImageUtils.compare(tiOrg, tiNew));
	}
	
	/**
	 * Repeats the second round trip of run with toIMAGE(..., false) and its own output file,
	 * checking both raw raster bytes and the IMAGE comparison.
	 */
	void testSave() throws IOException {
		TBufferedImage tbiOrg = TImageIO.read(new File("C:\\test\\background-image.png"));
		BufferedImage biOrg = tbiOrg.getBufferedImage();
		IMAGE tiOrg = TBufferedImage.toIMAGE(biOrg, false);

		TBufferedImage tbi = new TBufferedImage(tiOrg);
		TImageIO.write(tbi, new File("C:\\test\\background-image-save11.png"));
		TBufferedImage tbiNew = TImageIO.read(new File("C:\\test\\background-image-save11.png"));
		BufferedImage biNew = tbiNew.getBufferedImage();
		IMAGE tiNew = TBufferedImage.toIMAGE(biNew, false);
		System.out.println("Data arrays equals (biOrg, biNew): " + Arrays.equals(((DataBufferByte) biOrg.getRaster().getDataBuffer()).getData(), ((DataBufferByte) biNew.getRaster().getDataBuffer()).getData()));
		System.out.println("TImageUtils.compare(tiOrg, tiNew): " + TImageUtils.compare(tiOrg, tiNew));
	}

	void testToImage() throws IOException {
		File file = new File("C:\\test\\background-image.png");
		// Decoding the same file with plain ImageIO and with TImageIO compares the two readers on
		// identical input.
		BufferedImage biOrg = ImageIO.read(file);
		IMAGE tiOrg = TBufferedImage.toIMAGE(biOrg);
		
		TBufferedImage tbiNew = TImageIO.read(file);
		BufferedImage biNew = tbiNew.getBufferedImage();
		IMAGE tiNew = TBufferedImage.toIMAGE(biNew);
		System.out.println("Data arrays equals (biOrg, biNew): " + Arrays.equals(((DataBufferByte) biOrg.getRaster().getDataBuffer()).getData(), ((DataBufferByte) biNew.getRaster().getDataBuffer()).getData()));
		System.out.println("TImageUtils.compare(tiOrg, tiNew): " + TImageUtils.compare(tiOrg, tiNew));
	}
}
