/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.definitions;

/**
 * Array type of a property, as held in TPropertyQuery.prpArrayType: 1 is a channel array, whose
 * elements are the server's devices in turn; 0 a plain array.
 */
public final class TArrayType {
	private final int value;

	private TArrayType(int value) {
		this.value = value;
	}

	public static TArrayType valueOf(int value) {
		return new TArrayType(value);
	}

	public boolean isChannel() {
		return value == 1;
	}
}
