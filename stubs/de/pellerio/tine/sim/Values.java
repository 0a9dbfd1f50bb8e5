/*
 * Part of the stand-in for the outside control-system client library de.pellerio.tine (not
 * available here): makes the values of the in-process table.
 */
package de.pellerio.tine.sim;

import de.pellerio.tine.dataUtils.DataCopy;
import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.server.connections.TConnectionStruct;
import de.pellerio.tine.types.IMAGE;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;

/**
 * One transfer against the table. A written value is kept per device and read back; otherwise
 * the property's kind makes the value from time and device.
 */
public final class Values {
	private static final Random RANDOM = new Random();

	private Values() {
	}

	/**
	 * Stores what in holds, then reads into out (either may be null).
	 *
	 * @return the status: the target's code, an "error" property's code, 166 when the value does
	 *         not fit the buffer, else 0
	 */
	public static int transfer(Table.Target t, TDataType out, TDataType in) {
		if (t.code != 0) {
			return t.code;
		}
		Table.Prop p = t.prop;
		if (p.kind.equals("error")) {
			return Integer.parseInt(p.args);
		}
		try {
			if (t.isHistory()) {
				if (out != null) {
					DataCopy.fill(out, history(t, DataCopy.held(out), in != null ? DataCopy.held(in) : null));
				}
				return 0;
			}
			if (in != null) {
				p.written.put(t.device, DataCopy.copyOf(DataCopy.held(in)));
				p.writes.incrementAndGet();
			}
			if (out != null) {
				Object value = t.device.equals("*") ? all(t.srv, p) : value(t.srv, p, t.device);
				if (value != null) {
					DataCopy.fill(out, value);
				}
			}
		} catch (RuntimeException e) {
			return 166;
		}
		return 0;
	}

	/**
	 * One element per device: the first of each device's value.
	 */
	private static double[] all(Table.Server s, Table.Prop p) {
		double[] v = new double[p.devices.size()];
		for (int i = 0; i < v.length; i++) {
			v[i] = Array.getDouble(value(s, p, p.devices.get(i)), 0);
		}
		return v;
	}

	/**
	 * The archive of a property: (time, value) pairs, time in seconds, value the first element of
	 * what a read at that time gives. The range asked for (start and stop seconds in the request,
	 * else up to now) is sampled once a second, or more sparsely where that does not fit the buffer.
	 *
	 * @return time and value by turns, oldest first
	 */
	private static double[] history(Table.Target t, Object buffer, Object range) {
		int pairs = Array.getLength(buffer) / 2;
		double stop = range != null && Array.getLength(range) > 1 ? Array.getDouble(range, 1)
				: System.currentTimeMillis() / 1000.0;
		double start = range != null && Array.getLength(range) > 1 ? Array.getDouble(range, 0)
				: stop - pairs;
		double step = Math.max(1, (stop - start) / pairs);
		double[] h = new double[2 * pairs];
		int n = 0;
		for (double time = Math.ceil(start / step) * step; time <= stop && n < pairs; time += step) {
			h[2 * n] = time;
			h[2 * n + 1] = Array.getDouble(value(t.srv, t.prop, t.device, time), 0);
			n++;
		}
		return Arrays.copyOf(h, 2 * n);
	}

	/**
	 * @return the value, or null for "keep", which leaves the caller's buffer as it is
	 */
	private static Object value(Table.Server s, Table.Prop p, String device) {
		return value(s, p, device, System.currentTimeMillis() / 1000.0);
	}

	/**
	 * @param t the time in seconds the value is made for
	 */
	private static Object value(Table.Server s, Table.Prop p, String device, double t) {
		Object w = p.written.get(device);
		if (w != null) {
			return w;
		}
		switch (p.kind) {
		case "links":
			return links(p.args);
		case "image":
		case "v2frame":
			return frame(s, p, p.args.split("\\s+"));
		case "keep":
			return null;
		case "analysis":
			return Analysis.of(s, device, p.args.trim());
		}
		int dev = p.devices.indexOf(device);
		double mid = (p.min + p.max) / 2.0;
		double amp = (p.max - p.min) / 2.0;
		double[] v = new double[p.size];
		String[] args = p.args.split("\\s+");
		switch (p.kind) {
		case "sine":
			// each device its own phase, a full period over the array, moving once in 10 s
			for (int i = 0; i < v.length; i++) {
				v[i] = mid + amp * (0.9 * Math.sin(2 * Math.PI * ((double) i / v.length + t / 10)
						+ 0.5 * dev) + 0.1 * (RANDOM.nextDouble() - 0.5));
			}
			return v;
		case "orbit":
			// element k is the beam position at the k-th device from the requested one;
			// argument: the tune (oscillations around the ring)
			int n = p.devices.size();
			double tune = Double.parseDouble(args[0]);
			for (int k = 0; k < v.length; k++) {
				double j = (dev + k) % n;
				v[k] = mid + amp * (0.8 * Math.sin(2 * Math.PI * tune * j / n
						+ 0.3 * Math.sin(2 * Math.PI * t / 20)) + 0.04 * (RANDOM.nextDouble() - 0.5));
			}
			return v;
		case "random":
			for (int i = 0; i < v.length; i++) {
				v[i] = p.min + (p.max - p.min) * RANDOM.nextDouble();
			}
			return v;
		case "const":
			Arrays.fill(v, Double.parseDouble(args[0]));
			return v;
		case "writes":
			// arguments: properties of the same server whose writes are counted
			for (String name : args) {
				v[0] += s.prop(name).writes.get();
			}
			return v;
		default:
			throw new IllegalStateException("unknown value kind " + p.kind);
		}
	}

	/**
	 * Rows "/context/server/device/property mode status", separated by ";".
	 */
	private static TConnectionStruct[] links(String spec) {
		if (spec.isEmpty()) {
			return new TConnectionStruct[0];
		}
		String[] rows = spec.split(";");
		TConnectionStruct[] links = new TConnectionStruct[rows.length];
		for (int i = 0; i < rows.length; i++) {
			String[] w = rows[i].trim().split("\\s+");
			String address = rows[i].trim().replaceFirst("\\s+\\S+\\s+\\S+$", "");
			String[] a = address.split("/");
			links[i] = new TConnectionStruct(a[1], a[2], a[3], a[4],
					Integer.parseInt(w[w.length - 2]), Integer.parseInt(w[w.length - 1]));
		}
		return links;
	}

	/**
	 * A gray 8-bit frame with a Gaussian spot; arguments: width height centreX centreY sigmaX
	 * sigmaY. "image" gives an IMAGE, "v2frame" the V2 byte blob (88-byte header, then pixels).
	 */
	private static Object frame(Table.Server s, Table.Prop p, String[] args) {
		int w = Integer.parseInt(args[0]);
		int h = Integer.parseInt(args[1]);
		double[] gx = gauss(w, Double.parseDouble(args[2]), Double.parseDouble(args[4]));
		double[] gy = gauss(h, Double.parseDouble(args[3]), Double.parseDouble(args[5]));
		byte[] pixels = new byte[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = (byte) (10 + 200 * gx[x] * gy[y] + RANDOM.nextInt(8));
			}
		}
		int frame = p.frames.incrementAndGet();
		long now = System.currentTimeMillis();
		if (p.kind.equals("v2frame")) {
			ByteBuffer b = ByteBuffer.allocate(88 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
			b.putInt(0, 0x11223344).putInt(8, 88 + pixels.length).putInt(12, pixels.length);
			b.putInt(20, frame).putInt(24, (int) (now / 1000)).putShort(28, (short) (now % 1000));
			b.putInt(36, s.index + 1).putInt(40, w).putInt(44, h);
			b.putDouble(56, 10.0).putDouble(64, 1.0).putInt(72, 8).putInt(76, 8);
			b.position(88);
			b.put(pixels);
			return b.array();
		}
		IMAGE image = new IMAGE();
		IMAGE.FrameHeader fh = image.getFrameHeader();
		fh.sourceWidth = w;
		fh.sourceHeight = h;
		fh.bytesPerPixel = 1;
		fh.effectiveBitsPerPixel = 8;
		fh.appendedFrameSize = pixels.length;
		fh.frameNumber = frame;
		fh.eventNumber = frame;
		fh.xScale = 1;
		fh.yScale = 1;
		IMAGE.SourceHeader sh = image.getSourceHeader();
		sh.baseTag = 0x33565356;
		sh.versionTag = 1;
		sh.cameraPortId = s.index + 1;
		sh.cameraPortName = "/" + s.context + "/" + s.name;
		sh.timestampSeconds = (int) (now / 1000);
		sh.timestampMicroseconds = (int) (now % 1000 * 1000);
		sh.totalLength = IMAGE.HEADER_SIZE + pixels.length;
		image.setImageFrameBuffer(pixels);
		return image;
	}

	private static double[] gauss(int n, double centre, double sigma) {
		double[] g = new double[n];
		for (int i = 0; i < n; i++) {
			g[i] = Math.exp(-(i - centre) * (i - centre) / (2 * sigma * sigma));
		}
		return g;
	}
}
