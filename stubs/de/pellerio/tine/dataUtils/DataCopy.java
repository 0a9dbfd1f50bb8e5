/*
 * Part of the stand-in for the outside control-system client library de.pellerio.tine (not
 * available here): moves values between the in-process table and the callers' buffers.
 */
package de.pellerio.tine.dataUtils;

import de.pellerio.tine.structUtils.TTaggedStructure;
import de.pellerio.tine.types.IMAGE;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Copies a value into a caller's buffer in place. Numeric arrays convert element by element, object
 * arrays take the elements, and an IMAGE (or the first of an IMAGE[]) takes headers and pixels.
 * A value that does not fit the buffer throws a RuntimeException.
 */
public final class DataCopy {
	private DataCopy() {
	}

	public static Object held(TDataType t) {
		return t.data;
	}

	/**
	 * Fills the buffer of t with the value and sets its completion length.
	 */
	public static void fill(TDataType t, Object value) {
		t.dCompletionLength = copy(value, t.data);
	}

	/**
	 * A copy of a written value, so later changes to the caller's buffer do not reach the table.
	 */
	public static Object copyOf(Object value) {
		if (value instanceof IMAGE[]) {
			value = ((IMAGE[]) value)[0];
		}
		if (value instanceof IMAGE) {
			return ((IMAGE) value).clone();
		}
		if (value != null && value.getClass().isArray()) {
			int n = Array.getLength(value);
			Object copy = Array.newInstance(value.getClass().getComponentType(), n);
			System.arraycopy(value, 0, copy, 0, n);
			return copy;
		}
		return value;
	}

	/**
	 * @return the number of elements copied
	 */
	public static int copy(Object src, Object dst) {
		if (src instanceof IMAGE[]) {
			src = ((IMAGE[]) src)[0];
		}
		if (dst instanceof IMAGE[]) {
			dst = ((IMAGE[]) dst)[0];
		}
		if (src instanceof IMAGE && dst instanceof IMAGE) {
			copyImage((IMAGE) src, (IMAGE) dst);
			return 1;
		}
		if (dst instanceof TTaggedStructure[]) {
			dst = ((TTaggedStructure[]) dst)[0];
		}
		if (src instanceof Map && dst instanceof TTaggedStructure) {
			// a structure from a server: its named fields
			((TTaggedStructure) dst).fill((Map<String, ?>) src);
			return 1;
		}
		int n = Math.min(Array.getLength(src), Array.getLength(dst));
		Class<?> type = dst.getClass().getComponentType();
		if (!type.isPrimitive() || type == src.getClass().getComponentType()) {
			System.arraycopy(src, 0, dst, 0, n);
			return n;
		}
		for (int i = 0; i < n; i++) {
			double v = Array.getDouble(src, i);
			if (type == double.class) {
				Array.setDouble(dst, i, v);
			} else if (type == float.class) {
				Array.setFloat(dst, i, (float) v);
			} else if (type == long.class) {
				Array.setLong(dst, i, (long) v);
			} else if (type == int.class) {
				Array.setInt(dst, i, (int) v);
			} else if (type == short.class) {
				Array.setShort(dst, i, (short) v);
			} else if (type == byte.class) {
				Array.setByte(dst, i, (byte) v);
			} else {
				Array.setBoolean(dst, i, v != 0);
			}
		}
		return n;
	}

	/**
	 * The pixels go into the existing frame buffer when it is long enough, else into a new one.
	 */
	private static void copyImage(IMAGE src, IMAGE dst) {
		if (src == dst) {
			return;
		}
		copyFields(src.getSourceHeader(), dst.getSourceHeader());
		copyFields(src.getFrameHeader(), dst.getFrameHeader());
		byte[] pixels = src.getImageFrameBuffer();
		byte[] buffer = dst.getImageFrameBuffer();
		if (buffer == null || buffer.length < pixels.length) {
			buffer = new byte[pixels.length];
			dst.setImageFrameBuffer(buffer);
		}
		System.arraycopy(pixels, 0, buffer, 0, pixels.length);
	}

	/**
	 * Copies the public fields of one header into another of the same class.
	 */
	public static void copyFields(Object from, Object to) {
		try {
			for (Field f : from.getClass().getFields()) {
				f.set(to, f.get(from));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
