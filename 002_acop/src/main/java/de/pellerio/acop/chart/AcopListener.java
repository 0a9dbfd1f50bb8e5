package de.pellerio.acop.chart;

import java.util.EventListener;

/**
 * These event listeners are used for Acop* requests. 
 *
 */

public interface AcopListener extends EventListener{
	
	/**
	 * 
	 * @param event event details
	 */
	void acopReceive(AcopEvent event);
	void acopMouseMove(AcopEvent event);
	void acopMouseClick(AcopEvent event);
	void acopMouseZoom(AcopEvent event);
	void acopMouseEnter(AcopEvent event);
	void acopMouseExit(AcopEvent event);
	void acopMouseDoubleClick(AcopEvent event);;
	void acopMousePressed(AcopEvent event);
	/**
	 * Only this method has a default no-op body, so implementers must supply every other method.
	 */
	default void acopMouseDragged(AcopEvent dragged) {};
}
