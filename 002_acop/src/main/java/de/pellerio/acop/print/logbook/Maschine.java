/*
 * Lists the machines known to the logbook printing code, each with a display name, a logbook name
 * and a wiki page name. The logbook name is used to find and address the machine's logbook
 * printer. Free text is mapped to a constant by comparing normalized aliases, and ensemble strings
 * are mapped through a fixed table; unrecognized input falls back to NA. A separate display order
 * is kept in _valuesSorted, and a process-wide current machine is held in an atomic reference.
 */
package de.pellerio.acop.print.logbook;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public enum Maschine {
	NA    ("NA",        "",         ""),
	L2    ("Linac 2",  "LINAC2", "LINAC_II"),
	D2    ("Desy 2",   "DESY2",  "DESY_II"),
	Pe    ("Petra",    "PETRA",  "PETRA_III"),
	Do    ("Doris",    "DORIS",  "DORIS_III"),
	Mst   ("Mst",      "",       ""),
	Pia   ("Pia",      "LINAC2", "PIA"),
	Lw    ("L-Weg",    "DESY2",  "DESY_II"),
	Ew    ("E-Weg",    "PETRA",  "PETRA_III"),
	Rw    ("R-Weg",    "DORIS",  "DORIS_III"),
	
	/**
	 * Fl replaces both logbook path getters with a fixed path instead of the one built from its
	 * logbook name.
	 */
	Fl("Flash", "TTF", "FLASH") {
		@Override
		public String getLogBuchNameBild() {
			return "//adprint/ttflog";
		}
		
		@Override
		public String getLogBuchNameText() {
			return "//adprint/ttflog";
		}
	},
	CS    ("Common-Service", "", ""),
	PZ    ("Pitz",         "",       ""),
	Rg    ("Regae",      "REGAE",  ""),
	So    ("Salome",       "SALOME", ""),
	Am    ("Amtf",        "AMTF",   ""),
	XF    ("Xfel",           "XFEL",   ""),
	Dex    ("Dex",       "",   ""),
	Pex    ("Pex",       "",   ""),   
	Ag("Angus", "", ""),
	SI("Sinbad", "", "");

	/**
	 * Starts as NA and only setMaschine changes it; null is rejected there, so it never holds
	 * null.
	 */
	private static AtomicReference<Maschine> maschine;
	private static Maschine[] _valuesSorted;
	
	static {
		maschine = new AtomicReference<>(NA);
		// Display order used by valuesSorted and ordinalSorted. It is independent of declaration
		// order, so Pia has ordinal 6 but sorted position 1.
		_valuesSorted = new Maschine[] { L2, Pia, D2, Lw, Dex, Pe, Ew, Pex, Do, Rw, Fl, XF, Rg, Ag, SI, PZ, So, Am,
		                                 CS,
		                                 Mst, NA
		};
	}

	public final String langerName;
	public final String logBuchName;
	public final String bkrWikiName; // used for bkr class wiki pages

	/**
	 * langerName and logBuchName are rejected when null, while bkrWikiName is stored unchecked.
	 */
	Maschine(String langerName, String logBuchName, String bkrWikiName) {
		if (langerName == null) {
			throw new NullPointerException("Der lange Name kann nicht null sein.");
		}
		if (logBuchName == null) {
			throw new NullPointerException("Der Logbuchname kann nicht null sein.");
		}
		this.langerName = langerName;
		this.logBuchName = logBuchName;
		this.bkrWikiName = bkrWikiName;
	}

	public final boolean istMaschine() {
		return istMaschine(this);
	}

	public int getMaschineNr() {
		return ordinal();
	}

	@Deprecated
	public static final Maschine getMaschine() {
		return maschine.get();
	}

	final static void setMaschine(Maschine maschine) {
		if (maschine == null) {
			throw new NullPointerException("Die Maschine kann nicht null sein.");
		}
		Maschine.maschine.set(maschine);
	}

	public static boolean istMaschine(Maschine maschine) {
		// NA, Mst and null yield false; every other constant counts as a machine.
		return maschine != null && maschine != NA && maschine != Mst;
	}

	public static Maschine getDefaultMaschine() {
		return NA;
	}

	public static final Maschine[] valuesSorted() {
		// Returns a copy so that callers cannot reorder the shared array.
		return Arrays.copyOf(_valuesSorted, _valuesSorted.length);
	}

	static Maschine getMaschineByNr(int maschineNr) {
		// There is no range check, so an index outside 0 to values().length-1 throws
		// ArrayIndexOutOfBoundsException; isValidMaschineNr tests that range.
		return values()[maschineNr];
	}

	/**
	 * Null or empty input, and any string that matches no alias, returns NA. The search follows
	 * declaration order, so the first matching constant wins: "linac2" selects L2 before Pia, and
	 * "desy2" selects D2 before Lw, because each pair shares a logbook name.
	 */
	public static Maschine getMaschineByString(String maschinenString) {
		if (maschinenString == null || maschinenString.isEmpty()) {
			return getDefaultMaschine();
		} else {
			final String candMaschine = toLowerAndClean(maschinenString);
			for (Maschine maschine: values()) {
				if (maschine.hasSuchName(candMaschine)) {
					return maschine;
				}
			}
			return getDefaultMaschine();
		}
	}

	/**
	 * The candidate is already lower-cased with spaces removed, and each alias gets the same
	 * treatment before comparison. For example, "Desy 2", "desy2", "D2" and "DESY_II" all select
	 * D2.
	 */
	private boolean hasSuchName(final String candMaschine) {
		return   normalizedAliasEquals(this.name(),        candMaschine)
				  || normalizedAliasEquals(getLangenNamen(), candMaschine)
				  || normalizedAliasEquals(getLogBuchName(), candMaschine) || normalizedAliasEquals(getBkrWikiName(), candMaschine);
	}

	private static boolean normalizedAliasEquals(String maschineNameAlias, String candMaschine) {
		return toLowerAndClean(maschineNameAlias).equals(candMaschine);
	}

	static String toLowerAndClean(String maschinenString) {
		// Removes only plain spaces, so tabs and underscores stay; lower-casing uses the default
		// locale.
		return maschinenString.toLowerCase().replace(" ", "");
	}

	static boolean isValidMaschineNr(int maschineNr) {
		return 0 <= maschineNr && maschineNr < Maschine.values().length;
	}
	
	
	public final String getLogBuchName() {
		return logBuchName;
	}

	public final boolean hasLogbuch() {
		// A logbook name made only of whitespace counts as no logbook.
		return !getLogBuchName().trim().isEmpty();
	}

	public String getLogBuchNameBild() {
		// Appends the suffix "log" to the logbook name, the same suffix LogbookFinder requires of
		// service names.
		return "//adprint7/" + getLogBuchName() + "log";
	}

	public String getLogBuchNameText() {
		return "//adprint7/" + getLogBuchName() + "log";
	}

	public final String getLangenNamen() {
		return langerName;
	}

	public final String getBkrWikiName() {
		return bkrWikiName;
	}

	public final int ordinalSorted() {
		// Linear search through the display order. A constant missing from that order would get
		// values().length, which places it after all listed ones.
		for (int i = 0; i < _valuesSorted.length; i++) {
			if (this == _valuesSorted[i]) {
				return i;
			}
		}
		return values().length;
	}

	/**
	 * @return false if there is no wiki page
	 */
	public boolean hasBKRWikiAcceleratorWithControlsPage() {
		return bkrWikiName != null && !bkrWikiName.isEmpty();
	}

	public static Maschine ensStringToMachine(final String ensString) {
		// Maps ensemble strings to constants, ignoring case. DESY3, HERA and MTF map to NA, as do
		// null and any unknown string. PETRA, PETRA2 and PETRA.EXT all give Pe.
		if ("DESY2".equalsIgnoreCase(ensString)) {
			return Maschine.D2;
		} else if ("DESY3".equalsIgnoreCase(ensString)) {
			return Maschine.NA;
		} else if ("DORIS".equalsIgnoreCase(ensString)) {
			return Maschine.Do;
		} else if ("FLASH".equalsIgnoreCase(ensString)) {
			return Maschine.Fl;
		} else if ("HERA".equalsIgnoreCase(ensString)) {
			return Maschine.NA;
		} else if ("LINAC2".equalsIgnoreCase(ensString)) {
			return Maschine.L2;
		} else if ("MTF".equalsIgnoreCase(ensString)) {
			return Maschine.NA;
		} else if ("PETRA".equalsIgnoreCase(ensString)) {
			return Maschine.Pe;
		} else if ("PETRA2".equalsIgnoreCase(ensString)) {
			return Maschine.Pe;
		} else if ("PETRA.EXT".equalsIgnoreCase(ensString)) {
			return Maschine.Pe;
		} else if ("PITZ".equalsIgnoreCase(ensString)) {
			return Maschine.PZ;
		} else if ("REGAE".equalsIgnoreCase(ensString)) {
			return Maschine.Rg;
		} else if ("TTF".equalsIgnoreCase(ensString) || "TTF2".equalsIgnoreCase(ensString)
					       || "FLASH".equalsIgnoreCase(ensString)) {
			return Maschine.Fl;
		} else if ("SERVICE".equalsIgnoreCase(ensString)) {
			return Maschine.CS;
		} else if ("REGAE".equalsIgnoreCase(ensString)) {
			return Maschine.Rg;
		} else if ("SALOME".equalsIgnoreCase(ensString)) {
			return Maschine.So;
		} else if ("AMTF".equalsIgnoreCase(ensString)) {
			return Maschine.Am;
		} else if ("XFEL".equalsIgnoreCase(ensString)) {
			return Maschine.XF;
		} else if ("SINBAD".equalsIgnoreCase(ensString)) {
			return Maschine.SI;
		} else if ("ANGUS".equalsIgnoreCase(ensString)) {
			return Maschine.Ag;
		} else if ("PEX".equalsIgnoreCase(ensString)) {
			return Maschine.Pex;
		} else if ("DEX".equalsIgnoreCase(ensString)) {
			return Maschine.Dex;
	} else {
		return Maschine.NA;
	}
	}
}
