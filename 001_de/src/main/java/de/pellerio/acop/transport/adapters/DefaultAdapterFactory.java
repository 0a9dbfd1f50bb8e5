/*
 * Caches one AcopTransportDataSource per ConnectionParameters and reference-counts it through the
 * source's useCount field. createDataSource reuses or connects a source and raises the count. The
 * release methods lower the count, then disconnect and drop the source once it reaches zero or
 * caching is off. With caching off, each create or get connects a new source that is never stored.
 * The cache-changing methods are synchronized on the factory.
 */
package de.pellerio.acop.transport.adapters;

import de.pellerio.acop.transport.ConnectionFailed;
import de.pellerio.acop.transport.ConnectionParameters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Default implementation of <code>AdapterFactory</code> interface is
 * responsible for a creation of data sources. These data sources are to be
 * used by displayers in order to display values of channels, etc.
 */
public class DefaultAdapterFactory implements AdapterFactory {

	/**
	 * The parameters object is the HashMap key, so equal parameters share one source.
	 */
	private Map<ConnectionParameters, AcopTransportDataSource> adapters;
	private boolean useCache;

	/**
	 * Initializes the new instance.
	 */
	protected DefaultAdapterFactory() {
		super();
		this.adapters = new HashMap<ConnectionParameters, AcopTransportDataSource>();
		this.useCache = true;
	}

	@Override
	public synchronized AcopTransportDataSource createDataSource(ConnectionParameters param) throws ConnectionFailed {
		if (useCache) {
			AcopTransportDataSource ad = adapters.get(param);
			if (ad == null) {
				ad = createAdapter(param);
				adapters.put(param, ad);
			}
			// The count rises on every create, including when a cached source is reused, so each
			// create needs one release.
			ad.useCount++;
			return ad;
		}
		return createAdapter(param);
	}

	@Override
	public synchronized AcopTransportDataSource getDataSource(ConnectionParameters param) throws ConnectionFailed {
		if (useCache) {
			AcopTransportDataSource ad = adapters.get(param);
			if (ad == null) {
				// A cached source is returned without raising its count. Only a newly created one
				// is counted, through createDataSource.
				ad = createDataSource(param);
			}
			return ad;
		}
		return createAdapter(param);
	}

	@Override
	public synchronized void releaseDataSource(AcopTransportDataSource ds) {
		ds.useCount--;
		// Disconnecting and removing by the source's own parameters keeps the map from holding a
		// disconnected source.
		if ((ds.useCount <= 0) || (!useCache)) {
			adapters.remove(ds.getConnectionParameters());
			ds.disconnect();
		}
	}

	@Override
	public synchronized AcopTransportDataSource releaseDataSource(ConnectionParameters param) {
		// Returns null when nothing is cached for these parameters, and the returned source may
		// already be disconnected.
		AcopTransportDataSource ds = adapters.get(param);
		if (ds == null) {
			return null;
		}
		ds.useCount--;
		if ((ds.useCount <= 0) || (!useCache)) {
			adapters.remove(param);
			ds.disconnect();
		}
		return ds;
	}

	@Override
	public synchronized void clear() {
		// Disconnects every cached source regardless of its count.
		for (Iterator<AcopTransportDataSource> it = adapters.values().iterator(); it.hasNext();) {
			AcopTransportDataSource element = it.next();
			element.disconnect();
		}
		adapters.clear();
	}

	/**
	 * Creates an instance of the <code>AcopTransportDataSource</code> using given
	 * connection parameters.
	 *
	 * @param param
	 *            the connection parameters.
	 * @return an instance of the <code>AcopTransportDataSource</code>
	 */
	protected AcopTransportDataSource createAdapter(ConnectionParameters param) throws ConnectionFailed {
		if (param == null)
			throw new NullPointerException("param");
		// The source connects before it is returned, so if connect throws ConnectionFailed,
		// createDataSource caches nothing.
		AcopTransportDataSource retVal = new AcopTransportDataSource();
		retVal.connect(param);
		return retVal;
	}

	public boolean isUseCache() {
		return useCache;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	@Override
	public Map<String, Object> getCharacteristics(ConnectionParameters param) throws ConnectionFailed {
		// A null parameter yields an empty map. A cached source answers from its own
		// characteristics, and otherwise the metadata is queried directly without connecting.
		if (param == null) {
			return new HashMap<String, Object>(0);
		}
		AcopTransportDataSource ds = adapters.get(param);
		if (ds != null) {
			return ds.getCharacteristics();
		}
		return DataSourceUtilities.getCharacteristics(param);
	}
}
