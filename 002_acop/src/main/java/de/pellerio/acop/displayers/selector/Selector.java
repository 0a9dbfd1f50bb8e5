/*
 * Drives a cascading choice of protocol, context, subsystem, server, device and property. A
 * setSelected* method stores a value, fires a property change and usually asks TQuery (or THistory
 * for archived properties) for the next level. A private setAvailable* method stores a cleaned,
 * mostly sorted list, then keeps or auto-selects the current choice, which sets off the next
 * level. Setters and lookups share per-level search counters and a query count, and
 * fireQueryStarted/fireQueryFinished bracket each accepted setter. Two mode flags, set from what
 * TQuery reports, decide whether devices are filtered by property or properties by device.
 * Failures go to exception listeners rather than to the caller.
 */
package de.pellerio.acop.displayers.selector;

import com.cosylab.util.ListenerList;

import de.pellerio.acop.displayers.tools.CaseInsensitiveComparator;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.tine.histUtils.THistory;
import de.pellerio.tine.queryUtils.TQuery;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;

public class Selector {
	public static final String PROTOCOL_TINE = "TINE";

	/**
	 * Prints the context names TQuery reports and exits the JVM; it never creates or uses a
	 * Selector.
	 */
	public static void main(String[] args) {
		System.out.println(Arrays.toString(TQuery.getContexts()));
		System.exit(0);
	}

	private PropertyChangeSupport propertyChangeSupport;

	private String selectedSubSystem = null;
	private String[] availableSubsystems = null;
	private String[] availableContexts = null;
	private String selectedContext = null;
	private String[] availableServers = null;
	private String selectedServer = null;
	private String[] availableDevices = null;
	private String selectedDevice = null;
	private String[] availableProperties = null;
	private String selectedProperty = null;
	/**
	 * The only protocol offered; no code here changes this array.
	 */
	private String[] availableProtcols = { PROTOCOL_TINE };
	private String selectedProtocol = null;

	/**
	 * Starting value returned by getAccessRate until setAccessRate replaces it.
	 */
	private int accessRate = 1000;
	private AccessMode accessMode = AccessMode.POLL;

	/**
	 * Brackets opened by fireQueryStarted and not yet closed by fireQueryFinished;
	 * checkIfIsWorking requires this to be zero.
	 */
	private volatile int queries = 0;

	private boolean showStockProperties = false;

	/**
	 * Property-driven mode: device names are fetched filtered by selectedProperty. It is set after
	 * a device lookup reports devices_have_query_function, and cleared by a server change, a new
	 * server list, or a property lookup that reports properties_have_query_function.
	 */
	private boolean propertyPrecedence = false;
	/**
	 * Device-driven mode: set when a property lookup reports properties_have_query_function. While
	 * it is on alone, choosing a property does not re-query devices, and a null device still
	 * triggers a property lookup.
	 */
	private boolean devicePrecedence = false;

	private ListenerList queryListeners = new ListenerList(QueryListener.class);
	private ListenerList exceptionListeners = new ListenerList(
			ExceptionListener.class);

	/**
	 * Shared case-insensitive order used to sort the context, subsystem, server and property
	 * lists.
	 */
	private CaseInsensitiveComparator comparator = CaseInsensitiveComparator
			.getDefault();

	/**
	 * Nesting depth of running work per level. Setters and perform* methods raise these around
	 * their work, and any non-zero value makes isBusy true.
	 */
	private int searchingContext = 0;
	private int searchingServer = 0;
	private int searchingDevice = 0;
	private int searchingProperty = 0;
	private int searchingSubsystem = 0;

	/**
	 * Fixed at construction; true makes property lookups read archived properties from THistory
	 * instead of live ones from TQuery.
	 */
	private final boolean useArchive;

	public Selector() {
		this(false);
	}

	public Selector(boolean useArchive) {
		this.useArchive = useArchive;
		this.propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Clears the context list down to DEFAULT (if one was set) and empties the server, device and
	 * property lists before asking TQuery, so stale entries do not linger during the lookup.
	 */
	private void performContextQuery(boolean loadOnlyContexts) {
		try {
			searchingContext++;
			setAvailableContexts(null, false);
			setAvailableServers(null);
			setAvailableDevices(null);
			setAvailableProperties(null);

			String[] contexts = TQuery.getContexts();
			// A null or empty answer is retried once, and whatever the second call returns is
			// passed on unchecked.
			if (contexts == null || contexts.length == 0) {
				contexts = TQuery.getContexts();
			}

			// With loadOnlyContexts true, the list is stored without selecting or querying any
			// context.
			setAvailableContexts(contexts, loadOnlyContexts);
		} catch (Exception e) {
			handleException(e);
		} finally {
			// The decrement sits in finally so a failed lookup cannot leave isBusy stuck at true.
			searchingContext--;
			checkIfIsWorking();
		}
	}

	private void performServerQuery() {
		try {
			searchingServer++;
			setAvailableProperties(null);
			setAvailableDevices(null);
			setAvailableServers(null);
			// Without a context the server list simply stays empty; selectedSubSystem is passed as
			// is, including the ALL or TEST entries added by filterSubsystems.
			if (selectedContext != null)
				setAvailableServers(TQuery.getDeviceServers(selectedContext,
						selectedSubSystem));
		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingServer--;
			checkIfIsWorking();
		}
	}

	private void performSubsystemQuery() {
		try {
			searchingSubsystem++;
			// Every lower list is emptied first, so a new context never shows subsystems, servers,
			// devices or properties left from the previous one.
			setAvailableProperties(null);
			setAvailableDevices(null);
			setAvailableServers(null);
			setAvailableSubsystems(null);
			if (selectedContext != null) {
				setAvailableSubsystems(TQuery
						.getDeviceSubsystems(selectedContext));
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingSubsystem--;
			checkIfIsWorking();
		}
	}

	/**
	 * Passing false keeps the property list; setSelectedProperty does this when devices are
	 * re-queried for a newly chosen property.
	 */
	private void performDeviceNameQuery(boolean clearAvailableProperties) {
		try {
			searchingDevice++;
			if (clearAvailableProperties)
				setAvailableProperties(null);
			if (selectedContext != null && selectedServer != null) {
				String[] devices = null;
				// The first lookup after a server change is unfiltered. If TQuery then reports
				// that devices can be queried per property, property-driven mode switches on and
				// later lookups pass selectedProperty as a filter.
				if (!propertyPrecedence) {
					devices = TQuery.getDeviceNames(selectedContext,
							selectedServer);
					if (TQuery.devices_have_query_function) {
						propertyPrecedence = true;
					}
				} else {
					devices = TQuery.getDeviceNames(selectedContext,
							selectedServer, selectedProperty);
				}
				setAvailableDevices(devices);
			} else {
				// A missing context or server empties the device list.
				setAvailableDevices(null);
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingDevice--;
			checkIfIsWorking();
		}
	}

	/**
	 * Every caller in this class passes null for wildCharProp.
	 */
	private void performPropertyNameQuery(String wildCharProp) {
		try {
			searchingProperty++;
			if (selectedContext != null && selectedServer != null) {

				String[] properties = null;
				if (useArchive) {
					properties = THistory.getArchivedProperties(selectedContext,
							selectedServer);
				}else {
					properties = TQuery.getDeviceProperties(selectedContext,
							selectedServer, selectedDevice, wildCharProp);
				}
				// If TQuery reports that properties can be queried per device, device-driven mode
				// takes over and property-driven mode is turned off.
				if (TQuery.properties_have_query_function) {

					devicePrecedence = true;
					propertyPrecedence = false;
				}

				String[] stocks = new String[] {};

				if (showStockProperties) {
					stocks = TQuery.getStockProperties(selectedContext,
							selectedServer);
				}

				// When the lookup yields null, the property list is left as it was and stock
				// properties are not shown on their own.
				if (properties != null) {

					// Live properties come first and stock ones after, e.g. 3 properties and 2
					// stocks give 5 slots with stocks at indexes 3 and 4. setAvailableProperties
					// then sorts the whole array.
					int offset = properties.length;
					String[] available = new String[offset + stocks.length];

					for (int i = 0; i < offset; i++) {
						available[i] = properties[i];
					}

					for (int i = 0; i < stocks.length; i++) {
						available[offset + i] = stocks[i];
					}

					setAvailableProperties(available);
				}
			} 
		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingProperty--;
			checkIfIsWorking();
		}
	}

	/**
	 * Reads only the five search counters; checkIfIsWorking checks the query count separately.
	 */
	public boolean isBusy() {
		return searchingContext != 0 || searchingDevice != 0
				|| searchingProperty != 0 || searchingServer != 0
				|| searchingSubsystem != 0;
	}

	/**
	 * Fires "all" once every search counter is back to zero and no started query is still open.
	 */
	private void checkIfIsWorking() {
		if (!isBusy() && this.queries == 0) {
			fireQueryFinished("all");
		}
	}

	public String getSelectedContext() {
		return this.selectedContext;
	}

	/**
	 * An empty string counts as no context, and a value equal to the current one is ignored. The
	 * counter is raised before that check, so isBusy is true even during an ignored call.
	 */
	public synchronized void setSelectedContext(String selectedContext) {
		boolean started = false;
		try {
			searchingContext++;
			if ("".equals(selectedContext)) {
				selectedContext = null;
			}
			if (!acceptProperty(this.selectedContext, selectedContext)) {
				return;
			}
			fireQueryStarted("context");
			started = true;
			String old = this.selectedContext;
			this.selectedContext = selectedContext;
			firePropertyChange("selectedContext", old, selectedContext);
			if (selectedContext != null) {

				// query the available subsystems
				performSubsystemQuery();
			} else {
				// Clearing the context clears every level below it, the selection before the list
				// at each level.
				setSelectedSubSystem(null);
				setAvailableSubsystems(null);

				setSelectedServer(null);
				setAvailableServers(null);
				setSelectedDevice(null);
				setAvailableDevices(null);
				setSelectedProperty(null);
				setAvailableProperties(null);
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingContext--;
			// Only an accepted change opened a bracket, so only then is it closed; ignored calls
			// fire neither event.
			if (started)
				fireQueryFinished("context");
		}
	}

	public String getSelectedDevice() {
		return this.selectedDevice;
	}

	public synchronized void setSelectedDevice(String selectedDevice) {
		boolean started = false;
		try {
			searchingDevice++;
			if ("".equals(selectedDevice)) {
				selectedDevice = null;
			}
			if (!acceptProperty(this.selectedDevice, selectedDevice)) {
				return;
			}

			fireQueryStarted("device");
			started = true;

			String old = this.selectedDevice;
			this.selectedDevice = selectedDevice;
			firePropertyChange("selectedDevice", old, selectedDevice);

			// A device name containing "*" is stored and announced, but the property list is left
			// as it is.
			if (selectedDevice != null && selectedDevice.contains("*")) {
				// wildcard device: properties are not set up
				return;
			}

			// With no device and device-driven mode off, the property list is emptied unless
			// property-driven mode is on, since properties then do not depend on the device. In
			// all other cases properties are re-queried.
			if (this.selectedDevice == null && !devicePrecedence) {
				if (propertyPrecedence) {
				} else {
					setAvailableProperties(null);
				}
			} else {
				performPropertyNameQuery(null);
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingDevice--;
			if (started)
				fireQueryFinished("device");
		}
	}

	public String getSelectedProperty() {
		return this.selectedProperty;
	}

	public synchronized void setSelectedProperty(String selectedProperty) {
		boolean started = false;
		try {
			searchingProperty++;
			if ("".equals(selectedProperty)) {
				selectedProperty = null;
			}
			if (!acceptProperty(this.selectedProperty, selectedProperty)) {
				return;
			}
			fireQueryStarted("property");
			started = true;
			String old = this.selectedProperty;
			this.selectedProperty = selectedProperty;

			// Devices are re-queried for the new property unless device-driven mode is on alone.
			// The change event fires afterwards, so listeners hear it once the device list is
			// refreshed.
			if (this.propertyPrecedence || !this.devicePrecedence) {
				performDeviceNameQuery(false);
			} 
			firePropertyChange("selectedProperty", old, selectedProperty);
		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingProperty--;
			if (started)
				fireQueryFinished("property");
		}
	}

	public String getSelectedServer() {
		return this.selectedServer;
	}

	public synchronized void setSelectedServer(String selectedServer) {
		boolean started = false;
		try {
			searchingServer++;
			if ("".equals(selectedServer)) {
				selectedServer = null;
			}
			if (!acceptProperty(this.selectedServer, selectedServer)) {
				return;
			}

			fireQueryStarted("server");
			started = true;

			String old = this.selectedServer;
			this.selectedServer = selectedServer;
			// A new server starts with both modes off, and the lookups below rediscover them from
			// what TQuery reports.
			this.propertyPrecedence = false;
			this.devicePrecedence = false;

			firePropertyChange("selectedServer", old, selectedServer);

			// Selections are dropped and devices cleared, then devices are looked up before
			// properties. Because the property lookup runs last, if it reports per-device property
			// queries, its mode wins over property-driven mode.
			setSelectedProperty(null);
			setSelectedDevice(null);
			setAvailableDevices(null);
			performDeviceNameQuery(true);
			performPropertyNameQuery(null);
		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingServer--;
			if (started)
				fireQueryFinished("server");
		}
	}

	public String getSelectedProtocol() {
		return this.selectedProtocol;
	}

	/**
	 * Returns false when nothing would change: both null, or equal strings compared
	 * case-sensitively. E.g. ("A","A") gives false, while ("A","a") and (null,"A") give true.
	 */
	private boolean acceptProperty(String oldP, String newP) {
		if ((oldP == null && newP == null)
				|| (oldP != null && newP != null && oldP.equals(newP))) {
			return false;
		}
		return true;
	}

	public synchronized void setSelectedProtocol(String selectedProtocol) {
		// Same as the two-argument form with loadOnlyContexts false, so a context is chosen
		// automatically.
		setSelectedProtocol(selectedProtocol, false);
	}

	/**
	 * 
	 * @param selectedProtocol
	 *            the protocol to select
	 * @param loadOnlyContexts
	 *            true to only load the contexts without selecting one
	 */
	public synchronized void setSelectedProtocol(String selectedProtocol,
			boolean loadOnlyContexts) {
		boolean started = false;
		try {
			// Unlike the other selection setters, this one raises no search counter; only the
			// query bracket marks it as running.
			if ("".equals(selectedProtocol)) {
				selectedProtocol = null;
			}
			if (!acceptProperty(this.selectedProtocol, selectedProtocol)) {
				return;
			}
			fireQueryStarted("protocol");
			started = true;
			String old = this.selectedProtocol;
			this.selectedProtocol = selectedProtocol;
			firePropertyChange("selectedProtocol", old, selectedProtocol);
			// No protocol clears the context and every level below it; otherwise contexts are
			// looked up.
			if (selectedProtocol == null) {
				setSelectedContext(null);
				setAvailableContexts(null, false);

				setSelectedServer(null);
				setAvailableServers(null);
				setSelectedDevice(null);
				setAvailableDevices(null);
				setSelectedProperty(null);
				setAvailableProperties(null);
			} else {
				performContextQuery(loadOnlyContexts);
			}
		} catch (Exception e) {
			handleException(e);
		} finally {
			if (started)
				fireQueryFinished("protocol");
		}
	}

	public String[] getAvailableContexts() {
		return this.availableContexts;
	}

	public String[] getAvailableDevices() {
		return this.availableDevices;
	}

	public String[] getAvailableProperties() {
		return this.availableProperties;
	}

	public String[] getAvailableServers() {
		return this.availableServers;
	}

	protected void firePropertyChange(String name, Object oldValue,
			Object newValue) {
		// Skips the event when both values are null. PropertyChangeSupport also drops equal
		// non-null values, but arrays compare by identity, so any new array object fires.
		if (oldValue == null && newValue == null) {
			return;
		}
		this.propertyChangeSupport.firePropertyChange(name, oldValue, newValue);
	}

	public void addPropertyChangeListener(String name,
			PropertyChangeListener l) {
		this.propertyChangeSupport.addPropertyChangeListener(name, l);
	}

	public void removePropertyChangeListener(String name,
			PropertyChangeListener l) {
		this.propertyChangeSupport.removePropertyChangeListener(name, l);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		this.propertyChangeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		this.propertyChangeSupport.removePropertyChangeListener(l);
	}

	/**
	 * Returns a new array one longer with "DEFAULT" at index 0, e.g. ["A","b"] gives
	 * ["DEFAULT","A","b"]; the input is not changed.
	 */
	private String[] addDefaultContext(String[] contexts) {
		// introducing a "DEFAULT" context
		String[] availableContextsTemp = new String[contexts.length + 1];
		availableContextsTemp[0] = "DEFAULT";

		for (int i = 0; i < contexts.length; i++) {
			availableContextsTemp[i + 1] = contexts[i];
		}

		return availableContextsTemp;

	}

	/**
	 * A null argument becomes an empty list, so once the list has been set it always holds at
	 * least DEFAULT at index 0.
	 */
	private synchronized void setAvailableContexts(String[] availableContexts,
			boolean loadOnlyContexts) {
		if (this.availableContexts == null && availableContexts == null) {
			return;
		}
		String[] old = this.availableContexts;

		if (availableContexts != null) {
			// deNullArray returns a new array, so this case-insensitive sort never reorders the
			// caller's array.
			availableContexts = deNullArray(availableContexts);
			Arrays.sort(availableContexts, this.comparator);
		} else {
			availableContexts = new String[0];
		}

		String[] availableContextsTemp = addDefaultContext(availableContexts);

		// Arrays.equals compares contents, so an identical fresh result fires nothing and starts
		// no cascade.
		if (Arrays.equals(this.availableContexts, availableContextsTemp)) {
			return;
		}
		this.availableContexts = availableContextsTemp;
		firePropertyChange("availableContexts", old, this.availableContexts);

		if (loadOnlyContexts)
			return;

		// A still-listed selected context gets its subsystems re-queried; otherwise the first
		// entry, DEFAULT, becomes selected.
		if (this.availableContexts != null) {
			for (String p : this.availableContexts) {
				if (p.equals(this.selectedContext)) {
					performSubsystemQuery();
					return;
				}
			}
			if (this.availableContexts.length > 0) {
				setSelectedContext(this.availableContexts[0]);
			} else {
				setSelectedContext(null);
				setSelectedSubSystem(null);
				setSelectedServer(null);
				setSelectedDevice(null);
				setSelectedProperty(null);
			}
		}
	}

	/**
	 * Device names keep the order TQuery gave; unlike the other lists they are not sorted.
	 */
	private synchronized void setAvailableDevices(String[] availableDevices) {
		if (this.availableDevices == null && availableDevices == null) {
			return;
		}
		String[] old = this.availableDevices;

		if (availableDevices != null) {
			availableDevices = deNullArray(availableDevices);
		}
		if (Arrays.equals(this.availableDevices, availableDevices)) {
			return;
		}
		this.availableDevices = availableDevices;
		firePropertyChange("availableDevices", old, this.availableDevices);

		// A still-listed selected device just gets its properties refreshed. Otherwise the
		// selection is dropped unless property-driven mode is on, properties are re-queried when
		// neither mode is on, and the first device is selected if the current one is not listed.
		if (this.availableDevices != null) {
			for (String p : this.availableDevices) {
				if (p.equals(this.selectedDevice)) {
					performPropertyNameQuery(null);
					return;
				}
			}
			if (this.propertyPrecedence) {
			} else {
				setSelectedDevice(null);
				setSelectedProperty(null);
			}

			if (this.propertyPrecedence || this.devicePrecedence) {
			} else {
				performPropertyNameQuery(null);
			}

			if (this.availableDevices != null) {
				for (String p : this.availableDevices) {
					if (p.equals(this.selectedDevice)) {
						return;
					}
				}
				if (this.availableDevices.length > 0) {
					setSelectedDevice(this.availableDevices[0]);
				} else {
					setSelectedDevice(null);
				}
			}
		}
	}

	/**
	 * A listed selected property is kept, and in property-driven mode devices are re-queried for
	 * it. Otherwise the first property in sorted order is selected, which cascades through
	 * setSelectedProperty.
	 */
	private synchronized void setAvailableProperties(String[] availableProperties) {
		if (this.availableProperties == null && availableProperties == null) {
			return;
		}
		String[] old = this.availableProperties;

		if (availableProperties != null) {
			availableProperties = deNullArray(availableProperties);
			Arrays.sort(availableProperties, this.comparator);
		}

		if (Arrays.equals(this.availableProperties, availableProperties)) {
			return;
		}
		this.availableProperties = availableProperties;
		firePropertyChange("availableProperties", old, this.availableProperties);

		if (this.availableProperties != null) {
			for (String p : this.availableProperties) {
				if (p.equals(this.selectedProperty)) {
					if (this.propertyPrecedence) {
						performDeviceNameQuery(false);
					}
					return;
				}
			}
			if (this.availableProperties.length > 0) {
				setSelectedProperty(this.availableProperties[0]);
			} else {
				setSelectedProperty(null);
			}
		}
	}

	private synchronized void setAvailableServers(String[] availableServers) {
		if (this.availableServers == null && availableServers == null) {
			return;
		}
		String[] old = this.availableServers;
		if (availableServers != null) {
			availableServers = deNullArray(availableServers);
			Arrays.sort(availableServers, this.comparator);
		}
		if (Arrays.equals(this.availableServers, availableServers)) {
			return;
		}
		this.availableServers = availableServers;
		// Any new server list turns both modes off before listeners hear of it.
		this.propertyPrecedence = false;
		this.devicePrecedence = false;
		firePropertyChange("availableServers", old, this.availableServers);

		// A listed selected server keeps its selection and only refreshes its devices, clearing
		// properties. Otherwise the first server is selected and setSelectedServer runs the full
		// cascade.
		if (this.availableServers != null) {
			for (String p : this.availableServers) {
				if (p.equals(this.selectedServer)) {
					performDeviceNameQuery(true);
					return;
				}
			}
			if (this.availableServers.length > 0) {
				setSelectedServer(this.availableServers[0]);
			} else {
				setSelectedServer(null);
				setSelectedDevice(null);
				setSelectedProperty(null);
			}
		}
	}

	/**
	 * Drops null, blank and "TEST" entries, then frames the rest with "ALL" first and "TEST" last.
	 * E.g. ["rf"," ","TEST"] gives ["ALL","rf","TEST"], and an empty input gives ["ALL","TEST"].
	 */
	private String[] filterSubsystems(String[] subs) {
		ArrayList<String> availableSubsystemsTemp = new ArrayList<String>();
		// first is ALL
		availableSubsystemsTemp.add("ALL");

		for (String sub : subs) {
			if (sub == null || sub.trim().length() == 0 || "TEST".equals(sub)) {
				continue;
			}
			availableSubsystemsTemp.add(sub);
		}

		// last is TEST
		availableSubsystemsTemp.add("TEST");

		return availableSubsystemsTemp.toArray(new String[availableSubsystemsTemp
				.size()]);
	}

	public String[] getAvailableSubsystems() {
		return this.availableSubsystems;
	}

	/**
	 * Sorting happens before filtering, so ALL and TEST keep their fixed ends. The filtered list
	 * always has at least two entries, so a missing selection falls back to ALL.
	 */
	private synchronized void setAvailableSubsystems(
			String[] availableSubsystems) {

		if (this.availableSubsystems == null && availableSubsystems == null) {
			return;
		}

		String[] old = this.availableSubsystems;

		if (availableSubsystems != null) {
			availableSubsystems = deNullArray(availableSubsystems);
			Arrays.sort(availableSubsystems, this.comparator);
		} else {
			availableSubsystems = new String[0];
		}

		String[] availableSubsystemsTemp = filterSubsystems(availableSubsystems);

		if (Arrays.equals(this.availableSubsystems, availableSubsystemsTemp)) {
			return;
		}

		this.availableSubsystems = availableSubsystemsTemp;
		firePropertyChange("availableSubsystems", old, this.availableSubsystems);

		if (this.availableSubsystems != null) {
			for (String p : this.availableSubsystems) {
				if (p.equals(this.selectedSubSystem)) {
					performServerQuery();
					return;
				}
			}
			if (this.availableSubsystems.length > 0) {
				setSelectedSubSystem(this.availableSubsystems[0]);
			} else {
				setSelectedSubSystem(null);
				setSelectedServer(null);
				setSelectedDevice(null);
				setSelectedProperty(null);
			}
		}
	}

	public String[] getAvailableProtcols() {
		return this.availableProtcols;
	}

	public void addQueryListener(QueryListener l) {
		this.queryListeners.add(l);
	}

	public void removeQueryListener(QueryListener l) {
		this.queryListeners.remove(l);
	}

	/**
	 * Notifies on every call, nested ones included. Each listener's exception goes to the
	 * exception listeners so the remaining listeners are still notified.
	 */
	protected synchronized void fireQueryStarted(String process) {
		this.queries++;
		QueryEvent e = new QueryEvent(this, process);
		QueryListener[] listeners = (QueryListener[]) this.queryListeners
				.toArray();
		for (QueryListener lis : listeners) {
			try {
				lis.queryStarted(e);
			} catch (Exception e1) {
				handleException(e1);
			}
		}
	}

	protected synchronized void fireQueryFinished(String process) {
		// Only the close that brings the count to zero notifies, using that caller's process name.
		// So a server bracket nested in a subsystem one yields one finished event, named
		// "subSystem".
		if (--this.queries > 0) {
			return;
		}
		// "all" is fired without a matching started, so the count can drop below zero. It is
		// clamped back to zero.
		if (this.queries < 0) {
			this.queries = 0;
		}
		QueryEvent e = new QueryEvent(this, process);
		QueryListener[] listeners = (QueryListener[]) this.queryListeners
				.toArray();
		for (QueryListener lis : listeners) {
			try {
				lis.queryFinished(e);
			} catch (Exception e1) {
				handleException(e1);
			}
		}
	}

	public String getRemoteName() {
		// Joins protocol, context, server, device and property with "/", using empty text for
		// unset parts. E.g. TINE with only server S and property P gives "TINE//S//P"; the
		// subsystem is not included.
		return (this.selectedProtocol != null ? this.selectedProtocol : "")
				+ "/"
				+ (this.selectedContext != null ? this.selectedContext : "")
				+ "/"
				+ (this.selectedServer != null ? this.selectedServer : "")
				+ "/"
				+ (this.selectedDevice != null ? this.selectedDevice : "")
				+ "/"
				+ (this.selectedProperty != null ? this.selectedProperty : "");
	}

	/**
	 * Writes fields directly, firing no events and running no queries. The subsystem fields,
	 * counters and mode flags keep their values.
	 */
	void resetSelector() {
		this.availableContexts = null;
		this.availableServers = null;
		this.availableDevices = null;
		this.availableProperties = null;

		this.selectedProtocol = null;
		this.selectedContext = null;
		this.selectedServer = null;
		this.selectedDevice = null;
		this.selectedProperty = null;
	}

	public boolean isShowStockProperties() {
		return this.showStockProperties;
	}

	/**
	 * An unchanged value returns before a bracket opens; a change re-runs the property lookup so
	 * stock names are added or dropped.
	 */
	public synchronized void setShowStockProperties(boolean showStockProperties) {
		boolean started = false;
		try {
			if (this.showStockProperties == showStockProperties) {
				return;
			}
			fireQueryStarted("stockProperty");
			started = true;

			this.showStockProperties = showStockProperties;
			// The early return guarantees that the old value is the negation of the new one.
			firePropertyChange("showStockProperties", !showStockProperties,
					this.showStockProperties);

			performPropertyNameQuery(null);
		} catch (Exception e) {
			handleException(e);
		} finally {
			if (started)
				fireQueryFinished("stockProperty");
		}
	}

	public String getSelectedSubSystem() {
		return this.selectedSubSystem;
	}

	/**
	 * Unlike the other selection setters, an empty string is not mapped to null and is stored as
	 * given.
	 */
	public synchronized void setSelectedSubSystem(String selectedSubsystem) {
		boolean started = false;
		try {
			searchingSubsystem++;

			if (!acceptProperty(this.selectedSubSystem, selectedSubsystem)) {
				return;
			}

			fireQueryStarted("subSystem");
			started = true;

			String old = this.selectedSubSystem;
			this.selectedSubSystem = selectedSubsystem;
			firePropertyChange("selectedSubSystem", old, selectedSubsystem);
			// A subsystem leads to a server lookup; null clears servers, devices and properties.
			if (selectedSubsystem != null) {
				performServerQuery();
			} else {
				setSelectedServer(null);
				setAvailableServers(null);
				setSelectedDevice(null);
				setAvailableDevices(null);
				setSelectedProperty(null);
				setAvailableProperties(null);
			}

		} catch (Exception e) {
			handleException(e);
		} finally {
			searchingSubsystem--;
			if (started)
				fireQueryFinished("subSystem");
		}

	}

	/**
	 * The values are boxed, so an unchanged rate fires nothing; no range check is applied.
	 */
	public void setAccessRate(int value) {
		int oldValue = this.accessRate;
		this.accessRate = value;
		firePropertyChange("accessRate", oldValue, this.accessRate);
	}

	public int getAccessRate() {
		return this.accessRate;
	}

	public void setAccessMode(AccessMode mode) {
		AccessMode oldValue = this.accessMode;
		this.accessMode = mode;
		firePropertyChange("accessMode", oldValue, this.accessMode);
	}

	public AccessMode getAccessMode() {
		return this.accessMode;
	}

	public void addExceptionListener(ExceptionListener l) {
		this.exceptionListeners.add(l);
	}

	public void removeExceptionListener(ExceptionListener l) {
		this.exceptionListeners.remove(l);
	}

	/**
	 * Wraps the throwable in one ExceptionEvent for all listeners; with no listeners registered,
	 * the failure goes nowhere.
	 */
	private void handleException(Throwable e) {
		ExceptionEvent event = new ExceptionEvent(this, e);
		ExceptionListener[] listeners = (ExceptionListener[]) this.exceptionListeners
				.toArray();
		for (ExceptionListener lis : listeners) {
			try {
				lis.exceptionReceived(event);
			} catch (Exception e1) {
				handleException(e1);
			}
		}
	}

	/**
	 * Returns a new array with null entries removed and order kept, e.g. [A,null,B] gives [A,B];
	 * the input must not be null.
	 */
	private static String[] deNullArray(String[] array) {
		ArrayList<String> newArray = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null) {
				newArray.add(array[i]);
			}
		}
		return newArray.toArray(new String[newArray.size()]);
	}

}
