/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.numberfield;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text document that reads its text as a double.
 */
public class DoubleDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;

	/**
	 * Returns the text as a number, or null when it is no number.
	 */
	public Double getValue() {
		try {
			return Double.valueOf(getText(0, getLength()).trim());
		} catch (NumberFormatException | BadLocationException e) {
			return null;
		}
	}
}
