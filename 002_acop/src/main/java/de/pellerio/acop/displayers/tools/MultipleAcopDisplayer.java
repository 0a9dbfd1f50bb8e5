package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.displayers.DataSource;
import com.cosylab.util.CommonException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

/**
 * A displayer of several connections, one entry of displayer parameters each. It tells listeners
 * of "displayerParameters" when entries are added or removed.
 */
public interface MultipleAcopDisplayer<T extends AcopDisplayerParameters> {

	/**
	 * Connects the entry; an entry already there is ignored.
	 */
	public void addDisplayerParameters(T parameters) throws CommonException, PropertyVetoException;

	/**
	 * Disconnects the entry equal to the given one.
	 * 
	 * @return the released data source, or null if there was no such entry
	 */
	public DataSource removeDisplayerParameters(T parameters);

	public T[] getDisplayerParameters();

	/**
	 * The property name picks what to hear, e.g. "displayerParameters" for entries that were added
	 * or removed.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
