/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

import java.util.Map;

/**
 * Receives data from a {@link DataSource}; the value methods are in the typed sub-interfaces.
 */
public interface DataConsumer {
	/**
	 * Returns a consumer of the given type that feeds this one, or null if there is none.
	 */
	DataConsumer getDataConsumer(Class type);

	DataConsumer getDefaultDataConsumer();

	void updateDataState(DataState state);

	/**
	 * Takes the characteristics of the data (minimum, maximum, units, format, ...) by name.
	 */
	void setCharacteristics(Map attributes);

	String getName();

	String[] getSupportedCharacteristics();

	Class[] getSupportedConsumerTypes();
}
