/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.customizer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.beans.Customizer;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

/**
 * A bean customizer made of titled pages: the titles are listed on the left and the selected page
 * is shown on the right. The bean given to setObject is handed to every page that is a Customizer.
 */
public abstract class AbstractCustomizerPanel extends JPanel implements Customizer {
	private static final long serialVersionUID = 1L;
	private final DefaultListModel<String> titles = new DefaultListModel<String>();
	private final JList<String> titleList = new JList<String>(titles);
	private final CardLayout cards = new CardLayout();
	private final JPanel pages = new JPanel(cards);
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(titleList), pages);

	public AbstractCustomizerPanel() {
		super(new BorderLayout());
		titleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		titleList.addListSelectionListener(e -> {
			if (titleList.getSelectedValue() != null) {
				cards.show(pages, titleList.getSelectedValue());
			}
		});
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Adds a page under the given title; the first page added is selected.
	 */
	public void addCustomizer(String title, Component page) {
		pages.add(page, title);
		titles.addElement(title);
		if (titles.size() == 1) {
			titleList.setSelectedIndex(0);
		}
	}

	public void setDividerLocation(int location) {
		splitPane.setDividerLocation(location);
	}

	@Override
	public void setObject(Object bean) {
		for (Component page : pages.getComponents()) {
			if (page instanceof Customizer) {
				((Customizer) page).setObject(bean);
			}
		}
	}
}
