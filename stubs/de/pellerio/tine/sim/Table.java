/*
 * Part of the stand-in for the outside control-system client library de.pellerio.tine (not
 * available here): the in-process table that answers links and queries instead of the servers.
 */
package de.pellerio.tine.sim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The name space: contexts, servers, devices and properties, read once from a plain text table,
 * the file named by the system property "tine.table", else table.txt beside this class. Each line
 * is one property; table.txt explains the columns. Names match ignoring case and come back in the
 * table's spelling.
 */
public final class Table {
	/**
	 * The stock property every server has: its connection table.
	 */
	public static final String STOCK = "CONNECTIONS";
	/**
	 * Suffix of the property under which an archived property's history is read.
	 */
	private static final String HISTORY = ".HIST";
	private static final Pattern RANGE = Pattern.compile("(.*)\\[(\\d+)-(\\d+)\\](.*)");
	private static final Map<String, Short> FORMATS = Map.of("double", (short) 0, "short", (short) 1,
			"byte", (short) 2, "long", (short) 3, "int", (short) 4, "float", (short) 5, "image",
			(short) 55, "struct", (short) 56);
	private static Table instance;

	private final List<Server> servers = new ArrayList<Server>();

	public static final class Server {
		public final String context;
		public final String name;
		public final String subsystem;
		public final int index;
		public final List<String> devices = new ArrayList<String>();
		public final Map<String, Prop> props = new LinkedHashMap<String, Prop>();
		public Prop stock;

		Server(String context, String name, String subsystem, int index) {
			this.context = context;
			this.name = name;
			this.subsystem = subsystem;
			this.index = index;
		}

		/**
		 * The property of that name, the stock one included, or null.
		 */
		public Prop prop(String name) {
			return STOCK.equalsIgnoreCase(name) ? stock : props.get(name.toUpperCase());
		}

		/**
		 * Names of the (not stock) properties that pass the filter, in table order.
		 */
		public String[] names(Predicate<Prop> filter) {
			return props.values().stream().filter(filter).map(p -> p.name).toArray(String[]::new);
		}
	}

	public static final class Prop {
		public final String name;
		public List<String> devices;
		public final short format;
		public final int size;
		public final boolean channel;
		public final boolean archived;
		public final short access;
		public final String units;
		public final float min;
		public final float max;
		/**
		 * How the value is made: a kind (sine, orbit, random, const, image, v2frame, writes, links,
		 * error, keep, analysis) and its arguments.
		 */
		public final String kind;
		public final String args;
		final Map<String, Object> written = new ConcurrentHashMap<String, Object>();
		final AtomicInteger frames = new AtomicInteger();
		final AtomicInteger writes = new AtomicInteger();

		Prop(String name, List<String> devices, String[] f) {
			this.name = name;
			this.devices = devices;
			format = Objects.requireNonNull(FORMATS.get(f[2]), f[2]);
			size = Integer.parseInt(f[3]);
			channel = f[4].contains("channel");
			archived = f[4].contains("archived");
			access = (short) ((f[5].contains("r") ? 1 : 0) | (f[5].contains("w") ? 2 : 0));
			units = f[6].equals("-") ? "" : f[6];
			min = Float.parseFloat(f[7]);
			max = Float.parseFloat(f[8]);
			String[] v = f[9].split("\\s+", 2);
			kind = v[0];
			args = v.length > 1 ? v[1] : "";
		}

		public boolean has(String device) {
			return device == null || device.isEmpty() || device.equals("*") || device.equals("#0")
					|| find(devices, device) != null;
		}
	}

	/**
	 * A link address resolved against the table. code is 0, 53 for an unknown context or server,
	 * or 36 for an unknown property or device; the names are then those given.
	 */
	public static final class Target {
		public final String context;
		public final String server;
		public final String device;
		public final String property;
		public final int code;
		final Server srv;
		final Prop prop;
		/**
		 * True for "<property>.HIST" of an archived property: prop is then the archived one.
		 */
		boolean history;

		Target(String context, String server, String device, String property, int code, Server srv,
				Prop prop) {
			this.context = context;
			this.server = server;
			this.device = device;
			this.property = property;
			this.code = code;
			this.srv = srv;
			this.prop = prop;
		}

		/**
		 * @return true for the history of an archived property, read as (time, value) pairs
		 */
		public boolean isHistory() {
			return history;
		}
	}

	public static synchronized Table get() {
		if (instance == null) {
			instance = new Table();
			String file = System.getProperty("tine.table");
			try (InputStream in = file != null ? new FileInputStream(file)
					: Table.class.getResourceAsStream("table.txt")) {
				instance.read(new BufferedReader(new InputStreamReader(
						Objects.requireNonNull(in, "table.txt"), StandardCharsets.UTF_8)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	/**
	 * Columns: address /context/server/devices/property | subsystem | format | size | flags |
	 * access | units | min | max | value. Devices are a comma list, where "[a-b]" counts through
	 * numbers.
	 */
	private void read(BufferedReader reader) throws IOException {
		for (String line; (line = reader.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			String[] a = f[0].trim().split("/");
			if (f.length != 10 || a.length != 5 || !a[0].isEmpty()) {
				throw new IllegalArgumentException("bad table line: " + line);
			}
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			Server s = server(a[1], a[2]);
			if (s == null) {
				s = new Server(a[1], a[2], f[1], servers.size());
				servers.add(s);
			}
			List<String> devices = expand(a[3]);
			Prop p = new Prop(a[4], devices, f);
			if (STOCK.equalsIgnoreCase(p.name)) {
				s.stock = p;
				continue;
			}
			s.props.put(p.name.toUpperCase(), p);
			for (String d : devices) {
				if (!s.devices.contains(d)) {
					s.devices.add(d);
				}
			}
		}
		for (Server s : servers) {
			if (s.stock == null) {
				s.stock = new Prop(STOCK, null,
						new String[] { "", "", "struct", "50", "-", "r", "-", "0", "0", "links" });
			}
			s.stock.devices = s.devices;
		}
	}

	private static List<String> expand(String spec) {
		List<String> devices = new ArrayList<String>();
		for (String d : spec.split(",")) {
			Matcher m = RANGE.matcher(d.trim());
			if (m.matches()) {
				for (int i = Integer.parseInt(m.group(2)); i <= Integer.parseInt(m.group(3)); i++) {
					devices.add(m.group(1) + i + m.group(4));
				}
			} else {
				devices.add(d.trim());
			}
		}
		return devices;
	}

	public List<String> contexts() {
		List<String> contexts = new ArrayList<String>();
		for (Server s : servers) {
			if (!contexts.contains(s.context)) {
				contexts.add(s.context);
			}
		}
		return contexts;
	}

	/**
	 * The servers of a context; no context, or "DEFAULT", gives those of every context.
	 */
	public List<Server> servers(String context) {
		if (context == null || context.isEmpty() || context.equalsIgnoreCase("DEFAULT")) {
			return servers;
		}
		List<Server> list = new ArrayList<Server>();
		for (Server s : servers) {
			if (s.context.equalsIgnoreCase(context)) {
				list.add(s);
			}
		}
		return list;
	}

	public Server server(String context, String name) {
		for (Server s : servers(context)) {
			if (s.name.equalsIgnoreCase(name)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Resolves "/context/server/device" (or "server/device", in any context) and a property. No
	 * device, or "#0", means the property's first device; "*" means all of them.
	 */
	public Target resolve(String devName, String property) {
		if (property.toUpperCase().endsWith(HISTORY)) {
			Target t = resolve(devName, property.substring(0, property.length() - HISTORY.length()));
			if (t.prop != null && t.prop.archived) {
				t = new Target(t.context, t.server, t.device, t.property + HISTORY, 0, t.srv, t.prop);
				t.history = true;
				return t;
			}
		}
		boolean full = devName.startsWith("/");
		String[] parts = (full ? devName.substring(1) : devName).split("/", full ? 3 : 2);
		int i = full ? 1 : 0;
		String context = full ? parts[0] : null;
		String server = parts.length > i ? parts[i] : "";
		String device = parts.length > i + 1 ? parts[i + 1] : "";
		Server s = server(context, server);
		if (s == null) {
			return new Target(context, server, device, property, 53, null, null);
		}
		Prop p = s.prop(property);
		String dev = device.isEmpty() || device.equals("#0") ? "" : device;
		if (p != null && !p.devices.isEmpty()) {
			dev = dev.isEmpty() ? p.devices.get(0) : dev.equals("*") ? dev : find(p.devices, dev);
		}
		if (p == null || dev == null) {
			return new Target(s.context, s.name, device, property, 36, s, null);
		}
		return new Target(s.context, s.name, dev, p.name, 0, s, p);
	}

	/**
	 * True when the name fits the pattern, where "*" stands for any text; a null pattern fits all.
	 */
	public static boolean matches(String pattern, String name) {
		return pattern == null || Pattern.compile(
				"\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E", Pattern.CASE_INSENSITIVE)
				.matcher(name).matches();
	}

	private static String find(List<String> names, String name) {
		for (String n : names) {
			if (n.equalsIgnoreCase(name)) {
				return n;
			}
		}
		return null;
	}
}
