/*
 * Builds a Swing bean customizer panel that edits a trend chart's vertical scale, visible time
 * span and drawing style, and mirrors the chart's own property changes back into its controls.
 * Each control is created lazily by its getter, and initialize places the scale, timespan and
 * style panels in a grid bag. Control listeners forward edits to the chart only after setObject
 * has supplied one. Before that, edits change only the controls. setObject also registers a chart
 * listener that updates the controls, so the link runs both ways.
 */
package de.pellerio.acop.displayers.chart;

import de.pellerio.acop.chart.AcopDisplayMode;
import de.pellerio.acop.chart.AcopGraphStyleEnum;
import de.pellerio.acop.displayers.AcopTrendChart;
import de.pellerio.acop.displayers.tools.RecentTimespanSelector;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AcopTrendChartSettingsCustomizer extends JPanel implements Customizer {

    private static final long serialVersionUID = 1L;

    /**
     * The chart being edited; it stays null until setObject runs, which is why every control
     * listener checks it before writing.
     */
    protected AcopTrendChart acopChartReorg;

    private JButton autoscaleXButton;
    private JButton autoscaleYButton;

    protected JPanel stylePanel;

    private JCheckBox axisTraceBox;

    private ScalePanel scalePanel;
    private ChartOptionsPanel chartOptionsPanel;
    private JCheckBox allDataBox;


    public AcopTrendChartSettingsCustomizer() {
	initialize();
    }


    protected void initialize() {
	setLayout(new GridBagLayout());

	// Scale sits at column 0, row 0, and timespan at column 1, row 0 with weightx 1.0, so timespan
	// takes all spare width. Style spans both columns in row 1.
	add(getScalePanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(1, 1, 1, 1), 0, 0));

	add(getTimespanPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(1, 1, 1, 1), 0, 0));

	add(getStylePanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL, new Insets(1, 1, 1, 1), 0, 0));
    }

    private JPanel timespanPanel;;

    protected JPanel getTimespanPanel() {
	if (timespanPanel == null) {
	    timespanPanel = new JPanel(new GridBagLayout());
	    // The live-data checkbox sits above the selector; only the selector stretches to fill the
	    // titled panel.
	    timespanPanel.add(getAllDataBox(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
	    timespanPanel.add(getSelector(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
	    timespanPanel.setBorder(BorderFactory.createTitledBorder("Timespan"));
	}
	return timespanPanel;
    }


    private RecentTimespanSelector selector;

    protected RecentTimespanSelector getSelector() {
	if (selector == null) {
	    selector = new RecentTimespanSelector();
	    // Only the "timeSpan" property is watched, and its new value is cast to Double, so the
	    // selector must fire Double spans.
	    selector.addPropertyChangeListener("timeSpan", new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
		    if (acopChartReorg == null) {
			return;
		    }
		    acopChartReorg.setTimeSpan((Double) evt.getNewValue());
		}
	    });
	}
	return selector;
    }


    protected ScalePanel getScalePanel() {
	if (scalePanel == null) {
	    scalePanel = new ScalePanel();
	    // The range starts at 0 to 150, with the same values as defaults. Only linear and
	    // logarithmic time styles are offered in the combo.
	    scalePanel.setDefaultMax(150);
	    scalePanel.setDefaultMin(0);
	    scalePanel.setMax(150);
	    scalePanel.setMin(0);
	    scalePanel.setRelativeScaleMode(true);

	    AcopGraphStyleEnum[] styles = { AcopGraphStyleEnum.TimeLin, AcopGraphStyleEnum.TimeLog };
	    scalePanel.setAvailableStyles(styles);
	    scalePanel.setStyleComboRenderer(new StyleComboRenderer());

	    scalePanel.addPropertyChangeListener(new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
		    if (acopChartReorg == null) {
			return;
		    }

		    String propertyName = evt.getPropertyName();
		    if ("autoScale".equals(propertyName)) {
			// While autoscale is on, the manual min and max fields are disabled and the chart's Y
			// autoscale is switched on; turning it off re-enables them.
			scalePanel.setMinMaxEnabled(!scalePanel.isAutoScale());
			acopChartReorg.setYAutoScale(scalePanel.isAutoScale());
		    } else if ("max".equals(propertyName)) {
			acopChartReorg.setYRangeMax(scalePanel.getMax());
		    } else if ("min".equals(propertyName)) {
			acopChartReorg.setYRangeMin(scalePanel.getMin());
		    } else if ("style".equals(propertyName)) {
			// The style choice collapses to a boolean log flag: TimeLog gives true and TimeLin
			// gives false.
			acopChartReorg.setYLogScale(scalePanel.getStyle() == AcopGraphStyleEnum.TimeLog);
		    }
		}
	    });
	    scalePanel.setBorder(BorderFactory.createTitledBorder("Scale"));
	}
	return scalePanel;
    }


    protected ChartOptionsPanel getChartOptionsPanel() {
	if (chartOptionsPanel == null) {
	    chartOptionsPanel = new ChartOptionsPanel();
	    chartOptionsPanel.setBorder(null);
	    chartOptionsPanel.addPropertyChangeListener(new PropertyChangeListener() {

		public void propertyChange(PropertyChangeEvent evt) {
		    if (acopChartReorg == null) {
			return;
		    }

		    String propertyName = evt.getPropertyName();
		    if ("useBestScale".equals(propertyName)) {
			acopChartReorg.setBestScale(chartOptionsPanel.isUseBestScale());
		    } else if ("showGrid".equals(propertyName)) {
			acopChartReorg.setShowGrid(chartOptionsPanel.isShowGrid());
		    } else if ("lineDisplayMode".equals(propertyName)) {
			// A null display mode is not forwarded, so the chart keeps its current mode.
			if (chartOptionsPanel.getLineDisplayMode() != null) {
			    acopChartReorg.setDisplayMode(chartOptionsPanel.getLineDisplayMode());
			}
		    } else if ("chubbyLines".equals(propertyName)) {
			acopChartReorg.setChubbyLines(chartOptionsPanel.isChubbyLines());
		    }
		}
	    });
	    // These defaults are set after the listener is attached. During construction no chart
	    // exists yet, so any event they raise is dropped and they only shape the panel's initial
	    // state.
	    chartOptionsPanel.setShowGrid(true);
	    chartOptionsPanel.setUseBestScale(true);
	}
	return chartOptionsPanel;
    }


    protected JButton getAutoscaleXButton() {
	if (autoscaleXButton == null) {
	    autoscaleXButton = new JButton("Autoscale Horizontal");
	    autoscaleXButton.setToolTipText("Autoscale Horizontal Axis");
	    autoscaleXButton.setPreferredSize(new Dimension(180, 25));
	    // Each click runs a single horizontal autoscale on the chart; nothing happens without a
	    // chart.
	    autoscaleXButton.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    if (acopChartReorg != null) {
			acopChartReorg.autoScaleXOnce();
		    }
		}
	    });
	}
	return autoscaleXButton;
    }


    protected JButton getAutoscaleYButton() {
	if (autoscaleYButton == null) {
	    autoscaleYButton = new JButton("Autoscale Vertical");
	    autoscaleYButton.setToolTipText("Autoscale Vertical Axis");
	    autoscaleYButton.setPreferredSize(new Dimension(180, 25));
	    // Each click runs a single vertical autoscale; like the horizontal button, it sets no
	    // lasting mode.
	    autoscaleYButton.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    if (acopChartReorg != null) {
			acopChartReorg.autoScaleYOnce();
		    }
		}
	    });
	}
	return autoscaleYButton;
    }


    protected JPanel getStylePanel() {
	if (stylePanel == null) {
	    stylePanel = new JPanel();
	    stylePanel.setBorder(new TitledBorder("Style"));
	    stylePanel.setLayout(new GridBagLayout());
	    // The axis trace checkbox goes above the chart options, both left-aligned without
	    // stretching.
	    stylePanel.add(getAxisTraceBox(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 4), 0, 0));
	    stylePanel.add(getChartOptionsPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

	}
	return stylePanel;
    }


    protected JCheckBox getAxisTraceBox() {
	if (axisTraceBox == null) {
	    axisTraceBox = new JCheckBox("Axis Trace Visible");
	    axisTraceBox.setToolTipText("Toggles Axis Trace On / Off");
	    // Only user clicks reach this listener; programmatic setSelected calls from the chart
	    // listener fire no ActionEvent, so they don't echo back to the chart.
	    axisTraceBox.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    if (acopChartReorg != null) {
			acopChartReorg.setAxisTraceVisible(axisTraceBox.isSelected());
		    }
		}
	    });
	}
	return axisTraceBox;
    }


    public void setObject(Object bean) {
	// The bean must be an AcopTrendChart or the cast throws. The chart listener is attached before
	// the checkbox is seeded, so later chart changes reach the controls.
	acopChartReorg = (AcopTrendChart)bean;
	addListener();

	// setSelected fires no ActionEvent, so seeding the box from the chart does not write the value
	// back. The selector field is read directly; it already exists because initialize built it
	// through getTimespanPanel.
	getAllDataBox().setSelected(acopChartReorg.isAutoScaleToLiveData());
	// the time span can only be chosen while not following live data
	selector.setEnabled(!getAllDataBox().isSelected());
    }


    protected void addListener() {
	if (acopChartReorg == null) {
	    return;
	}

	// Chart-to-panel direction: each known chart property is copied into the matching control, and
	// unknown names are ignored.
	acopChartReorg.addPropertyChangeListener(new PropertyChangeListener() {

	    public void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();
		if (propertyName.equals("displayMode")) {
		    Object style = evt.getNewValue();
		    // A null display mode falls back to PolyLine in the options panel.
		    if (style == null) {
			getChartOptionsPanel().setLineDisplayMode(AcopDisplayMode.PolyLine);
		    } else {
			getChartOptionsPanel().setLineDisplayMode((AcopDisplayMode)style);
		    }
		} else if (propertyName.equals("chubbyLines")) {
		    getChartOptionsPanel().setChubbyLines((Boolean)evt.getNewValue());
		} else if (propertyName.equals("axisTraceVisible")) {
		    getAxisTraceBox().setSelected((Boolean)evt.getNewValue());
		} else if (propertyName.equals("yAutoScale")) {
		    getScalePanel().setAutoScale((Boolean)evt.getNewValue());
		} else if (propertyName.equals("yLogScale")) {
		    // The log flag maps back to a style: true selects TimeLog, and false selects TimeLin.
		    getScalePanel().setStyle(((Boolean)evt.getNewValue()).booleanValue() ? AcopGraphStyleEnum.TimeLog : AcopGraphStyleEnum.TimeLin);
		} else if (propertyName.equals("yRangeMax")) {
		    getScalePanel().setMax(((Double)evt.getNewValue()).doubleValue(), false);
		} else if (propertyName.equals("yRangeMin")) {
		    getScalePanel().setMin(((Double)evt.getNewValue()).doubleValue(), false);
		} else if (propertyName.equals("printText")) {
		    getChartOptionsPanel().setTextSelected((Boolean)evt.getNewValue());
		} else if (propertyName.equals("bestScale")) {
		    getChartOptionsPanel().setUseBestScale((Boolean)evt.getNewValue());
		} else if (propertyName.equals("showGrid")) {
		    getChartOptionsPanel().setShowGrid((Boolean)evt.getNewValue());
		} else if (propertyName.equals("xRangeMin") || propertyName.equals("xRangeMax")) {
		    // Either X bound changing recomputes the span as max minus min from the chart. For
		    // example, min 100 and max 400 give a span of 300.
		    selector.setTimeSpan(acopChartReorg.getXRangeMax() - acopChartReorg.getXRangeMin());
		}
	    }
	});
    }


    private JCheckBox getAllDataBox() {
	if (allDataBox == null) {
	    allDataBox = new JCheckBox("Autoscale to Live Data");
	    allDataBox.setToolTipText("Adjusts displayed time span to include new live data");
	    allDataBox.addActionListener(new ActionListener() {

		public void actionPerformed(ActionEvent e) {
		    if (acopChartReorg != null) {
			acopChartReorg.setAutoScaleToLiveData(allDataBox.isSelected());
		    }

		    // This runs even without a chart, so the selector is enabled exactly when live-data
		    // following is off.
		    selector.setEnabled(!allDataBox.isSelected());
		}
	    });
	}
	return allDataBox;
    }
}
