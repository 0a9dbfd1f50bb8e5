package de.pellerio.acop.transport;

import java.lang.reflect.Array;

import de.pellerio.acop.chart.Acop;

/**
 * What a protocol plug does for AcopTransport. The factory keeps one plug per protocol name.
 * The listing queries and target information give null, and the axes follow the element
 * index, unless a plug knows better.
 */
public abstract class AcopTransportPlug {

	/**
	 * @return the protocol this plug serves, e.g. "TINE"
	 */
	public abstract String getProtocolName();

	/**
	 * Carries out the request by its accessMethod (1 execute, 2 attach or open, 3 close, 4 copy
	 * the latest data of the link) and sets its handle, sizes, stamps and status.
	 *
	 * @return the status code of the transfer for 1, 3 and 4; for 2 the link handle, negative if
	 *         the link could not be opened
	 */
	public abstract int handleRequest(AcopTransportRequest atr);

	public String getTargetInformation(String deviceContext, String deviceGroup,
			String deviceName, String deviceProperty) {
		return null;
	}

	/**
	 * @return 0 for success, else an error code
	 */
	public int acquireDisplayProperties(Acop acop, String deviceContext, String deviceGroup,
			String deviceName, String deviceProperty) {
		// Having nothing to acquire counts as success.
		return 0;
	}

	/**
	 * @return the element indices 0, 1, 2, ... of the data
	 */
	public double[] getXAxis(Object data) {
		// The length comes from getObjectSize: a single non-array object gives {0}, and null gives
		// an empty axis.
		double[] x = new double[getObjectSize(data)];
		for (int i = 0; i < x.length; i++) {
			x[i] = i;
		}
		return x;
	}

	/**
	 * @return the values of numeric array data as doubles, else null
	 */
	public double[] getYAxis(Object data) {
		// Only arrays of primitives are read. Object arrays such as String[] give null.
		if (data == null || !data.getClass().isArray()
				|| !data.getClass().getComponentType().isPrimitive()) {
			return null;
		}
		double[] y = new double[Array.getLength(data)];
		for (int i = 0; i < y.length; i++) {
			y[i] = Array.getDouble(data, i);
		}
		return y;
	}

	/**
	 * @return null: AcopTransport then takes the device names
	 */
	public String[] getXAxisChannelNames(Object data) {
		return null;
	}

	/**
	 * @return the length of an array, 1 for another object, 0 for null
	 */
	public int getObjectSize(Object data) {
		if (data == null) {
			return 0;
		}
		// For example, an int[5] gives 5 and a String gives 1.
		return data.getClass().isArray() ? Array.getLength(data) : 1;
	}

	/**
	 * null means the plug cannot list; callers must accept null from all four listing queries.
	 */
	public String[] getDeviceContexts() {
		return null;
	}

	public String[] getDeviceGroups(String deviceContext, String deviceGroup, String deviceName,
			String deviceProperty) {
		return null;
	}

	public String[] getDeviceNames(String deviceContext, String deviceGroup, String deviceName,
			String deviceProperty) {
		return null;
	}

	public String[] getDeviceProperties(String deviceContext, String deviceGroup,
			String deviceName, String deviceProperty) {
		return null;
	}
}
