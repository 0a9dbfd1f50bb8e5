/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.server.connections;

/**
 * One row of a server's connection table: a link the server holds to another address.
 */
public class TConnectionStruct {
	private String context = "";
	private String expName = "";
	private String devName = "";
	private String prpName = "";
	private int mode;
	private int linkStatus;

	public TConnectionStruct() {
	}

	/**
	 * Used by the stand-in's table to build a row.
	 */
	public TConnectionStruct(String context, String expName, String devName, String prpName,
			int mode, int linkStatus) {
		this.context = context;
		this.expName = expName;
		this.devName = devName;
		this.prpName = prpName;
		this.mode = mode;
		this.linkStatus = linkStatus;
	}

	public String getContext() {
		return context;
	}

	public String getExpName() {
		return expName;
	}

	public String getDevName() {
		return devName;
	}

	public String getPrpName() {
		return prpName;
	}

	public int getMode() {
		return mode;
	}

	public int getLinkStatus() {
		return linkStatus;
	}
}
