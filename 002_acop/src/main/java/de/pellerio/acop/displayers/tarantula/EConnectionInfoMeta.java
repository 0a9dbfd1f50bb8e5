/*
 * Labels for the connection-info fields, each constant carrying the readable text shown for it,
 * e.g. VERSION displays as "TINE version".
 */
package de.pellerio.acop.displayers.tarantula;

enum EConnectionInfoMeta {
	RESPONSIBLE("Responsible"),
	LOCATION("Location"),
	FEC_NAME("FEC name"),
	EQM_NAME("Equipment name"),
	OS("Operating system"),
	HOST_NAME("Host name"),
	IP_ADDRESS("IP address"),
	IP_ADDRESS_RAW("IP address (raw)"),
	PORT_OFFSET("Port offset"),
	VERSION("TINE version"),
	HARDWARE("Hardware"),
	DESCRIPTION("Description");
	
	/**
	 * Display label returned by getDescription.
	 */
	private final String description;
	
	
	private EConnectionInfoMeta(final String description) {
		this.description = description;
	}

	String getDescription() {
		return this.description;
	}
}
