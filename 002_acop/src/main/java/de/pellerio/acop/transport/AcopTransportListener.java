package de.pellerio.acop.transport;

import java.util.EventListener;

/**
 * Receives the data events of an AcopTransport.
 */
public interface AcopTransportListener extends EventListener {

	/**
	 * event.getLinkId() tells which link of the transport the data came in on.
	 */
	public void dataEventReceived(AcopTransportEvent event);
}
