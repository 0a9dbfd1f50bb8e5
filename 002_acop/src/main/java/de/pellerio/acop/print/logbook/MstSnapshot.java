package de.pellerio.acop.print.logbook;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

/**
 * Takes screen snapshots for printing and logbook entries.
 */
class MstSnapshot {

	/**
	 * Grabs the screen rectangle at (x, y) with the given size. Whatever lies on top of it on the
	 * screen is captured too.
	 */
	static BufferedImage captureWindow(int x, int y, int w, int h) throws AWTException {
		// The coordinates are screen pixels. A new Robot is made for each call, and it cannot be
		// made without a screen.
		return new Robot().createScreenCapture(new Rectangle(x, y, w, h));
	}
}
