package de.pellerio.acop.chart;

import javax.swing.JPanel;

/**
 * The chart bean.
 */
public class Acop extends JPanel {
}
