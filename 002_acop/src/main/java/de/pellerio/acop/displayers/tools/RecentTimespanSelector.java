package de.pellerio.acop.displayers.tools;

import java.awt.FlowLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Picks a recent time window: the last minute, hour, day... A chosen window is the bound property
 * "timeSpan" (Double, in seconds). A span set from outside that is none of the offered ones is
 * added to the list.
 */
public class RecentTimespanSelector extends JComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * The spans offered, in seconds.
	 */
	private static final double[] SPANS = { 10, 30, 60, 300, 600, 1800, 3600, 7200, 21600, 43200, 86400, 604800 };

	/**
	 * One minute is among SPANS, so no extra entry is needed at start.
	 */
	private double timeSpan = 60;

	private JComboBox<Double> spanCombo;

	/**
	 * The entry added for a span that is not offered, or null.
	 */
	private Double otherSpan;

	/**
	 * Set while setTimeSpan changes the list, whose selection events are then not the user's.
	 */
	private boolean adjusting;

	public RecentTimespanSelector() {
		setLayout(new FlowLayout(FlowLayout.LEFT, 4, 0));
		add(new JLabel("Show last"));
		add(getSpanCombo());
	}

	private JComboBox<Double> getSpanCombo() {
		if (spanCombo == null) {
			spanCombo = new JComboBox<Double>();
			for (double s : SPANS) {
				spanCombo.addItem(s);
			}
			// The boxed 60.0 selects the equal Double item.
			spanCombo.setSelectedItem(timeSpan);
			spanCombo.setToolTipText("Time span of the trend");
			// Only the display text changes, e.g. 3600.0 shows as "1 h". The items stay Doubles,
			// so selection and insertion compare numbers.
			spanCombo.setRenderer(new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					if (value instanceof Double) {
						value = formatSpan((Double) value);
					}
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				}
			});
			spanCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object selected = spanCombo.getSelectedItem();
					// The guard is needed because removing or inserting items inside setTimeSpan
					// can move the selection and fire this listener. Without it, setTimeSpan would
					// re-enter with an entry the user never picked.
					if (!adjusting && selected instanceof Double) {
						setTimeSpan((Double) selected);
					}
				}
			});
		}
		return spanCombo;
	}

	/**
	 * @return the span in whole days, hours, minutes or seconds, e.g. "2 h" or "90 s"
	 */
	static String formatSpan(double seconds) {
		double[] units = { 86400, 3600, 60 };
		String[] names = { "d", "h", "min" };
		for (int i = 0; i < units.length; i++) {
			// The largest whole unit wins: 604800 gives "7 d", 7200 gives "2 h", and 90 gives "90
			// s" because 90 % 60 = 30.
			if (seconds >= units[i] && seconds % units[i] == 0) {
				return (long) (seconds / units[i]) + " " + names[i];
			}
		}
		// Whole seconds print without a fraction, e.g. 10.0 gives "10 s".
		return (seconds % 1 == 0 ? String.valueOf((long) seconds) : AcopUtilities.formatValue(seconds, false)) + " s";
	}

	public double getTimeSpan() {
		return timeSpan;
	}

	/**
	 * @param timeSpan seconds; shown in the list, as the extra entry where it is not offered
	 */
	public void setTimeSpan(double timeSpan) {
		// The comparison is exact; an equal span changes nothing and fires no event.
		if (this.timeSpan == timeSpan) {
			return;
		}
		double old = this.timeSpan;
		this.timeSpan = timeSpan;
		adjusting = true;
		// There is never more than one extra entry: the earlier one is taken out before the new
		// span is placed.
		if (otherSpan != null) {
			spanCombo.removeItem(otherSpan);
			otherSpan = null;
		}
		int i = 0;
		// The items stay in ascending order (SPANS is sorted, and the extra entry is inserted in
		// place), so this finds the first item not below the span. For example, 120 lands between
		// 60 and 300.
		while (i < spanCombo.getItemCount() && spanCombo.getItemAt(i) < timeSpan) {
			i++;
		}
		// This compares by value after unboxing, not by reference.
		if (i == spanCombo.getItemCount() || spanCombo.getItemAt(i) != timeSpan) {
			otherSpan = timeSpan;
			spanCombo.insertItemAt(otherSpan, i);
		}
		spanCombo.setSelectedItem(timeSpan);
		adjusting = false;
		firePropertyChange("timeSpan", Double.valueOf(old), Double.valueOf(timeSpan));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		spanCombo.setEnabled(enabled);
	}
}
