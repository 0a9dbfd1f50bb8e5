/*
 * Provides a bean customizer panel that edits the scale and style settings of one AcopChartReorg
 * and keeps panel and chart in step in both directions. Each control is built once by its lazy
 * getter, and initialize stacks the Scale and Style panels that those getters fill. Control
 * listeners write user edits into the bound chart and do nothing until setObject has supplied one.
 * setObject then registers a property change listener on the chart that copies fired changes back
 * into the matching controls, so panel and chart share state through the acopChartReorg field.
 */
package de.pellerio.acop.displayers.chart;

import com.cosylab.gui.components.NumberField;

import de.pellerio.acop.chart.AcopDisplayMode;
import de.pellerio.acop.displayers.AcopChartReorg;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Bean Customizer for AcopChartReorg scale and style settings
 *
 */
public class AcopChartReorgSettingsCustomizer extends JPanel implements Customizer {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Label of the first display mode entry; choosing it clears the chart's display mode to null,
	 * and a null display mode fired by the chart selects it again.
	 */
	protected static final String NO_STYLE = "No Style";
	
	/**
	 * Chart being edited; null until setObject runs, and every control listener checks it before
	 * writing anything.
	 */
	protected AcopChartReorg acopChartReorg;
	
	protected JPanel scalePanel;
	private JButton autoscaleXButton;
	private JButton autoscaleYButton;
	private JCheckBox autoscaleBox;
	private JCheckBox logBox;
	private NumberField xRangeMinField;
	private NumberField xRangeMaxField;
	private NumberField yRangeMinField;
	private NumberField yRangeMaxField;
	
	protected JPanel stylePanel;
	private JCheckBox axisTraceBox;
	private JCheckBox chubbyLinesBox;
	private JLabel displayModeLabel;
	/**
	 * Typed as Object rather than AcopDisplayMode so the NO_STYLE string can sit in the same list
	 * as the enum values.
	 */
	private JComboBox<Object> displayModeCombo;

	/**
	 * Constructor
	 */
	public AcopChartReorgSettingsCustomizer() {
		initialize();
	}
	
	/**
	 * Initializes GUI
	 */
	protected void initialize() {
		// Scale panel goes in row 0 and style panel in row 1; both have weight 1 and fill both
		// directions, so they split spare space evenly.
		setLayout(new GridBagLayout());
		add(getScalePanel(),
			new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
		add(getStylePanel(),
			new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,new Insets(1,1,1,1),0,0));
	}
	
	/**
	 * Built on the first call only; later calls return the same panel, so each scale control is
	 * added to a container exactly once.
	 */
	protected JPanel getScalePanel() {
		if (scalePanel == null) {
			scalePanel = new JPanel();
			scalePanel.setBorder(new TitledBorder("Scale"));
			// Row 0 holds the two check boxes, each spanning two columns; rows 1 and 2 hold label,
			// min field, label, max field and autoscale button for the horizontal and vertical
			// axis. Labels have weight 0, so spare width goes to the field and button columns.
			scalePanel.setLayout(new GridBagLayout());
			scalePanel.add(getAutoscaleBox(),
					new GridBagConstraints(0,0,2,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(getLogBox(),
					new GridBagConstraints(2,0,2,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(new JLabel("Horizontal Min:"),
					new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(getXRangeMinField(),
					new GridBagConstraints(1,1,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(new JLabel("Horizontal Max:"),
					new GridBagConstraints(2,1,1,1,0,0,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(getXRangeMaxField(),
					new GridBagConstraints(3,1,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(getAutoscaleXButton(),
					new GridBagConstraints(4,1,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(new JLabel("Vertical Min:"),
					new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(getYRangeMinField(),
					new GridBagConstraints(1,2,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(new JLabel("Vertical Max:"),
					new GridBagConstraints(2,2,1,1,0,0,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(getYRangeMaxField(),
					new GridBagConstraints(3,2,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			scalePanel.add(getAutoscaleYButton(),
					new GridBagConstraints(4,2,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
		}
		return scalePanel;
	}
	
	protected JButton getAutoscaleXButton() {
		if (autoscaleXButton == null) {
			autoscaleXButton = new JButton("Autoscale Horizontal");
			autoscaleXButton.setToolTipText("Autoscale Horizontal Axis");
			autoscaleXButton.setPreferredSize(new Dimension(180, 25));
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
	
	protected JCheckBox getAutoscaleBox() {
		if (autoscaleBox == null) {
			autoscaleBox = new JCheckBox("Automatic Vertical Scaling");
			autoscaleBox.setToolTipText("Toggles Automatic Scaling of Vertical Axis");
			// Uses an ItemListener, which Swing also fires when setSelected changes the state from
			// code, so a yAutoScale event from the chart or the load in setObject echoes the value
			// back through setYAutoScale.
			autoscaleBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (acopChartReorg != null) {
						acopChartReorg.setYAutoScale(autoscaleBox.isSelected());
					}
				}
			});
		}
		return autoscaleBox;
	}
	
	protected JCheckBox getLogBox() {
		if (logBox == null) {
			logBox = new JCheckBox("LOG Vertical Scale");
			logBox.setToolTipText("Toggles Lin / Log Mode for Vertical Axis");
			// Uses an ActionListener, which Swing does not fire for setSelected from code, so
			// syncing this box from a chart yLogScale event does not write back to the chart.
			logBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (acopChartReorg != null) {
						acopChartReorg.setYLogScale(logBox.isSelected());
					}
				}
			});
		}
		return logBox;
	}
	
	protected NumberField getXRangeMinField() {
		if (xRangeMinField == null) {
			xRangeMinField = new NumberField();
			xRangeMinField.setColumns(6);
			xRangeMinField.setNumberType(Double.class);
			// setNumberType makes the field produce Double values, which the listener reads
			// through Number and passes on as a double.
			xRangeMinField.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Number number = (Number) evt.getNewValue();
					if (acopChartReorg != null) {
						acopChartReorg.setXRangeMin(number.doubleValue());
					}
				}
			});
		}
		return xRangeMinField;
	}
	
	protected NumberField getXRangeMaxField() {
		if (xRangeMaxField == null) {
			xRangeMaxField = new NumberField();
			xRangeMaxField.setColumns(6);
			xRangeMaxField.setNumberType(Double.class);
			xRangeMaxField.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Number number = (Number) evt.getNewValue();
					if (acopChartReorg != null) {
						acopChartReorg.setXRangeMax(number.doubleValue());
					}
				}
			});
		}
		return xRangeMaxField;
	}
	
	protected NumberField getYRangeMinField() {
		if (yRangeMinField == null) {
			yRangeMinField = new NumberField();
			yRangeMinField.setColumns(6);
			yRangeMinField.setNumberType(Double.class);
			yRangeMinField.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Number number = (Number) evt.getNewValue();
					// Vertical range edits are sent only while the chart reports vertical
					// autoscaling off; with it on they are ignored. The horizontal fields have no
					// such check.
					if (acopChartReorg != null && !acopChartReorg.isYAutoScale()) {
						acopChartReorg.setYRangeMin(number.doubleValue());
					}
				}
			});
		}
		return yRangeMinField;
	}
	
	protected NumberField getYRangeMaxField() {
		if (yRangeMaxField == null) {
			yRangeMaxField = new NumberField();
			yRangeMaxField.setColumns(6);
			yRangeMaxField.setNumberType(Double.class);
			yRangeMaxField.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Number number = (Number) evt.getNewValue();
					// Same autoscale guard as the vertical minimum field.
					if (acopChartReorg != null && !acopChartReorg.isYAutoScale()) {
						acopChartReorg.setYRangeMax(number.doubleValue());
					}
				}
			});
		}
		return yRangeMaxField;
	}
	
	protected JPanel getStylePanel() {
		if (stylePanel == null) {
			stylePanel = new JPanel();
			stylePanel.setBorder(new TitledBorder("Style"));
			stylePanel.setLayout(new GridBagLayout());
			// Nested panel keeps the display mode label, right-aligned, directly beside the combo
			// in row 1, while the two check boxes take row 0.
			JPanel lineStylePanel = new JPanel();
			lineStylePanel.setLayout(new GridBagLayout());
			lineStylePanel.add(getDisplayModeLabel(),
					new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.EAST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			lineStylePanel.add(getDisplayModeCombo(),
					new GridBagConstraints(1,0,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			stylePanel.add(getAxisTraceBox(),
					new GridBagConstraints(0,0,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			stylePanel.add(getChubbyLinesBox(),
					new GridBagConstraints(1,0,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
			stylePanel.add(lineStylePanel,
					new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.WEST,
						GridBagConstraints.NONE,new Insets(1,1,1,1),0,0));
		}
		return stylePanel;
	}
	
	protected JCheckBox getAxisTraceBox() {
		if (axisTraceBox == null) {
			axisTraceBox = new JCheckBox("Axis Trace Visible");
			axisTraceBox.setToolTipText("Toggles Axis Trace On / Off");
			// Same ActionListener choice as the log box, so a chart axisTraceVisible event updates
			// the box without writing back.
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
	
	protected JCheckBox getChubbyLinesBox() {
		if (chubbyLinesBox == null) {
			chubbyLinesBox = new JCheckBox("Chubby Lines");
			chubbyLinesBox.setToolTipText("Toggles Normal / Chubby Lines");
			// ActionListener again, so a chubbyLines event from the chart only moves the box.
			chubbyLinesBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (acopChartReorg != null) {
						acopChartReorg.setChubbyLines(chubbyLinesBox.isSelected());
					}
				}
			});
		}
		return chubbyLinesBox;
	}
	
	protected JLabel getDisplayModeLabel() {
		if (displayModeLabel == null) {
			displayModeLabel = new JLabel("Display Mode");
		}
		return displayModeLabel;
	}
	
	protected JComboBox<Object> getDisplayModeCombo() {
		if (displayModeCombo == null) {
			displayModeCombo = new JComboBox<Object>();
			displayModeCombo.setToolTipText("Sets Chart Display Mode");
			// Entries are NO_STYLE first, then every AcopDisplayMode in declaration order, so
			// index 0 always means no mode.
			displayModeCombo.addItem(NO_STYLE);
			AcopDisplayMode[] m = AcopDisplayMode.values();
			for (int i = 0; i < m.length; i++) {
				displayModeCombo.addItem(m[i]);
			}
			displayModeCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (acopChartReorg != null) {
						Object selected = displayModeCombo.getSelectedItem();
						// Any non-enum selection, which here can only be the NO_STYLE string,
						// clears the chart's display mode by passing null.
						if (selected instanceof AcopDisplayMode) {
							acopChartReorg.setDisplayMode((AcopDisplayMode) selected);
						} else {
							acopChartReorg.setDisplayMode(null);
						}
					}
				}
			});
		}
		return displayModeCombo;
	}

	/**
	 * The cast throws ClassCastException for any other bean type. Only the vertical autoscaling box
	 * is loaded from the chart's current value here. Other controls follow only property changes
	 * fired later.
	 */
	public void setObject(Object bean) {
		this.acopChartReorg = (AcopChartReorg) bean;
		if (acopChartReorg != null) {
			getAutoscaleBox().setSelected(acopChartReorg.isYAutoScale());
		}
		// Registered only after the chart field is set, because addListener attaches to that field
		// and returns at once when it is null.
		addListener();
	}
	
	protected void addListener() {
		if (acopChartReorg == null) {
			return;
		}
		// Routes chart property events to controls by name and ignores names not listed; the
		// Boolean and Double casts rely on the chart firing those types for these properties.
		acopChartReorg.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				if (propertyName.equals("displayMode")) {
					Object style = evt.getNewValue();
					// Maps a null display mode to the NO_STYLE entry, mirroring the combo listener
					// that turns NO_STYLE into null.
					if (style == null) {
						getDisplayModeCombo().setSelectedItem(NO_STYLE);
					} else {
						getDisplayModeCombo().setSelectedItem(style);
					}
				} else if (propertyName.equals("chubbyLines")) {
					getChubbyLinesBox().setSelected((Boolean) evt.getNewValue());
				} else if (propertyName.equals("axisTraceVisible")) {
					getAxisTraceBox().setSelected((Boolean) evt.getNewValue());
				} else if (propertyName.equals("yAutoScale")) {
					getAutoscaleBox().setSelected((Boolean) evt.getNewValue());
				} else if (propertyName.equals("yLogScale")) {
					getLogBox().setSelected((Boolean) evt.getNewValue());
				} else if (propertyName.equals("xRangeMax")) {
					// Range events set the matching field; the vertical fields are updated here
					// even while vertical autoscaling is on.
					getXRangeMaxField().setValue((Double) evt.getNewValue());
				} else if (propertyName.equals("xRangeMin")) {
					getXRangeMinField().setValue((Double) evt.getNewValue());
				} else if (propertyName.equals("yRangeMax")) {
					getYRangeMaxField().setValue((Double) evt.getNewValue());
				} else if (propertyName.equals("yRangeMin")) {
					getYRangeMinField().setValue((Double) evt.getNewValue());
				}
			}
		});
	}

}
