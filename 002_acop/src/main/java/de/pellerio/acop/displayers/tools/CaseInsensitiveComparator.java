/*
 * Compares strings with compareToIgnoreCase, through one shared instance from getDefault.
 */
package de.pellerio.acop.displayers.tools;

import java.util.Comparator;

/**
 * Orders strings alphabetically, ignoring case.
 */
public class CaseInsensitiveComparator implements Comparator<String> {

	private static final CaseInsensitiveComparator DEFAULT = new CaseInsensitiveComparator();

	public static CaseInsensitiveComparator getDefault() {
		return DEFAULT;
	}

	public int compare(String o1, String o2) {
		// A null argument throws NullPointerException; strings differing only in case compare as
		// 0.
		return o1.compareToIgnoreCase(o2);
	}

}
