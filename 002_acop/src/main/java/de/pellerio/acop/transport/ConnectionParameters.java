/*
 * Holds the address and access settings of one connection and converts them to and from the
 * slash-separated remote name. The seven-argument constructor fills in AUTO_PROPERTY_SIZE. The
 * remote-name constructor splits the name and polls at 1000 ms. Each deriveWith method ends in the
 * eight-argument constructor with one or two fields replaced, and equals and hashCode cover all
 * eight fields, so instances work as map keys.
 */
package de.pellerio.acop.transport;

import java.io.Serializable;
import java.util.Objects;

/**
 * What a connection reaches: protocol, context, group (server), device and property, with the
 * access mode, the access rate in milliseconds and the property size. Immutable; the deriveWith
 * methods return a changed copy. Two parameters with equal fields are equal.
 */
public class ConnectionParameters implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The property size to be taken from the property itself.
	 */
	public static final int AUTO_PROPERTY_SIZE = -1;

	private final String accessProtocol;
	private final String deviceContext;
	private final String deviceGroup;
	private final String deviceName;
	private final String deviceProperty;
	private final AccessMode accessMode;
	private final int accessRate;
	private final int propertySize;

	public ConnectionParameters(String accessProtocol, String deviceContext, String deviceGroup,
			String deviceName, String deviceProperty, AccessMode accessMode, int accessRate) {
		this(accessProtocol, deviceContext, deviceGroup, deviceName, deviceProperty, accessMode,
				accessRate, AUTO_PROPERTY_SIZE);
	}

	public ConnectionParameters(String accessProtocol, String deviceContext, String deviceGroup,
			String deviceName, String deviceProperty, AccessMode accessMode, int accessRate,
			int propertySize) {
		// No field is checked: nulls are kept as given, which getRemoteName prints as empty parts
		// and equals compares with Objects.equals.
		this.accessProtocol = accessProtocol;
		this.deviceContext = deviceContext;
		this.deviceGroup = deviceGroup;
		this.deviceName = deviceName;
		this.deviceProperty = deviceProperty;
		this.accessMode = accessMode;
		this.accessRate = accessRate;
		this.propertySize = propertySize;
	}

	/**
	 * Reads a remote name "protocol/context/group/device/property" (see getRemoteName), for
	 * polling at 1000 ms.
	 *
	 * @throws IllegalArgumentException if the name does not have these five parts
	 */
	public ConnectionParameters(String remoteName) {
		this(split(remoteName), AccessMode.POLL, 1000);
	}

	/**
	 * The split must happen before the constructor chain, so the static split runs inside the
	 * public constructor's this(...) call and its array is handed here.
	 */
	private ConnectionParameters(String[] p, AccessMode accessMode, int accessRate) {
		this(p[0], p[1], p[2], p[3], p[4], accessMode, accessRate);
	}

	private static String[] split(String remoteName) {
		// The limit -1 keeps trailing empty parts, so "TINE/ctx/grp/dev/" gives five parts with an
		// empty property and is rejected; without it the split would give four. A null name gives
		// zero parts and fails the length check below.
		String[] p = remoteName == null ? new String[0] : remoteName.trim().split("/", -1);
		// Only protocol and property must be non-empty. For example, "TINE//grp/dev/prop" is
		// accepted with an empty-string context, not a null one.
		if (p.length != 5 || p[0].isEmpty() || p[4].isEmpty()) {
			throw new IllegalArgumentException("Not a remote name: " + remoteName);
		}
		return p;
	}

	public String getAccessProtocol() {
		return accessProtocol;
	}

	public String getDeviceContext() {
		return deviceContext;
	}

	public String getDeviceGroup() {
		return deviceGroup;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceProperty() {
		return deviceProperty;
	}

	public AccessMode getAccessMode() {
		return accessMode;
	}

	public int getAccessRate() {
		return accessRate;
	}

	public int getPropertySize() {
		return propertySize;
	}

	/**
	 * @return "protocol/context/group/device/property", a missing part left empty
	 */
	public String getRemoteName() {
		// Parsing this string back gives empty strings where fields were null, plus POLL, a 1000
		// ms rate and automatic size, so the copy equals the original only if those already
		// matched. A part holding "/" yields more than five parts and cannot be parsed back.
		return part(accessProtocol) + "/" + part(deviceContext) + "/" + part(deviceGroup) + "/"
				+ part(deviceName) + "/" + part(deviceProperty);
	}

	private static String part(String s) {
		return s != null ? s : "";
	}

	public ConnectionParameters deriveWithAccessProtocol(String accessProtocol) {
		return new ConnectionParameters(accessProtocol, deviceContext, deviceGroup, deviceName,
				deviceProperty, accessMode, accessRate, propertySize);
	}

	public ConnectionParameters deriveWithDeviceContext(String deviceContext) {
		return new ConnectionParameters(accessProtocol, deviceContext, deviceGroup, deviceName,
				deviceProperty, accessMode, accessRate, propertySize);
	}

	public ConnectionParameters deriveWithDeviceGroup(String deviceGroup) {
		return new ConnectionParameters(accessProtocol, deviceContext, deviceGroup, deviceName,
				deviceProperty, accessMode, accessRate, propertySize);
	}

	public ConnectionParameters deriveWithDeviceName(String deviceName) {
		return new ConnectionParameters(accessProtocol, deviceContext, deviceGroup, deviceName,
				deviceProperty, accessMode, accessRate, propertySize);
	}

	public ConnectionParameters deriveWithDeviceProperty(String deviceProperty) {
		return new ConnectionParameters(accessProtocol, deviceContext, deviceGroup, deviceName,
				deviceProperty, accessMode, accessRate, propertySize);
	}

	/**
	 * Keeps the current rate; only the mode changes.
	 */
	public ConnectionParameters deriveWith(AccessMode accessMode) {
		return deriveWith(accessMode, accessRate);
	}

	public ConnectionParameters deriveWith(AccessMode accessMode, int accessRate) {
		return new ConnectionParameters(accessProtocol, deviceContext, deviceGroup, deviceName,
				deviceProperty, accessMode, accessRate, propertySize);
	}

	public ConnectionParameters deriveWithAccessRate(int accessRate) {
		return deriveWith(accessMode, accessRate);
	}

	public ConnectionParameters deriveWithPropertySize(int propertySize) {
		return new ConnectionParameters(accessProtocol, deviceContext, deviceGroup, deviceName,
				deviceProperty, accessMode, accessRate, propertySize);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ConnectionParameters)) {
			return false;
		}
		ConnectionParameters p = (ConnectionParameters) obj;
		// Property size takes part too, so two parameters that differ only in size are unequal and
		// hash apart.
		return Objects.equals(accessProtocol, p.accessProtocol)
				&& Objects.equals(deviceContext, p.deviceContext)
				&& Objects.equals(deviceGroup, p.deviceGroup)
				&& Objects.equals(deviceName, p.deviceName)
				&& Objects.equals(deviceProperty, p.deviceProperty) && accessMode == p.accessMode
				&& accessRate == p.accessRate && propertySize == p.propertySize;
	}

	@Override
	public int hashCode() {
		// Uses the same eight fields as equals, so equal instances always get equal hash codes.
		return Objects.hash(accessProtocol, deviceContext, deviceGroup, deviceName, deviceProperty,
				accessMode, accessRate, propertySize);
	}
}
