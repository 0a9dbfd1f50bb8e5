/*
 * Destinations for PrintUtilities.print: default printer, logbook, or user-chosen printer.
 */
package de.pellerio.acop.print.logbook;

public enum PrinterType {
DEFAULT,
LOGBOOK,
CHOOSABLE
}
