package de.pellerio.acop.displayers.chart;

import de.pellerio.acop.transport.ConnectionParameters;

import java.io.Serializable;

/**
 * Which archive a trend reads its history from and over what span: the archived property, read
 * through the transport as <name>.HIST, and the number of seconds before now to fetch.
 */
public class HistoryParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Suffix of the property under which the archive of a property is read.
	 */
	public static final String HISTORY_SUFFIX = ".HIST";

	private final ConnectionParameters connectionParameters;
	/**
	 * Seconds before now.
	 */
	private final double timeSpan;

	/**
	 * @param connectionParameters the archived property; a property without the ".HIST" suffix
	 *            gets it
	 * @param timeSpan seconds of history before now
	 */
	public HistoryParameters(ConnectionParameters connectionParameters, double timeSpan) {
		String property = connectionParameters.getDeviceProperty();
		// A null property keeps the parameters as given, and the suffix is never doubled: "X.HIST"
		// stays as it is, and "X" becomes "X.HIST".
		if (property != null && !property.endsWith(HISTORY_SUFFIX)) {
			connectionParameters = connectionParameters.deriveWithDeviceProperty(property + HISTORY_SUFFIX);
		}
		this.connectionParameters = connectionParameters;
		this.timeSpan = timeSpan;
	}

	/**
	 * @return the connection to the archive, its property ending in ".HIST"
	 */
	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	/**
	 * @return seconds of history before now
	 */
	public double getTimeSpan() {
		return timeSpan;
	}

	@Override
	public String toString() {
		// The remote name, then the span formatted as a double, e.g. "(3600.0 s)".
		return connectionParameters.getRemoteName() + " (" + timeSpan + " s)";
	}
}
