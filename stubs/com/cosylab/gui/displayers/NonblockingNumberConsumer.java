/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

/**
 * Consumes numbers without waiting for the value to be handled.
 */
public interface NonblockingNumberConsumer extends DataConsumer {
	void updateNonblocking(Number value);
}
