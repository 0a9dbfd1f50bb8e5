/*
 * Shows a tree of connections over one shared model that a background refresh fills. The Start
 * button and the Fetch item disable the controls, put the full model back into the tree and start
 * a thread that calls refresh. update, arriving from that side, moves to the event thread,
 * re-enables the controls once the refresh is finished, and shows either the full model or a
 * freshly built copy holding only failed branches. The enabled state of the Start button doubles
 * as the sign that no refresh runs, which the popup menu checks.
 */
package de.pellerio.acop.displayers.tarantula;

import de.pellerio.acop.launcher.Launcher;
import de.pellerio.tine.client.TLink;
import de.pellerio.tine.definitions.TErrorList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

/**
 * Connection monitor: a tree of this application's active links and, under each, the links its
 * server holds itself, refreshed on a worker thread to the set structure depth.
 */
@Version(developers = { "Developer" }, emails = { "developer@mail.example" }, application = "Tarantula",
		building = "1", rooms = { "1" }, phones = { "1234" }, group = "Team1", releaseDate = "2026-12-01")
public final class TarantulaPanel extends JPanel {
	private static final long serialVersionUID = 6048376318251542173L;

	// Only FINISHED re-enables the controls and redraws the view in update; RUNNING keeps them
	// locked.
	enum ERefresh {
		RUNNING, FINISHED
	}

	enum EFilter {
		ALL_CONNECTIONS, FAILED_CONNECTIONS
	}

	// The one model the refresh writes to; the failed-only view is a separate copy rebuilt from it
	// each time it is shown.
	private final ConnectionModel allModel = new ConnectionModel(EStatusRoot.ROOT_REFRESH_PRESS_BUTTON_TO_REFRESH);
	private final JTree tree = new JTree(this.allModel);
	private final JSpinner loopTime = new JSpinner(new SpinnerNumberModel(RefreshConnections.INIT_LOOP_TIME,
			RefreshConnections.MIN_LOOP_TIME, RefreshConnections.MAX_LOOP_TIME, 10));
	private final JSpinner depth = new JSpinner(new SpinnerNumberModel(RefreshConnections.MIN_TREE_DEPTH,
			RefreshConnections.MIN_TREE_DEPTH, RefreshConnections.MAX_TREE_DEPTH, 1));
	private final JComboBox<String> tineMode = new JComboBox<String>();
	private final JCheckBox failedOnly = new JCheckBox("Show only failed connections");
	private final JButton start = new JButton("Start Refreshing the Structure!");
	private final JButton help = new JButton("Help");
	private final JPopupMenu popup = new JPopupMenu();
	private final JMenuItem fetch = new JMenuItem("Fetch next connection");
	private final JMenuItem verify = new JMenuItem("Verify the failed address...");
	// Created with the same depth and loop time the spinners start at, so both agree before the
	// user changes anything.
	private final RefreshConnections refresh = new RefreshConnections(this, RefreshConnections.MIN_TREE_DEPTH,
			RefreshConnections.INIT_LOOP_TIME);
	private HelpDialog helpDialog;

	public static void main(final String[] args) {
		Launcher.launch(TarantulaPanel.class, args, true);
	}

	public TarantulaPanel() {
		super(new BorderLayout());
		this.tree.setCellRenderer(new ConnectionRenderer());
		ToolTipManager.sharedInstance().registerComponent(this.tree);
		// Items are added in values() order, so a selected index maps straight back to its mode in
		// the tineMode listener.
		for (final TineConnection.ETINEMode mode : TineConnection.ETINEMode.values()) {
			this.tineMode.addItem(mode.getTitle());
		}
		this.popup.add(this.fetch);
		this.popup.add(this.verify);

		// the loop time in the left upper corner, the structure depth in the left bottom corner
		final JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Max Loop Time"));
		top.add(this.loopTime);
		top.add(new JLabel("TINE Mode"));
		top.add(this.tineMode);
		top.add(this.failedOnly);
		top.add(this.help);
		final JPanel bottom = new JPanel(new FlowLayout(FlowLayout.LEFT));
		bottom.add(new JLabel("Structure Depth"));
		bottom.add(this.depth);
		bottom.add(this.start);
		this.add(top, BorderLayout.NORTH);
		this.add(new JScrollPane(this.tree), BorderLayout.CENTER);
		this.add(bottom, BorderLayout.SOUTH);

		this.loopTime.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent event) {
				TarantulaPanel.this.refresh.setMaxLoopTime((Integer) TarantulaPanel.this.loopTime.getValue());
			}
		});
		this.depth.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent event) {
				TarantulaPanel.this.refresh.setStructureDepth((Integer) TarantulaPanel.this.depth.getValue());
			}
		});
		this.tineMode.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				TineConnection.setTINEMode(TineConnection.ETINEMode.values()[TarantulaPanel.this.tineMode.getSelectedIndex()]);
			}
		});
		this.failedOnly.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				TarantulaPanel.this.showModel();
			}
		});
		this.start.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// Null asks for the whole structure.
				TarantulaPanel.this.startRefresh(null);
			}
		});
		this.help.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				if (TarantulaPanel.this.helpDialog == null) {
					TarantulaPanel.this.helpDialog = new HelpDialog(TarantulaPanel.this);
				}
				TarantulaPanel.this.helpDialog.setVisible(true);
			}
		});
		this.fetch.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				// showPopup selects the node and enables this item only for a depth-exceeded node
				// of the full model, so the node refreshed is part of the model the refresh
				// updates.
				TarantulaPanel.this.startRefresh((NodeConnection) TarantulaPanel.this.tree.getLastSelectedPathComponent());
			}
		});
		this.verify.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				TarantulaPanel.this.verify((NodeConnection) TarantulaPanel.this.tree.getLastSelectedPathComponent());
			}
		});
		this.tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent event) {
				// Both press and release are checked because platforms differ in which of the two
				// is the popup trigger.
				TarantulaPanel.this.showPopup(event);
			}

			@Override
			public void mouseReleased(final MouseEvent event) {
				TarantulaPanel.this.showPopup(event);
			}
		});
	}

	static Version getVersion() {
		return TarantulaPanel.class.getAnnotation(Version.class);
	}

	JTree getTree() {
		return this.tree;
	}

	/**
	 * The failed connections come as a new model each time: copies of the failed nodes and their
	 * parents, merged into it through ConnectionModel.update.
	 */
	ConnectionModel getConnectionModel(final EFilter filter) {
		// The full view is the live shared model itself, not a copy.
		if (filter == EFilter.ALL_CONNECTIONS) {
			return this.allModel;
		}
		final ConnectionModel nextStep = new ConnectionModel();
		for (final NodeConnection node : this.allModel.getRoot().getChildNodes()) {
			this.copyFailed(node, nextStep.getRoot());
		}
		// No failed branch at all gives a root that says so; otherwise the root states that only
		// failures are shown.
		final ConnectionModel failed = new ConnectionModel(nextStep.getRoot().getChildCount() == 0
				? EStatusRoot.ROOT_NON_CONNECTION_FAILED : EStatusRoot.ROOT_ONLY_FAILED_CONNECTIONS);
		failed.update(nextStep);
		// the view dates from the last refresh
		failed.getRoot().getUpdateTime().setTime(this.allModel.getRoot().getUpdateTime().getTime());
		return failed;
	}

	/**
	 * Adds a copy of the node under the parent when the node or one beneath it failed.
	 */
	private boolean copyFailed(final NodeConnection node, final ANode parent) {
		// The copy is built before it is known whether it is needed and is attached only when
		// something failed. For A succeeding with child B failing and child C fully succeeding,
		// A's copy is added with B's copy under it and C is dropped.
		final NodeConnection copy = new NodeConnection(node);
		boolean failed = TineConnection.isNodeFailure(node);
		for (final NodeConnection child : node.getChildNodes()) {
			// The non-short-circuit or makes every child be visited even after one has failed.
			failed |= this.copyFailed(child, copy);
		}
		if (failed) {
			parent.add(copy);
		}
		return failed;
	}

	/**
	 * Locks the controls while a refresh runs and shows the chosen view once it is finished; called
	 * from the refresh thread.
	 */
	void update(final ERefresh state) {
		// Runs on the event thread because Swing components must only be touched there.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				TarantulaPanel.this.setControlsEnabled(state == ERefresh.FINISHED);
				if (state == ERefresh.FINISHED) {
					// rows measured while the refresh thread changed the tree are measured anew
					TarantulaPanel.this.tree.updateUI();
					TarantulaPanel.this.showModel();
				}
			}
		});
	}

	/**
	 * Refreshes the whole structure, or for a node the structure one level deeper than the node.
	 */
	void refresh(final NodeConnection node) {
		if (node == null) {
			this.refresh.update(this.allModel);
		} else {
			// The depth in use is read before being replaced by the node's level plus one, and the
			// earlier value goes to update. For a node at level 2 with depth 5, the refresh depth
			// becomes 3 and update receives 5.
			final int structureDepth = this.refresh.getStructureDepth();
			this.refresh.setStructureDepth(node.getLevel() + 1);
			this.refresh.update(this.allModel, node, structureDepth);
		}
	}

	// Runs on the event thread; the controls are locked before the thread starts, so a second
	// Start cannot be pressed meanwhile.
	private void startRefresh(final NodeConnection node) {
		// the refresh expands and collapses paths of the model of all connections
		this.setControlsEnabled(false);
		if (this.tree.getModel() != this.allModel) {
			this.tree.setModel(this.allModel);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				TarantulaPanel.this.refresh(node);
			}
		}, "Tarantula refresh").start();
	}

	// Help stays usable during a refresh.
	private void setControlsEnabled(final boolean enabled) {
		this.start.setEnabled(enabled);
		this.loopTime.setEnabled(enabled);
		this.depth.setEnabled(enabled);
		this.tineMode.setEnabled(enabled);
		this.failedOnly.setEnabled(enabled);
	}

	private void showModel() {
		if (this.failedOnly.isSelected()) {
			this.tree.setModel(this.getConnectionModel(EFilter.FAILED_CONNECTIONS));
			// getRowCount grows as rows expand, so the loop also reaches rows that only appear
			// after their parent opens, and every level ends up expanded.
			for (int row = 0; row < this.tree.getRowCount(); row++) {
				this.tree.expandRow(row);
			}
		} else if (this.tree.getModel() != this.allModel) {
			this.tree.setModel(this.allModel);
		}
	}

	private void showPopup(final MouseEvent event) {
		final TreePath path = this.tree.getPathForLocation(event.getX(), event.getY());
		// The menu appears only for a popup trigger over a connection node while no refresh runs,
		// as told by the Start button.
		if (!event.isPopupTrigger() || !this.start.isEnabled() || path == null
				|| !(path.getLastPathComponent() instanceof NodeConnection)) {
			return;
		}
		this.tree.setSelectionPath(path);
		final NodeConnection node = (NodeConnection) path.getLastPathComponent();
		// Fetching needs a node of the full model, because the failed view holds copies the
		// refresh never touches.
		this.fetch.setEnabled(this.tree.getModel() == this.allModel
				&& node.getCondition() == ENodeCondition.DEPTH_EXCEEDED);
		this.verify.setEnabled(TineConnection.isNodeFailure(node));
		this.popup.show(this.tree, event.getX(), event.getY());
	}

	/**
	 * Reads the address once and tells its status.
	 */
	private void verify(final NodeConnection node) {
		final TLink lnk = new TLink('/' + node.getContext() + '/' + node.getServer() + '/' + node.getDeviceName(),
				node.getPropertyName(), null, null, (short) 1);
		// Any code other than 0 is reported as an error along with its text from TErrorList; the
		// link is closed before the message is shown.
		final int rc = lnk.execute(1000, true);
		lnk.close();
		JOptionPane.showMessageDialog(this, TineConnection.includeHTMLTag(node.getFullAddress() + "<br>"
				+ TErrorList.getErrorString(rc) + " (" + rc + ')'), "Verify the failed address...",
				rc == 0 ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
	}
}
