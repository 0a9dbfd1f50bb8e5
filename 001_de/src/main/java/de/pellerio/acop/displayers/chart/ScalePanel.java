/*
 * Builds a chart scale control from pan and zoom buttons, an embedded MinMaxPanel for the range, a
 * style combo with a log-critical warning label, a Default Scale button and an Auto Scale
 * checkbox. The range is stored only in the MinMaxPanel: the getters and setters here delegate to
 * it, and its "max" and "min" events are re-fired from this panel, "min" only while minMaxEnabled
 * is set. Each pan or zoom click first leaves auto scale, then derives a new range from the
 * current span. Which controls are usable is recomputed in setEnabled, setRelativeScaleMode,
 * setMinMaxEnabled and setLogCritical, from the panel's enabled state together with
 * relativeScaleMode, minMaxEnabled and logCritical.
 */
package de.pellerio.acop.displayers.chart;

import de.pellerio.acop.chart.AcopGraphStyleEnum;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ScalePanel extends JPanel
{

    private static final long serialVersionUID = 1L;
    private JButton defaultScaleButton;
    private JCheckBox autoScaleCheckBox;
    private JComboBox linLogCombo;
    private JLabel logCriticalLabel;
    private JButton paneUpButton;
    private JButton paneDownButton;
    private JButton zoomInButton;
    private JButton zoomOutButton;
    private MinMaxPanel minMaxPanel;

    public static final String CLEAR_CMD = "clear";
    public static final String DEFAULT_SCALE_CMD = "defaultScale";

    private static final String LOG_CRITICAL = "Log critical";
    /**
     * Starts at LinLin and changes only through setStyle, which accepts only members of
     * availableStyles.
     */
    private AcopGraphStyleEnum selectedStyle = AcopGraphStyleEnum.LinLin;
    /**
     * Initially every enum constant. setAvailableStyles replaces the array by reference and
     * refills the combo.
     */
    private AcopGraphStyleEnum[] availableStyles = AcopGraphStyleEnum.values();
    private boolean logCritical = false;
    /**
     * Mirrors the checkbox. setAutoScale writes this field before the checkbox, so the checkbox's
     * own item event finds the two equal and stops.
     */
    private boolean autoScale = false;
    /**
     * Starts false, so the checkbox starts disabled. The pan, zoom, default and range controls
     * stay enabled until setEnabled or setRelativeScaleMode recomputes them.
     */
    private boolean relativeScaleMode = false;
    /**
     * Used only by the Default Scale button. Changing these does not move the current range.
     */
    private double defaultMin = 0;
    private double defaultMax = 0;
    /**
     * Controls both whether the range fields can be enabled and whether "min" events are
     * forwarded.
     */
    private boolean minMaxEnabled = true;

    public ScalePanel()
    {
        super();
        initialize();
    }

    private void initialize()
    {
        this.setLayout(new GridBagLayout());

        JPanel shiftZoomPanel = new JPanel(new GridBagLayout());

        paneDownButton = new JButton(getUpDownIcon(0));
        paneDownButton.setToolTipText("Pane down");
        paneDownButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {

                // A manual range change leaves auto scale first, which also unticks the checkbox.
                if (isAutoScale())
                    setAutoScale(false);

                // dx is a tenth of the span, taken before either bound moves. With min 0 and max
                // 10, dx is 1 and both bounds shift up to 1..11; max is written first, so a
                // listener briefly sees 0..11. With a zero span dx is 0 and both setters return
                // without events.
                double dx = (getMinMaxPanel().getMax() - getMinMaxPanel().getMin()) / 10.0;

                getMinMaxPanel().setMax(getMax() + dx);
                getMinMaxPanel().setMin(getMin() + dx);
                // Disarms Apply Scale once the new range has been committed by the setters above.
                getMinMaxPanel().setRescaleEnabled(false);
            }
        });
        // Grid columns, not creation order, place the buttons from left to right as zoom in, zoom
        // out, pane up, pane down.
        shiftZoomPanel.add(paneDownButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        paneUpButton = new JButton(getUpDownIcon(1));
        paneUpButton.setToolTipText("Pane up");
        paneUpButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {

                if (isAutoScale())
                    setAutoScale(false);

                double dx = (getMinMaxPanel().getMax() - getMinMaxPanel().getMin()) / 10.0;
                // The same tenth-of-span step is subtracted instead, so 0..10 becomes -1..9.
                getMinMaxPanel().setMax(getMax() - dx);
                getMinMaxPanel().setMin(getMin() - dx);
                getMinMaxPanel().setRescaleEnabled(false);

            }
        });
        shiftZoomPanel.add(paneUpButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        zoomInButton = new JButton(getUpDownIcon(2));
        zoomInButton.setToolTipText("Zoom in");
        zoomInButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {

                if (isAutoScale())
                    setAutoScale(false);

                // A twentieth of the span is taken off each end, narrowing it by a tenth: 0..10
                // gives dx 0.5 and becomes 0.5..9.5. If max lies below min, dx is negative and the
                // range widens instead.
                double dx = (getMinMaxPanel().getMax() - getMinMaxPanel().getMin()) / 20.0;
                getMinMaxPanel().setMax(getMax() - dx);
                getMinMaxPanel().setMin(getMin() + dx);
                getMinMaxPanel().setRescaleEnabled(false);
            }
        });
        shiftZoomPanel.add(zoomInButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        zoomOutButton = new JButton(getUpDownIcon(3));
        zoomOutButton.setToolTipText("Zoom out");
        zoomOutButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (isAutoScale())
                    setAutoScale(false);

                // The mirror of zoom in: 0..10 becomes -0.5..10.5, a tenth wider.
                double dx = (getMinMaxPanel().getMax() - getMinMaxPanel().getMin()) / 20.0;
                getMinMaxPanel().setMax(getMax() + dx);
                getMinMaxPanel().setMin(getMin() - dx);
                getMinMaxPanel().setRescaleEnabled(false);
            }
        });
        shiftZoomPanel.add(zoomOutButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

        this.add(shiftZoomPanel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));
        this.add(getMinMaxPanel(), new GridBagConstraints(0, 1, 1, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 2), 0, 0));

        JPanel rightPanel = new JPanel(new GridBagLayout());
        linLogCombo = new JComboBox(availableStyles);
        linLogCombo.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent e)
            {
                // Only SELECTED is handled, so the DESELECTED event for the previous item is
                // ignored. When setStyle itself changes the combo, the re-entered setStyle returns
                // at its equality check.
                if (e.getStateChange() == ItemEvent.SELECTED)
                    setStyle((AcopGraphStyleEnum) linLogCombo.getSelectedItem());
            }
        });
        linLogCombo.setMinimumSize(new Dimension(80, 21));
        linLogCombo.setPreferredSize(new Dimension(80, 21));
        linLogCombo.setToolTipText("Scale Type of the Trace");
        rightPanel.add(linLogCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 4), 0, 0));

        // A single space rather than empty text keeps the label's text height, so the layout does
        // not jump when the warning appears.
        logCriticalLabel = new JLabel(" ");
        logCriticalLabel.setForeground(Color.RED);
        logCriticalLabel.setOpaque(true);
        rightPanel.add(logCriticalLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 4), 0, 0));

        this.add(rightPanel, new GridBagConstraints(1, 1, 1, 2, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));

        defaultScaleButton = new JButton("Default Scale");
        defaultScaleButton.setActionCommand(DEFAULT_SCALE_CMD);
        defaultScaleButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                // Leaves auto scale, then applies the defaults with events, max before min.
                setAutoScale(false);
                setMax(getDefaultMax());
                setMin(getDefaultMin());
            }
        });
        defaultScaleButton.setToolTipText("Apply Default Scale");
        this.add(defaultScaleButton, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 4, 4, 2), 0, 0));

        autoScaleCheckBox = new JCheckBox("Auto Scale");
        autoScaleCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        autoScaleCheckBox.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent e)
            {
                setAutoScale(autoScaleCheckBox.isSelected());
            }
        });
        autoScaleCheckBox.setEnabled(false);
        autoScaleCheckBox.setToolTipText("Toggle Optimal Autoscale");
        this.add(autoScaleCheckBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));

    }

    private MinMaxPanel getMinMaxPanel()
    {
        if (minMaxPanel == null)
        {
            minMaxPanel = new MinMaxPanel();
            minMaxPanel.addPropertyChangeListener(new PropertyChangeListener()
            {

                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    String name = evt.getPropertyName();
                    // Only "max" and "min" are forwarded, and "min" only while minMaxEnabled is
                    // true. The inner panel's rescaleEnabled, extraDigits and useScientific events
                    // stay inside it.
                    if ("max".equals(name) || ("min".equals(name) && minMaxEnabled))
                        firePropertyChange(name, evt.getOldValue(), evt.getNewValue());
                }
            });
        }
        return minMaxPanel;
    }

    public void setExtraDigits(boolean extraDigits)
    {
        // The flag is stored in the inner panel. Its own extraDigits event is not forwarded, so
        // this panel fires one itself.
        if (isExtraDigits() == extraDigits)
            return;

        getMinMaxPanel().setExtraDigits(extraDigits);

        firePropertyChange("extraDigits", !extraDigits, extraDigits);
    }

    public boolean isExtraDigits()
    {
        return getMinMaxPanel().isExtraDigits();
    }

    @Override
    public void setEnabled(boolean e)
    {
        super.setEnabled(e);
        // Each control combines the panel state with its own conditions. Pan, zoom, default and
        // auto scale need relativeScaleMode, the range fields also need minMaxEnabled, and the
        // style combo only needs logCritical to be false. For example, enabled with
        // relativeScaleMode false leaves only the style combo usable.
        getMinMaxPanel().setEnabled(e & relativeScaleMode & minMaxEnabled);
        autoScaleCheckBox.setEnabled(e & relativeScaleMode);
        defaultScaleButton.setEnabled(e & relativeScaleMode);
        linLogCombo.setEnabled(e & !logCritical);
        paneDownButton.setEnabled(e & relativeScaleMode);
        paneUpButton.setEnabled(e & relativeScaleMode);
        zoomInButton.setEnabled(e & relativeScaleMode);
        zoomOutButton.setEnabled(e & relativeScaleMode);
    }

    public boolean isAutoScale()
    {
        // Reads the checkbox rather than the autoScale field; setAutoScale and the checkbox
        // listener keep the two in step.
        return autoScaleCheckBox.isSelected();
    }

    public void setAutoScale(boolean auto)
    {
        if (autoScale == auto)
            return;

        boolean oldAutoScale = autoScale;
        autoScale = auto;
        // setSelected fires the checkbox item event, which re-enters this method and returns at
        // the guard because the field is already updated.
        autoScaleCheckBox.setSelected(autoScale);
        firePropertyChange("autoScale", oldAutoScale, autoScale);
    }

    /**
     * Must be called after initialize, because minMaxPanel is used directly here. Like
     * setEnabled, this enables the style combo only while logCritical is not set.
     */
    public void setRelativeScaleMode(boolean relative)
    {

        if (relativeScaleMode == relative)
            return;
        
        relativeScaleMode = relative;
        
        boolean enabled = isEnabled();
        autoScaleCheckBox.setEnabled(enabled & relative);
        // Same rule as setEnabled, applied here to the current enabled state, so no later
        // setEnabled call is needed.
        minMaxPanel.setEnabled(enabled & relative & minMaxEnabled);
        zoomInButton.setEnabled(enabled & relative);
        zoomOutButton.setEnabled(enabled & relative);
        paneDownButton.setEnabled(enabled & relative);
        paneUpButton.setEnabled(enabled & relative);
        defaultScaleButton.setEnabled(enabled & relative);
        linLogCombo.setEnabled(enabled & !logCritical);
        
        firePropertyChange("relativeScaleMode", !relative, relative);
    }
    
    public void setMinMaxEnabled(boolean enabled){
        if (minMaxEnabled == enabled)
            return;
        
        minMaxEnabled = enabled;
        // Only the range fields depend on this flag, so only they are recomputed. The new value
        // also decides whether later "min" events are forwarded.
        minMaxPanel.setEnabled(isEnabled()&relativeScaleMode&minMaxEnabled);
        
        
        firePropertyChange("minMaxEnabled", !enabled, enabled);
    }
    

    public boolean getRelativeScaleMode()
    {
        return relativeScaleMode;
    }

    public boolean isLogCritical()
    {
        return logCritical;
    }

    public void setLogCritical(boolean logCritical)
    {
        if (this.logCritical == logCritical)
            return;

        this.logCritical = logCritical;
        // The combo is locked while this is set, so the user cannot switch style, but setStyle
        // still can.
        if (logCritical)
            logCriticalLabel.setText(LOG_CRITICAL);
        else
            logCriticalLabel.setText(" ");

        linLogCombo.setEnabled(isEnabled() & !logCritical);

        firePropertyChange("logCritical", !logCritical, logCritical);
    }

    public double getMax()
    {
        return getMinMaxPanel().getMax();
    }

    public void setMax(double max)
    {
        // The inner panel fires "max", and the listener from getMinMaxPanel re-fires it from this
        // panel.
        getMinMaxPanel().setMax(max);
    }

    public void setMax(double max, boolean notify)
    {
        getMinMaxPanel().setMax(max, notify);
    }

    public double getMin()
    {
        return getMinMaxPanel().getMin();
    }

    public void setMin(double min)
    {
        getMinMaxPanel().setMin(min);
    }

    public void setMin(double min, boolean notify)
    {
        getMinMaxPanel().setMin(min, notify);
    }

    public double getDefaultMax()
    {
        return defaultMax;
    }

    public void setDefaultMax(double defaultMax)
    {
        // An equal value returns without an event. The current range is never touched here.
        if (this.defaultMax == defaultMax)
            return;

        double oldValue = getDefaultMax();
        this.defaultMax = defaultMax;
        firePropertyChange("defaultMax", oldValue, getDefaultMax());
    }

    public double getDefaultMin()
    {
        return defaultMin;
    }

    public void setDefaultMin(double defaultMin)
    {

        if (this.defaultMin == defaultMin)
            return;

        double oldValue = getDefaultMin();
        this.defaultMin = defaultMin;
        firePropertyChange("defaultMin", oldValue, getDefaultMin());
    }

    public AcopGraphStyleEnum getStyle()
    {
        return selectedStyle;
    }

    public void setStyle(AcopGraphStyleEnum style)
    {
        if (selectedStyle == style)
            return;

        // Scans availableStyles linearly. A style that is not listed is ignored without an event,
        // and the combo keeps its selection.
        boolean ok = false;

        for (AcopGraphStyleEnum s : availableStyles)
        {
            if (s.equals(style))
                ok = true;
        }

        if (!ok)
            return;

        AcopGraphStyleEnum oldValue = selectedStyle;
        selectedStyle = style;

        // Updating the combo fires SELECTED, which re-enters setStyle and stops at the equality
        // check, so "style" fires only once.
        linLogCombo.setSelectedItem(selectedStyle);

        firePropertyChange("style", oldValue, selectedStyle);

    }

    public void setAvailableStyles(AcopGraphStyleEnum[] styles)
    {
        AcopGraphStyleEnum[] oldValue = this.availableStyles;
        // The array is kept by reference, so later writes to it by the caller change what setStyle
        // accepts without refilling the combo. A null array throws in the loop below after the
        // combo has been emptied.
        this.availableStyles = styles;

        // Emptying and refilling fires combo selection events. Adding the first item selects it,
        // and the item listener then calls setStyle with it, so the style can switch to the first
        // entry and fire "style" before "availableStyles". An empty array leaves selectedStyle as
        // it was.
        linLogCombo.removeAllItems();

        for (AcopGraphStyleEnum s : this.availableStyles)
        {
            linLogCombo.addItem(s);
        }

        firePropertyChange("availableStyles", oldValue, this.availableStyles);
    }

    public AcopGraphStyleEnum[] getAvailableStyles()
    {
        return availableStyles;
    }

    private Icon getUpDownIcon(int i)
    {

        // Index 0 draws a down arrow (pane down), 1 an up arrow (pane up), 2 a plus (zoom in) and
        // any other value a minus (zoom out). Each is a 10 by 10 icon drawn within its top-left 9
        // by 9 pixels.
        switch (i)
        {
        case 0:
            return new Icon()
            {

                public int getIconHeight()
                {
                    return 10;
                }

                public int getIconWidth()
                {
                    return 10;
                }

                public void paintIcon(Component c, Graphics g, int x, int y)
                {
                    // The colour is chosen on every paint, grey when the owning component is
                    // disabled and its foreground otherwise, so the icon follows later enable
                    // changes without being replaced.
                    if (!c.isEnabled())
                        g.setColor(Color.LIGHT_GRAY);
                    else

                        g.setColor(c.getForeground());
                    g.drawLine(x, y + 4, x + 4, y + 8);
                    g.drawLine(x + 4, y + 8, x + 8, y + 4);
                    g.drawLine(x + 4, y, x + 4, y + 8);
                }
            };

        case 1:
            return new Icon()
            {

                public int getIconHeight()
                {
                    return 10;
                }

                public int getIconWidth()
                {
                    return 10;
                }

                public void paintIcon(Component c, Graphics g, int x, int y)
                {
                    if (!c.isEnabled())
                        g.setColor(Color.LIGHT_GRAY);
                    else

                        g.setColor(c.getForeground());
                    g.drawLine(x, y + 4, x + 4, y);
                    g.drawLine(x + 4, y, x + 8, y + 4);
                    g.drawLine(x + 4, y, x + 4, y + 8);
                }
            };

        case 2:
            return new Icon()
            {

                public int getIconHeight()
                {
                    return 10;
                }

                public int getIconWidth()
                {
                    return 10;
                }

                public void paintIcon(Component c, Graphics g, int x, int y)
                {
                    if (!c.isEnabled())
                        g.setColor(Color.LIGHT_GRAY);
                    else

                        g.setColor(c.getForeground());
                    g.drawLine(x, y + 4, x + 8, y + 4);
                    g.drawLine(x + 4, y, x + 4, y + 8);
                }
            };

        default:
            return new Icon()
            {

                public int getIconHeight()
                {
                    return 10;
                }

                public int getIconWidth()
                {
                    return 10;
                }

                public void paintIcon(Component c, Graphics g, int x, int y)
                {
                    if (!c.isEnabled())
                        g.setColor(Color.LIGHT_GRAY);
                    else

                        g.setColor(c.getForeground());
                    g.drawLine(x, y + 4, x + 8, y + 4);
                }
            };

        }

    }
}
