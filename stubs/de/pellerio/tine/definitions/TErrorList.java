/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.definitions;

import java.util.Map;

/**
 * Texts of the status codes the stand-in gives and the project compares.
 */
public final class TErrorList {
	private static final Map<Integer, String> TEXTS = Map.of(0, "success", -1, "operation pending",
			36, "illegal property", 53, "address unresolved", 66, "internal error", 113,
			"address blacklisted", 114, "bound to inactive link", 166, "invalid data reference", 516,
			"no new data", 607, "waiting for data");

	private TErrorList() {
	}

	public static String getErrorString(int code) {
		return TEXTS.getOrDefault(code, "error " + code);
	}

	public static String toString(int code) {
		return getErrorString(code);
	}
}
