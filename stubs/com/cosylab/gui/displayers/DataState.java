/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

/**
 * The named state of the data a displayer shows, e.g. "Normal" or "Undefined".
 */
public class DataState {
	private final String name;

	public DataState(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
