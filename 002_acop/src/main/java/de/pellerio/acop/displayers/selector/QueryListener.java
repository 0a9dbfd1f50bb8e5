/*
 * Callback pair marking when a query on a process starts and finishes.
 */
package de.pellerio.acop.displayers.selector;

import java.util.EventListener;

public interface QueryListener extends EventListener {
	
	public void queryStarted(QueryEvent evt);
	
	public void queryFinished(QueryEvent evt);

}
