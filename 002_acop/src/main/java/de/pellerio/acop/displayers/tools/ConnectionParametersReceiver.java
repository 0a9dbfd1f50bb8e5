/*
 * Declares an object bound to one connection: a getter and setter for its ConnectionParameters,
 * and four listener methods by which callers follow "connectionParameters" changes, registering
 * either for all properties or for one named property.
 */
package de.pellerio.acop.displayers.tools;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.ConnectionParameters;

/**
 * An object that connects to what its ConnectionParameters name and tells listeners of
 * "connectionParameters" when they change.
 */
public interface ConnectionParametersReceiver {

	public ConnectionParameters getConnectionParameters();

	/**
	 * Setting may fail with CommonException or be vetoed with PropertyVetoException.
	 */
	public void setConnectionParameters(ConnectionParameters connectionParameters)
			throws CommonException, PropertyVetoException;

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
