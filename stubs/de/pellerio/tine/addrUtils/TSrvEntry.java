/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.addrUtils;

import java.net.InetAddress;

/**
 * Where a server runs: its front end and equipment module, host and port offset.
 */
public class TSrvEntry {
	public static class FecAddress {
		public InetAddress fecHost;
		public int fecPortOffset;
	}

	public String fecName;
	public String eqmName;
	public FecAddress fecAddr = new FecAddress();
}
