/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * What a displayer shows about itself, one "name: value" line each: title, value, data state and
 * characteristics, read afresh each time it is shown. It is the content of its dialog window,
 * which showDialog opens.
 */
public class InfoDialog extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Component displayer;
	private final JTextArea text = new JTextArea(16, 50);
	private JDialog dialog;

	public InfoDialog(Component displayer) {
		super(new BorderLayout());
		this.displayer = displayer;
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		add(new JScrollPane(text));
	}

	/**
	 * Puts what is shown, by name, in display order.
	 */
	protected void collectInfo(Map<String, Object> info) {
		if (displayer instanceof AbstractDisplayer) {
			AbstractDisplayer d = (AbstractDisplayer) displayer;
			info.put("Title", d.getTitle());
			info.put("Value", d.getValueText());
			info.put("State", d.getDataState());
			for (Map.Entry<String, Object> e : new TreeMap<String, Object>((Map) d.getCharacteristics()).entrySet()) {
				Object v = e.getValue();
				if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Object[]) {
					info.put(e.getKey(), v);
				}
			}
		}
	}

	/**
	 * Returns the lines shown now.
	 */
	public String getInfo() {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		collectInfo(info);
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Object> e : info.entrySet()) {
			Object v = e.getValue();
			s.append(e.getKey()).append(": ").append(v instanceof Object[] ? Arrays.toString((Object[]) v) : v).append('\n');
		}
		return s.toString();
	}

	/**
	 * Shows the lines, read now, in the dialog window.
	 */
	public void showDialog() {
		text.setText(getInfo());
		text.setCaretPosition(0);
		if (dialog == null) {
			dialog = new JDialog(SwingUtilities.getWindowAncestor(displayer), "Info", Dialog.ModalityType.MODELESS);
			dialog.add(this);
			dialog.pack();
			dialog.setLocationRelativeTo(displayer);
		}
		dialog.setVisible(true);
	}
}
