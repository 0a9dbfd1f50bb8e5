/*
 * Asks, in a modal dialog built on first use and kept for later calls, which archived property and
 * span a trend chart should load. chooseHistoryParameters first strips the history suffix from the
 * trace's property. It then has a Selector, set to the trace's protocol, context, server and
 * device, list the properties on offer. It fills the dialog and blocks in setVisible until a
 * button hides it. The flag left by the OK button decides whether a HistoryParameters for the
 * chosen property and span is returned, or null.
 */
package de.pellerio.acop.displayers.chart;

import de.pellerio.acop.displayers.selector.Selector;
import de.pellerio.acop.displayers.tools.RecentTimespanSelector;
import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Asks which archived property of the trace's device a trend chart shows as history, and over
 * what span before now. The properties are those the archive of the device's server lists.
 */
public class TrendSelectorDialog {

	/**
	 * May be null; then the dialog gets no parent window and is centred on the screen by
	 * setLocationRelativeTo.
	 */
	private final JComponent owner;

	/**
	 * Built by getDialog on first use; until then these widget fields are null, so
	 * chooseHistoryParameters calls getDialog before touching them.
	 */
	private JDialog dialog;
	private JLabel deviceLabel;
	private JComboBox<String> propertyCombo;
	private RecentTimespanSelector spanSelector;
	private JButton okButton;

	/**
	 * The answer of the open dialog: true for OK.
	 */
	private boolean accepted;

	/**
	 * @param owner the component the dialog is shown over
	 */
	public TrendSelectorDialog(JComponent owner) {
		this.owner = owner;
	}

	private JDialog getDialog() {
		if (dialog == null) {
			Window window = owner != null ? SwingUtilities.getWindowAncestor(owner) : null;
			// DEFAULT_MODALITY_TYPE is application-modal, which is what makes setVisible(true) in
			// chooseHistoryParameters wait for an answer.
			dialog = new JDialog(window, "Trend History", JDialog.DEFAULT_MODALITY_TYPE);
			JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
			deviceLabel = new JLabel();
			panel.add(new JLabel("Device:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			panel.add(deviceLabel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			propertyCombo = new JComboBox<String>();
			propertyCombo.setToolTipText("Archived properties of the server");
			panel.add(new JLabel("Archived Property:"), new GridBagConstraints(0, 1, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			panel.add(propertyCombo, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
			spanSelector = new RecentTimespanSelector();
			// Preset only here, when the dialog is built; later calls keep whatever span the user
			// last chose.
			spanSelector.setTimeSpan(3600);
			panel.add(new JLabel("History:"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			panel.add(spanSelector, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
					GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					accepted = true;
					dialog.setVisible(false);
				}
			});
			// Only hides the dialog, so accepted stays false and the caller gets null; closing the
			// window by its frame has the same result, since a JDialog hides on close by default.
			JButton noHistoryButton = new JButton("No History");
			noHistoryButton.setToolTipText("Shows live data only");
			noHistoryButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.setVisible(false);
				}
			});
			buttons.add(okButton);
			buttons.add(noHistoryButton);

			dialog.getContentPane().add(panel, BorderLayout.CENTER);
			dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
			dialog.getRootPane().setDefaultButton(okButton);
		}
		return dialog;
	}

	/**
	 * Shows the dialog and waits for the answer.
	 *
	 * @param cp the trace's connection; its property, with or without ".HIST", is offered first
	 * @return the chosen archive and span, or null for no history
	 */
	public HistoryParameters chooseHistoryParameters(ConnectionParameters cp) {
		getDialog();
		String property = cp.getDeviceProperty();
		// A property named, say, X.HIST is cut by the suffix length to X, so the plain name can be
		// matched against the archive's list.
		if (property != null && property.endsWith(HistoryParameters.HISTORY_SUFFIX)) {
			property = property.substring(0, property.length() - HistoryParameters.HISTORY_SUFFIX.length());
		}
		Selector selector = new Selector(true);
		selector.setSelectedProtocol(cp.getAccessProtocol(), true);
		selector.setSelectedContext(cp.getDeviceContext());
		selector.setSelectedServer(cp.getDeviceGroup());
		selector.setSelectedDevice(cp.getDeviceName());
		// May be null, which leaves the list empty.
		String[] archived = selector.getAvailableProperties();

		deviceLabel.setText("/" + cp.getDeviceContext() + "/" + cp.getDeviceGroup() + "/" + cp.getDeviceName());
		propertyCombo.removeAllItems();
		if (archived != null) {
			// Names are matched ignoring case; if none matches, the combo box keeps the first item
			// added, which a DefaultComboBoxModel selects on its own.
			for (String a : archived) {
				propertyCombo.addItem(a);
				if (a.equalsIgnoreCase(property)) {
					propertyCombo.setSelectedItem(a);
				}
			}
		}
		// With no archived properties only No History or closing remains, so the result is null.
		okButton.setEnabled(propertyCombo.getItemCount() > 0);
		// Reset on each call because the dialog, and this field, are reused.
		accepted = false;
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		if (!accepted || propertyCombo.getSelectedItem() == null) {
			return null;
		}
		return new HistoryParameters(cp.deriveWithDeviceProperty((String) propertyCombo.getSelectedItem()),
				spanSelector.getTimeSpan());
	}
}
