/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * A transfer handler that installs itself on its component, where a mouse drag starts an export
 * while export is enabled. Imports are refused while receive is disabled.
 */
public class CosyTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;
	private boolean exportEnabled;
	private boolean receiveEnabled;

	public CosyTransferHandler(JComponent component, boolean exportEnabled, boolean receiveEnabled) {
		this.exportEnabled = exportEnabled;
		this.receiveEnabled = receiveEnabled;
		component.setTransferHandler(this);
		MouseAdapter drag = new MouseAdapter() {
			private boolean pressed;

			@Override
			public void mousePressed(MouseEvent e) {
				pressed = true;
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (pressed && isExportEnabled()) {
					pressed = false;
					exportAsDrag(component, e, COPY);
				}
			}
		};
		component.addMouseListener(drag);
		component.addMouseMotionListener(drag);
	}

	public boolean isExportEnabled() {
		return exportEnabled;
	}

	public void setExportEnabled(boolean enabled, JComponent component) {
		exportEnabled = enabled;
	}

	public boolean isReceiveEnabled() {
		return receiveEnabled;
	}

	public void setReceiveEnabled(boolean enabled, JComponent component) {
		receiveEnabled = enabled;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return exportEnabled ? COPY : NONE;
	}
}
