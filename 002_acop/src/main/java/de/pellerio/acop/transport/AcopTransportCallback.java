package de.pellerio.acop.transport;

/**
 * Told by a protocol plug that a transfer of one of its links has completed.
 */
public interface AcopTransportCallback {

	/**
	 * @param linkHandle the plug's own handle of the link, as set on the request
	 * @param statusCode status of the transfer, 0 if ok
	 */
	public void callback(int linkHandle, int statusCode);
}
