/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.util;

/**
 * The checked exception of the library's data and connection calls.
 */
public class CommonException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommonException() {
	}

	public CommonException(String message) {
		super(message);
	}

	public CommonException(String message, Throwable cause) {
		super(message, cause);
	}
}
