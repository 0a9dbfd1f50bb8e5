/*
 * Turns property metadata from the control-system query layer into a characteristics map, and
 * converts raw transfer buffers into double or String arrays. getCharacteristics queries the
 * property information, falling back to stock information, and copies the first record's fields
 * under fixed keys. It then picks "xLabels" in one of three ways: channel device names rotated to
 * start at the requested device, every device name for the "*" device, or index strings.
 * getDataObject allocates a buffer whose element type matches a format code, and the extractData
 * overloads read such a buffer into a caller-supplied array.
 */
package de.pellerio.acop.transport.adapters;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionFailed;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.tine.definitions.TAccess;
import de.pellerio.tine.definitions.TArrayType;
import de.pellerio.tine.definitions.TFormat;
import de.pellerio.tine.queryUtils.TPropertyQuery;
import de.pellerio.tine.queryUtils.TQuery;
import de.pellerio.tine.types.NAME16;
import de.pellerio.tine.types.NAME32;
import de.pellerio.tine.types.NAME64;
import de.pellerio.tine.types.NAME8;
import de.pellerio.tine.types.USTRING;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DataSourceUtilities {

	public static Map<String, Object> getCharacteristics(ConnectionParameters param)
			throws ConnectionFailed {
		// The stock query runs only when the regular query returns null. A RuntimeException from
		// either query is wrapped in a ConnectionFailed that carries the parameters.
		TPropertyQuery[] info = null;

		try {
			info = TQuery.getPropertyInformation(param.getDeviceContext(), param
					.getDeviceGroup(), param.getDeviceName(), param
					.getDeviceProperty());

			if (info == null)
				info = TQuery.getStockPropertyInformation(param
						.getDeviceContext(), param.getDeviceGroup(), param
						.getDeviceName(), param.getDeviceProperty());
		} catch (RuntimeException e) {
			throw new ConnectionFailed(param, e);
		}
		if (info == null)
			throw new ConnectionFailed(param);
		Map<String, Object> characteristics = new HashMap<String, Object>();
		// Only the first property record is read, and every key except displayName comes from it.
		characteristics.put("description", info[0].prpDescription);
		characteristics.put("displayName", param.getRemoteName());
		characteristics.put("maximum", info[0].prpMaxValue);
		characteristics.put("minimum", info[0].prpMinValue);
		// "dataFormat" holds the TFormat value, while "format" holds a printf pattern from
		// getFormat, which is null for codes other than 0, 1, 3 and 5.
		characteristics.put("dataFormat", TFormat.valueOf(info[0].prpFormat));
		characteristics.put("format", getFormat(info[0].prpFormat));
		characteristics.put("units", info[0].prpUnits);
		characteristics.put("sequenceLength", info[0].prpSize);
		characteristics.put("redirection", info[0].prpRedirection);
		characteristics.put("tag", info[0].prpTag);
		// numRows and rowSize are cast so the map holds Integer values.
		characteristics.put("rows", (int) info[0].numRows);
		characteristics.put("rowSize", (int) info[0].rowSize);
		characteristics.put("access", TAccess.valueOf(info[0].prpAccess));
		characteristics.put("editable", TAccess.valueOf(info[0].prpAccess)
				.isWrite());
		TArrayType arrayType = TArrayType.valueOf(info[0].prpArrayType);
		if (arrayType.isChannel()) {
			// find all controls in group
			String[] names = TQuery.getDeviceNames(param.getDeviceContext(),
					param.getDeviceGroup(), param.getDeviceProperty());

			// extract controls in order, starting with the requested device
			if (names != null) {
				// Once the device is found, later positions wrap around, so with n names the
				// rotated array ends up with all n slots filled.
				String[] newNames = new String[names.length];
				int j = -1;
				int startPoint = -1;

				// Walks the list at most twice and stops on returning to the start index. With
				// names A, B, C and device B, the result is B, C, A. If the device is absent (as
				// "*" is), no start is found and no labels are set here. An empty list skips the
				// loop, so the modulo never divides by zero.
				for (int i = 0; i < 2 * names.length
						&& i % names.length != startPoint; i++) {
					if (names[i % names.length].equals(param.getDeviceName())) {
						j = 0;
						startPoint = i;
					}

					if (j >= 0) {
						newNames[j] = names[i % names.length];
						j++;
					}
				}
				// j stays -1 unless the requested device occurred in the list, so a missing device
				// leaves the labels unset.
				if (j >= 0)
					characteristics.put("xLabels", newNames);
			}
		}

		// For the "*" device with no labels yet, the labels become every device name and
		// sequenceLength becomes their count: three names give 3. A null name list fails the
		// connection.
		if (param.getDeviceName().equals("*")) {
			String[] names = (String[]) characteristics.get("xLabels");
			if (names == null) {
				names = TQuery.getDeviceNames(param.getDeviceContext(), param
						.getDeviceGroup(), param.getDeviceProperty());
				if (names == null)
					throw new ConnectionFailed(param);
				characteristics.put("xLabels", names);
				characteristics.put("sequenceLength", names.length);
			}
		}
		// This is the last resort: unless the format code is 55, the labels are index strings, so
		// a sequenceLength of 4 gives "0", "1", "2", "3".
		if (characteristics.get("xLabels") == null
				&& info[0].prpFormat != 55) {
			String[] data = new String[((Integer) characteristics
					.get("sequenceLength")).intValue()];
			for (int i = 0; i < data.length; i++) {
				data[i] = String.valueOf(i);
			}
			characteristics.put("xLabels", data);
		}
		characteristics.put("arrayType", arrayType);
		return characteristics;
	}

	/**
	 * Uses the same lookup and stock fallback as getCharacteristics, but a RuntimeException from
	 * the query is not wrapped.
	 */
	public static String getDescription(ConnectionParameters param)
			throws ConnectionFailed {
		TPropertyQuery[] info = TQuery.getPropertyInformation(param
				.getDeviceContext(), param.getDeviceGroup(), param
				.getDeviceName(), param.getDeviceProperty());

		if (info == null)
			info = TQuery.getStockPropertyInformation(param.getDeviceContext(),
					param.getDeviceGroup(), param.getDeviceName(), param
							.getDeviceProperty());
		if (info == null)
			throw new ConnectionFailed(param);
		return info[0].prpDescription;
	}

	/**
	 * Scales a seconds stamp to milliseconds and truncates the fraction: 1.2345 gives 1234.
	 */
	static long toUTC(double stamp) {
		return (long) (stamp * 1000);
	}

	/**
	 * Returns an array of length size whose element type suits the format code. Codes 0 and 28,
	 * and any unlisted code, give double[].
	 */
	static Object getDataObject(TFormat format, int size) {
		switch (format.getValue()) {
		case 0:
			return new double[size];
		case 1:
			return new short[size];
		case 2:
			return new byte[size];
		case 3:
			return new long[size];
		case 5:
			return new float[size];
		case 8:
			return new NAME8[size];
		case 9:
			return new NAME16[size];
		case 11:
			return new boolean[size];
		case 13:
			return new NAME32[size];
		case 24:
			return new USTRING[size];
		case 28:
			return new double[size];
		case 36:
			return new NAME64[size];
		default:
		}
		return new double[size];
	}

	/**
	 * Widens each element of a numeric buffer into data, which must be at least as long as inData.
	 * USTRING contributes f1val. For code 0 and unlisted codes, inData itself is returned as
	 * double[] and data is left unchanged.
	 */
	static double[] extractData(TFormat format, Object inData, double[] data) {
		switch (format.getValue()) {
		case 0:
			return (double[]) inData;
		case 1: {
			short[] d = (short[]) inData;
			for (int i = 0; i < d.length; i++) {
				data[i] = d[i];
			}
			return data;
		}
		case 2: {
			byte[] d = (byte[]) inData;
			for (int i = 0; i < d.length; i++) {
				data[i] = d[i];
			}
			return data;
		}
		case 3: {
			long[] d = (long[]) inData;
			for (int i = 0; i < d.length; i++) {
				data[i] = d[i];
			}
			return data;
		}
		case 5: {
			float[] d = (float[]) inData;
			for (int i = 0; i < d.length; i++) {
				data[i] = d[i];
			}
			return data;
		}
		case 24: {
			USTRING[] d = (USTRING[]) inData;
			for (int i = 0; i < d.length; i++) {
				data[i] = d[i].f1val;
			}
			return data;
		}
		default:
			return (double[]) inData;
		}
	}

	/**
	 * USTRING elements become "f1val,f2val,ival,str,tm" with str trimmed. Every other code needs
	 * an Object array such as NAME8[], and each element goes through String.valueOf.
	 */
	static String[] extractData(TFormat format, Object inData, String[] data) {
		switch (format.getValue()) {
		case 24: {
			USTRING[] d = (USTRING[]) inData;
			for (int i = 0; i < d.length; i++) {
				data[i] = d[i].f1val + "," + d[i].f2val + "," + d[i].ival + ","
						+ d[i].str.trim() + "," + d[i].tm;
			}
			return data;
		}
		default:
			Object[] d = (Object[]) inData;
			for (int i = 0; i < d.length; i++) {
				data[i] = String.valueOf(d[i]);
			}
			return data;
		}
	}

	static String[] toStringData(double[] data) {
		String[] s = new String[data.length];
		for (int i = 0; i < data.length; i++) {
			s[i] = String.valueOf(data[i]);
		}
		return s;
	}

	/**
	 * Codes 0 and 5 get a two-decimal pattern, codes 1 and 3 get an integer pattern, and other
	 * codes get null.
	 */
	private static String getFormat(short format) {
		switch (format) {
		case 0:
			return "%3.2f";
		case 1:
			return "%d";
		case 3:
			return "%d";
		case 5:
			return "%3.2f";
		default:
		}

		return null;
	}

	/**
	 * Looks up a wildcard device, then prints the raw device names and the resulting labels side
	 * by side for comparison.
	 */
	public static void main(String[] args) throws ConnectionFailed {
		ConnectionParameters cp = new ConnectionParameters(
				"TINE", "TTF2", "BLM1", "*",
				"CH00*", AccessMode.POLL, 500);
		System.out.println(Arrays.toString(TQuery.getDeviceNames("TTF2",
				"BLM1", "CH00*")));
		Map<String, Object> map = DataSourceUtilities.getCharacteristics(cp);
		System.out.println(Arrays.toString((String[]) map.get("xLabels")));

	}
}
