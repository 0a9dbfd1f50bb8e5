/*
 * Carries a Throwable, fixed at construction and possibly null, together with the object that
 * raised it, which EventObject requires to be non-null.
 */
package de.pellerio.acop.displayers.selector;

import java.util.EventObject;

/**
 * Event carrying the exception caught by its source.
 */
public class ExceptionEvent extends EventObject {

	private static final long serialVersionUID = 4416502981391807372L;
	private Throwable exception;

	public ExceptionEvent(Object source, Throwable exception) {
		super(source);
		this.exception = exception;
	}

	public Throwable getException() {
		return exception;
	}

}
