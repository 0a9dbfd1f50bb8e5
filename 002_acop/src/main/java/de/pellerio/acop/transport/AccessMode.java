package de.pellerio.acop.transport;

/**
 * How a link reaches its data. READ and WRITE are single transfers; the polling modes keep the
 * link open and answer false to both isReadMode and isWriteMode.
 */
public enum AccessMode {
	/**
	 * A mode added here counts as neither read nor write unless the two tests below name it.
	 */
	READ, WRITE, POLL, POLL_NETWORK, POLL_CONNECT;

	public boolean isReadMode() {
		return this == READ;
	}

	public boolean isWriteMode() {
		return this == WRITE;
	}
}
