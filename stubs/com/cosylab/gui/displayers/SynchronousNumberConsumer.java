/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

import com.cosylab.util.CommonException;

/**
 * Consumes numbers and returns when the value has been handled.
 */
public interface SynchronousNumberConsumer extends DataConsumer {
	void updateSynchronously(long timestamp, Number value) throws CommonException;
}
