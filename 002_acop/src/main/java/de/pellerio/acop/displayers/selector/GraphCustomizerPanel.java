/*
 * Swing panel for editing how one graph is drawn: draw style, display mode, FFT, color, line
 * width, trend flag and trend length. The constructor builds all widgets once through
 * getPropertiesPanel, so every getter and setter works only after construction. Combo choices go
 * in and out as enum ordinals, color goes through the shared selectedColor field, and numbers go
 * through two integer NumberFields. setParameters copies an AcopGraphParameters object, or a set
 * of defaults, into the widgets through the same public setters.
 */
package de.pellerio.acop.displayers.selector;

import com.cosylab.gui.components.NumberField;
import com.cosylab.gui.components.util.ColorManager;
import com.cosylab.gui.components.util.RunnerHelper;
import com.cosylab.gui.util.GUIUtilities;

import de.pellerio.acop.chart.AcopDisplayMode;
import de.pellerio.acop.chart.AcopDrawStyleEnum;
import de.pellerio.acop.chart.AcopFFTEnum;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel responsible for creating, modifying and displaying properties for a graph element.
 * This can aslo be used to customize the graph properties. 
 */
public class GraphCustomizerPanel extends MultipleDisplayerAbstractSettingsPanel<AcopGraphParameters> {

	private static final long serialVersionUID = -2986099881478526811L;
	private JLabel graphStyleLabel;
	private JLabel graphModeLabel;
	private JLabel graphFFTLabel;

	private JLabel graphColorLabel;
	private JLabel trendLengthLabel;
	private JComboBox<AcopDrawStyleEnum> drawStyleCombo;
	private JComboBox<AcopDisplayMode> graphModeCombo;
	private JComboBox<AcopFFTEnum> graphFFTCombo;
	private JLabel graphColorSelector;
	/**
	 * Last confirmed color, shared by the picker button, selectColor, setColor and getColor. It is
	 * kept while "Automatic color" is ticked, so unticking brings back the earlier choice.
	 */
	private Color selectedColor;
	private JPanel propertiesPanel;
	private JButton colorPicker;
	private JCheckBox trendCheckBox;
	private NumberField trendLength;
	private JLabel graphWidthLabel;
	private NumberField graphWidthField;
	private JCheckBox useDefaultColor;
	/**
	 * Public default constructor for GraphCustomizerPanel.
	 */
	public GraphCustomizerPanel() {
		super();
		setLayout(new GridBagLayout());
		
		// NORTH with NONE keeps the property grid at its natural size, pinned to the top of this
		// panel, instead of stretching it.
		add(getPropertiesPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Getter method for graph properties panel
	 * 
	 * @return the propertiesPanel
	 */
	private JPanel getPropertiesPanel() {
		// Lazy creation: the constructor is the only caller, so the widget fields stay null until
		// it has run.
		if (propertiesPanel == null) {
			propertiesPanel = new JPanel(new GridBagLayout());

			// Graph style 
			graphStyleLabel = new JLabel("Style");
			GUIUtilities.setFixedSize(graphStyleLabel, new Dimension(50, 21));
			// Filling the combo from values() makes each item's index equal its ordinal, which the
			// int based setters and getters rely on.
			drawStyleCombo = new JComboBox<AcopDrawStyleEnum>(
					AcopDrawStyleEnum.values());
			GUIUtilities.setFixedSize(drawStyleCombo, new Dimension(120, 21));
			propertiesPanel.add(graphStyleLabel, new GridBagConstraints(0, 0,
					1, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			// gridwidth 3 spans columns 1 to 3; the color row splits that space into the swatch
			// (columns 1 and 2) and the "..." button (column 3).
			propertiesPanel.add(drawStyleCombo, new GridBagConstraints(1, 0, 3,
					1, 1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

			// Graph mode 
			graphModeLabel = new JLabel("Mode");
			GUIUtilities.setFixedSize(graphModeLabel, new Dimension(50, 21));
			graphModeCombo = new JComboBox<AcopDisplayMode>(
					AcopDisplayMode.values());
			GUIUtilities.setFixedSize(graphModeCombo, new Dimension(120, 21));
			propertiesPanel.add(graphModeLabel, new GridBagConstraints(0, 1, 1,
					1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			propertiesPanel.add(graphModeCombo, new GridBagConstraints(1, 1, 3,
					1, 1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

			// Graph FFT
			graphFFTLabel = new JLabel("FFT");
			GUIUtilities.setFixedSize(graphFFTLabel, new Dimension(50, 21));
			graphFFTCombo = new JComboBox<AcopFFTEnum>(AcopFFTEnum.values());
			GUIUtilities.setFixedSize(graphFFTCombo, new Dimension(120, 21));
			propertiesPanel.add(graphFFTLabel, new GridBagConstraints(0, 2, 1,
					1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			propertiesPanel.add(graphFFTCombo, new GridBagConstraints(1, 2, 3,
					1, 1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

			// Graph color 
			graphColorLabel = new JLabel("Color");
			GUIUtilities.setFixedSize(graphColorLabel, new Dimension(50, 21));
			graphColorSelector = new JLabel();
			graphColorSelector.setOpaque(true);
			GUIUtilities.setFixedSize(graphColorSelector, new Dimension(88, 21));
			// The swatch starts with the first entry of ColorManager.DEFAULT_COLORS until a color
			// is picked or set.
			selectedColor = ColorManager.DEFAULT_COLORS[0];
			graphColorSelector.setBackground(selectedColor);
			propertiesPanel.add(graphColorLabel, new GridBagConstraints(0, 3,
					1, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

			propertiesPanel.add(graphColorSelector, new GridBagConstraints(1,
					3, 2, 1, 1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

			colorPicker = new JButton("...");
			GUIUtilities.setFixedSize(colorPicker, new Dimension(28, 21));
			colorPicker.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// selectColor changes selectedColor only when the dialog is confirmed, so the
					// swatch shows either the new color or the old one again.
					selectColor();
					if (selectedColor != null) {
						graphColorSelector.setBackground(selectedColor);
					}
				}
			});
			propertiesPanel.add(colorPicker, new GridBagConstraints(3, 3, 1, 1,
					0.1, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

			useDefaultColor = new JCheckBox("Automatic color");
			useDefaultColor.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					// All three color controls are greyed out while automatic color is on, because
					// getColor then ignores the chosen color.
					colorPicker.setEnabled(!useDefaultColor.isSelected());
					graphColorSelector
							.setEnabled(!useDefaultColor.isSelected());
					graphColorLabel.setEnabled(!useDefaultColor.isSelected());
				}
			});
			propertiesPanel.add(useDefaultColor, new GridBagConstraints(0, 4, 4, 1,
					1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			// The listener is already attached, so this change from unticked to ticked fires it
			// and the color controls start out disabled.
			useDefaultColor.setSelected(true);
			
			// Graph width
			graphWidthLabel = new JLabel("Width");
			GUIUtilities.setFixedSize(graphWidthLabel, new Dimension(50, 21));
			graphWidthField  = new NumberField();
			GUIUtilities.setFixedSize(graphWidthField, new Dimension(120, 21));
			// Integer type keeps the value whole; getGraphWidth reads it with intValue.
			graphWidthField.setNumberType(Integer.class);
			graphWidthField.setValue(new Integer(1));
			propertiesPanel.add(graphWidthLabel, new GridBagConstraints(0, 5,
					1, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			propertiesPanel.add(graphWidthField, new GridBagConstraints(1, 5, 3,
					1, 1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			
			// Trend property
			trendCheckBox = new JCheckBox("Draw as trend");
			// An ActionListener reacts to user clicks, not to setSelected, so setTrend never
			// changes the mode. A user tick forces the mode to PolyLine; unticking leaves the mode
			// as it is.
			trendCheckBox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					if (trendCheckBox.isSelected()) {
						setGraphMode(AcopDisplayMode.PolyLine.ordinal());
					}
				}
			});
			propertiesPanel.add(trendCheckBox, new GridBagConstraints(0, 6, 4, 1,
					0.1, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			
			// Trend length
			trendLengthLabel = new JLabel("Trend length");
			GUIUtilities.setFixedSize(trendLengthLabel, new Dimension(80, 21));
			trendLength  = new NumberField();
			GUIUtilities.setFixedSize(trendLength, new Dimension(90, 21));
			trendLength.setNumberType(Integer.class);
			trendLength.setValue(new Integer(100));
			propertiesPanel.add(trendLengthLabel, new GridBagConstraints(0, 7,
					3, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			propertiesPanel.add(trendLength, new GridBagConstraints(2, 7, 2,
					1, 1.0, 1.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
			
		}

		return propertiesPanel;
	}

	/**
	 * Select editor's color
	 */
	private void selectColor() {
		// JColorChooser.showDialog returns null when the dialog is cancelled, and the previous
		// color is then kept.
		Color color = JColorChooser.showDialog(this, "Graph color",
				selectedColor);
		if (color != null) {
			selectedColor = color;
		}
	}

	public Color getColor() {
		// null stands for automatic coloring; any picked color stays in selectedColor but is not
		// returned.
		return (useDefaultColor.isSelected() ? null : this.selectedColor);
	}

	/**
	 * Get edited draw style 
	 */
	public int getGraphStyle() {
		// The selected item's ordinal is returned, so an ordinal of 0 means the first
		// AcopDrawStyleEnum constant.
		return ((AcopDrawStyleEnum) this.drawStyleCombo.getSelectedItem())
				.ordinal();
	}

	/**
	 * Get edited graph mode
	 */
	public int getGraphMode() {
		return ((AcopDisplayMode) this.graphModeCombo.getSelectedItem())
				.ordinal();
	}

	/**
	 * Get edited graph FFT set
	 */
	public int getGraphFFT() {
		return ((AcopFFTEnum) this.graphFFTCombo.getSelectedItem()).ordinal();
	}

	
	public void setColor(Color color) {
		// A null color falls back to black. The "Automatic color" box is not touched, so getColor
		// can still return null afterwards.
		this.selectedColor = (color != null ? color : Color.BLACK);
		this.graphColorSelector.setBackground(selectedColor);
	}
	
	public void setDrawStyle(int drawStyle) {
		// The index must lie from 0 to the number of enum constants minus one; setSelectedIndex
		// throws IllegalArgumentException for values below -1 or past the end.
		this.drawStyleCombo.setSelectedIndex(drawStyle);
	}
	
	public void setGraphMode(int graphMode) {
		this.graphModeCombo.setSelectedIndex(graphMode);
	}
	
	public void setGraphFFT(int graphFFT) {
		this.graphFFTCombo.setSelectedIndex(graphFFT);
	}
	
	public void setTrend(boolean isTrend) {
		this.trendCheckBox.setSelected(isTrend);
	}
	
	public boolean isTrend() {
		return trendCheckBox.isSelected();
	}
	
	public void setTrendLength(int length) {
		// The int is autoboxed to Integer, the same number type that setNumberType set up.
		this.trendLength.setValue(length);
	}
	
	public int getTrendLength() {
		// getValue returns a Number; intValue turns it into the int the callers expect.
		return this.trendLength.getValue().intValue();
	}
	
	public void setGraphWidth(int width) {
		this.graphWidthField.setValue(new Integer(width));
	}
	
	public int getGraphWidth() {
		return this.graphWidthField.getValue().intValue();
	}
	
	@Override
	public void setParameters(AcopGraphParameters param) {
		// With no parameters, the widgets go back to the first constant of each enum, trend off,
		// width 1 and length 100, which match their initial values. The color becomes black
		// through setColor(null).
		if (param == null) {
			this.setColor(null);
			this.setDrawStyle(0);
			this.setGraphMode(0);
			this.setGraphFFT(0);
			this.setTrend(false);
			this.setGraphWidth(1);
			this.setTrendLength(100);
		} else {
			this.setColor(param.getColor());
			this.setDrawStyle(param.getDrawStyle());
			// The mode is set before the trend flag. Because setTrend uses setSelected and does
			// not fire the PolyLine listener, a stored mode stays as it is even when isTrend is
			// true.
			this.setGraphMode(param.getMode());
			this.setGraphFFT(param.getFFT());
			this.setTrend(param.isTrend());
			this.setGraphWidth(param.getWidth());
			this.setTrendLength(param.getTrendLength());
		}
	}
	/**
	 * Entry point in this class for testing purposes.
	 * 
	 * @param args
	 *            The array of strings that can be passed at startup.
	 */
	public static void main(String[] args) {
		// Shows the panel on its own in a 600 by 600 frame through RunnerHelper.
		RunnerHelper.runComponent(new GraphCustomizerPanel(), 600, 600);
	}

	public void toggleTrendControls(boolean enable) {
		// This only hides or shows the trend widgets: isTrend and getTrendLength still return
		// whatever the hidden controls hold.
		this.trendCheckBox.setVisible(enable);
		this.trendLength.setVisible(enable);
		this.trendLengthLabel.setVisible(enable);
	}

}
