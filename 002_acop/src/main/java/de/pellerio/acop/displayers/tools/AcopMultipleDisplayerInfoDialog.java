/*
 * Lists a chart's traces in a read-only table, one row per consumer the chart returns. update
 * empties the model and rebuilds every row from each consumer's current getters, then writes the
 * row count into the title. Opening the dialog runs update first, and a listener on the chart's
 * "displayerParameters" property reruns it later on the event thread, but only while the dialog is
 * visible.
 */
package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.displayers.DataConsumer;

import de.pellerio.acop.displayers.AcopChart;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * The info dialog of an AcopChart: one row for each of its traces, with the connection (the trace's
 * name), its colour, the data state, the number of points and the preferred range. The rows are
 * read afresh when the dialog is shown and when the chart's connections change.
 */
public class AcopMultipleDisplayerInfoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "Connection", "Color", "State", "Points", "Range" };

	private final AcopChart chart;
	private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	public AcopMultipleDisplayerInfoDialog(AcopChart chart) {
		// Modeless, so the chart stays usable; the owner is the chart's window, if it has one.
		super(SwingUtilities.getWindowAncestor(chart), "Info", Dialog.ModalityType.MODELESS);
		this.chart = chart;
		JTable table = new JTable(model);
		table.getColumnModel().getColumn(1).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				// Passing "" shows no text, so the colour column shows only the trace's Color as
				// background.
				super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
				setBackground((Color) value);
				return this;
			}
		});
		// In column order; they add up to 600, the scroll pane's preferred width.
		int[] widths = { 280, 50, 80, 50, 140 };
		for (int i = 0; i < widths.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(600, 150));
		getContentPane().add(scroll, BorderLayout.CENTER);
		pack();
		chart.addPropertyChangeListener("displayerParameters", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (isVisible())
					SwingUtilities.invokeLater(() -> update());
			}
		});
	}

	/**
	 * Reads the rows from the chart.
	 */
	public void update() {
		model.setRowCount(0);
		for (DataConsumer c : chart.getConsumers()) {
			// Every consumer is cast to AcopChartConsumer; any other kind throws
			// ClassCastException.
			AcopChartConsumer t = (AcopChartConsumer) c;
			// The range uses the 4-digit scientific form: 0 and 12345678 give "0.0 .. 1.235E7".
			model.addRow(new Object[] { t.getName(), t.getColor(),
					t.getDataState() == null ? "no data yet" : t.getDataState().getName(), t.getArraySize(),
					AcopUtilities.formatValue(t.getPreferredYMin(), false) + " .. "
							+ AcopUtilities.formatValue(t.getPreferredYMax(), false) });
		}
		// E.g. "Info: 1 connection" or "Info: 0 connections".
		setTitle("Info: " + model.getRowCount() + " connection" + (model.getRowCount() == 1 ? "" : "s"));
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The listener ignores changes while hidden, so this refresh brings the rows up to
			// date.
			update();
			setLocationRelativeTo(chart);
		}
		super.setVisible(visible);
	}
}
