package de.pellerio.acop.video.analysis;

/**
 * Where the frames are analysed: not at all, here, or on the remote analysis server.
 */
public enum AnalysisMode {
	NO_ANALYSIS("No Analysis"),
	LOCAL_ANALYSIS("Local Analysis"),
	REMOTE_ANALYSIS("Remote Analysis");

	private final String descr;

	AnalysisMode(String description) {
		this.descr = description;
	}

	@Override
	public String toString() {
		// Lists show the description, not the constant name.
		return descr;
	}
}
