/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.structUtils;

import de.pellerio.tine.dataUtils.DataCopy;
import de.pellerio.tine.types.IMAGE;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A structure sent over a link: a tag and named fields, each a reference to the caller's own array
 * (or IMAGE), in the order they were added. A link reads into the fields in place, matched by name.
 */
public class TTaggedStructure {
	private final String tag;
	private final Map<String, Object> fields = new LinkedHashMap<>();
	private boolean done;

	protected TTaggedStructure(String tag) {
		this.tag = tag;
	}

	protected void addField(double[] ref, String name) {
		add(ref, name);
	}

	protected void addField(int[] ref, String name) {
		add(ref, name);
	}

	protected void addField(byte[] ref, String name) {
		add(ref, name);
	}

	protected void addField(IMAGE ref, String name) {
		add(ref, name);
	}

	private void add(Object ref, String name) {
		if (done) {
			throw new IllegalStateException("structure " + tag + " is sealed");
		}
		fields.put(name, ref);
	}

	/**
	 * Seals the layout: no field can be added after this.
	 */
	protected void initDone() {
		done = true;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Fills the fields of this structure that the value has under the same name, in place.
	 */
	public void fill(Map<String, ?> value) {
		for (Map.Entry<String, Object> f : fields.entrySet()) {
			Object v = value.get(f.getKey());
			if (v != null) {
				DataCopy.copy(v, f.getValue());
			}
		}
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(tag).append(" {");
		for (Iterator<Map.Entry<String, Object>> i = fields.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, Object> f = i.next();
			b.append(f.getKey()).append('=').append(text(f.getValue())).append(i.hasNext() ? ", " : "");
		}
		return b.append('}').toString();
	}

	/**
	 * A single value as itself, up to four as a list, longer arrays by their length.
	 */
	private static String text(Object v) {
		if (v instanceof double[]) {
			double[] d = (double[]) v;
			return d.length == 1 ? String.valueOf(d[0]) : d.length <= 4 ? Arrays.toString(d) : "double[" + d.length + "]";
		} else if (v instanceof int[]) {
			int[] d = (int[]) v;
			return d.length == 1 ? String.valueOf(d[0]) : d.length <= 4 ? Arrays.toString(d) : "int[" + d.length + "]";
		} else if (v instanceof byte[]) {
			byte[] d = (byte[]) v;
			return d.length == 1 ? String.valueOf(d[0]) : d.length <= 4 ? Arrays.toString(d) : "byte[" + d.length + "]";
		} else if (v instanceof IMAGE) {
			IMAGE.FrameHeader h = ((IMAGE) v).getFrameHeader();
			return "IMAGE " + h.sourceWidth + "x" + h.sourceHeight + " #" + h.frameNumber;
		}
		return String.valueOf(v);
	}
}
