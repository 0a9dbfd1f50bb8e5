package de.pellerio.acop.transport;

import java.util.EventObject;

/**
 * New data has arrived on a link of the source AcopTransport.
 */
public class AcopTransportEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * This is the transport's link identifier, not the plug's link handle that
	 * AcopTransportCallback carries.
	 */
	private final int linkId;
	private final int statusCode;

	/**
	 * @param identifier the link identifier the transport handed out
	 */
	public AcopTransportEvent(Object source, int identifier, int statusCode) {
		super(source);
		this.linkId = identifier;
		this.statusCode = statusCode;
	}

	public int getLinkId() {
		return linkId;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
