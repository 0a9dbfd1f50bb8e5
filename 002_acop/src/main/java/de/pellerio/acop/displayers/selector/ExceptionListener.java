package de.pellerio.acop.displayers.selector;

import java.util.EventListener;

/**
 * Notified with an ExceptionEvent for each exception the selector catches.
 */
public interface ExceptionListener extends EventListener {

	/**
	 * SelectorGUI passes the exception to handleException, which shows the message.
	 */
	public void exceptionReceived(ExceptionEvent evt);

}
