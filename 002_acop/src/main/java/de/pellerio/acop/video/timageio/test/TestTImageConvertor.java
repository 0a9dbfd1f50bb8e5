/*
 * Manual check of IMAGE conversion: splash.png is loaded into an IMAGE, turned into an AWT Image
 * by TImageConverter, then into a BufferedImage whose transfer type, image type and pixels are
 * printed alongside a grayscale copy; the colour image is then shown in a 1024x800 window.
 */
package de.pellerio.acop.video.timageio.test;

import de.pellerio.acop.video.displayer.ImageParser;
import de.pellerio.acop.video.displayer.timage.TImageConverter;
import de.pellerio.acop.video.displayer.timage.TImageUtils;
import de.pellerio.tine.types.IMAGE;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class TestTImageConvertor {

	/**
	 * Exceptions are only printed; the program ends when the window is closed, through
	 * EXIT_ON_CLOSE.
	 */
	public static void main(String[] args) {

		TestTImageConvertor app = new TestTImageConvertor();
		try {
			app.test();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void test() throws Exception {
		IMAGE timage = new IMAGE(0);
		ImageParser.loadImageFile("splash.png", timage);

		TImageConverter converter = new TImageConverter();

		Image imageTest;
		imageTest = converter.parseTineImage(timage, true);

		System.out.println("imageTest : " + imageTest);

		BufferedImage bi = TImageUtils.toBufferedImage(imageTest);
		// With offset 0 and scan size equal to the width, getRGB returns width*height ARGB ints
		// row by row; for 100x50 that is 5000 values, pixel (x, y) at y*100 + x.
		int[] rgbArray = bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null,
				0, bi.getWidth());
		System.out.println("<<< tester >>> Transfer type: "
				+ bi.getColorModel().getTransferType());
		System.out.println("<<< tester >>> Image type: " + bi.getType());
		System.out.println("<<< tester >>> rgbArray: " + rgbArray);

		BufferedImage biGray = TImageUtils.convertToGrayscale(bi);
		int[] rgbArrayGray = biGray.getRGB(0, 0, biGray.getWidth(),
				biGray.getHeight(), null, 0, biGray.getWidth());
		System.out.println("<<< tester >>> biGray Transfer type: "
				+ biGray.getColorModel().getTransferType());
		System.out.println("<<< tester >>> biGray Image type: "
				+ biGray.getType());
		System.out.println("<<< tester >>> rgbArrayGray: " + rgbArrayGray);

		// Display
		MyPanel panel = new MyPanel(bi);
		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(panel);
		frame.setSize(1024, 800);
		frame.setVisible(true);
	}

	class MyPanel extends JPanel {
		private BufferedImage bi;

		public MyPanel(BufferedImage bi) {
			this.bi = bi;
		}

		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			// A null image is replaced on first paint by one of the panel's current size ruled
			// every 10 pixels, and kept, so later resizes reuse that first size.
			if (bi == null) {
				int w = getWidth();
				int h = getHeight();
				bi = (BufferedImage) createImage(w, h);
				Graphics2D gc = bi.createGraphics();
				for (int x = 0; x < w; x += 10) {
					gc.drawLine(x, 0, x, h);
				}
				for (int y = 0; y < h; y += 10) {
					gc.drawLine(0, y, w, y);
				}
			}
			g2.drawImage(bi, null, 0, 0);
		}
	}
}
