/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.client;

/**
 * Receives the link after each transfer; its output buffer is already filled.
 */
public interface TLinkCallback {
	void callback(TLink link);
}
