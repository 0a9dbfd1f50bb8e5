/*
 * Style options for a chart, kept as bound properties. Each checkbox and the combo calls its
 * matching setter. Each setter returns on an unchanged value; otherwise it stores the new one,
 * brings its control into line and fires a property change named after the field. Listeners thus
 * get one event per real change, whether it came from a click or from code.
 */
package de.pellerio.acop.displayers.chart;

import de.pellerio.acop.chart.AcopDisplayMode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Style options of a chart: best scale, grid, line display mode and chubby lines. Each change made
 * in the panel, or through its setters, fires the property of the same name: "useBestScale",
 * "showGrid", "lineDisplayMode" and "chubbyLines". The chart's print text state is kept as
 * "textSelected"; the panel has no control for it.
 */
public class ChartOptionsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private JCheckBox bestScaleBox;
	private JCheckBox gridBox;
	private JCheckBox chubbyLinesBox;
	private JComboBox<AcopDisplayMode> lineDisplayModeCombo;

	private boolean useBestScale = false;
	private boolean showGrid = false;
	private boolean chubbyLines = false;
	private boolean textSelected = false;
	private AcopDisplayMode lineDisplayMode = AcopDisplayMode.PolyLine;

	/**
	 * Three grid rows: best scale and grid side by side, chubby lines below, then the display mode
	 * label beside its combo. Weight x of 0 keeps the label from taking spare width.
	 */
	public ChartOptionsPanel() {
		setLayout(new GridBagLayout());
		add(getBestScaleBox(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 4, 1, 4), 0, 0));
		add(getGridBox(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 4, 1, 4), 0, 0));
		add(getChubbyLinesBox(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 4, 1, 4), 0, 0));
		add(new JLabel("Display Mode"), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 4, 1, 4), 0, 0));
		add(getLineDisplayModeCombo(), new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 4, 1, 4), 0, 0));
	}

	private JCheckBox getBestScaleBox() {
		if (bestScaleBox == null) {
			bestScaleBox = new JCheckBox("Best Scale");
			bestScaleBox.setToolTipText("Rounds the axis limits to readable values");
			// By the time of a click the box already shows its new state, so the setter finds the
			// field different and fires. The setter's own setSelected call raises no action event,
			// so the two never loop.
			bestScaleBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setUseBestScale(bestScaleBox.isSelected());
				}
			});
		}
		return bestScaleBox;
	}

	private JCheckBox getGridBox() {
		if (gridBox == null) {
			gridBox = new JCheckBox("Show Grid");
			gridBox.setToolTipText("Toggles the Grid On / Off");
			gridBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setShowGrid(gridBox.isSelected());
				}
			});
		}
		return gridBox;
	}

	private JCheckBox getChubbyLinesBox() {
		if (chubbyLinesBox == null) {
			chubbyLinesBox = new JCheckBox("Chubby Lines");
			chubbyLinesBox.setToolTipText("Toggles Normal / Chubby Lines");
			chubbyLinesBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setChubbyLines(chubbyLinesBox.isSelected());
				}
			});
		}
		return chubbyLinesBox;
	}

	private JComboBox<AcopDisplayMode> getLineDisplayModeCombo() {
		if (lineDisplayModeCombo == null) {
			lineDisplayModeCombo = new JComboBox<AcopDisplayMode>(AcopDisplayMode.values());
			// Starts on the field's default, so the combo and the property agree before the first
			// change.
			lineDisplayModeCombo.setSelectedItem(lineDisplayMode);
			lineDisplayModeCombo.setToolTipText("Sets Chart Display Mode");
			// This listener also runs when setLineDisplayMode selects an item in code, because
			// setSelectedItem fires an action event on a new selection.
			lineDisplayModeCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setLineDisplayMode((AcopDisplayMode) lineDisplayModeCombo.getSelectedItem());
				}
			});
		}
		return lineDisplayModeCombo;
	}

	public boolean isUseBestScale() {
		return useBestScale;
	}

	public void setUseBestScale(boolean useBestScale) {
		if (this.useBestScale == useBestScale) {
			return;
		}
		this.useBestScale = useBestScale;
		getBestScaleBox().setSelected(useBestScale);
		// The guard above proves the value flipped, so the negation is the old value.
		firePropertyChange("useBestScale", !useBestScale, useBestScale);
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public void setShowGrid(boolean showGrid) {
		if (this.showGrid == showGrid) {
			return;
		}
		this.showGrid = showGrid;
		getGridBox().setSelected(showGrid);
		firePropertyChange("showGrid", !showGrid, showGrid);
	}

	public boolean isChubbyLines() {
		return chubbyLines;
	}

	public void setChubbyLines(boolean chubbyLines) {
		if (this.chubbyLines == chubbyLines) {
			return;
		}
		this.chubbyLines = chubbyLines;
		getChubbyLinesBox().setSelected(chubbyLines);
		firePropertyChange("chubbyLines", !chubbyLines, chubbyLines);
	}

	/**
	 * Only stored and fired; no control in the panel shows or changes it.
	 */
	public void setTextSelected(boolean textSelected) {
		if (this.textSelected == textSelected) {
			return;
		}
		this.textSelected = textSelected;
		firePropertyChange("textSelected", !textSelected, textSelected);
	}

	public AcopDisplayMode getLineDisplayMode() {
		return lineDisplayMode;
	}

	/**
	 * @param lineDisplayMode the mode shown; null is kept and fired, the combo keeps its entry
	 */
	public void setLineDisplayMode(AcopDisplayMode lineDisplayMode) {
		// Equal values, null included, return here. This also ends the nested call that the
		// combo's listener makes after setSelectedItem below.
		if (this.lineDisplayMode == lineDisplayMode) {
			return;
		}
		AcopDisplayMode old = this.lineDisplayMode;
		// The field must change before the combo is touched. The listener's nested call then sees
		// an equal value and returns, so only one event fires.
		this.lineDisplayMode = lineDisplayMode;
		// With null the combo keeps its old entry while the property and the event carry null.
		if (lineDisplayMode != null) {
			getLineDisplayModeCombo().setSelectedItem(lineDisplayMode);
		}
		firePropertyChange("lineDisplayMode", old, lineDisplayMode);
	}
}
