/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

/**
 * Delivers data to the consumers added to it.
 */
public interface DataSource {
	void addConsumer(DataConsumer consumer);

	void removeConsumer(DataConsumer consumer);
}
