/*
 * Shows an editable minimum and maximum as two text fields with an Apply Scale button, and reports
 * committed changes as "min" and "max" property events. Typing in either field only arms the
 * button. The stored values change when the button is pressed: it reads both field documents and
 * passes the values through setMin and setMax. Those setters store the value, rewrite the field
 * text through AcopUtilities.formatValue and fire the event, and a change to extraDigits or
 * useScientific reformats both fields the same way. The button's enabled state is kept equal to
 * the panel's enabled state combined with rescaleEnabled.
 */
package de.pellerio.acop.displayers.chart;

import com.cosylab.gui.components.numberfield.DoubleDocument;

import de.pellerio.acop.displayers.tools.AcopUtilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MinMaxPanel extends JPanel
{

    private static final long serialVersionUID = 1L;
    private JButton rescaleButton;
    private JTextField maxField;
    private JTextField minField;
    private DoubleDocument maxDocument;
    private DoubleDocument minDocument;
    private JLabel maxLabel;
    private JLabel minLabel;
    /**
     * Last committed values. Both start at 0, so before any setter runs the fields show
     * String.valueOf(0.0), which is "0.0", not the formatValue output.
     */
    private double min = 0;
    private double max = 0;
    private Dimension fieldDim = new Dimension(70, 21);
    /**
     * Set by any key press in either field and cleared when Apply Scale is pressed. The key
     * listeners set it directly, so typed input fires no rescaleEnabled event.
     */
    private boolean rescaleEnabled = false;
    private boolean extraDigits = false;
    private boolean useScientific = true;

    public MinMaxPanel()
    {
        super();
        initialize();
    }

    private void initialize()
    {

        setLayout(new GridBagLayout());

        maxField = new JTextField();
        maxDocument = new DoubleDocument();
        maxField.setDocument(maxDocument);
        maxField.setText(String.valueOf(max));
        maxField.addKeyListener(new KeyAdapter()
        {

            @Override
            public void keyPressed(KeyEvent evt)
            {
                // Any key, including arrows or modifiers, arms the button whether or not the text
                // changed. The button still stays disabled while the panel itself is disabled.
                rescaleEnabled = true;
                rescaleButton.setEnabled(isEnabled());
            }
        });
        maxField.setMinimumSize(fieldDim);
        maxField.setPreferredSize(fieldDim);
        maxField.setToolTipText("Maximum Value");
        maxLabel = new JLabel("Max");
        // Labels sit in column 0 with no horizontal stretch, and fields sit in column 1 and take
        // all extra width. The button below spans both columns.
        add(maxField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
        add(maxLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 2, 2), 0, 0));

        minField = new JTextField();
        minDocument = new DoubleDocument();
        minField.setDocument(minDocument);
        minField.setText(String.valueOf(min));
        minField.addKeyListener(new KeyAdapter()
        {

            @Override
            public void keyPressed(KeyEvent evt)
            {
                rescaleEnabled = true;
                rescaleButton.setEnabled(isEnabled());
            }
        });
        minField.setMinimumSize(fieldDim);
        minField.setPreferredSize(fieldDim);
        minField.setToolTipText("Minimum Value");
        minLabel = new JLabel("Min");
        add(minField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 0), 0, 0));
        add(minLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 2, 2), 0, 0));

        rescaleButton = new JButton("Apply Scale");
        rescaleButton.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // The flag is cleared before the setters run, and min is committed before max, so
                // a "min" listener still sees the old max. If a typed value equals the stored one,
                // that setter returns early and the field keeps the text exactly as typed.
                rescaleEnabled = false;
                setMin(minDocument.getValue().doubleValue());
                setMax(maxDocument.getValue().doubleValue());
                rescaleButton.setEnabled(false);
            }
        });
        rescaleButton.setEnabled(false);
        rescaleButton.setToolTipText("Apply New Scale Settings");
        rescaleButton.setEnabled(false);
        add(rescaleButton, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
    }

    public double getMax()
    {
        return max;
    }

    public void setMax(double max)
    {
        setMax(max, true);
    }

    public void setMax(double max, boolean notify)
    {

        // An equal value returns before any redisplay or event, so calling with the current value
        // does nothing.
        if (this.max == max)
            return;

        double oldValue = this.max;

        this.max = max;

        applyMax(max);

        if (notify)
            firePropertyChange("max", oldValue, this.max);
    }

    /**
     * Rewrites the field text from the stored value using the current digit and notation settings,
     * then restores the field's own enabled state so that reformatting never changes whether the
     * user can edit.
     */
    private void applyMax(double max)
    {
        boolean enabled = maxField.isEnabled();
        maxField.setEnabled(true);
        maxField.setText(AcopUtilities.formatValue(max, extraDigits, useScientific));
        maxField.setEnabled(enabled);
        // Putting the caret at 0 keeps the leading characters of a long formatted number visible
        // in the 70-pixel field.
        maxField.setCaretPosition(0);
    }

    public double getMin()
    {
        return min;
    }

    public void setMin(double min)
    {
        setMin(min, true);
    }

    public void setMin(double min, boolean notify)
    {

        if (this.min == min)
            return;

        double oldValue = this.min;

        this.min = min;

        applyMin(min);

        if (notify)
            firePropertyChange("min", oldValue, this.min);
    }

    private void applyMin(double min)
    {
        boolean enabled = minField.isEnabled();
        minField.setEnabled(true);
        minField.setText(AcopUtilities.formatValue(min, extraDigits, useScientific));
        minField.setEnabled(enabled);
        minField.setCaretPosition(0);
    }

    public void setRescaleEnabled(boolean enabled)
    {

        if (enabled == rescaleEnabled)
            return;

        rescaleEnabled = enabled;

        rescaleButton.setEnabled(enabled & isEnabled());

        // The old value can be derived as !enabled because the guard above ensures the flag
        // actually flipped.
        firePropertyChange("rescaleEnabled", !enabled, enabled);
    }

    public boolean isRescaleEnabled()
    {
        return rescaleEnabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        minField.setEnabled(enabled);
        maxField.setEnabled(enabled);
        minLabel.setEnabled(enabled);
        maxLabel.setEnabled(enabled);
        // Disabling the panel disables the button but leaves rescaleEnabled set, so re-enabling
        // the panel restores a pending Apply.
        rescaleButton.setEnabled(enabled & rescaleEnabled);
    }

    public void setExtraDigits(boolean extraDigits)
    {
        if (this.extraDigits == extraDigits)
            return;

        this.extraDigits = extraDigits;

        // The event fires before the fields are reformatted, so listeners read the new flag while
        // the text still shows the old format.
        firePropertyChange("extraDigits", !extraDigits, extraDigits);

        applyMax(max);
        applyMin(min);

    }

    public boolean isExtraDigits()
    {
        return extraDigits;
    }

    /**
     * Fires the change and redisplays both values, with an exponent only where scientific is set.
     */
    public void setUseScientific(boolean scientific)
    {
        if (useScientific == scientific)
            return;
        
        useScientific = scientific;
        
        firePropertyChange("useScientific", !scientific, scientific);
        applyMax(max);
        applyMin(min);
    }
    
    public boolean isUseScientific(){
        return useScientific;
    }
    
    

}
