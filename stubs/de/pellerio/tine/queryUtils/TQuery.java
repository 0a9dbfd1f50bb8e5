/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.queryUtils;

import de.pellerio.tine.addrUtils.FECInfo;
import de.pellerio.tine.addrUtils.TSrvEntry;
import de.pellerio.tine.sim.Table;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Name space queries, answered from the stand-in's table. Context "DEFAULT" (or none) stands for
 * all contexts; property and device arguments may hold "*" wildcards. An unknown server gives
 * null.
 */
public final class TQuery {
	/**
	 * No server of the stand-in filters its devices by property.
	 */
	public static boolean devices_have_query_function = false;
	/**
	 * No server of the stand-in filters its properties by device.
	 */
	public static boolean properties_have_query_function = false;

	private TQuery() {
	}

	public static String[] getContexts() {
		return Table.get().contexts().toArray(new String[0]);
	}

	public static String[] getDeviceSubsystems(String context) {
		return Table.get().servers(context).stream().map(s -> s.subsystem).distinct()
				.toArray(String[]::new);
	}

	/**
	 * @param subsystem null, "" or "ALL" for every subsystem
	 */
	public static String[] getDeviceServers(String context, String subsystem) {
		boolean all = subsystem == null || subsystem.isEmpty() || subsystem.equals("ALL");
		return Table.get().servers(context).stream()
				.filter(s -> all || s.subsystem.equalsIgnoreCase(subsystem)).map(s -> s.name)
				.toArray(String[]::new);
	}

	public static String[] getDeviceNames(String context, String server) {
		return getDeviceNames(context, server, null);
	}

	/**
	 * The devices that have a property fitting the pattern, in table order.
	 */
	public static String[] getDeviceNames(String context, String server, String property) {
		Table.Server s = Table.get().server(context, server);
		if (s == null) {
			return null;
		}
		List<Table.Prop> props = s.props.values().stream().filter(p -> Table.matches(property, p.name))
				.collect(Collectors.toList());
		return s.devices.stream().filter(d -> props.stream().anyMatch(p -> p.has(d)))
				.toArray(String[]::new);
	}

	/**
	 * @param device null for the properties of every device
	 */
	public static String[] getDeviceProperties(String context, String server, String device,
			String wildcard) {
		Table.Server s = Table.get().server(context, server);
		return s == null ? null : s.names(p -> p.has(device) && Table.matches(wildcard, p.name));
	}

	public static String[] getStockProperties(String context, String server) {
		return Table.get().server(context, server) == null ? null : new String[] { Table.STOCK };
	}

	/**
	 * @return one entry per property fitting the pattern that the device has ("*" for any), or
	 *         null if there is none
	 */
	public static TPropertyQuery[] getPropertyInformation(String context, String server,
			String device, String property) {
		return information(context, server, device, property, false);
	}

	public static TPropertyQuery[] getStockPropertyInformation(String context, String server,
			String device, String property) {
		return information(context, server, device, property, true);
	}

	private static TPropertyQuery[] information(String context, String server, String device,
			String property, boolean stock) {
		Table.Server s = Table.get().server(context, server);
		if (s == null) {
			return null;
		}
		List<TPropertyQuery> list = new ArrayList<TPropertyQuery>();
		for (Table.Prop p : stock ? List.of(s.stock) : s.props.values()) {
			if (Table.matches(property, p.name) && p.has(device)) {
				TPropertyQuery q = new TPropertyQuery();
				q.prpDescription = p.kind + " (stand-in)";
				q.prpUnits = p.units;
				q.prpMinValue = p.min;
				q.prpMaxValue = p.max;
				q.prpFormat = p.format;
				q.prpSize = p.size;
				q.numRows = 1;
				q.rowSize = p.size;
				q.prpAccess = p.access;
				q.prpArrayType = (short) (p.channel ? 1 : 0);
				list.add(q);
			}
		}
		return list.isEmpty() ? null : list.toArray(new TPropertyQuery[0]);
	}

	/**
	 * Every server runs in this process: the host is the loopback address, the port offset the
	 * server's place in the table.
	 */
	public static TSrvEntry getModuleAddress(String server, String context) {
		Table.Server s = Table.get().server(context, server);
		if (s == null) {
			return null;
		}
		TSrvEntry entry = new TSrvEntry();
		entry.fecName = s.name + "_FEC";
		entry.eqmName = s.name;
		entry.fecAddr.fecHost = InetAddress.getLoopbackAddress();
		entry.fecAddr.fecPortOffset = s.index;
		return entry;
	}

	public static FECInfo getServerInformation(String fecName) {
		return new FECInfo("front end " + fecName + " of the stand-in table");
	}
}
