/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.adapters;

import com.cosylab.gui.displayers.DataSource;
import com.cosylab.gui.displayers.DoubleConsumer;
import com.cosylab.gui.displayers.DoubleSeqConsumer;

/**
 * A stage between a data source and its consumers that converts the values passing through.
 */
public interface Converter extends DataSource, DoubleSeqConsumer, DoubleConsumer, Cloneable {
	Object clone() throws CloneNotSupportedException;
}
