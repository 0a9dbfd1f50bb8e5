/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

/**
 * A label that shows a link and opens it in the desktop browser when clicked.
 */
public class HyperLinkLabel extends JLabel {
	private static final long serialVersionUID = 1L;
	private URI link;

	public HyperLinkLabel() {
		setForeground(Color.BLUE);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (link != null && Desktop.isDesktopSupported()) {
					try {
						Desktop.getDesktop().browse(link);
					} catch (IOException | UnsupportedOperationException ex) {
						ex.printStackTrace();
					}
				}
			}
		});
	}

	public HyperLinkLabel(String text, String url) throws URISyntaxException {
		this();
		setText(text);
		setHyperLink(url);
	}

	/**
	 * Sets the link a click opens; null removes it.
	 */
	public void setHyperLink(String url) throws URISyntaxException {
		link = url == null ? null : new URI(url);
		setCursor(link == null ? Cursor.getDefaultCursor() : Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		setToolTipText(url);
	}
}
