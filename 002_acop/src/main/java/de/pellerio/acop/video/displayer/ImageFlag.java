package de.pellerio.acop.video.displayer;

/**
 * Bit flags of the frame header field <code>imageFlags</code>.
 */
public enum ImageFlag {
	/**
	 * Each id is a single bit, so several flags can share one int.
	 */
	IMAGE_LOSSLESS(0x01, "lossless"),
	LITTLE_ENDIAN_BYTE_ORDER(0x02, "little endian"),
	TRANSPOSED(0x04, "transposed");

	private final int id;
	private final String description;

	private ImageFlag(int id, String description) {
		this.id = id;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	/**
	 * Lists the flags set in <code>flags</code>, e.g. "lossless, little endian"; bits no flag
	 * names are added in hex, and no bit set gives "none".
	 */
	public static String toString(int flags) {
		StringBuilder sb = new StringBuilder();
		int rest = flags;
		for (ImageFlag flag : values()) {
			if ((flags & flag.id) != 0) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(flag.description);
				// Named bits are cleared so rest keeps only the unnamed ones. For example, 0x0B
				// gives "lossless, little endian, 0x8".
				rest &= ~flag.id;
			}
		}
		if (rest != 0) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("0x").append(Integer.toHexString(rest));
		}
		return sb.length() == 0 ? "none" : sb.toString();
	}
}
