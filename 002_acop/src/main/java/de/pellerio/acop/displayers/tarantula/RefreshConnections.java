package de.pellerio.acop.displayers.tarantula;

import de.pellerio.tine.client.TLink;
import de.pellerio.tine.client.TLinkFactory;
import de.pellerio.tine.server.connections.TConnectionStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Class internally refreshes the connections by recursive method calls.
 *
 */
final class RefreshConnections {

    /**
     * Logger of this class.
     */
    private static final Logger log
            = Utility.getLogger(RefreshConnections.class);

    //__________________________________________________________________________
    /**
     * Minimal limit allowed to configure the structure depth of the connection
     * tree.
     */
    public static final int MIN_TREE_DEPTH = 3;

    /**
     * Maximal limit allowed to configure the structure depth of the connection
     * tree.
     */
    public static final int MAX_TREE_DEPTH = 10;
    //__________________________________________________________________________

    /**
     * Default time in secondes of loop time.
     */
    public static final int INIT_LOOP_TIME = 60;

    /**
     * Minimal loop time in seconds allowed.
     */
    public static final int MIN_LOOP_TIME = 30;

    /**
     * Maximal loop time in seconds allowed.
     */
    public static final int MAX_LOOP_TIME = 240;
    //__________________________________________________________________________
    //--------------------------------------------------------------------------
    /**
     * Enumeration of the fully defined refresh connections results.
     * <p>
     * In addition to the success or failure's of connections refresh operations
     * the class contains also some special result status, which are used
     * internally to identify special situation based on the results.</p>
     */
    private enum ERefreshResult {

        /**
         * The connection couldn't successfully refreshed. Reason is a failure
         * reported by the TINE exception.
         */
        FAILURE_CONNECTION,
        /**
         * Successful connection refresh operation. The link is refreshed
         * successfully.
         */
        SUCCESS,
        /**
         * The link is refreshed successfully, but refresh operation application
         * must stop node at this point.
         */
        SUCCESS_BUT_STOP_NODE,
        /**
         * Successful refresh operation, but the depth of the tree structure is
         * exceeded and hence the non leaf node is marked as depth exceeded
         * failure node.
         */
        SUCCESS_BUT_DEPTH_EXCEEDED,
        /**
         * Successful refresh operation, but the time period to complete the
         * refresh operation is exceeded.
         */
        SUCCESS_BUT_TIME_EXCEEDED,
        /**
         * Successful refresh operation, but the node is in cycle loop
         * connection.
         */
        SUCCESS_BUT_CYCLE_LOOP,
        /**
         * Successful refresh operation, but the link is from server, which is
         * configured to be ignored.
         */
        SUCCESS_BUT_IGNORE_SERVER;
    }
    //__________________________________________________________________________

    /**
     * The tarantula panel, which is used to post internal refresh actions.
     */
    private final TarantulaPanel tarantulaPanel;
    // --------------------------------------------------------------------------
    /**
     * The depth of the tree structure.
     */
    private int treeDepth = MIN_TREE_DEPTH;
    /**
     * The maximal allowed loop time to post the connections dynamically into
     * the monitor panel.
     */
    private int maxLoopTime = MIN_LOOP_TIME;
    /**
     * The start time of the current refresh loop in seconds since the epoch.
     */
    private int loopStartTime = 0;

    /**
     * Constructor is marked as package private to disallow creating objects
     * without the tarantula panel and it is hence explicitly called by the
     * tarantula panel.
     *
     * @param tarantulaPanel the tarantula panel, which is used to post internal
     * refresh actions.
     */
    RefreshConnections(final TarantulaPanel tarantulaPanel,
                       final int treeDepth,
                       final int maxLoopTime) {
        this.tarantulaPanel = tarantulaPanel;
        // The depth is clamped into [MIN_TREE_DEPTH, MAX_TREE_DEPTH], so 1 becomes 3 and 15
        // becomes 10.
        this.setStructureDepth(treeDepth);
        // The loop time is first set to the minimum, then to the given value. setMaxLoopTime
        // clamps into [MIN_LOOP_TIME, MAX_LOOP_TIME], so a value of 0 becomes 30 and a value of
        // 500 becomes 240.
        this.setMaxLoopTime(RefreshConnections.MIN_LOOP_TIME);
        this.setMaxLoopTime(maxLoopTime);
    }
    // --------------------------------------------------------------------------

    /**
     * Method refreshes the protocol and the connection structure of the
     * existing connection tree. Unreachable servers are not searched and
     * entered into list. Mandatory thread safe.
     *
     * @param model the connection model.
     * @throws NullPointerException, if some of parameters are <b>null</b>.
     */
    void update(ConnectionModel model) {
        // Passing the current depth as the reset value leaves the structure depth unchanged once
        // the update is done.
        this.update(model, null, this.getStructureDepth());
    }

    /**
     * Method refreshes the protocol with structure of the connection tree
     * recursively. Unreachable servers are not searched and entered into list.
     * Mandatory thread safe.
     *
     * @param model the connection model.
     * @param node2Update the tree node to update. Only that sub tree node is
     * refreshed.
     * @param resetStructureDepth the old structure depth to reset to.
     */
    void update(ConnectionModel model, NodeConnection node2Update,
                int resetStructureDepth) {
        if (model == null) {
            throw new NullPointerException("Connection model is null.");
        }
        // Post the beginning of the update process. 
        this.getTarantulaPanel().update(TarantulaPanel.ERefresh.RUNNING);
        // This also records the loop start time. Every later isTimeExceeded check measures from
        // this point, so it has to run before any refresh step.
        this.refreshRoot(EStatusRoot.ROOT_REFRESH_CONNECTIONS);

        // The root condition is cleared here, so a TIME_EXCEEDED left over from a previous run
        // does not make updateFinished warn again.
        model.getRoot().setCondition(ENodeCondition.ORDINARY_NODE);

        try {
            if (node2Update == null) {

                this.updateFinished(this.refresh(model));

            } else {

                final ERefreshResult result = this.refresh(node2Update, model);
                switch (result) {
                    case SUCCESS_BUT_TIME_EXCEEDED:
                        // A timeout inside a sub tree marks every NodeConnection ancestor as
                        // TIME_EXCEEDED. The loop stops at the first parent that is not a
                        // NodeConnection, which is the root.
                        for (ANode node = node2Update; node != null
                                && node instanceof NodeConnection;
                                node = node.getParent()) {
                            if (node.getCondition()
                                    != ENodeCondition.TIME_EXCEEDED) {
                                node.setCondition(ENodeCondition.TIME_EXCEEDED);
                            }
                        }
                        model.getRoot().setCondition(ENodeCondition.TIME_EXCEEDED);
                        break;
                    case SUCCESS_BUT_DEPTH_EXCEEDED:
                        node2Update.setCondition(ENodeCondition.DEPTH_EXCEEDED);
                        break;
                    default:
                        this.switchNode(node2Update, result);
                        break;
                }

                model.nodeStructureChanged(node2Update);
                this.updateFinished(model);
            }

        } catch (Throwable exception) {
            log.log(Level.SEVERE,
                    "Unexpected exception is thrown", exception);
        }
        // The reset runs after the refresh, so a caller can raise the depth for one sub tree
        // update and restore it afterwards.
        this.setStructureDepth(resetStructureDepth);

        // Post the update process to the monitor panel. 
        if (this.getTarantulaPanel().getConnectionModel(
                TarantulaPanel.EFilter.ALL_CONNECTIONS)
                .getRoot()
                .getStatus()
                == EStatusRoot.ROOT_TIME_EXCEEDED) {
            this.refreshRoot(EStatusRoot.ROOT_TIME_EXCEEDED);
        } else {
            this.refreshRoot(EStatusRoot.ROOT_REFRESH_FINISHED);
        }
        this.getTarantulaPanel().update(TarantulaPanel.ERefresh.FINISHED);
    }

    /**
     * Help method at the end of connection update.
     *
     * @param newModel the new updated connection model to post the update
     * finished state.
     */
    private void updateFinished(final ConnectionModel newModel) {
        final TarantulaPanel tarantula = this.getTarantulaPanel();
        final JTree tree = tarantula.getTree();
        // The dialog and the row height change touch Swing components, so they run on the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                tree.setRowHeight(16);

                if (newModel.getRoot().getCondition()
                        == ENodeCondition.TIME_EXCEEDED) {
                    JOptionPane.showMessageDialog(
                            tarantula,
                            "<html><center>The maximal loop time of "
                            + RefreshConnections.this.getMaxLoopTime()
                            + " seconds is exceeded!<br>"
                            + "Hence the connection refresh loop "
                            + "is explicitly stopped."
                            + "<br><br>Try to set a higher periode under the label '"
                            + "Max Loop Time"
                            + "'.</center></html>",
                            "Maximal Loop Time is Exceeded...",
                            JOptionPane.WARNING_MESSAGE);
                }
            }

        });
    }

    /**
     * Returns the current structure's connections depth.
     *
     * @return the current structure's connections depth.
     */
    int getStructureDepth() {
        return this.treeDepth;
    }

    /**
     * Allows setting the current structure's connections depth.
     *
     * @param treeDepth new tree depth value to set.
     */
    void setStructureDepth(int treeDepth) {
        // The value is clamped into [3, 10]. For example, 0 becomes 3, 7 stays 7, and 42 becomes
        // 10.
        this.treeDepth = Math.min(MAX_TREE_DEPTH, Math.max(MIN_TREE_DEPTH, treeDepth));
    }

    /**
     * Returns the tarantual panel reference.
     *
     * @return the tarantula panel reference.
     */
    private TarantulaPanel getTarantulaPanel() {
        return this.tarantulaPanel;
    }

    /**
     * Method refreshes the internal list as well as the state of the
     * connections in the connection model.
     *
     * @param model the connection model to refresh.
     * @return the new updated connection model.
     */
    private ConnectionModel refresh(final ConnectionModel model) {

        // The top level of the tree mirrors the client's currently active links. A null or empty
        // result clears every top level node.
        final TLink[] lnks = TLinkFactory.getInstance().getActiveLinks();

        // Use an array list to cover the 
        // addresses of all the connections of 
        // this level. 
        // Needed to reset existing tree and to 
        // adapt it to the new situation. 
        final List<NodeConnection> currentNodes = new ArrayList<NodeConnection>();

        // Check first some special situation:
        if (lnks == null || lnks.length == 0) {
            // Removing nodes while iterating getChildNodes relies on that method returning a
            // collection that removal does not invalidate.
            for (ANode node : model.getRoot().getChildNodes()) {
                model.removeNodeFromParent(node);
            }
            return model;
        }

        NodeConnection tmpNode;
        NodeConnection node;
        EStatusLink currentStatus;
        
        for (TLink lnk : lnks) {

            // ignore null and special connections.  
            if (lnk == null || TineConnection.isSpecialConnection(lnk)) {
                continue;
            }

            // exist the connection already (regardless of status)?
            tmpNode = this.findNode(model.getRoot(),
                    TineConnection.getFullAddress(lnk));

            // Node exist, but what status?
            if (tmpNode != null) {
                node = tmpNode;
                // A link that fails again is collapsed and loses its children. A status change
                // that is not a failure only repaints the node.
                currentStatus = TineConnection.convertToStatus(lnk.getLinkStatus());
                currentNodes.add(node);
                if (TineConnection.isNodeFailure(currentStatus)) {
                    final TreePath path = new TreePath(node.getPath());
                    if (this.getTarantulaPanel()
                            .getTree()
                            .isExpanded(path)) {
                        this.getTarantulaPanel().getTree().collapsePath(path);
                    }
                    node.setStatusLinkCode(lnk.getLinkStatus());
                    node.removeAllChildren();
                    model.nodeStructureChanged(node);
                } else if (node.getStatus() != currentStatus) {
                    node.setStatusLinkCode(lnk.getLinkStatus());
                    model.nodeChanged(node);
                }
            } else {
                // A link not yet in the tree is added under the root and takes part in the
                // recursive refresh below.
                node = new NodeConnection(lnk);
                node.setStatusLinkCode(lnk.getLinkStatus());
                model.insertNode(node, model.getRoot());
                currentNodes.add(node);
                if (TineConnection.isNodeFailure(node)) {
                }
            }
        }

        // Reset those connection addresses, which
        // no longer exist in the list. 
        this.resetNodes(model, model.getRoot(), currentNodes);
        ERefreshResult result;
        for (NodeConnection connNode : currentNodes) {
            // switchNode returns SUCCESS for every result except SUCCESS_BUT_TIME_EXCEEDED. This
            // loop therefore goes on after other results, but once time is exceeded each later
            // node also times out at its first child check.
            result = this.switchNode(connNode, this.refresh(connNode, model));
            if (result == ERefreshResult.SUCCESS_BUT_TIME_EXCEEDED) {
                model.getRoot().setStatus(EStatusRoot.ROOT_TIME_EXCEEDED);
                model.getRoot().setCondition(ENodeCondition.TIME_EXCEEDED);
                model.nodeChanged(model.getRoot());
                debugAddresses(connNode, "-| => success, time exceeded");
            }
        }
        this.expandRootPath(model.getRoot());
        return model;
    }

    /**
     * Method updates the model with current available connections.
     *
     * @param parent the parent node to update.
     * @param model the current model to update.
     * @return one of the available refresh result.
     */
    private ERefreshResult refresh(final NodeConnection parent, ConnectionModel model) {
        //--------------------------------------------------------------------------
        if (TineConnection.ignoreServer(parent.getServer().toUpperCase())) {
            return ERefreshResult.SUCCESS_BUT_IGNORE_SERVER;
        }

        //--------------------------------------------------------------------------
        if (parent.getStatus() == EStatusLink.ASCENDING_WARNING) {
            parent.setStatusLinkCode(0);
        }

        //--------------------------------------------------------------------------
        // 1. Obtain the connections from TCL and return,
        //    if a failure occurs. 
        //--------------------------------------------------------------------------
        Collection<TConnectionStruct> connections;
        NodeConnection node;
        try {

            connections = TineConnection.getConnections(
                    parent.getContext(),
                    parent.getServer());

        } catch (TineException exception) {

            // The TINE error code becomes the node's link status. Callers map FAILURE_CONNECTION
            // to the failure condition.
            parent.setStatusLinkCode(exception.getErrorCode());
            return ERefreshResult.FAILURE_CONNECTION;
        }

        //--------------------------------------------------------------------------
        // 2. Check if the node has to be a really leaf node or 
        //    is a virtual non leaf and has to be checked again
        //    for existing childs or not.
        //--------------------------------------------------------------------------
        if (connections.size() == 0) {
            return ERefreshResult.SUCCESS_BUT_STOP_NODE;
        }

        //--------------------------------------------------------------------------
        // 3. Check any cycle situations to prevent an application hang up.
        //--------------------------------------------------------------------------
        // Server connection specified within the same parameter 
        // declaration must be ignored.
        if (parent.getStatus() == EStatusLink.SUCCESS
                && this.isCycleConnection(parent)) {
            return ERefreshResult.SUCCESS_BUT_CYCLE_LOOP;
        }

        //--------------------------------------------------------------------------
        // 4. Check if the level depth of the node has reached
        //    the structure depth limit..                 
        //--------------------------------------------------------------------------
        if (this.isDepthExceeded(parent, model)) {
            return ERefreshResult.SUCCESS_BUT_DEPTH_EXCEEDED;
        }

        //--------------------------------------------------------------------------
        // 5. Do a call of all the fully defined connections
        //--------------------------------------------------------------------------
        for (TConnectionStruct connection : connections) {

            // Time is checked before each child, so one slow server can overrun the limit by at
            // most one connection query.
            if (this.isTimeExceeded()) {
                return ERefreshResult.SUCCESS_BUT_TIME_EXCEEDED;
            }

            node = this.createNode(connection, parent, model);

            // A failing child is not recursed into. Its ancestors get the ascending warning
            // instead.
            if (TineConnection.isNodeFailure(node)) {
                this.setNodeFailure(node, model);
                model.nodeChanged(node);
            } else {
                // 6. Recursive call.
                if (this.switchNode(node, this.refresh(node, model))
                        == ERefreshResult.SUCCESS_BUT_TIME_EXCEEDED) {
                    return ERefreshResult.SUCCESS_BUT_TIME_EXCEEDED;
                }
            }
        }

        return ERefreshResult.SUCCESS;
    }

    /**
     * Internal method reset childrens in the sub tree starting with parent
     * node. The childrens in the childs array list are ignored and remain
     * unchanged.
     *
     * @param model the tree model.
     * @param node the node's childs to remove if they are not used.
     * @param nodes array of existing connections.
     */
    private void resetNodes(final ConnectionModel model,
                            final ANode node,
                            final List<NodeConnection> nodes) {
        for (NodeConnection child : node.getChildNodes()) {
            if (!nodes.contains(child)) {
                // Removing children while iterating getChildNodes relies on that method returning
                // a copy.
                node.remove(child);
            }
        }
        model.nodeStructureChanged(node);
    }

    /**
     * Help method sets the result for the invoked refresh operation.
     *
     * @param node the current node to update.
     * @param result the result of the refresh operation.
     * @return the refresh succes or time exceeded result.
     */
    private ERefreshResult switchNode(NodeConnection node, ERefreshResult result) {

        // Every result except a timeout is reduced to SUCCESS. Only a timeout needs to abort the
        // recursion of the caller.
        switch (result) {

            case SUCCESS_BUT_TIME_EXCEEDED:
                node.setCondition(ENodeCondition.TIME_EXCEEDED);
                debugAddresses(node, "-| => success, time exceeded");
                return ERefreshResult.SUCCESS_BUT_TIME_EXCEEDED;
            case SUCCESS_BUT_DEPTH_EXCEEDED:
                node.setCondition(ENodeCondition.DEPTH_EXCEEDED);
                debugAddresses(node, "-? => success but depth exceeded");
                break;
            case SUCCESS:
                node.setCondition(ENodeCondition.ORDINARY_NODE);
                debugAddresses(node, "-OK => success");
                break;
            case SUCCESS_BUT_CYCLE_LOOP:
                node.setCondition(ENodeCondition.CYCLE_LOOP_NODE);
                debugAddresses(node, "-O => succes but cycle loop (depth="
                        + node.getLevel()
                        + ')');
                break;
            case SUCCESS_BUT_IGNORE_SERVER:
                node.setCondition(ENodeCondition.IGNORE_SERVER);
                debugAddresses(node, "-[!] => success but ignore server");
                break;
            case SUCCESS_BUT_STOP_NODE:
                node.setCondition(ENodeCondition.STOP_NODE);
                debugAddresses(node, "-| => success, leaf");
                break;
            case FAILURE_CONNECTION:
                node.setCondition(ENodeCondition.FAILURE_CONNECTION);
                debugAddresses(node, "-[!] => failure:" + node.getStatusLink());
                break;
            default:
                node.setCondition(ENodeCondition.FAILURE_INTERNAL);
                debugAddresses(node, "-[!] => internal failure");
        }
        return ERefreshResult.SUCCESS;
    }

    /**
     * Method checks whether the depth of the connections tree structure is
     * exceeded or not. If so, the node and the sub tree of the node is removed
     * and the depth exceeded leaf entry is set instead.
     *
     * @param node the node to check the level depth.
     * @param model the connection model.
     * @return <b>true</b> if the node is parent and its level depth overtopped
     * the tree structure depth limit.
     */
    private boolean isDepthExceeded(NodeConnection node, ConnectionModel model) {
        // For example, with treeDepth 3, a node at level 3 or deeper does not recurse. Its
        // existing children are dropped and it becomes a depth exceeded leaf.
        if (node.getLevel() >= this.treeDepth) {
            if (node.getChildCount() != 0) {
                final TreePath path = new TreePath(node.getPath());

                if (this.getTarantulaPanel()
                        .getTree()
                        .isExpanded(path)) {
                    final JTree tree = this.getTarantulaPanel().getTree();
                    // The collapse is posted to the event dispatch thread, while the child removal
                    // below happens on the calling thread.
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            tree.collapsePath(path);
                        }
                    });

                }

                node.removeAllChildren();
                model.nodeStructureChanged(node);
            }
            
            // Check the leaf attribute. 
            try {
                // This query's result is not used. Only a TINE failure is logged.
                if (TineConnection.getConnections(
                        node.getContext(),
                        node.getServer()).size() != 0) {
                }
            } catch (TineException exception) {
                log.warning("unable to fetch information from the address "
                        + node.getFullAddress()
                        + " cause of a TINE exception: "
                        + exception.getError());
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true, if the timeout period has been exceeded already.
     *
     * @return true, if the timeout period has been exceeded already.
     */
    private boolean isTimeExceeded() {
        // Times are in whole seconds since the epoch. A clock stepping backwards yields a negative
        // difference, which is clamped to 0.
        int currentTime
                = (int) (System.currentTimeMillis() / 1000);
        int diff = Math.max(0, currentTime - this.getLoopStartTime());
        // The comparison is strict. For example, with maxLoopTime 60, 60 elapsed seconds still
        // pass and 61 seconds exceed the limit.
        if (diff > this.getMaxLoopTime()) {
            return true;
        }

        return false;
    }

    /**
     * Method checks if the given tree node (server address) is equal to any one
     * later or not.
     *
     * @param node the tree node to check for cycle connection.
     * @return <b>true</b>, if the given node points to already existing server
     * address in the tree.
     */
    private boolean isCycleConnection(ANode node) {
        // The comparison starts at the parent, so a node never matches its own address.
        if (node == null || node.isRoot()) {
            return false;
        }
        return this.isCycleConnection(node.getParent(), node.getFullAddress());
    }

    /**
     * Help method implements the recursive call used to check the cycle
     * connection of any parent.
     *
     * @param node the parent node to check.
     * @param fullAddress the full address to check for.
     * @return <b>true</b>, if a matching address is found.
     */
    private boolean isCycleConnection(ANode node, String fullAddress) {
        if (node == null || node.isRoot()) {
            return false;
        }
        if (fullAddress.equalsIgnoreCase(node.getFullAddress())) {
            return true;
        }
        return this.isCycleConnection(node.getParent(), fullAddress);
    }

    /**
     * Method looks for the node in the internal list of nodes.
     *
     * @param parent the parent tree node, below which the search is done.
     * @param fullAddress the full address of the connection to search for.
     * @return <b>null</b>, if no such node exist with the given full address.
     */
    private NodeConnection findNode(final ANode parent,
                                    final String fullAddress) {
        for (NodeConnection node : parent.getChildNodes()) {
            if (node.getFullAddress().equalsIgnoreCase(fullAddress)) {
                return node;
            }
        }
        return null;
    }
    // --------------------------------------------------------------------------

    /**
     * Method expands the root path if it is collapsed.
     *
     * @param root the root to check for expand operation.
     */
    private void expandRootPath(NodeRoot root) {
        final TreePath rootPath = new TreePath(root.getPath());
        if (this.getTarantulaPanel()
                .getTree()
                .isCollapsed(rootPath)) {
            this.getTarantulaPanel().getTree().expandPath(rootPath);
        }
    }

    /**
     * Method creates a new connection node or returns existing one. In addition
     * the status and the tool tip are reloaded too.
     *
     * @param connection the tine connection structure.
     * @param parent the parent. wherein the node should match.
     * @param model the connection model.
     * @return the new created connection node.
     */
    private NodeConnection createNode(TConnectionStruct connection,
                                      NodeConnection parent,
                                      ConnectionModel model) {

        NodeConnection node;
        String fullAddress = TineConnection.getFullAddress(connection);

        // An existing child with the same full address is reused, so repeated refreshes keep the
        // tree and its expansion state.
        NodeConnection tmpNode = model.findNode(fullAddress, parent);

        if (tmpNode == null) {
            node = new NodeConnection(connection.getContext(),
                    connection.getExpName(),
                    connection.getDevName(),
                    connection.getPrpName(),
                    TineConnection.getConnectionInfo(fullAddress));
            model.insertNode(node, parent);
        } else {
            node = tmpNode;
        }

        node.setStatusLinkCode(connection.getLinkStatus());

        return node;
    }

    /**
     * Method post the failure connection to monitoring panel.
     *
     * @param node the connection, which caused failure during the refresh.
     * @param model the updated model.
     */
    private void setNodeFailure(NodeConnection node, ConnectionModel model) {
        // Set the flag to all parents, wherein this 
        // leaf failing connection belongs. 
        if (node.getParent() instanceof NodeConnection) {
            this.setAscendingWarningStatus(
                    (NodeConnection) node.getParent());
        }

        // Expanding the path makes the failing node visible to the user.
        this.expandNode(node);

        // The structure is reported both before and after the children are removed. The first call
        // covers the expansion, and the second covers the pruning.
        model.nodeStructureChanged(node);
        node.removeAllChildren();
        model.nodeStructureChanged(node);
    }

    /**
     * Help method expands all the parent nodes starting from the top level
     * until any parents of the given node is found.
     *
     * @param node the node to expand.
     */
    private void expandNode(ANode node) {
        TreeNode[] nodes = node.getPath();
        // The loop starts at 1 and stops before nodes.length. It expands the prefixes [root]
        // through [root..parent], so every ancestor of the node is expanded but not the node
        // itself.
        for (int i = 1; i < nodes.length; i++) {
            TreeNode[] current = new TreeNode[i];
            for (int j = 0; j < current.length; j++) {
                current[j] = nodes[j];
            }
            this.getTarantulaPanel().getTree().expandPath(new TreePath(current));
        }
    }

    /**
     * Recursive method posts the connection for all parent nodes to change the
     * state of the connection to warning level. Therefore all the parnets of
     * the failure connection have now the ascending warning status.
     *
     * @param node the parent node to post the state information.
     */
    private void setAscendingWarningStatus(NodeConnection node) {
        // The node is repainted only when its status actually changes. The walk still continues
        // upward to the root.
        if (node.getStatus() != EStatusLink.ASCENDING_WARNING) {
            node.setAscendingWarning();
            this.getTarantulaPanel().getConnectionModel(
                    TarantulaPanel.EFilter.ALL_CONNECTIONS)
                    .nodeChanged(node);
        }
        if (node.getParent() instanceof NodeConnection) {
            this.setAscendingWarningStatus(
                    (NodeConnection) node.getParent());
        }
    }

    /**
     * Help method updates the root status as well as the tree state depending
     * on the state.
     *
     * @param refreshTree refreshed tree enum to post to the root node.
     */
    private void refreshRoot(final EStatusRoot refreshTree) {
        final TarantulaPanel tarantula = this.getTarantulaPanel();
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                NodeRoot root
                        = tarantula.getConnectionModel(
                                TarantulaPanel.EFilter.ALL_CONNECTIONS)
                        .getRoot();
                root.refreshTree(refreshTree);
                tarantula.getConnectionModel(
                        TarantulaPanel.EFilter.ALL_CONNECTIONS)
                        .nodeChanged(root);

                if (refreshTree == EStatusRoot.ROOT_REFRESH_CONNECTIONS) {
                    tarantula.getTree().setEnabled(false);
                } else {
                    tarantula.getTree().setEnabled(true);
                }
            }
        });

        // The loop start is stamped on the calling thread, not in the posted runnable. This means
        // timing begins before any refresh work, even if the event queue is busy.
        if (refreshTree == EStatusRoot.ROOT_REFRESH_CONNECTIONS) {
            RefreshConnections.this.setLoopStartTime(
                    (int) (System.currentTimeMillis() / 1000));
        }
    }

    private void setLoopStartTime(final int loopStartTime) {
        this.loopStartTime = loopStartTime;
    }

    private int getLoopStartTime() {
        return this.loopStartTime;
    }

    /**
     * Allows setting the loop time in seconds.
     *
     * @param maxLoopTime the loop time in seconds to set.
     */
    void setMaxLoopTime(final int maxLoopTime) {
        // The value is clamped into [30, 240] seconds. For example, 10 becomes 30 and 300 becomes
        // 240.
        this.maxLoopTime = Math.max(MIN_LOOP_TIME,
                Math.min(MAX_LOOP_TIME, maxLoopTime));
    }

    /**
     * Returns the loop time in seconds.
     *
     * @return the loop time in seconds.
     */
    int getMaxLoopTime() {
        return this.maxLoopTime;
    }

    /**
     * Recursive help method for debugging purposes.
     *
     * @param node the node to debug addresses of.
     * @param addresses the current level addresses.
     */
    private static void debugAddresses(
            final ANode node,
            final String addresses) {
        // The path is built from the node up to the root, so the logged line reads from the top
        // level down to the node, followed by the result text.
        if (node.getParent() == null) {
            log.fine(addresses);
            return;
        }
        debugAddresses(node.getParent(),
                node.getFullAddress()
                + " -> "
                + addresses);
    }
}
