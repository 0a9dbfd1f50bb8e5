/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.util;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Holds listeners of one type.
 */
public class ListenerList {
	private final Class<?> listenerType;
	private final ArrayList<Object> listeners = new ArrayList<Object>();

	public ListenerList(Class<?> listenerType) {
		this.listenerType = listenerType;
	}

	public synchronized void add(Object listener) {
		listeners.add(listener);
	}

	public synchronized void remove(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns a copy whose component type is the listener type, so it can be cast to e.g.
	 * QueryListener[].
	 */
	public synchronized Object[] toArray() {
		return listeners.toArray((Object[]) Array.newInstance(listenerType, listeners.size()));
	}
}
