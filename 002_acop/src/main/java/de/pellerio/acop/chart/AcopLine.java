/*
 * Draws lines in solid, dashed, dotted or dash-dot-dot style through the Graphics held in the
 * static graphics field, which must be set before drawing. drawAcopLine orders the endpoints so
 * drawing runs toward larger y for vertical lines and toward larger x otherwise, then steps along
 * in segments.
 */
package de.pellerio.acop.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;

public class AcopLine 
{
	/**
	 * Segment lengths in pixels for a dash, a dot and the gap after each, shared by all instances.
	 */
	private static int dash = 6;
	private static int dot = 3;
	private static int empty = 3;
	protected static Graphics graphics;
	protected static BasicStroke stroke = new BasicStroke(1.0f);
	
	protected int LineMode;
	protected Color LineColor;
	protected int LineWidth;
	
	protected void drawAcopLine(int x1, int y1, int x2, int y2){
		int length;
		int tmp;

		if (x1 == x2) {
			if (y2 < y1) {  tmp = y2;  y2 = y1;  y1 = tmp; }
		} else {
			if (x2 < x1) {
				tmp = x2;  x2 = x1;  x1 = tmp;
			}
		}
		
		// LineMode 0 is solid, 2 dotted, 3 a dash followed by up to two dots, and any other value
		// plain dashes.
		if (LineMode != 0) {
			if (LineMode == 2) length = dot;
			else length = dash;

			if (x1 == x2) {
				while (y1 < y2) {
					if (y2-y1 >= length){
						// Widths of 2 or more are filled as rectangles centred on the line instead
						// of 1-pixel lines.
						if (LineWidth < 2) graphics.drawLine(x1, y1, x2, y1+length);
						else graphics.fillRect(x1-LineWidth/2, y1, LineWidth, length);
						y1 += length + empty;
						// A dot is drawn only if a whole dot plus gap fits before the end.
						if (LineMode == 3 && y1+(dot+empty) < y2) {
							if (LineWidth < 2) graphics.drawLine(x1, y1, x2, y1 + dot);
							else graphics.fillRect(x1-LineWidth/2, y1, LineWidth, dot);
							y1 += dot+empty;
							if (y1+(dot+empty) < y2) {
								if (LineWidth < 2) graphics.drawLine(x1, y1, x2, y1+dot);
								else graphics.fillRect(x1-LineWidth/2, y1, LineWidth, dot);
								y1 += dot + empty;
							}
						}
					} else {
						if(LineWidth < 2) graphics.drawLine(x1, y1, x2, y2);
						else graphics.fillRect(x1-LineWidth/2, y1, LineWidth, y2-y1);
						break;
					}
				}
			} else {
				// Example, mode 1 from x 0 to 20: dashes 0-6 and 9-15, then the last 2 pixels,
				// 18-20, as a short piece.
				while (x1 < x2) {
					if (x2-x1 >= length){
						if (LineWidth < 2) graphics.drawLine(x1, y1, x1+length, y2);
						else graphics.fillRect(x1, y1-LineWidth/2, length, LineWidth);
						x1 += length + empty;
						if (LineMode == 3 && x1+(dot+empty) < x2) {
							if (LineWidth < 2) graphics.drawLine(x1, y1, x1+dot, y2);
							else graphics.fillRect(x1, y1-LineWidth/2, dot, LineWidth);
							x1 += dot + empty;
							if (x1+(dot+empty) < x2) {
								if (LineWidth < 2) graphics.drawLine(x1, y1, x1+dot, y2);
								else graphics.fillRect(x1, y1-LineWidth/2, dot, LineWidth);
								x1 += dot + empty;
							}
						}
					} else {
						if (LineWidth < 2) graphics.drawLine(x1, y1, x2, y2);
						else graphics.fillRect(x1, y1-LineWidth/2, x2-x1, LineWidth);
						break;
					}
				}
			}
		} else {
			if (LineWidth < 2) graphics.drawLine(x1, y1, x2, y2);
			else {
				// A wide solid line that is not horizontal is filled as a vertical band at x1.
				if (y1 == y2) graphics.fillRect(x1, y1-LineWidth/2, x2-x1, LineWidth);
				else graphics.fillRect(x1-LineWidth/2, y1, LineWidth, y2-y1);
			}
		}
	}
}
