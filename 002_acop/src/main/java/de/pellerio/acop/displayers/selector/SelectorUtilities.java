package de.pellerio.acop.displayers.selector;

import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.tine.queryUtils.TPropertyQuery;
import de.pellerio.tine.queryUtils.TQuery;

/**
 * Checks and queries on connection parameters.
 */
public class SelectorUtilities {

	/**
	 * True when protocol, context, server, device and property are all given.
	 */
	public static boolean isConnectionParametersValid(ConnectionParameters param) {
		// An empty string counts as not given, the same as null.
		return param != null && isGiven(param.getAccessProtocol()) && isGiven(param.getDeviceContext())
				&& isGiven(param.getDeviceGroup()) && isGiven(param.getDeviceName())
				&& isGiven(param.getDeviceProperty());
	}

	private static boolean isGiven(String s) {
		return s != null && !s.isEmpty();
	}

	/**
	 * The number of elements the parameters reach: their property size, or where that is
	 * automatic, the size of the TINE property; 0 for a property that is not known.
	 */
	public static int getSequenceLength(ConnectionParameters param) {
		// Only the AUTO_PROPERTY_SIZE marker triggers a query. Any other size, 0 included, is
		// returned as it is.
		if (param.getPropertySize() != ConnectionParameters.AUTO_PROPERTY_SIZE) {
			return param.getPropertySize();
		}
		// Queries the server on every call.
		TPropertyQuery[] info = TQuery.getPropertyInformation(param.getDeviceContext(),
				param.getDeviceGroup(), param.getDeviceName(), param.getDeviceProperty());
		// Only the first entry's size counts.
		return info != null ? info[0].prpSize : 0;
	}
}
