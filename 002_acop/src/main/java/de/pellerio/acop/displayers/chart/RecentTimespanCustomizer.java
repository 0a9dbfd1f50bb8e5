/*
 * Edits the visible time span of an AcopTrendChart through a RecentTimespanSelector, with a
 * checkbox switching the chart to autoscale on live data. The constructor only builds the
 * controls; setObject must be called to bind a chart. After binding, x-range changes on the chart
 * update the selector. Selector "timeSpan" changes are sent back to the chart as a new time span.
 */
package de.pellerio.acop.displayers.chart;

import de.pellerio.acop.displayers.AcopTrendChart;
import de.pellerio.acop.displayers.tools.RecentTimespanSelector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RecentTimespanCustomizer extends JPanel implements Customizer {

	private static final long serialVersionUID = 1L;
	private AcopTrendChart acopTrendChart;
	private JCheckBox allDataBox;
	private RecentTimespanSelector selector;

	public RecentTimespanCustomizer() {
		setLayout(new GridBagLayout());

		// getAllDataBox runs before selector is assigned; its listener reads selector only when
		// clicked, so that order works.
		add(getAllDataBox(), new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 0, 0));

		selector = new RecentTimespanSelector();
		add(selector, new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));
	}

	@Override
	public void setObject(Object bean) {
		// Throws ClassCastException for anything other than an AcopTrendChart. Each call adds
		// listeners to the given chart and to the selector.
		acopTrendChart = (AcopTrendChart) bean;
		acopTrendChart.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				if (propertyName.equals("xRangeMin")
						|| propertyName.equals("xRangeMax"))
					selector.setTimeSpan(acopTrendChart.getXRangeMax()
							- acopTrendChart.getXRangeMin());

			}
		});
		selector.addPropertyChangeListener("timeSpan",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						acopTrendChart.setTimeSpan((Double) evt.getNewValue());
					}
				});
		// Initial state comes from the chart: autoscale on disables manual span selection.
		getAllDataBox().setSelected(acopTrendChart.isAutoScaleToLiveData());
		selector.setEnabled(!getAllDataBox().isSelected());
	}

	private JCheckBox getAllDataBox() {
		if (allDataBox == null) {
			allDataBox = new JCheckBox("Autoscale to Live Data");
			allDataBox
					.setToolTipText("Adjusts displayed time span to include new live data");
			allDataBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The box can be clicked before setObject binds a chart; then only the
					// selector's enabled state changes.
					if (acopTrendChart != null) {
						acopTrendChart.setAutoScaleToLiveData((allDataBox
								.isSelected()));
					}
					selector.setEnabled(!allDataBox.isSelected());
				}
			});
		}
		return allDataBox;
	}

}
