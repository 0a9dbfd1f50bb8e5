/*
 * Three overlay modes, each carrying a display label returned by getDescription.
 */
package de.pellerio.acop.video.displayer;

public enum OverlayState {
	ON("On"),
	OFF("Off"),
	AUTO("Auto");

	private final String descr;

	OverlayState(String description) {
		this.descr = description;
	}

	public String getDescription() {
		return descr;
	}
}
