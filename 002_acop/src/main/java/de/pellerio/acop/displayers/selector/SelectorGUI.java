package de.pellerio.acop.displayers.selector;

import de.pellerio.acop.displayers.tools.AcopDisplayer;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Picks a connection with a Selector: the lists of protocol, context, subsystem, server, device
 * and property, the access mode and rate, and whether stock properties are listed. A choice runs
 * the selector's queries on a worker thread, and the lists then show the selector. Once no query
 * is left after the user's choices, the selection becomes the bound property
 * "connectionParameters", and the SelectorGUIListeners hear whether it is complete.
 */
public class SelectorGUI extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Selector selector = new Selector();

	/**
	 * One worker runs the queries in the order they were asked for; it ends when idle.
	 */
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "SelectorGUI");
				// A daemon thread, so a query still waiting does not keep the JVM running.
				t.setDaemon(true);
				return t;
			});

	/**
	 * Tasks given to the worker and not yet shown.
	 */
	private final AtomicInteger running = new AtomicInteger();

	/**
	 * Set by a choice of the user; setConnectionParameters clears it, so what it loads is not
	 * taken for a new selection.
	 */
	private volatile boolean picked = false;

	/**
	 * True while the lists are filled from the selector, so that filling them is no choice.
	 */
	private boolean updating = false;

	private ConnectionParameters connectionParameters;

	private final List<SelectorGUIListener> listeners = new CopyOnWriteArrayList<SelectorGUIListener>();

	/**
	 * These fields are set in order of declaration. selector must stay declared above them,
	 * because each method reference is taken from it at this point.
	 */
	final JComboBox<String> protocolBox = addList(0, "Protocol:", selector::setSelectedProtocol);
	final JComboBox<String> contextBox = addList(1, "Context:", selector::setSelectedContext);
	final JComboBox<String> subsystemBox = addList(2, "Subsystem:", selector::setSelectedSubSystem);
	final JComboBox<String> serverBox = addList(3, "Server:", selector::setSelectedServer);
	final JComboBox<String> deviceBox = addList(4, "Device:", selector::setSelectedDevice);
	final JComboBox<String> propertyBox = addList(5, "Property:", selector::setSelectedProperty);
	final JComboBox<AccessMode> modeBox = new JComboBox<AccessMode>(AccessMode.values());
	final JSpinner rateSpinner = new JSpinner(new SpinnerNumberModel(1000, 1, Integer.MAX_VALUE, 100));
	final JCheckBox stockBox = new JCheckBox("Show stock properties");
	private final JProgressBar busyBar = new JProgressBar();
	final JLabel errorLabel = new JLabel(" ");

	public SelectorGUI() {
		super(new GridBagLayout());
		// Lets the only worker end after 10 seconds idle; the next task starts a new one.
		executor.allowCoreThreadTimeOut(true);
		modeBox.addActionListener(e -> {
			// Read on the event thread before queuing, so the worker uses the value the user chose
			// at that moment.
			AccessMode mode = (AccessMode) modeBox.getSelectedItem();
			// showSelector changes the controls itself; without this guard each refill would queue
			// a new choice and loop.
			if (!updating) {
				pick(() -> selector.setAccessMode(mode));
			}
		});
		rateSpinner.addChangeListener(e -> {
			int rate = (Integer) rateSpinner.getValue();
			if (!updating) {
				pick(() -> selector.setAccessRate(rate));
			}
		});
		stockBox.addActionListener(e -> {
			boolean stock = stockBox.isSelected();
			if (!updating) {
				pick(() -> selector.setShowStockProperties(stock));
			}
		});
		addRow(6, "Access mode:", modeBox);
		addRow(7, "Access rate [ms]:", rateSpinner);
		addRow(8, "", stockBox);
		addRow(9, "", busyBar);
		errorLabel.setForeground(Color.RED);
		add(errorLabel, new GridBagConstraints(0, 10, 2, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

		selector.addExceptionListener(e -> handleException(e.getException()));
		// A load, not a choice: picked stays false, so nothing is published when it ends.
		run(() -> selector.setSelectedProtocol(Selector.PROTOCOL_TINE));
	}

	private JComboBox<String> addList(int row, String title, Consumer<String> select) {
		JComboBox<String> box = new JComboBox<String>();
		box.addActionListener(e -> {
			String item = (String) box.getSelectedItem();
			if (!updating) {
				// item is null when the box is empty.
				pick(() -> select.accept(item));
			}
		});
		addRow(row, title, box);
		return box;
	}

	private void addRow(int row, String title, JComponent field) {
		add(new JLabel(title), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));
		add(field, new GridBagConstraints(1, row, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
	}

	/**
	 * Runs a choice of the user.
	 */
	private void pick(Runnable task) {
		// Set before queuing, so the done of this task sees it.
		picked = true;
		errorLabel.setText(" ");
		run(task);
	}

	private void run(Runnable task) {
		// Counted before queuing, so a done that is already pending cannot bring the count to zero
		// while this task waits.
		running.incrementAndGet();
		SwingUtilities.invokeLater(() -> busyBar.setIndeterminate(true));
		executor.execute(() -> {
			try {
				task.run();
			} finally {
				// In finally, so a failing task still lowers the count and the busy bar stops.
				SwingUtilities.invokeLater(this::done);
			}
		});
	}

	/**
	 * After each task the lists show the selector; after the last, a selection the user made
	 * becomes the connection parameters.
	 */
	private void done() {
		showSelector();
		// Each task refreshes the lists, but only the last one publishes. For example, three quick
		// choices count 3, 2, 1, 0, and a single event follows.
		if (running.decrementAndGet() > 0) {
			return;
		}
		busyBar.setIndeterminate(false);
		if (picked) {
			picked = false;
			// Subsystem and the stock flag are not part of the parameters.
			putConnectionParameters(new ConnectionParameters(selector.getSelectedProtocol(),
					selector.getSelectedContext(), selector.getSelectedServer(), selector.getSelectedDevice(),
					selector.getSelectedProperty(), selector.getAccessMode(), selector.getAccessRate()));
			// Listeners are told after the property change, with whether all five names are given.
			SelectorGUIEvent event = new SelectorGUIEvent(this,
					SelectorUtilities.isConnectionParametersValid(connectionParameters));
			for (SelectorGUIListener l : listeners) {
				l.selectionChanged(event);
			}
		}
	}

	private void showSelector() {
		updating = true;
		show(protocolBox, selector.getAvailableProtcols(), selector.getSelectedProtocol());
		show(contextBox, selector.getAvailableContexts(), selector.getSelectedContext());
		show(subsystemBox, selector.getAvailableSubsystems(), selector.getSelectedSubSystem());
		show(serverBox, selector.getAvailableServers(), selector.getSelectedServer());
		show(deviceBox, selector.getAvailableDevices(), selector.getSelectedDevice());
		show(propertyBox, selector.getAvailableProperties(), selector.getSelectedProperty());
		modeBox.setSelectedItem(selector.getAccessMode());
		rateSpinner.setValue(selector.getAccessRate());
		stockBox.setSelected(selector.isShowStockProperties());
		updating = false;
	}

	private static void show(JComboBox<String> box, String[] items, String selected) {
		// A new model each time, so no old items stay. A null list shows as an empty box.
		box.setModel(new DefaultComboBoxModel<String>(items != null ? items : new String[0]));
		box.setSelectedItem(selected);
	}

	public void addSelectorGUIListener(SelectorGUIListener l) {
		listeners.add(l);
	}

	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	/**
	 * Shows the given connection in the lists (null shows the last one).
	 */
	public void setConnectionParameters(final ConnectionParameters param) {
		// Cleared so that loading this connection is not published as the user's selection. The
		// property itself changes at once.
		picked = false;
		putConnectionParameters(param);
		if (param != null) {
			// Uses run, not pick: the error text stays and nothing is published unless the user
			// chooses something meanwhile.
			run(() -> {
				selector.setSelectedProtocol(param.getAccessProtocol());
				selector.setSelectedContext(param.getDeviceContext());
				selector.setSelectedServer(param.getDeviceGroup());
				selector.setSelectedDevice(param.getDeviceName());
				selector.setSelectedProperty(param.getDeviceProperty());
				selector.setAccessMode(param.getAccessMode());
				selector.setAccessRate(param.getAccessRate());
			});
		}
	}

	private void putConnectionParameters(ConnectionParameters param) {
		ConnectionParameters old = connectionParameters;
		connectionParameters = param;
		// Sends nothing when the old and new values are equal and not null.
		firePropertyChange("connectionParameters", old, param);
	}

	/**
	 * Shows the connection of an AcopDisplayer bean.
	 */
	public void setObject(Object bean) {
		if (bean instanceof AcopDisplayer) {
			setConnectionParameters(((AcopDisplayer) bean).getConnectionParameters());
		}
	}

	/**
	 * Shows the exception's message below the lists until the next choice.
	 */
	public void handleException(Throwable e) {
		// May be called from the worker thread, so the label is set on the event thread. A null
		// message falls back to toString.
		SwingUtilities.invokeLater(() -> errorLabel.setText(e.getMessage() != null ? e.getMessage() : e.toString()));
	}
}
