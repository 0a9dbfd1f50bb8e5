package de.pellerio.acop.displayers.tools;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A bounded queue that never refuses an element: when it is full, the oldest element is dropped
 * to make room, so the newest work (e.g. the latest frame) is always queued.
 */
public class DismissableBlockingQueue<E> extends ArrayBlockingQueue<E> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param fair whether waiting threads are served in order, as in ArrayBlockingQueue
	 */
	public DismissableBlockingQueue(int capacity, boolean fair) {
		super(capacity, fair);
	}

	@Override
	public synchronized boolean offer(E e) {
		// A full queue refuses the offer; each poll drops the head, which is the oldest element,
		// and the offer is tried again until it succeeds.
		while (!super.offer(e)) {
			poll();
		}
		return true;
	}
}
