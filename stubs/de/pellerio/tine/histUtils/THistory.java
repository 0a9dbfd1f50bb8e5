/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.histUtils;

import de.pellerio.tine.sim.Table;

/**
 * Archive queries.
 */
public final class THistory {
	private THistory() {
	}

	/**
	 * The server's properties marked "archived" in the table, or null for an unknown server.
	 */
	public static String[] getArchivedProperties(String context, String server) {
		Table.Server s = Table.get().server(context, server);
		return s == null ? null : s.names(p -> p.archived);
	}
}
