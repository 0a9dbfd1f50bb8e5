/*
 * Renders each tree cell from its node's status: NodeConnection cells get link text with address,
 * child count and depth, a tooltip from Utility.getInfo and a status icon; NodeRoot cells get a
 * refresh or update message, often stamped with the last update time. The renderer returns itself
 * for every cell, which is why the branches set tooltip and border explicitly, mostly to null,
 * instead of relying on what the previous cell left. Statuses not matched by a case show their raw
 * status in an HTML message framed by a black line border.
 */
package de.pellerio.acop.displayers.tarantula;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

@SuppressWarnings("PMD.SerialVersionUIDSet")
final class ConnectionRenderer extends DefaultTreeCellRenderer {

	private static final Logger log = Utility.getLogger(ConnectionRenderer.class);
	private static final long serialVersionUID = -827804325249028756L;
	
	/**
	 * Long time-only format used to stamp the root's last update time.
	 */
	private static final DateFormat DATE_FORMAT = DateFormat.getTimeInstance(DateFormat.LONG);
	
	private static final String STR_ROOT_WAIT = "Please wait! Refreshing the connected links...";
	private static final String STR_ROOT_UPDATE_FINISHED = "Application Connections / last update on ";
	private static final String STR_ROOT_PRESS_BUTTON_TO_REFRESH = "Press the button \"Start Refreshing the Structure!\" to start refreshing!";
	private static final String STR_ROOT_WAIT_FOR_REFRESH = "The connection structure will immediately be updated!";
	private static final String STR_ROOT_TIME_EXCEEDED = "Loop time is exceeded - try to set a higher periode in 'Max Loop Time'!";
	
	private static final String STR_ROOT_ONLY_FAILED_CONNECTION = "Failed connections / last update on ";
	private static final String STR_ROOT_NO_FAILED_CONNECTION = "Non of the connections failed / last update on ";

	private static final String STR_LINK_OK = "Link OK - address: ";
	/**
	 * Format arguments in order: address, status-link text, depth.
	 */
	private static final String STR_LINK_FAILURE = "Link failure - address: <b>%s</b>, error: <b>%s</b> (depth %d)";
	
	private static final String STR_UNKNOWN_CONNECTION_STATUS = "UNKNOWN STATUS: <b>%s</b> - server: <b>%s</b> ( %d)";
	private static final String STR_UNKNOWN_ROOT_STATUS = "UNKNOWN ROOT: <b>%s</b>";
	

	/**
	 * Black frame with 5-pixel padding, set only in the default branches so unhandled statuses
	 * stand out.
	 */
	private static final Border LINE_BORDER = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(5, 5, 5, 5));

	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel,
			final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {

		// Lets the superclass apply selection and focus colours and a default text before the
		// status-specific text and icon override them.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Read once per call and passed to setIconImpl, which picks the enabled or disabled icon
		// slot.
		final boolean isEnabled = tree.isEnabled();

		if (value instanceof NodeConnection) {

			final NodeConnection node = (NodeConnection) value;

			// Each NodeConnection status maps to its own wording; the default branch covers enum
			// values without a case.
			switch (node.getStatus()) {
			case SUCCESS:

				// Wording depends on child count at depth 2: 0 children gives "(depth 2)", 1 gives
				// "(include one connection, depth 2)", 3 gives "(include 3 connections, depth 2)".
				if (node.getChildCount() == 0) {
					super.setText(ConnectionRenderer.STR_LINK_OK + node.getFullAddress() + " (depth "
							+ node.getLevel() + ')');
				} else if (node.getChildCount() == 1) {
					super.setText(ConnectionRenderer.STR_LINK_OK + node.getFullAddress()
							+ " (include one connection, depth " + node.getLevel() + ')');
				} else {
					super.setText(ConnectionRenderer.STR_LINK_OK + node.getFullAddress()
							+ " (include " + node.getChildCount() + " connections, depth " + node.getLevel() + ')');
				}
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				// Clears any border left by a default-branch cell rendered earlier with this same
				// component.
				super.setBorder(null);
				break;

			case PENDING:
				super.setText("Link is pending - " + node.getFullAddress() + " (depth " + node.getLevel() + ')');
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			// Same text as SUCCESS, but the icon is chosen from the status alone, without the node
			// condition.
			case ASCENDING_WARNING:
				if (node.getChildCount() == 0) {
					super.setText(ConnectionRenderer.STR_LINK_OK + node.getFullAddress() + " (depth "
							+ node.getLevel() + ')');
				} else if (node.getChildCount() == 1) {
					super.setText(ConnectionRenderer.STR_LINK_OK + node.getFullAddress()
							+ " (include one connection, depth " + node.getLevel() + ')');
				} else {
					super.setText(ConnectionRenderer.STR_LINK_OK + node.getFullAddress()
							+ " (include " + node.getChildCount() + " connections, depth " + node.getLevel() + ')');
				}
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case FAILURE:
				// The format string bolds the address and the status-link text and ends with the
				// depth, e.g. "(depth 3)", so the result is passed through includeHTMLTag before
				// being set.
				super.setText(TineConnection.includeHTMLTag(String.format(ConnectionRenderer.STR_LINK_FAILURE,
						node.getFullAddress(), node.getStatusLink(), node.getLevel())));
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case FAILURE_BLACKLISTED:
				// FAILURE_BLACKLISTED and FAILURE_ILLEGAL_PROPERTY render the same text; any
				// visible difference comes from the icon Utility returns for each status.
				super.setText("No connections delivered - " + node.getFullAddress() + " (depth " + node.getLevel()
						+ ')');
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case FAILURE_UNRESOLVED_ADDRESS:
				super.setText("Unresolved address - " + node.getFullAddress() + " (depth " + node.getLevel() + ')');
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case FAILURE_INVALID_DATA_REFERENCE:
				super.setText("Invalid data reference - " + node.getFullAddress() + " (depth " + node.getLevel()
						+ ')');
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case FAILURE_ILLEGAL_PROPERTY:
				super.setText("No connections delivered - " + node.getFullAddress() + " (depth " + node.getLevel()
						+ ')');
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case STATUS_UNKNOWN:
				super.setText("Unknown state - " + node.getFullAddress() + " (depth " + node.getLevel() + ')');
				super.setToolTipText(Utility.getInfo(node));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			default:
				super.setText(TineConnection.includeHTMLTag(String.format(ConnectionRenderer.STR_UNKNOWN_CONNECTION_STATUS,
						node.getStatus(), node.getFullAddress(), node.getLevel())));
				// Unlike the handled cases, the tooltip here is the node's own info string rather
				// than Utility.getInfo.
				super.setToolTipText(TineConnection.includeHTMLTag(node.getInfoString()));
				this.setIconImpl(Utility.getStatusIcon(node.getStatus(), node.getCondition(), isEnabled), isEnabled);
				super.setBorder(ConnectionRenderer.LINE_BORDER);
				break;
			}

		} else if (value instanceof NodeRoot) {
			final NodeRoot node = (NodeRoot) value;

			switch (node.getStatus()) {
			case ROOT_REFRESH_FINISHED:
				// A path holding only the root node, used to ask the tree whether the root is
				// collapsed so the text can prompt a double click.
				final TreePath path = new TreePath(node);
				// With no children the refresh prompt is shown instead of an update time.
				if (node.getChildCount() == 0) {
					super.setText(ConnectionRenderer.STR_ROOT_PRESS_BUTTON_TO_REFRESH);
				} else if (tree.isCollapsed(path)) {
					super.setText("DOUBLE CLICK TO EXPAND! - " + ConnectionRenderer.STR_ROOT_UPDATE_FINISHED + ConnectionRenderer.DATE_FORMAT.format(node.getUpdateTime()));
				} else {
					super.setText(ConnectionRenderer.STR_ROOT_UPDATE_FINISHED + ConnectionRenderer.DATE_FORMAT.format(node.getUpdateTime()));
				}
				super.setSize(16, 600);
				super.setToolTipText(null);
				// Root icons come from Utility.getRootIcon keyed on the root status, while
				// connection cells use getStatusIcon.
				this.setIconImpl(Utility.getRootIcon(node.getStatus(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case ROOT_REFRESH_CONNECTIONS:
				// The message is padded with trailing spaces, which widen the label's preferred
				// width.
				super.setText(ConnectionRenderer.STR_ROOT_WAIT + "                                ");
				super.setToolTipText(null);
				this.setIconImpl(Utility.getRootIcon(node.getStatus(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case ROOT_REFRESH_PRESS_BUTTON_TO_REFRESH:
				super.setText(ConnectionRenderer.STR_ROOT_PRESS_BUTTON_TO_REFRESH + "                                ");
				super.setToolTipText(null);
				this.setIconImpl(Utility.getRootIcon(node.getStatus(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case ROOT_REFRESH_WAIT_FOR_REFRESH:
				super.setText(ConnectionRenderer.STR_ROOT_WAIT_FOR_REFRESH + "                                ");
				super.setToolTipText(null);
				this.setIconImpl(Utility.getRootIcon(node.getStatus(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case ROOT_TIME_EXCEEDED:
				super.setText(ConnectionRenderer.STR_ROOT_TIME_EXCEEDED + "                                ");
				super.setToolTipText(null);
				this.setIconImpl(Utility.getRootIcon(node.getStatus(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case ROOT_ONLY_FAILED_CONNECTIONS:
				// The failed-only and no-failed root statuses report their result with the same
				// update-time stamp.
				super.setText(ConnectionRenderer.STR_ROOT_ONLY_FAILED_CONNECTION + ConnectionRenderer.DATE_FORMAT.format(node.getUpdateTime()));
				super.setToolTipText(null);
				this.setIconImpl(Utility.getRootIcon(node.getStatus(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			case ROOT_NON_CONNECTION_FAILED:
				super.setText(ConnectionRenderer.STR_ROOT_NO_FAILED_CONNECTION + ConnectionRenderer.DATE_FORMAT.format(node.getUpdateTime()));
				super.setToolTipText(null);
				this.setIconImpl(Utility.getRootIcon(node.getStatus(), isEnabled), isEnabled);
				super.setBorder(null);
				break;

			default:
				super.setText(TineConnection.includeHTMLTag(String.format(ConnectionRenderer.STR_UNKNOWN_ROOT_STATUS, node.getStatus())));
				super.setToolTipText(null);
				// Set through super.setIcon, not setIconImpl, so the label's enabled state and
				// disabled icon slot are left as they were.
				super.setIcon(Utility.getStatusIcon(EStatusLink.INTERNAL_ERROR, tree.isEnabled()));
				super.setBorder(ConnectionRenderer.LINE_BORDER);
				break;

			}
		} else {
			// Any other value type gets a warning text, the internal-error icon and a log entry.
			super.setText("UNKNOWN INSTANCE: " + value.getClass().getSimpleName());
			this.setIconImpl(Utility.getStatusIcon(EStatusLink.INTERNAL_ERROR, isEnabled), isEnabled);
			super.setToolTipText(null);
			log.warning("updating tree cell on unknown instance of " + value.getClass().getSimpleName());
		}

		// Returns the same component for every cell; JTree paints it once per cell with the state
		// just set.
		return this;
	}

	/**
	 * A disabled label paints its disabled icon, so the icon goes to whichever slot the tree's
	 * enabled state will display; setEnabled keeps the label's own state in step with the tree.
	 */
	private void setIconImpl(final Icon icon, final boolean isEnabled) {
		super.setEnabled(isEnabled);
		if (isEnabled) {
			super.setIcon(icon);
		} else {
			super.setDisabledIcon(icon);
		}
	}

}
