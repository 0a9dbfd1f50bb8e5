/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Shows a popup menu of actions on a right-click of its component.
 */
public class PopupManager {
	private final List<Action> actions = new ArrayList<Action>();

	public PopupManager(JComponent owner) {
		owner.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				show(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				show(e);
			}
		});
	}

	private void show(MouseEvent e) {
		if (!e.isPopupTrigger() || actions.isEmpty()) {
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		for (Action a : actions) {
			if (a == null) {
				menu.addSeparator();
			} else {
				menu.add(a);
			}
		}
		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Adds an action at the end of the menu; null adds a separator.
	 */
	public void addAction(Action action) {
		actions.add(action);
	}

	/**
	 * Returns the actions in menu order, with null for each separator.
	 */
	public Action[] getActions() {
		return actions.toArray(new Action[0]);
	}
}
