/*
 * Keeps one lazily made instance whose single DefaultAdapterFactory every caller of
 * getAdapterFactory shares; getInstance is synchronized, so concurrent first calls still make only
 * one.
 */
package de.pellerio.acop.transport.adapters;

/**
 * Gives every displayer the same adapter factory.
 */
public class AdapterFactoryService {

	private static AdapterFactoryService instance;

	private final AdapterFactory adapterFactory = new DefaultAdapterFactory();

	public static synchronized AdapterFactoryService getInstance() {
		if (instance == null)
			instance = new AdapterFactoryService();
		return instance;
	}

	public AdapterFactory getAdapterFactory() {
		return adapterFactory;
	}
}
