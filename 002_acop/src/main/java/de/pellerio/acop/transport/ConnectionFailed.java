package de.pellerio.acop.transport;

import com.cosylab.util.CommonException;

/**
 * A connection could not be made, or what it names could not be found.
 */
public class ConnectionFailed extends CommonException {
	private static final long serialVersionUID = 1L;

	public ConnectionFailed(ConnectionParameters param) {
		// param must not be null. A missing part shows as empty in the message.
		super("Connection failed: " + param.getRemoteName());
	}

	public ConnectionFailed(ConnectionParameters param, Throwable cause) {
		super("Connection failed: " + param.getRemoteName(), cause);
	}

	/**
	 * For failures with no ConnectionParameters at hand.
	 */
	public ConnectionFailed(String message, Throwable cause) {
		super(message, cause);
	}
}
