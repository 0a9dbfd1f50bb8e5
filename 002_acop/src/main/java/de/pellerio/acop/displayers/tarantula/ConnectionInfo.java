/*
 * Immutable holder of descriptive data about one server connection: owner, location, FEC and
 * equipment names, OS, TINE version, hardware, description, host name, IP address and port offset.
 * All fields are set once in a constructor and read through package-private getters.
 * UNKNOWN_CONNECTION_INFO is one shared instance whose text fields all read "UNKNOWN" and whose
 * port offset is 0.
 */
package de.pellerio.acop.displayers.tarantula;

final class ConnectionInfo {
	private static final String UNKNOWN = "UNKNOWN";
	
	public static final ConnectionInfo UNKNOWN_CONNECTION_INFO = new ConnectionInfo();

	private final String responsible;
	private final String location;
	private final String fecName;
	private final String eqmName;
	private final String os;
	private final String tineVersion;
	private final String hardware;
	private final String description;
	private final String ipAddress;
	private final String hostname;
	private final int portOffset;

	/**
	 * Parameter order differs from field order: version fills tineVersion, and hostName comes
	 * before hostAddress, which fills ipAddress; swapping those two String arguments at a call
	 * site would not be caught by the compiler.
	 */
	ConnectionInfo(final String fecName, final String eqmName, final String os, final String responsible,
			final String location, final String version, final String hardware,
			final String description, final String hostName, final String hostAddress,
			final int portOffset) {
		this.fecName = fecName;
		this.eqmName = eqmName;
		this.ipAddress = hostAddress;
		this.hostname = hostName;
		this.portOffset = portOffset;
		this.os = os;
		this.responsible = responsible;
		this.location = location;
		this.tineVersion = version;
		this.hardware = hardware;
		this.description = description;
	}
	
	private ConnectionInfo() {
		this.responsible = UNKNOWN;
		this.location = UNKNOWN;
		this.fecName = UNKNOWN;
		this.eqmName = UNKNOWN;
		this.os = UNKNOWN;
		this.tineVersion = UNKNOWN;
		this.hardware = UNKNOWN;
		this.description = UNKNOWN;
		this.ipAddress = UNKNOWN;
		this.hostname = UNKNOWN;
		this.portOffset = 0;
	}

	String getResponsible() {
		return this.responsible;
	}

	String getLocation() {
		return this.location;
	}

	String getFecName() {
		return this.fecName;
	}

	String getEqmName() {
		return this.eqmName;
	}

	String getOs() {
		return this.os;
	}

	String getTineVersion() {
		return this.tineVersion;
	}

	String getHardware() {
		return this.hardware;
	}

	String getDescription() {
		return this.description;
	}

	String getIpAddress() {
		return this.ipAddress;
	}

	String getHostName() {
		return this.hostname;
	}

	int getPortOffset() {
		return this.portOffset;
	}
}
