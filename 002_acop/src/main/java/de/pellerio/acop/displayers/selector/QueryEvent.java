/*
 * Event that carries the name of a process, given as a string, together with its source.
 */
package de.pellerio.acop.displayers.selector;

import java.util.EventObject;

public class QueryEvent extends EventObject {
	
	private static final long serialVersionUID = -7913224112411930921L;
	private String process;
	
	public QueryEvent(Object source, String process) {
		super(source);
		this.process = process;
	}
	
	public String getProcess() {
		return process;
	}

}
