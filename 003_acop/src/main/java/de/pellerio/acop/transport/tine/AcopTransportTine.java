package de.pellerio.acop.transport.tine;

import java.lang.reflect.Array;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.AcopTransportPlug;
import de.pellerio.acop.transport.AcopTransportRequest;
import de.pellerio.tine.client.TLink;
import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.definitions.TErrorList;
import de.pellerio.tine.queryUtils.TPropertyQuery;
import de.pellerio.tine.queryUtils.TQuery;

/**
 * The plug for protocol "TINE". The group is the device server. Data is read into Data, and a
 * write (access mode WRITE) sends DataEx. The link handle is the TLink id, which the TINE
 * callbacks carry.
 */
public class AcopTransportTine extends AcopTransportPlug {

	/**
	 * The open links of all TINE plugs by handle: TLink ids are unique in the process, so a plug
	 * registered again still serves the links of the one it replaced.
	 */
	private static final Map<Integer, Link> links = new ConcurrentHashMap<Integer, Link>();

	/**
	 * An open link and the buffer it reads into: the caller's Data for attachLink, a buffer of its
	 * own for openLink.
	 */
	private static class Link {
		TLink link;
		TDataType dout;
		Object buffer;
	}

	public String getProtocolName() {
		return "TINE";
	}

	/**
	 * Access methods 1 to 4 are execute, attach, close and getData. Any other value sets status -1
	 * and returns -1 without touching a link.
	 */
	public int handleRequest(AcopTransportRequest atr) {
		switch (atr.accessMethod) {
		case 1:
			return execute(atr);
		case 2:
			return attach(atr);
		case 3:
			return close(atr);
		case 4:
			return getData(atr);
		}
		atr.setStatus(-1, "unknown access method " + atr.accessMethod);
		return -1;
	}

	private int execute(AcopTransportRequest atr) {
		// The TDataType wraps the caller's own array, so the call writes its result straight into
		// it. With no data, the link has no output at all.
		TDataType dout = atr.getData() != null ? new TDataType(atr.getData()) : null;
		TLink link = newLink(atr, dout);
		// The link is closed by this call, so it is never put into links and needs no handle.
		int cc = link.executeAndClose(1000);
		// The completion length is read only after the call has finished. With no output the size
		// is 0.
		atr.setDataSize(dout != null ? dout.getCompletionLength() : 0);
		setStatus(atr, link);
		return cc;
	}

	private int attach(AcopTransportRequest atr) {
		Link l = new Link();
		l.buffer = atr.getData();
		// An unbound request gets a new array of the same component type and length. The callbacks
		// then fill that array instead of the caller's, and getData copies it over on request.
		if (atr.isUnboundToData && l.buffer != null && l.buffer.getClass().isArray()) {
			l.buffer = Array.newInstance(l.buffer.getClass().getComponentType(),
					Array.getLength(l.buffer));
		}
		l.dout = l.buffer != null ? new TDataType(l.buffer) : null;
		l.link = newLink(atr, l.dout);
		int handle = l.link.attach(mode(atr.accessMode), new AcopTransportTineCallback(atr.atc),
				atr.accessRate);
		// The status is set before the handle check, so a failed attach still reports the link's
		// error.
		setStatus(atr, l.link);
		// A negative handle means the attach failed. The link is closed again and never
		// registered.
		if (handle < 0) {
			l.link.close();
			return handle;
		}
		links.put(handle, l);
		atr.setLinkHandle(handle);
		return handle;
	}

	/**
	 * A negative handle closes every link.
	 */
	private int close(AcopTransportRequest atr) {
		// A ConcurrentHashMap key set may be changed while it is being iterated, so removing
		// inside the loop does not throw.
		for (Integer handle : links.keySet()) {
			if (atr.getLinkHandle() < 0 || handle == atr.getLinkHandle()) {
				links.remove(handle).link.close();
			}
		}
		// Close always reports success, also when no open link matched the handle.
		atr.setStatus(0, TErrorList.getErrorString(0));
		return 0;
	}

	private int getData(AcopTransportRequest atr) {
		Link l = links.get(atr.getLinkHandle());
		if (l == null) {
			atr.setStatus(-1, "link " + atr.getLinkHandle() + " not open");
			return -1;
		}
		Object data = atr.getData();
		// Nothing is copied when the caller passes the link's own buffer or no array. Otherwise
		// the shorter length is copied: a buffer of 141 and data of 100 copies 100.
		if (data != null && data != l.buffer && data.getClass().isArray()) {
			System.arraycopy(l.buffer, 0, data, 0,
					Math.min(Array.getLength(l.buffer), Array.getLength(data)));
		}
		atr.setDataSize(l.dout != null ? l.dout.getCompletionLength() : 0);
		setStatus(atr, l.link);
		// The link status is returned, not the data size.
		return l.link.getLinkStatus();
	}

	private static TLink newLink(AcopTransportRequest atr, TDataType dout) {
		// With context "HERA", group "HEPBPM" and name "WL197 MX" the device is
		// "/HERA/HEPBPM/WL197 MX". Without a context it is "HEPBPM/WL197 MX", and with no name it
		// ends in "HEPBPM/".
		String device = (atr.deviceContext != null ? "/" + atr.deviceContext + "/" : "")
				+ atr.deviceGroup + "/" + (atr.deviceName != null ? atr.deviceName : "");
		// No access mode counts as a read.
		boolean write = atr.accessMode != null && atr.accessMode.isWriteMode();
		return new TLink(device, atr.deviceProperty, dout,
				atr.getDataEx() != null ? new TDataType(atr.getDataEx()) : null,
				(short) (write ? 2 : 1));
	}

	private static void setStatus(AcopTransportRequest atr, TLink link) {
		atr.setStatus(link.getLinkStatus(), link.getLastError());
		// Date takes milliseconds, so the link's last time stamp is used as milliseconds.
		atr.setDataTimeStamp(new Date(link.getLastTimeStamp()));
	}

	/**
	 * READ and WRITE call back once, the polling modes at the access rate.
	 */
	private static short mode(AccessMode accessMode) {
		switch (accessMode) {
		case POLL:
			return 3;
		case POLL_NETWORK:
			return 515;
		case POLL_CONNECT:
			return 8195;
		default:
			return 1;
		}
	}

	public String getTargetInformation(String deviceContext, String deviceGroup,
			String deviceName, String deviceProperty) {
		TPropertyQuery[] info = TQuery.getPropertyInformation(deviceContext, deviceGroup,
				deviceName, deviceProperty);
		// Only the first entry of the query is used. An unknown property gives null.
		return info == null ? null
				: info[0].prpDescription + ", " + info[0].prpSize + " " + info[0].prpUnits;
	}

	/**
	 * Only asks for the property information; the chart is left as it is.
	 *
	 * @return 0, or 36 if the property is not known
	 */
	public int acquireDisplayProperties(Acop acop, String deviceContext, String deviceGroup,
			String deviceName, String deviceProperty) {
		return TQuery.getPropertyInformation(deviceContext, deviceGroup, deviceName,
				deviceProperty) != null ? 0 : 36;
	}

	public String[] getDeviceContexts() {
		return TQuery.getContexts();
	}

	public String[] getDeviceGroups(String deviceContext, String deviceGroup, String deviceName,
			String deviceProperty) {
		// Only the context narrows the list; the group, name and property arguments are not passed
		// on.
		return TQuery.getDeviceServers(deviceContext, null);
	}

	/**
	 * @return the devices of the group that have the property (all of them for no property)
	 */
	public String[] getDeviceNames(String deviceContext, String deviceGroup, String deviceName,
			String deviceProperty) {
		return TQuery.getDeviceNames(deviceContext, deviceGroup, deviceProperty);
	}

	/**
	 * @return all properties of the device (of the group for no device)
	 */
	public String[] getDeviceProperties(String deviceContext, String deviceGroup,
			String deviceName, String deviceProperty) {
		// The property argument is not passed on.
		return TQuery.getDeviceProperties(deviceContext, deviceGroup, deviceName, null);
	}
}
