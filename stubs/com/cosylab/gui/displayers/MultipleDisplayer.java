/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

/**
 * A displayer that shows several data channels, one consumer each.
 */
public interface MultipleDisplayer {
	void suspend();

	void resume();

	boolean isSuspended();

	DataState getDataState();

	/**
	 * Returns the consumer of the given name and type, or null if the type is not served.
	 */
	<D extends DataConsumer> D getConsumer(String name, Class<D> type);

	void releaseConsumer(DataConsumer consumer);

	DataConsumer[] getConsumers();

	Class[] getSupportedConsumerTypes();
}
