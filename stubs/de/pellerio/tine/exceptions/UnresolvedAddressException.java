/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.exceptions;

public class UnresolvedAddressException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
