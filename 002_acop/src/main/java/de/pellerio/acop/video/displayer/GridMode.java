package de.pellerio.acop.video.displayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration type for grid modes.
 */
public enum GridMode {

	/**
	 * Renderer will paint a dot grid.
	 */
	DOT_GRID_MODE(0),

	/**
	 * Renderer will paint a cross grid.
	 */
	CROSS_GRID_MODE(1),

	/**
	 * Renderer will paint a line grid.
	 */
	LINE_GRID_MODE(2);

	/**
	 * Id of the grid mode.
	 */
	private int id;

	/**
	 * Map of the enum ids as grid modes.
	 */
	private static Map<Integer, GridMode> map = new HashMap<Integer, GridMode>();

	static {

		// initialize map, check for ambiguous ids
		for (GridMode e : values())
			if (map.put(e.id, e) != null)
				throw new InternalError("duplicate id: " + e.id);
	}

	/**
	 * Constructs grid mode type with the specified id.
	 * 
	 * @param id
	 *            The id of the grid mode.
	 */
	private GridMode(int id) {

		// Enum constructors cannot touch the static map, because it is set up only after all
		// constants exist. So the constants are registered in the static block instead.
		this.id = id;
	}

	/**
	 * Returns the id of this grid mode.
	 * 
	 * @return The id of this grid mode.
	 */
	public int getId() {

		return id;
	}

	/**
	 * This overloads Object.equals rather than overriding it. An Integer argument selects
	 * equals(Object), which compares the enum itself and never matches an id.
	 */
	public boolean equals(int id) {

		return this.id == id ? true : false;
	}

	/**
	 * Returns the grid mode which corresponds to the specified id.
	 * 
	 * @param id
	 *            The id of the grid mode to obtain.
	 * @return The grid mode which corresponds to the given id.
	 * @throws IllegalArgumentException
	 *             If there is no such grid mode.
	 */
	public static GridMode valueOf(int id) throws IllegalArgumentException {

		// This overloads the inherited valueOf(String). Ids are unique, because a duplicate makes
		// class initialisation throw InternalError.
		GridMode e = map.get(id);

		if (e == null)
			throw new IllegalArgumentException("non-existing id: " + id);

		return e;
	}
}
