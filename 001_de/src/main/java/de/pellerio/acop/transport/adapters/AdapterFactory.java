package de.pellerio.acop.transport.adapters;

import de.pellerio.acop.transport.ConnectionFailed;
import de.pellerio.acop.transport.ConnectionParameters;

import java.util.Map;

/**
 * Hands out the data sources that displayers take their values from, one per set of connection
 * parameters, and takes them back when a displayer is done with them.
 */
public interface AdapterFactory {

	/**
	 * AcopWheelswitch creates one data source per connection and gives it back through
	 * releaseDataSource(ds) before creating the next.
	 */
	public AcopTransportDataSource createDataSource(ConnectionParameters param) throws ConnectionFailed;

	public AcopTransportDataSource getDataSource(ConnectionParameters param) throws ConnectionFailed;

	public void releaseDataSource(AcopTransportDataSource ds);

	public AcopTransportDataSource releaseDataSource(ConnectionParameters param);

	public void clear();

	/**
	 * @return the characteristics (minimum, maximum, units, format, ...) of the property
	 */
	public Map<String, Object> getCharacteristics(ConnectionParameters param) throws ConnectionFailed;
}
