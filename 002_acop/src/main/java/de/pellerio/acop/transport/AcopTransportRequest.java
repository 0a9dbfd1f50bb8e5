package de.pellerio.acop.transport;

import java.util.Date;
import java.util.Objects;

/**
 * One request to a protocol plug, and the entry AcopTransport keeps in its link table for each
 * open link. The plug reads the address, mode and buffers and fills in the handle, sizes, stamps
 * and status.
 */
public class AcopTransportRequest implements Cloneable {

	/**
	 * 1 execute, 2 attach or open a link, 3 close it, 4 copy its latest data.
	 */
	public int accessMethod;
	/**
	 * When true, compareTo ignores the data object.
	 */
	public boolean isUnboundToData;
	/**
	 * Notified by the plug, with the link handle, when a transfer completes.
	 */
	public AcopTransportCallback atc;
	public AccessMode accessMode;
	public boolean pending;
	/**
	 * Starts as "" rather than null.
	 */
	public String status = "";
	/**
	 * This is only the default: setFromParameters overwrites it, even with null.
	 */
	public String accessProtocol = "TINE";
	public String deviceContext;
	public String deviceGroup;
	public String deviceName;
	public String deviceProperty;
	/**
	 * In milliseconds, as in ConnectionParameters.
	 */
	public int accessRate;

	/**
	 * The buffer the plug fills. compareTo matches it by identity, not by content.
	 */
	private Object data;
	private Object dataEx;
	private int arraySize;
	private int arraySizeEx;
	private int dataSize;
	private int dataSizeEx;
	private Date dataTimeStamp;
	private int userStamp;
	private int systemStamp;
	/**
	 * A value below 0 means unset; compareTo then treats this side as matching any link.
	 */
	private int linkIdentifier = -1;
	private int linkHandle = -1;
	private int statusCode;

	/**
	 * Takes protocol, address, mode and rate; null leaves them as they are.
	 */
	public void setFromParameters(ConnectionParameters cp) {
		if (cp == null) {
			return;
		}
		// Every field is copied as it is, nulls included; the property size is not taken over.
		accessProtocol = cp.getAccessProtocol();
		deviceContext = cp.getDeviceContext();
		deviceGroup = cp.getDeviceGroup();
		deviceName = cp.getDeviceName();
		deviceProperty = cp.getDeviceProperty();
		accessMode = cp.getAccessMode();
		accessRate = cp.getAccessRate();
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getDataEx() {
		return dataEx;
	}

	public void setDataEx(Object dataEx) {
		this.dataEx = dataEx;
	}

	public int getArraySize() {
		return arraySize;
	}

	public void setArraySize(int arraySize) {
		this.arraySize = arraySize;
	}

	public int getArraySizeEx() {
		return arraySizeEx;
	}

	public void setArraySizeEx(int arraySizeEx) {
		this.arraySizeEx = arraySizeEx;
	}

	/**
	 * @return number of valid elements the last transfer put into the data
	 */
	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public int getDataSizeEx() {
		return dataSizeEx;
	}

	public void setDataSizeEx(int dataSizeEx) {
		this.dataSizeEx = dataSizeEx;
	}

	public Date getDataTimeStamp() {
		return dataTimeStamp;
	}

	public void setDataTimeStamp(Date dataTimeStamp) {
		this.dataTimeStamp = dataTimeStamp;
	}

	public int getUserStamp() {
		return userStamp;
	}

	public void setUserStamp(int userStamp) {
		this.userStamp = userStamp;
	}

	public int getSystemStamp() {
		return systemStamp;
	}

	public void setSystemStamp(int systemStamp) {
		this.systemStamp = systemStamp;
	}

	/**
	 * @return the identifier AcopTransport hands to its caller, -1 until one is set
	 */
	public int getLinkIdentifier() {
		return linkIdentifier;
	}

	public void setLinkIdentifier(int linkIdentifier) {
		this.linkIdentifier = linkIdentifier;
	}

	/**
	 * @return the plug's own handle of the link, which its callbacks carry; -1 until one is set
	 */
	public int getLinkHandle() {
		return linkHandle;
	}

	public void setLinkHandle(int linkHandle) {
		this.linkHandle = linkHandle;
	}

	public String getStatus() {
		return status;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * The code and its text are always set together.
	 */
	public void setStatus(int statusCode, String status) {
		this.statusCode = statusCode;
		this.status = status;
	}

	/**
	 * @return "protocol/context/group/device/property"
	 */
	public String getDeviceInfo() {
		// A null part prints as "null", unlike ConnectionParameters.getRemoteName, which leaves it
		// empty.
		return accessProtocol + "/" + deviceContext + "/" + deviceGroup + "/" + deviceName + "/"
				+ deviceProperty;
	}

	/**
	 * A match test, not an ordering: true when both requests reach the same address in the same
	 * way and, if bound to data, fill the same data object. The link handles count only when both
	 * are set, so a new request matches the open link it would duplicate.
	 */
	public boolean compareTo(AcopTransportRequest atr) {
		// accessMethod, sizes, stamps and status are left out. So a close or copy request matches
		// the open link it names, whatever was done on that link before.
		return Objects.equals(accessProtocol, atr.accessProtocol)
				&& Objects.equals(deviceContext, atr.deviceContext)
				&& Objects.equals(deviceGroup, atr.deviceGroup)
				&& Objects.equals(deviceName, atr.deviceName)
				&& Objects.equals(deviceProperty, atr.deviceProperty)
				&& accessMode == atr.accessMode && accessRate == atr.accessRate
				&& isUnboundToData == atr.isUnboundToData && (isUnboundToData || data == atr.data)
				&& (linkHandle < 0 || atr.linkHandle < 0 || linkHandle == atr.linkHandle);
	}

	/**
	 * @return a shallow copy: it shares the data objects and the callback
	 */
	public AcopTransportRequest cloneTransportRequest() {
		try {
			// Cannot fail, as the class is Cloneable; the catch only satisfies the checked
			// exception. Object.clone shares the data objects, the Date and the callback.
			return (AcopTransportRequest) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
