/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.client;

/**
 * Receives the id that attach() returned and the status of each transfer.
 */
public interface TCallback {
	void callback(int LinkIndex, int LinkStatus);
}
