package de.pellerio.acop.video.timageio;

import de.pellerio.acop.video.displayer.ImageFormat;
import de.pellerio.tine.types.IMAGE;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;

/**
 * The V3 headers of a video frame kept beside its BufferedImage. As BufferedImage properties
 * (and PNG text entries, see {@link TImageIO}) every header field is stored under
 * "VSv3.hdr.src.&lt;field&gt;" or "VSv3.hdr.frm.&lt;field&gt;" with its Integer, Float or String
 * value.
 */
public class TImageMetadata {

	private static final String SOURCE_PREFIX = "VSv3.hdr.src.";
	private static final String FRAME_PREFIX = "VSv3.hdr.frm.";

	/**
	 * Fresh headers: fields missing from the properties keep the defaults of these objects.
	 */
	private final IMAGE.SourceHeader sourceHeader = new IMAGE.SourceHeader();
	private final IMAGE.FrameHeader frameHeader = new IMAGE.FrameHeader();

	/**
	 * Takes a copy of the headers of <code>ti</code>.
	 */
	public TImageMetadata(IMAGE ti) {
		// The headers are copied through the property map, so later changes to ti's headers do not
		// reach this object.
		fromProperties(createProperties(ti));
	}

	/**
	 * Takes the headers from the properties of <code>bi</code>; the pixel layout (format, size,
	 * bytes and bits per pixel) always follows the image itself.
	 * @param rejectNonArchival <code>true</code> to refuse an image without the header properties
	 * @throws IllegalArgumentException if the properties are missing and rejectNonArchival is set
	 */
	public TImageMetadata(BufferedImage bi, boolean rejectNonArchival) {
		Hashtable<String, Object> props = TBufferedImage.getProperties(bi);
		// A single key, the frame sourceWidth, decides whether the image carries archived headers.
		boolean archival = props != null && props.containsKey(FRAME_PREFIX + "sourceWidth");
		if (!archival && rejectNonArchival) {
			throw new IllegalArgumentException("image has no video header properties");
		}
		if (archival) {
			fromProperties(props);
		} else {
			// Packs the characters V, S, V, 3 into one int, the first in the low byte.
			sourceHeader.baseTag = 'V' | 'S' << 8 | 'V' << 16 | '3' << 24;
			sourceHeader.versionTag = 1;
			// A plain image gets a scale of 1 on both axes.
			frameHeader.xScale = 1;
			frameHeader.yScale = 1;
		}

		int w = bi.getWidth();
		int h = bi.getHeight();
		// An image the size of its archived AOI keeps the AOI. A 100 x 50 AOI expanded to 640 x
		// 480 becomes a whole 640 x 480 frame with no AOI.
		if (frameHeader.aoiWidth != w || frameHeader.aoiHeight != h) {
			// a whole frame (also an AOI already expanded to the full frame)
			frameHeader.sourceWidth = w;
			frameHeader.sourceHeight = h;
			frameHeader.aoiWidth = -1;
			frameHeader.aoiHeight = -1;
			frameHeader.xStart = 0;
			frameHeader.yStart = 0;
		}
		// the same layout as TBufferedImage.getData
		switch (bi.getType()) {
		case BufferedImage.TYPE_BYTE_GRAY:
			setLayout(ImageFormat.IMAGE_FORMAT_GRAY, 1, 8, w * h, archival);
			break;
		case BufferedImage.TYPE_USHORT_GRAY:
			int bits = frameHeader.effectiveBitsPerPixel;
			// Archived effective bits from 9 to 16 are kept, so 12 stays 12; anything else, such
			// as 8, becomes 16.
			setLayout(ImageFormat.IMAGE_FORMAT_GRAY, 2, bits > 8 && bits <= 16 ? bits : 16, w * h * 2, archival);
			break;
		default:
			// Every other image type is stored as 3-byte RGB.
			setLayout(ImageFormat.IMAGE_FORMAT_RGB, 3, 24, w * h * 3, archival);
			break;
		}
	}

	private void setLayout(ImageFormat format, int bytesPerPixel, int bits, int size, boolean archival) {
		// the camera's format stays as archived
		if (!archival) {
			frameHeader.sourceFormat = format.getId();
		}
		frameHeader.imageFormat = format.getId();
		frameHeader.bytesPerPixel = bytesPerPixel;
		frameHeader.effectiveBitsPerPixel = bits;
		frameHeader.appendedFrameSize = size;
		// The total length is the header size plus the pixel bytes.
		sourceHeader.totalLength = IMAGE.HEADER_SIZE + size;
	}

	/**
	 * @return the header fields of <code>ti</code> as BufferedImage properties
	 */
	public static Hashtable<String, Object> createProperties(IMAGE ti) {
		Hashtable<String, Object> props = new Hashtable<String, Object>(64);
		putFields(SOURCE_PREFIX, ti.getSourceHeader(), props);
		putFields(FRAME_PREFIX, ti.getFrameHeader(), props);
		return props;
	}

	/**
	 * @return the held headers as BufferedImage properties
	 */
	public Hashtable<String, Object> getProperties() {
		Hashtable<String, Object> props = new Hashtable<String, Object>(64);
		putFields(SOURCE_PREFIX, sourceHeader, props);
		putFields(FRAME_PREFIX, frameHeader, props);
		return props;
	}

	/**
	 * Copies the held headers into the headers of <code>ti</code>.
	 */
	public void write(IMAGE ti) {
		// Going through the properties gives the same type conversion as reading.
		Hashtable<String, Object> props = getProperties();
		getFields(SOURCE_PREFIX, ti.getSourceHeader(), props);
		getFields(FRAME_PREFIX, ti.getFrameHeader(), props);
	}

	private void fromProperties(Hashtable<?, ?> props) {
		getFields(SOURCE_PREFIX, sourceHeader, props);
		getFields(FRAME_PREFIX, frameHeader, props);
	}

	/**
	 * Converts a property read back as text (e.g. from a PNG) to the type of its header field.
	 * @return the value, or <code>null</code> if no header field has that key
	 */
	public static Object parseProperty(String key, String text) {
		Class<?> header = key.startsWith(SOURCE_PREFIX) ? IMAGE.SourceHeader.class
				: key.startsWith(FRAME_PREFIX) ? IMAGE.FrameHeader.class : null;
		if (header == null) {
			return null;
		}
		try {
			// One substring length serves both prefixes; this works only while both prefixes have
			// the same length, 13 characters.
			Class<?> type = header.getField(key.substring(SOURCE_PREFIX.length())).getType();
			if (type == int.class) {
				return Integer.valueOf(text);
			} else if (type == float.class) {
				return Float.valueOf(text);
			}
			// Fields of any other type keep the text.
			return text;
		} catch (NoSuchFieldException | NumberFormatException e) {
			return null;
		}
	}

	private static void putFields(String prefix, Object header, Hashtable<String, Object> props) {
		// getFields lists only public fields; static ones are skipped below.
		for (Field f : header.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				Object value = f.get(header);
				// Null values are left out because Hashtable rejects null values.
				if (value != null) {
					props.put(prefix + f.getName(), value);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private static void getFields(String prefix, Object header, Hashtable<?, ?> props) {
		for (Field f : header.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			Object value = props.get(prefix + f.getName());
			// A key that is missing leaves the field as it was.
			if (value == null) {
				continue;
			}
			try {
				if (f.getType() == int.class) {
					// Values are expected as Number; those from putFields or parseProperty are
					// Integer or Float.
					f.setInt(header, ((Number) value).intValue());
				} else if (f.getType() == float.class) {
					f.setFloat(header, ((Number) value).floatValue());
				} else {
					f.set(header, value.toString());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
