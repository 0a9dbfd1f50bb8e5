/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the links of this process that are attached and not yet cancelled.
 */
public final class TLinkFactory {
	private static final TLinkFactory INSTANCE = new TLinkFactory();
	private final List<TLink> links = new ArrayList<TLink>();

	private TLinkFactory() {
	}

	public static TLinkFactory getInstance() {
		return INSTANCE;
	}

	public synchronized TLink[] getActiveLinks() {
		return links.toArray(new TLink[links.size()]);
	}

	synchronized void add(TLink link) {
		if (!links.contains(link)) {
			links.add(link);
		}
	}

	synchronized void remove(TLink link) {
		links.remove(link);
	}
}
