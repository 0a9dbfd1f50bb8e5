/*
 * Builds a Swing panel for setting a chart axis range. It holds four step buttons, a MinMaxPanel
 * with the bounds, a style combo with a log warning label, a Default Scale button and an Auto
 * Scale check box. Each step button turns auto scale off and reads min and max from the
 * MinMaxPanel. It then shifts or resizes the range either linearly or on log10 of the bounds,
 * writes max then min back and hands its ActionEvent to the registered action listeners. Other
 * changes go out as bound property changes, either forwarded from the MinMaxPanel ("max", "min")
 * or fired by setters such as setAutoScale and setStyle, which return early on an unchanged value.
 * Whether a control is enabled depends jointly on setEnabled, relativeScaleMode, minMaxEnabled and
 * logCritical.
 */
package de.pellerio.acop.displayers.chart;

import de.pellerio.acop.chart.AcopGraphStyleEnum;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * The <code>ScalePanel</code> encapsulates a <code>MinMaxPanel</code> 
 * with the auto scale check box, the lin/log combo box, the minimum and maximum. <BR>
 * <code>ScalePanel</code> is a complete and easy to use panel which allows the user
 * to set the scale of a graphic. The graph to be displayed can be linear/linear, linear/log, log/log, time/linear, time/log.
 * <BR>
 * The <code>Default Scale</code> button
 * sets the scale to the default values. The <code>Auto Scale</code> check box activates
 * the auto scale which sets the scale automatically. The <code>Up, Down, In, Out</code> buttons shift the range up or down, zoom in or zoom out.
 * <BR> 
 * The combo box offers the available graphic styles. For the logarithmic styles
 * the pan and zoom buttons work on the logarithm of the range.
 */
public class ScalePanel extends JPanel {
    
    private static final long serialVersionUID = 1L;
    
    private JButton defaultScaleButton;
    
    private JCheckBox autoScaleCheckBox;
    
    private JComboBox<AcopGraphStyleEnum> linLogCombo;
    
    /**
     * Shows LOG_CRITICAL while logCritical is set and a single space otherwise.
     */
    private JLabel logCriticalLabel;  
    
    private JButton panUpButton;
    
    private JButton panDownButton;
    
    private JButton panInButton;
    
    private JButton panOutButton;
    
    /**
     * Created lazily by getMinMaxPanel; initialize triggers that, so setters that read the field
     * directly find it set after construction.
     */
    private MinMaxPanel minMaxPanel;
    
    /**
     * ActionCommand for clearing.
     */
    public static final String CLEAR_CMD = "clear";
    
    /**
     * ActionCommand of the defaultScale Button.
     */
    public static final String DEFAULT_SCALE_CMD = "defaultScale";
    
    /**
     * String constant for the actionCommand.
     */
    public static final String PAN_DOWN_ACTION = "down";
    
    /**
     * String constant for the actionCommand.
     */
    public static final String PAN_UP_ACTION = "up";
    
    /**
     * String constant for the actionCommand.
     */
    public static final String PAN_IN_ACTION = "zoomIn";
    
    /**
     * String constant for the actionCommand.
     */
    public static final String PAN_OUT_ACTION = "zoomOut";
    
    private static final String LOG_CRITICAL = "Log not avail.";
    
    /**
     * Current style, kept equal to the combo's selection by setStyle; isLog reads it to pick the
     * step mode, and it is not read from the combo at construction.
     */
    private AcopGraphStyleEnum selectedStyle = AcopGraphStyleEnum.LinLin;
    
    /**
     * Styles that setStyle accepts and the combo lists; starts with every constant of the enum.
     */
    private AcopGraphStyleEnum[] availableStyles = AcopGraphStyleEnum.values();
    
    /**
     * While true the combo is disabled and the warning label shows its text.
     */
    private boolean logCritical = false;
    
    /**
     * Mirrors the check box: setAutoScale compares against this field, while isAutoScale reads the
     * check box itself.
     */
    private boolean autoScale = false;
    
    /**
     * Gates the step buttons, the Default Scale button, the check box and the MinMaxPanel; it
     * starts false.
     */
    private boolean relativeScaleMode = false;
    
    /**
     * Bounds the Default Scale button applies; changing them does not move the current range.
     */
    private double defaultMin = 0.0;
    
    private double defaultMax = 0.0;
    
    /**
     * Gates both the MinMaxPanel's enabled state and the forwarding of its "max" and "min" events.
     */
    private boolean minMaxEnabled = true;
    
    /**
     * Holds only the action listeners; property listeners are kept by the JComponent support.
     */
    private EventListenerList listenerList = new EventListenerList();
    
    /**
     * Multiplier for every step size: 1 gives a tenth of the span per pan, 2 a fifth. With 0 the
     * bounds stay put apart from snapping and rounding, and a negative value reverses each button.
     */
    private double forcedDx = 1;
    
    /**
     * The three show flags are read only by initialize.
     */
    private final boolean showAutoScale;
    
    private final boolean showLinLog;
    
    private final boolean showLogCritical;
    

    
    /**
     *  Creates a new ScalePanel. Show all options (AutoScale, Lin/Log button, Log Critical)
     */
    public ScalePanel() {
    	this(true, true, true);
    }
    
    /**
     * Creates a new ScalePanel
     * @param showAutoScale Shows the Auto Scale Toggle Button
     * @param showLinLog Shows the Lin/Log Selector Button
     * @param showLogCritical Shows "Log not Avail" Label when LinLog/LogLog is no more available
     */
    public ScalePanel(boolean showAutoScale, boolean showLinLog, boolean showLogCritical) {
        super();
        this.showAutoScale = showAutoScale;
        this.showLinLog = showLinLog;
        this.showLogCritical = showLogCritical;
        // initialize reads the three show flags, so they are assigned before it runs.
        initialize();
    }
    
    /**
     * Builds all child widgets and their listeners and lays them out, once, from the constructor.
     */
    private void initialize() {
        setLayout(new GridBagLayout());
        
        panDownButton = new JButton(getUpDownIcon(0));
        panDownButton.setToolTipText("Pan Down");
        panDownButton.setActionCommand(PAN_DOWN_ACTION);
        // Pan Down adds dx to both bounds, so the range moves toward larger values.
        panDownButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// A manual step ends auto scale first; setAutoScale also unticks the check box and
        		// fires "autoScale".
        		if(isAutoScale()) {
        			setAutoScale(false);
        		}
        		double min = getMinMaxPanel().getMin();
        		double max = getMinMaxPanel().getMax();
        		// Linear case, e.g. 0..100 with forcedDx 1: dx = 10, giving 10..110.
        		if(isLinearStep(min, max)) {
        			double dx = forcedDx * (max - min) / 10.0;
        			min = min + dx;
        			max = max + dx;
        			// Min is snapped against the shifted span, then max against the span that uses
        			// the snapped min.
        			min = snapToZero(min, max - min);
        			max = snapToZero(max, max - min);
        		} else {
        			// Log case shifts the exponents: 1..1000 gives mi 0, ma 3 and dx 0.3, so about
        			// 2..1995, and the ratio max/min stays 1000.
        			double ma = Math.log10(max);
        			double mi = Math.log10(min);
        			double dx = forcedDx * (ma - mi) / 10.0;
        			min = Math.pow(10, mi+dx);
        			max = Math.pow(10, ma+dx);
        		}
        		// Max is written before min; any "max" or "min" event the MinMaxPanel raises
        		// passes through the listener set up in getMinMaxPanel.
        		getMinMaxPanel().setMax(max);
        		getMinMaxPanel().setMin(min);
        		getMinMaxPanel().setRescaleEnabled(false);
        		// The button's own event goes to the action listeners, so its action command tells
        		// them which step was taken.
        		fireActionEvent(e);
        	}
        });
        
        panUpButton = new JButton(getUpDownIcon(1));
        panUpButton.setToolTipText("Pan Up");
        panUpButton.setActionCommand(PAN_UP_ACTION);
        // Pan Up mirrors Pan Down: dx is subtracted from both bounds.
        panUpButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		if(isAutoScale()) {
        			setAutoScale(false);
        		}
        		double min = getMinMaxPanel().getMin();
        		double max = getMinMaxPanel().getMax();
        		// E.g. 10..110: dx = 10, giving 0..100 before snapping.
        		if(isLinearStep(min, max)) {
        			double dx = forcedDx * (max - min) / 10.0;
        			min = min - dx;
        			max = max - dx;
        			min = snapToZero(min, max - min);
        			max = snapToZero(max, max - min);
        		} else {
        			// 1..1000 gives exponents 0..3 and dx 0.3, so about 0.5..501.
        			double ma = Math.log10(max);
        			double mi = Math.log10(min);
        			double dx = forcedDx * (ma - mi) / 10.0;
        			min = Math.pow(10, mi-dx);
        			max = Math.pow(10, ma-dx);
        		}	
        		getMinMaxPanel().setMax(max);
        		getMinMaxPanel().setMin(min);
        		getMinMaxPanel().setRescaleEnabled(false);
        		fireActionEvent(e);
        	}
        });
        
        panInButton = new JButton(getUpDownIcon(2));
        panInButton.setToolTipText("Pan In");
        panInButton.setActionCommand(PAN_IN_ACTION);
        // Zoom in pulls both bounds toward the middle by the same amount, so in the linear case
        // the centre of the range stays fixed.
        panInButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		if(isAutoScale()) {
        			setAutoScale(false);
        		}
        		double min = getMinMaxPanel().getMin();
        		double max = getMinMaxPanel().getMax();
        		if(isLinearStep(min, max)) {
        			// Each side moves in by 1/22 of the span, e.g. 0..110 with forcedDx 1 gives dx
        			// 5 and 5..105. The zoom-out divisor is 20, so out after in restores the range.
        			double dx = forcedDx * (max - min) / 22.0;
        			min = min + dx;
        			max = max - dx;
        			min = snapToZero(min, max - min);
        			max = snapToZero(max, max - min);
        		} else {
        			// In log space the exponents close in: 1..1000 gives dx 3/22, about 0.136, so
        			// roughly 1.37..730, keeping the geometric centre near 31.6.
        			double ma = Math.log10(max);
        			double mi = Math.log10(min);
        			double dx = forcedDx * (ma - mi) / 22.0;
        			min = Math.pow(10, mi+dx);
        			max = Math.pow(10, ma-dx);
        		}	
        		
        		getMinMaxPanel().setMax(max);
        		getMinMaxPanel().setMin(min);
        		getMinMaxPanel().setRescaleEnabled(false);
        		fireActionEvent(e);
        	}
        });
        
        
        panOutButton = new JButton(getUpDownIcon(3));
        panOutButton.setToolTipText("Pan Out");
        panOutButton.setActionCommand(PAN_OUT_ACTION);
        panOutButton.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		if(isAutoScale()) {
        			setAutoScale(false);
        		}
        		double min = getMinMaxPanel().getMin();
        		double max = getMinMaxPanel().getMax();
        		// Each side moves out by 1/20 of the span, e.g. 5..105 gives dx 5 and 0..110.
        		if(isLinearStep(min, max)) {
        			double dx = forcedDx * (max - min) / 20.0;
        			min = min - dx;
        			max = max + dx;
        			min = snapToZero(min, max - min);
        			max = snapToZero(max, max - min);
        		} else {
        			// 1..1000 gives dx 0.15, so about 0.71..1413, around the same geometric
        			// centre.
        			double ma = Math.log10(max);
        			double mi = Math.log10(min);
        			double dx = forcedDx * (ma - mi) / 20.0;
        			min = Math.pow(10, mi-dx);
        			max = Math.pow(10, ma+dx);
        		}
        		
        		getMinMaxPanel().setMax(max);
        		getMinMaxPanel().setMin(min);
        		getMinMaxPanel().setRescaleEnabled(false);
        		fireActionEvent(e);
        	}
        });
        
        // One row in the order In, Out, Up, Down, with 4 pixel horizontal gaps.
        JPanel shiftZoomPanel = new JPanel(new GridLayout(1, 4, 4, 2));
        shiftZoomPanel.add(panInButton);
        shiftZoomPanel.add(panOutButton);
        shiftZoomPanel.add(panUpButton);
        shiftZoomPanel.add(panDownButton);
        
        // Row 0 holds the step buttons across three columns, rows 1 and 2 the MinMaxPanel beside
        // the combo panel, and row 3 Default Scale and Auto Scale; only column 0 takes extra
        // width.
        add(shiftZoomPanel, new GridBagConstraints(0, 0, 3, 1, 0, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 4, 2, 2), 0, 0));
        add(getMinMaxPanel(), new GridBagConstraints(0, 1, 1, 2, 1, 0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 4, 2, 2), 0, 0));
        
        JPanel rightPanel = new JPanel(new GridBagLayout());
        linLogCombo = new JComboBox<AcopGraphStyleEnum>(this.availableStyles);
        linLogCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED is handled, since each change also raises DESELECTED for the
                // previous item; setStyle still drops styles not in availableStyles.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    setStyle((AcopGraphStyleEnum) linLogCombo.getSelectedItem());
                }
            }
        });
        linLogCombo.setToolTipText("Scale Type of the Trace");
        rightPanel.add(linLogCombo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
        // A single space rather than empty text, so the label keeps a text line's height while no
        // warning is shown.
        logCriticalLabel = new JLabel(" ");
        logCriticalLabel.setOpaque(true);
        rightPanel.add(logCriticalLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 2, 2, 0), 0, 0));
        add(rightPanel, new GridBagConstraints(1, 1, 1, 2, 0.0, 0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 2, 2), 0, 0));
        
        defaultScaleButton = new JButton("Default Scale");
        defaultScaleButton.setActionCommand(DEFAULT_SCALE_CMD);
        defaultScaleButton.addActionListener(new ActionListener() {
            
            // Turns auto scale off and restores the default bounds; it reports only through
            // property changes, never to the action listeners.
            public void actionPerformed(ActionEvent e) {
            	setAutoScale(false);
            	if(getMax() != getDefaultMax()) {
            		setMax(getDefaultMax());
            	} else {
            	    // When max already equals the default, "max" is fired anyway with a null old
            	    // value, which keeps the event from being dropped as unchanged, so listeners
            	    // still receive the value.
            	    firePropertyChange("max", null, getMax());
            	}
            	if(getMin() != getDefaultMin()) {
            		setMin(getDefaultMin());
            	} else {
            	    firePropertyChange("min", null, getMin());
            	}
            	
            }
            
        });
        defaultScaleButton.setToolTipText("Apply Default Scale");
        add(defaultScaleButton, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 4, 4, 2), 0, 0));
        
        autoScaleCheckBox = new JCheckBox("Auto Scale");
        autoScaleCheckBox.setHorizontalTextPosition(SwingConstants.LEADING);
        // Ticking calls setAutoScale, which returns at once when the field already matches, as it
        // does when setAutoScale itself ticked the box.
        autoScaleCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                setAutoScale(autoScaleCheckBox.isSelected());
                
            }
        });
        // Stays disabled until relativeScaleMode is switched on, since that mode starts false.
        autoScaleCheckBox.setEnabled(false);
        autoScaleCheckBox.setToolTipText("Toggle Optimal Autoscale");
        add(autoScaleCheckBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(2, 2, 2, 0), 0, 0));
        
        // Each show flag hides its own widget; the combo panel disappears only when both its
        // children are hidden.
        if(!showAutoScale) {
        	autoScaleCheckBox.setVisible(false);
        }
        if(!showLinLog && !showLogCritical) {
        	rightPanel.setVisible(false);
        }        
        if(!showLinLog) {
        	linLogCombo.setVisible(false);
        }
        if(!showLogCritical) {
        	logCriticalLabel.setVisible(false);
        }
    }
    
    /**
     * Builds the MinMaxPanel on the first call and hooks up forwarding of its "max" and "min"
     * changes.
     */
    private MinMaxPanel getMinMaxPanel() {
        if (minMaxPanel == null) {
            minMaxPanel = new MinMaxPanel();
            minMaxPanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    String name = evt.getPropertyName();
                    // minMaxEnabled gates "max" and "min" alike.
                    if (("max".equals(name) || "min".equals(name)) && minMaxEnabled) {
                        // Re-fired from this panel with the original old and new values; other
                        // property names are not forwarded.
                        firePropertyChange(name, evt.getOldValue(), evt.getNewValue());
                    }
                }
            });
        }
        return minMaxPanel;
    }
    
    /**
     * Delegates to the MinMaxPanel and fires "extraDigits"; nothing happens when the value is
     * already set.
     */
    public void setExtraDigits(boolean extraDigits) {
        if (isExtraDigits() == extraDigits) {
            return;
        }
        getMinMaxPanel().setExtraDigits(extraDigits);
        firePropertyChange("extraDigits", !extraDigits, extraDigits);
    }
    
    public boolean isExtraDigits() {
        return getMinMaxPanel().isExtraDigits();
    }
    
    /**
     * Only the four step buttons' events reach these listeners.
     */
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    
    /**
     * The list holds class and listener pairs, so the loop steps by two and calls listeners in
     * registration order.
     */
    private void fireActionEvent(ActionEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(e);
            }
        }
    }
    
    @Override
    public void setEnabled(boolean e) {
        super.setEnabled(e);
        // The MinMaxPanel needs all three flags; the step buttons, check box and Default Scale
        // button need relativeScaleMode; the combo needs logCritical off.
        getMinMaxPanel().setEnabled(e & this.relativeScaleMode & this.minMaxEnabled);
        this.autoScaleCheckBox.setEnabled(e & this.relativeScaleMode);
        this.defaultScaleButton.setEnabled(e & this.relativeScaleMode);
        this.linLogCombo.setEnabled(e & !this.logCritical);
        
        this.panDownButton.setEnabled(e & this.relativeScaleMode);
        this.panUpButton.setEnabled(e & this.relativeScaleMode);
        this.panInButton.setEnabled(e & this.relativeScaleMode);
        this.panOutButton.setEnabled(e & this.relativeScaleMode);
    }
    
    /**
     * @return the autoScale
     */
    public boolean isAutoScale() {
        // Reads the check box, not the autoScale field; setAutoScale keeps the two equal.
        return this.autoScaleCheckBox.isSelected();
    }
    
    /**
     * 
     * @param auto true set the scale automatically.
     * @category properties
     */
    public void setAutoScale(boolean auto) {
        if (this.autoScale == auto) {
            return;
        }
        boolean oldAutoScale = this.autoScale;
        // The field is set before the box is ticked: the box's listener calls back into this
        // method and must find the new value to return at once, so only one "autoScale" event is
        // fired.
        this.autoScale = auto;
        this.autoScaleCheckBox.setSelected(this.autoScale);
        firePropertyChange("autoScale", oldAutoScale, this.autoScale);
    }
    
    /**
     * @param relative set the relative Scale Mode
     */
    public void setRelativeScaleMode(boolean relative) {
        if (this.relativeScaleMode == relative) {
            return;
        }
        this.relativeScaleMode = relative;
        // Applies the same enable rules as setEnabled, using the panel's current enabled state.
        boolean enabled = isEnabled();
        this.autoScaleCheckBox.setEnabled(enabled & relative);
        this.minMaxPanel.setEnabled(enabled & relative & this.minMaxEnabled);
        
        this.panInButton.setEnabled(enabled & relative);
        this.panOutButton.setEnabled(enabled & relative);
        this.panDownButton.setEnabled(enabled & relative);
        this.panUpButton.setEnabled(enabled & relative);
        this.defaultScaleButton.setEnabled(enabled & relative);
        this.linLogCombo.setEnabled(isEnabled() & !this.logCritical);
        // The old value is !relative because an unchanged value has already returned.
        firePropertyChange("relativeScaleMode", !relative, relative);
    }
    
    
    /**
     * Enabled or disable the Min Max Text Fields that have not vital importance for the graphic. Default is true.
     * @param enabled
     */
    public void setMinMaxEnabled(boolean enabled) {
        // Affects only the MinMaxPanel's enabled state and whether its events are forwarded.
        if (this.minMaxEnabled == enabled) {
            return;
        }
        this.minMaxEnabled = enabled;
        this.minMaxPanel.setEnabled(isEnabled() & this.relativeScaleMode & this.minMaxEnabled);
        firePropertyChange("minMaxEnabled", !enabled, enabled);
    }
    
    public boolean getRelativeScaleMode() {
        return this.relativeScaleMode;
    }
    
    /**
     * @return the logCritical
     */
    public boolean isLogCritical() {
        return this.logCritical;
    }
    
    /**
     * @param logCritical the logCritical to set
     */
    public void setLogCritical(boolean logCritical) {
        if (this.logCritical == logCritical) {
            return;
        }
        // Sets the warning text, disables the combo while the flag is true and fires
        // "logCritical"; the current style is left as it is.
        this.logCritical = logCritical;
        if (this.logCritical) {
            logCriticalLabel.setText(LOG_CRITICAL);
        } else {
            logCriticalLabel.setText(" ");
        }
        linLogCombo.setEnabled(isEnabled() & !this.logCritical);
        firePropertyChange("logCritical", !logCritical, logCritical);
    }
    
    /**
     * The bounds live in the MinMaxPanel; these accessors only delegate.
     */
    public double getMax() {
        return getMinMaxPanel().getMax();
    }
    
    public void setMax(double max) {
        getMinMaxPanel().setMax(max);
    }
    
    public void setMax(double max, boolean notify) {
        getMinMaxPanel().setMax(max, notify);
    }
    
    public double getMin() {
        return getMinMaxPanel().getMin();
    }
    
    public void setMin(double min) {
        getMinMaxPanel().setMin(min);
    }
    
    public void setMin(double min, boolean notify) {
        getMinMaxPanel().setMin(min, notify);
    }
    
    /**
     * @return the defaultMax
     */
    public double getDefaultMax() {
        return this.defaultMax;
    }
    
    /**
     * @param defaultMax the defaultMax to set
     */
    public void setDefaultMax(double defaultMax) {
        // Only stored, for the Default Scale button to read; a repeated value fires nothing.
        if (this.defaultMax == defaultMax) {
            return;
        }
        double oldValue = getDefaultMax();
        this.defaultMax = defaultMax;
        firePropertyChange("defaultMax", oldValue, getDefaultMax());
    }
    
    /**
     * @return the defaultMin
     */
    public double getDefaultMin() {
        return this.defaultMin;
    }
    
    /**
     * @param defaultMin the defaultMin to set
     */
    public void setDefaultMin(double defaultMin) {
        if (this.defaultMin == defaultMin) {
            return;
        }
        double oldValue = getDefaultMin();
        this.defaultMin = defaultMin;
        firePropertyChange("defaultMin", oldValue, getDefaultMin());
    }
    
    /**
     * @return the value of the AcopGraphStyleEnum selected.
     */
    public AcopGraphStyleEnum getStyle() {
        return this.selectedStyle;
    }
    
    /**
     * A bound closer to zero than a millionth of a millionth of the span is a rounding leftover of
     * a linear step (10..110 panned up gives 1.8e-15..100); it is snapped to exactly zero so the
     * field shows 0 and, in a log style, the next click does not take it into the log branch.
     */
    private static double snapToZero(double value, double span) {
        return Math.abs(value) < 1.0e-12 * Math.abs(span) ? 0.0 : value;
    }
    
    /**
     * The pan and zoom buttons step linearly in the linear styles and wherever a bound is not
     * positive; otherwise, in the log styles, they step on log10 of the bounds, which needs both
     * bounds positive.
     */
    private boolean isLinearStep(double min, double max) {
        return isLog() == false || min <= 0 || max <= 0;
    }
    
    /**
     * LinLog, LogLog and TimeLog count as log styles; every other style steps linearly.
     */
    private boolean isLog() {
        if (this.selectedStyle == AcopGraphStyleEnum.LinLog || this.selectedStyle == AcopGraphStyleEnum.LogLog
                || this.selectedStyle == AcopGraphStyleEnum.TimeLog) {
            return true;
        }
        return false;
    }
    
    public void setStyle(AcopGraphStyleEnum style) {
        // A style that is not in availableStyles, or null while another style is selected, is
        // ignored without an event.
        if (this.selectedStyle == style) {
            return;
        }
        boolean ok = false;
        for (AcopGraphStyleEnum s : this.availableStyles) {
            if (s.equals(style)) {
                ok = true;
            }
        }
        if (!ok) {
            return;
        }
        AcopGraphStyleEnum oldValue = this.selectedStyle;
        // Stored before the combo is updated, so the combo's item listener calling back finds the
        // style unchanged and returns.
        this.selectedStyle = style;
        this.linLogCombo.setSelectedItem(this.selectedStyle);
        firePropertyChange("style", oldValue, this.selectedStyle);
    }
    
    /**
     * availableStyles is replaced before the combo is refilled. The emptied combo selects its
     * first new item, and the item listener passes that to setStyle, which must already accept it.
     * With an empty list the current style keeps its old value.
     */
    public void setAvailableStyles(AcopGraphStyleEnum[] styles) {
        AcopGraphStyleEnum[] oldValue = this.availableStyles;
        this.availableStyles = styles;
        this.linLogCombo.removeAllItems();
        for (AcopGraphStyleEnum s : this.availableStyles) {
            this.linLogCombo.addItem(s);
        }
        firePropertyChange("availableStyles", oldValue, this.availableStyles);
    }
    
    public AcopGraphStyleEnum[] getAvailableStyles() {
        return this.availableStyles;
    }
    
    /**
     * A null renderer restores a plain DefaultListCellRenderer.
     */
    public void setStyleComboRenderer(ListCellRenderer renderer) {
        if (renderer != null) {
            this.linLogCombo.setRenderer(renderer);
        } else {
            this.linLogCombo.setRenderer(new DefaultListCellRenderer());
        }
    }
    
    /**
     * 0 draws a down arrow, 1 an up arrow, 2 a plus and any other index a minus, each in a 10 by
     * 10 box; every case returns, so nothing falls through.
     */
    private Icon getUpDownIcon(int i) {
        switch (i) {
            //down
        case 0:
            return new Icon() {
                
                public int getIconHeight() {
                    return 10;
                }
                
                public int getIconWidth() {
                    return 10;
                }
                
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    // A disabled button draws its icon in light gray, an enabled one in its
                    // foreground color.
                    if (!c.isEnabled()) {
                        g.setColor(Color.LIGHT_GRAY);
                    } else {
                        g.setColor(c.getForeground());
                    }
                    // Two strokes meet at the bottom point, then a vertical shaft is drawn.
                    g.drawLine(x, y + 4, x + 4, y + 8);
                    g.drawLine(x + 4, y + 8, x + 8, y + 4);
                    g.drawLine(x + 4, y, x + 4, y + 8);
                }
                
            };
            //up
        case 1:
            return new Icon() {
                public int getIconHeight() {
                    return 10;
                }
                
                public int getIconWidth() {
                    return 10;
                }
                
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    if (!c.isEnabled()) {
                        g.setColor(Color.LIGHT_GRAY);
                    } else {
                        g.setColor(c.getForeground());
                    }
                    g.drawLine(x, y + 4, x + 4, y);
                    g.drawLine(x + 4, y, x + 8, y + 4);
                    g.drawLine(x + 4, y, x + 4, y + 8);
                }
                
            };
            //In (zoom in)
        case 2:
            return new Icon() {
                public int getIconHeight() {
                    return 10;
                }
                
                public int getIconWidth() {
                    return 10;
                }
                
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    if (!c.isEnabled()) {
                        g.setColor(Color.LIGHT_GRAY);
                    } else {
                        g.setColor(c.getForeground());
                    }
                    // Horizontal and vertical strokes crossing at 4,4.
                    g.drawLine(x, y + 4, x + 8, y + 4);
                    g.drawLine(x + 4, y, x + 4, y + 8);
                }
                
            };
            //Out (zoom out)
        default:
            return new Icon() {
                public int getIconHeight() {
                    return 10;
                }
                
                public int getIconWidth() {
                    return 10;
                }
                
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    if (!c.isEnabled()) {
                        g.setColor(Color.LIGHT_GRAY);
                    } else {
                        g.setColor(c.getForeground());
                    }
                    // Only the horizontal stroke.
                    g.drawLine(x, y + 4, x + 8, y + 4);
                }
                
            };
        }
    }

    /**
     * Fires under the name "setForcedDxFraction", which listeners must use; an unchanged value
     * fires nothing.
     */
    public void setForcedDxFraction(double forced) {
        if(this.forcedDx == forced) {
            return;
        }
        
        double oldValue = this.forcedDx;
        this.forcedDx = forced;
        firePropertyChange("setForcedDxFraction", oldValue, this.forcedDx);
    }
    
    public double getForcedDxFraction() {
        return this.forcedDx;
    }
    
}
