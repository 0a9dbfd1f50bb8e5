/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.addrUtils;

/**
 * Facts about a front end. In the stand-in every front end runs in this process.
 */
public class FECInfo {
	private final String description;

	/**
	 * Used by the stand-in's queries.
	 */
	public FECInfo(String description) {
		this.description = description;
	}

	public String getOs() {
		return System.getProperty("os.name");
	}

	public String getResponsible() {
		return System.getProperty("user.name");
	}

	public String getLocation() {
		return "in process";
	}

	public String getVersion() {
		return "stand-in";
	}

	public String getHardware() {
		return System.getProperty("os.arch");
	}

	public String getDescription() {
		return description;
	}
}
