/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

import com.cosylab.util.CommonException;

/**
 * Consumes arrays of double values.
 */
public interface DoubleSeqConsumer extends DataConsumer {
	void updateValue(long timestamp, double[] value) throws CommonException;
}
