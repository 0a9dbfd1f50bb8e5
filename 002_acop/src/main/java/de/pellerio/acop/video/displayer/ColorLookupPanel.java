package de.pellerio.acop.video.displayer;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;

import javax.swing.JComponent;

/**
 * User interface panel for displaying color lookup table (CLUT).
 * 
 * The panel stretches the CLUT across its width and draws a grid corresponding to the current
 * pixel depth of the image.
 */

public class ColorLookupPanel extends JComponent {

	/**
	 * Serial Version UID for class.
	 */
	private static final long serialVersionUID = 31031976L;

	/**
	 * Image Color Lookup table.
	 * 
	 * @serial
	 */
	private ImageCLUT clut;

	/**
	 * Constructs panel using the specified color lookup table.
	 * 
	 * @param clut
	 *            Image's CLUT.
	 */
	public ColorLookupPanel(ImageCLUT clut) {

		this.clut = clut;
	}

	/**
	 * Returns the current Color lookup table for the panel.
	 * 
	 * @return CLUT for the panel.
	 */
	public ImageCLUT getCLUT() {

		return clut;
	}

	/**
	 * Sets the CLUT for the panel.
	 * 
	 * @param clut
	 *            Color lookup table for the panel.
	 */
	public void setCLUT(ImageCLUT clut) {

		this.clut = clut;
	}

	@Override
	public void paintComponent(Graphics g) {

		FontMetrics fm = g.getFontMetrics();

		// The top inset leaves one text line plus 2 px for the index labels, which are drawn at
		// baseline y = 12. The sides keep 8 px margins.
		Insets insets = new Insets(fm.getHeight() + 2, 8, 4, 8);
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;
		// The frame sits one pixel outside the image area on every side, so drawing it does not
		// cover any stretched colour column.
		Rectangle rect = new Rectangle(insets.left - 1, insets.top - 1, w + 1, h + 1);

		g.drawRect(rect.x, rect.y, rect.width, rect.height);

		if (clut != null) {

			ColorMap cm = clut.getColorMap();

			// NONE has to be filtered out here, because its getLUT throws AssertionError. Both
			// null and NONE fall through to the text below.
			if (!cm.equals(ColorMap.NONE)) {

				int pixelSize = clut.getPixelSize();
				IndexColorModel icm = cm.getLUT(pixelSize);
				// A one-row image with one pixel per LUT entry. drawImage stretches it to w x h,
				// so every entry becomes a vertical band.
				BufferedImage image = new BufferedImage(icm.getMapSize(), 1, BufferedImage.TYPE_INT_RGB);
				icm.getRGBs(((DataBufferInt) image.getRaster().getDataBuffer()).getData());

				g.drawImage(image, insets.left, insets.top, w, h, this);

				int x1 = insets.left - 1;
				// Width of one grid section. For example, w = 400 and pixelSize = 8 give 50 px per
				// section, labelled 0..7.
				float offset = (float) w / pixelSize;

				for (int index = 0; index < pixelSize; index++) {

					int x0 = x1;
					x1 += Math.round(offset);
					g.drawLine(x0, insets.top - 2, x0, insets.top + h);

					String s = String.valueOf(index);
					// The label is centred between the current grid line and the next one.
					g.drawString(s, x0 + (x1 - x0 - fm.stringWidth(s)) / 2, 12);
				}

				return;
			}
		}

		String s = "no color lookup table";
		g.drawString(s, (int) (rect.getCenterX() - fm.stringWidth(s) / 2), 12);
	}
}
