/*
 * Zoom choices, each tied to a display label. A static map built in declaration order lets a label
 * be turned back into its constant and lets all labels be listed.
 */
package de.pellerio.acop.video.displayer;

import java.util.LinkedHashMap;
import java.util.Map;

public enum ImageZoom {
	AUTO("Auto"),
	HALF("50%"),
	NORMAL("100%"),
	DOUBLE("200%");


	private String descr;


	ImageZoom(String description) {
		descr = description;
	}


	public String getDescription() {
		return descr;
	}


	/**
	 * LinkedHashMap keeps declaration order, so descriptions() returns Auto, 50%, 100%, 200%. A
	 * repeated label stops class initialisation with an InternalError.
	 */
	private static Map<String, ImageZoom> map = new LinkedHashMap<String, ImageZoom>( ImageZoom.values().length);
	static {
		for (ImageZoom e : ImageZoom.values()) {
			if ( map.put(e.descr, e) != null) {
				throw new InternalError("duplicate description: " + e.descr);
			}
		}
	}


	/**
	 * The lookup needs an exact, case-sensitive match of the label.
	 */
	public static ImageZoom getValue(String description) throws IllegalArgumentException {
		ImageZoom e = map.get(description);
		if (e == null) {
			throw new IllegalArgumentException("non-existing image zoom desc: " + description);
		}
		return e;
	}


	public static String[] descriptions() {
		return map.keySet().toArray(new String[map.size()]);
	}

}
