package de.pellerio.acop.transport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.pellerio.acop.transport.tine.AcopTransportSimulate;
import de.pellerio.acop.transport.tine.AcopTransportTine;

/**
 * The protocol plugs shared by every AcopTransport of the process, by protocol name. "TINE" and
 * "Simulate" are there from the start.
 */
public class AcopTransportFactory {
	/**
	 * Made lazily, under the class lock, by getInstance.
	 */
	private static AcopTransportFactory instance;

	/**
	 * The map is concurrent so that plugs can be registered while getProtocol or halt read it.
	 */
	private final Map<String, AcopTransportPlug> plugs = new ConcurrentHashMap<String, AcopTransportPlug>();

	private AcopTransportFactory() {
		addProtocol(new AcopTransportTine());
		addProtocol(new AcopTransportSimulate());
	}

	public static synchronized AcopTransportFactory getInstance() {
		if (instance == null) {
			instance = new AcopTransportFactory();
		}
		return instance;
	}

	/**
	 * Registers the plug under its protocol name, in place of an earlier one of that name.
	 *
	 * @return 0
	 */
	public int addProtocol(AcopTransportPlug atp) {
		// A later plug with the same name replaces the earlier one. A null name is refused by the
		// map with a NullPointerException.
		plugs.put(atp.getProtocolName(), atp);
		return 0;
	}

	/**
	 * @return the plug of that protocol, or null if there is none
	 */
	public AcopTransportPlug getProtocol(String accessProtocol) {
		// This checks null first because ConcurrentHashMap.get throws on a null key.
		return accessProtocol == null ? null : plugs.get(accessProtocol);
	}

	/**
	 * Closes every link of every plug. The plugs stay registered.
	 */
	public void halt() {
		for (AcopTransportPlug atp : plugs.values()) {
			AcopTransportRequest atr = new AcopTransportRequest();
			// 3 is close.
			atr.accessMethod = 3;
			// With close, the unset handle -1 stands for all links of the plug.
			atr.setLinkHandle(-1);
			// The status code returned is not looked at.
			atp.handleRequest(atr);
		}
	}
}
