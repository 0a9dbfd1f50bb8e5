/*
 * Shows each graph style in a combo list by its name minus the first axis part, and passes other
 * values unchanged to the default list rendering.
 */
package de.pellerio.acop.displayers.chart;

import de.pellerio.acop.chart.AcopGraphStyleEnum;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class StyleComboRenderer extends DefaultListCellRenderer {
    
    public StyleComboRenderer() {
    }
    
    private static final long serialVersionUID = 1L;
    
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        if (value instanceof AcopGraphStyleEnum) {
            AcopGraphStyleEnum style = (AcopGraphStyleEnum) value;
            String name = style.name();
            String n = name.toLowerCase();
            // The prefix test ignores case and the cut uses its length: TimeLog shows "Log",
            // LinLog "Log", LogLin "Lin".
            if (n.startsWith("time")) {
                name = name.substring(4);
            } else if (n.startsWith("lin") || n.startsWith("log")) {
                name = name.substring(3);
            }
            value = name;
        }
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
    
}
