/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.definitions;

/**
 * A data format code, as held in TPropertyQuery.prpFormat.
 */
public final class TFormat {
	private final int value;

	private TFormat(int value) {
		this.value = value;
	}

	public static TFormat valueOf(int value) {
		return new TFormat(value);
	}

	public int getValue() {
		return value;
	}
}
