/*
 * Enumerates the four column kinds: NAME, VALUE, BIT and STRING.
 */
package de.pellerio.acop.displayers.table;

public enum TableColumnType {
	NAME, VALUE, BIT, STRING;
}
