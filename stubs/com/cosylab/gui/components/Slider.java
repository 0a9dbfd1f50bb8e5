/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components;

import javax.swing.JPanel;

/**
 * A slider with step buttons.
 */
public class Slider extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * The step buttons: one bit, slow and fast steps down and up.
	 */
	public enum Button {
		BIT_DECREMENT, BIT_INCREMENT, SLOW_DECREMENT, SLOW_INCREMENT, FAST_DECREMENT, FAST_INCREMENT
	}
}
