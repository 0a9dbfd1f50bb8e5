/*
 * Abstract Swing tree node whose child list is guarded by a per-node ReentrantLock, taken by
 * getChildCount, getChildNodes, addAllChildren and the add, insert and remove overrides.
 * Subclasses supply the address, connection info, condition and status-link accessors. Equality
 * and hashing both rest on the full address compared without regard to case, so two distinct node
 * objects with the same address are equal. getChildNodes hands out a read-only snapshot of the
 * NodeConnection children, which callers can iterate while the live child list changes.
 * removeFromParent is turned into a logged no-op, so detaching has to go through the parent's
 * remove methods.
 */
package de.pellerio.acop.displayers.tarantula;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

abstract class ANode extends DefaultMutableTreeNode {
	// -----------------------------------------------------------------------
	// STATIC
	// -----------------------------------------------------------------------
	private static final long serialVersionUID = -894807825144405794L;
	private static final Logger log = Utility.getLogger(ANode.class);
	// -----------------------------------------------------------------------
	// PUBLIC
	// -----------------------------------------------------------------------
	public static final List<ANode> EMPTY_LIST = new ArrayList<ANode>();
	// -----------------------------------------------------------------------
	// PRIVATE
	// -----------------------------------------------------------------------
	private final Lock lock = new ReentrantLock();

	// -----------------------------------------------------------------------
	// CONSTRUCTOR
	// -----------------------------------------------------------------------
	protected ANode() {
		this(null);
	}
	
	protected ANode(final Object userObject) {
		this(userObject, true);
	}

	protected ANode(final Object userObject, final boolean allowsChildren) {
		super(userObject, allowsChildren);
		// Creates the child vector eagerly instead of on first insert, so children is non-null
		// from construction onward.
		this.children = new Vector<TreeNode>();
	}

	// -----------------------------------------------------------------------
	// PUBLIC methods
	// -----------------------------------------------------------------------
	public List<NodeConnection> getChildNodes() {
		// The emptiness check reads the vector before taking the lock; a node with no children
		// returns the shared empty list without locking.
		if (this.children != null && this.children.size() != 0) {
			this.lock.lock();
			try {
				final List<NodeConnection> nodes = new ArrayList<NodeConnection>();
				// Children that are not NodeConnection instances are skipped, so the result can be
				// shorter than getChildCount.
				for (final Object node : this.children) {
					if (node instanceof NodeConnection) {
						nodes.add((NodeConnection) node);
					}
				}
				// Returns a fresh copy wrapped read-only, so later changes to the children do not
				// show up in it and callers cannot modify it.
				return Collections.unmodifiableList(nodes);
			} finally {
				this.lock.unlock();
			}
		}

		return Collections.emptyList();
	}

	// -----------------------------------------------------------------------
	// OVERRIDDEN methods
	// -----------------------------------------------------------------------
	@Override
	public int getChildCount() {
		this.lock.lock();
		try {
			return super.getChildCount();
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	@Deprecated
	public Enumeration children() {
		return super.children();
	}

	@Override
	public final ANode getParent() {
		// The cast requires the parent to be an ANode or null; any other parent type throws
		// ClassCastException.
		return (ANode) super.getParent();
	}

	// -----------------------------------------------------------------------
	// ABSTRACT method
	// -----------------------------------------------------------------------
	abstract String getFullAddress();

	abstract ConnectionInfo getInfo();

	abstract String getInfoString();

	abstract void setCondition(ENodeCondition condition);

	abstract ENodeCondition getCondition();

	abstract String getStatusLink();

	abstract int getStatusLinkCode();

	// -----------------------------------------------------------------------
	// LOCKED child modifications
	// -----------------------------------------------------------------------
	@Override
	public final void add(final MutableTreeNode node) {
		this.lock.lock();
		try {
			super.add(node);
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public final void remove(final int index) {
		this.lock.lock();
		try {
			super.remove(index);
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public final void remove(final MutableTreeNode node) {
		this.lock.lock();
		try {
			super.remove(node);
		} finally {
			this.lock.unlock();
		}
	}

	@Override
	public final void insert(final MutableTreeNode newChild, final int childIndex) {
		this.lock.lock();
		try {
			super.insert(newChild, childIndex);
		} finally {
			this.lock.unlock();
		}
	}

	public final void addAllChildren(final Collection<ANode> nodes) {
		// Holds the lock across the whole batch; because the lock is reentrant, the nested add
		// calls can take it again without blocking.
		this.lock.lock();
		try {
			for (final ANode node : nodes) {
				this.add(node);
			}
		} finally {
			this.lock.unlock();
		}
	}

	/** disabled - only logs a warning */
	@Override
	@Deprecated
	public final void removeFromParent() {
		// Only logs; the node stays attached and the superclass detach logic is never run.
		ANode.log.warning("method is deprecated - never use this. There also doesn't exist a replacement");
	}

	/** @see #getFullAddress() */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof ANode) {
			// Two ANode instances are equal when their full addresses match ignoring case, e.g.
			// "Srv/A" and "SRV/a"; non-ANode objects fall back to the superclass equality.
			return ((ANode) obj).getFullAddress().equalsIgnoreCase(this.getFullAddress());
		} else {
			return super.equals(obj);
		}
	}

	/** @see #getFullAddress() */
	@Override
	public int hashCode() {
		final String address = this.getFullAddress();
		int hash = 0;
		for (int i = 0; i < address.length(); i++) {
			// Folds each character through upper then lower case, the folding equalsIgnoreCase
			// applies, so case-insensitively equal addresses hash alike: "AB" and "ab" both give
			// 31*97+98 = 3105.
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(address.charAt(i)));
		}
		return hash;
	}
}
