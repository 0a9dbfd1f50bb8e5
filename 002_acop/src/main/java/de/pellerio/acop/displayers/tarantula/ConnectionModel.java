/*
 * Swing tree model of server connections under a NodeRoot that is fixed in the constructor and
 * cannot be replaced afterwards. insertNode places each child by a binary search on its full
 * address, compared ignoring case, which keeps siblings sorted; findNode and update locate
 * children with a second binary search that depends on that order. update merges a freshly built
 * model into this one level by level, inserting new nodes and firing nodeChanged only for nodes
 * whose status code or condition differs; children absent from the new model are left in place.
 */
package de.pellerio.acop.displayers.tarantula;

import java.util.Collection;
import java.util.Comparator;
import java.util.logging.Logger;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

@SuppressWarnings("PMD.SerialVersionUIDSet")
final class ConnectionModel extends DefaultTreeModel {
	private static final Logger log = Utility.getLogger(ConnectionModel.class);
	private static final long serialVersionUID = -6802927497819817630L;

	static final String ROOT_NODE = "ROOT";

	private final Comparator<ANode> compareNodes = new Comparator<ANode>() {
		public int compare(final ANode node1, final ANode node2) {
			if (node1 == null || node2 == null) {
				return 0;
			}
			return node1.getFullAddress().compareToIgnoreCase(node2.getFullAddress());
		}
	};

	private final Comparator<String> compareNodeAddress = new Comparator<String>() {
		public int compare(final String fullAddress1, final String fullAddress2) {
			return fullAddress1.compareToIgnoreCase(fullAddress2);
		}
	};

	ConnectionModel() {
		this(null);
	}

	ConnectionModel(final EStatusRoot status) {
		// Passes null to the superclass and then calls super.setRoot directly, because this
		// class's own setRoot ignores every call; a null status falls back to EStatusRoot.ROOT.
		super(null);
		if (status != null) {
			super.setRoot(new NodeRoot(status));
		} else {
			super.setRoot(new NodeRoot(EStatusRoot.ROOT));
		}
	}

	@Override
	public void setRoot(final TreeNode root) {
		// deny override - only set once the root during constructor
	}

	@Override
	public NodeRoot getRoot() {
		return (NodeRoot) super.getRoot();
	}

	void insertNode(final ANode insertNode, final ANode parent) {
		// Binary search for the insertion point: with children "a","c" and new "b", probe 0 gives
		// b after a, probe 1 gives b before c, the range empties at start 1, so "b" goes in at
		// index 1; an equal address yields that sibling's index.
		final int index = this.searchNodeIndex(0, parent.getChildCount() - 1, insertNode, parent, this.compareNodes);
		super.insertNodeInto(insertNode, parent, index);
	}

	private int searchNodeIndex(final int start, final int end, final ANode searchNode, final ANode parent,
			final Comparator<ANode> comparator) {
		if (start > end) {
			return start;
		}
		final int index = start + ((end - start) / 2);
		final int diff = comparator.compare(searchNode, (ANode) parent.getChildAt(index));
		if (diff > 0) {
			return this.searchNodeIndex(index + 1, end, searchNode, parent, comparator);
		} else if (diff < 0) {
			return this.searchNodeIndex(start, index - 1, searchNode, parent, comparator);
		} else {
			return index;
		}
	}

	NodeConnection findNode(final ANode searchNode, final ANode parent) {
		if (searchNode != null && parent != null) {
			return this.findNode(searchNode.getFullAddress(), parent);
		}
		return null;
	}

	NodeConnection findNode(final String fullAddress, final ANode parent) {
		// The end bound is getChildCount rather than the last index; the index check in
		// searchFullAddressIndex catches the one-past-end probe.
		final int index = this.searchFullAddressIndex(0, parent.getChildCount(), fullAddress, parent,
				this.compareNodeAddress);
		if (index == -1) {
			return null;
		}
		final TreeNode node = parent.getChildAt(index);
		if (node instanceof NodeConnection) {
			return (NodeConnection) parent.getChildAt(index);
		}
		return null;
	}

	private int searchFullAddressIndex(final int start, final int end, final String searchFullAddress,
			final ANode parent, final Comparator<String> comparator) {
		final int index = start + ((end - start) / 2);
		// Returns -1 when not found: searching "z" among "a","b" probes index 1, moves to start 2,
		// and index 2 is past the last child.
		if (start > end || index >= parent.getChildCount()) {
			return -1;
		}
		final int diff = comparator.compare(searchFullAddress, ((ANode) parent.getChildAt(index)).getFullAddress());
		if (diff > 0) {
			return this.searchFullAddressIndex(index + 1, end, searchFullAddress, parent, comparator);
		} else if (diff < 0) {
			return this.searchFullAddressIndex(start, index - 1, searchFullAddress, parent, comparator);
		} else {
			return index;
		}
	}

	void update(final ConnectionModel nextStep) {
		this.update(this.getRoot(), nextStep.getRoot().getChildNodes());
	}

	private void update(final ANode currentNode, final Collection<NodeConnection> nextLevelNodes) {
		// Iterates a snapshot list from getChildNodes, so moving a node out of the other model's
		// tree when it is inserted here does not disturb the loop.
		for (final NodeConnection node : nextLevelNodes) {
			NodeConnection currentNextLevelNode;
			final int index = this.searchFullAddressIndex(0, currentNode.getChildCount(), node.getFullAddress(),
					currentNode, this.compareNodeAddress);
			if (index == -1) {
				currentNextLevelNode = node;
				this.insertNode(node, currentNode);
			} else {
				currentNextLevelNode = (NodeConnection) currentNode.getChildAt(index);
				if (currentNextLevelNode.getStatusLinkCode() != node.getStatusLinkCode()
						|| currentNextLevelNode.getCondition() != node.getCondition()) {
					currentNextLevelNode.setStatusLinkCode(node.getStatusLinkCode());
					currentNextLevelNode.setCondition(node.getCondition());
					this.nodeChanged(currentNextLevelNode);
				}
			}
			this.update(currentNextLevelNode, node.getChildNodes());
		}
	}
}
