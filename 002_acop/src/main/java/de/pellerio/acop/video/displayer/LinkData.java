/*
 * Immutable record of a link name with a long timestamp and two int stamps. All four values are
 * set once in the constructor and only read back through getters.
 */
package de.pellerio.acop.video.displayer;

public class LinkData {
	private final String linkName;
	private final long timestamp;
	private final int systemstamp;
	private final int userstamp;
	
	
	public LinkData(String linkName, long timestamp, int systemstamp, int userstamp) {
		this.linkName = linkName;
		this.timestamp = timestamp;
		this.systemstamp = systemstamp;
		this.userstamp = userstamp;
	}


	public String getLinkName() {
		return linkName;
	}


	public long getTimestamp() {
		return timestamp;
	}


	public int getSystemstamp() {
		return systemstamp;
	}


	public int getUserstamp() {
		return userstamp;
	}
	
	
}
