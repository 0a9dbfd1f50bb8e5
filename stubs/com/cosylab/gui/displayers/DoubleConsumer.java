/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

import com.cosylab.util.CommonException;

/**
 * Consumes single double values.
 */
public interface DoubleConsumer extends DataConsumer {
	void updateValue(long timestamp, double value) throws CommonException;
}
