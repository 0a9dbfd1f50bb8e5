/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.definitions;

/**
 * Access bits of a property, as held in TPropertyQuery.prpAccess: 1 read, 2 write.
 */
public final class TAccess {
	private final int value;

	private TAccess(int value) {
		this.value = value;
	}

	public static TAccess valueOf(int value) {
		return new TAccess(value);
	}

	public boolean isWrite() {
		return (value & 2) != 0;
	}
}
