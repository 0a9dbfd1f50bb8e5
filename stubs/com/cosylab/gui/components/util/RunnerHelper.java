/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.util;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * Runs a component on its own, e.g. from a main().
 */
public final class RunnerHelper {
	private RunnerHelper() {
	}

	/**
	 * Shows the component in a frame of the given size that ends the program when closed.
	 */
	public static void runComponent(Component component, int width, int height) {
		JFrame frame = new JFrame(component.getClass().getSimpleName());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(component);
		frame.setSize(width, height);
		frame.setVisible(true);
	}
}
