/*
 * Builds a customizer panel for the chart with a connections part and a settings part; the
 * constructor registers both before setting the divider position and a 900 by 520 size.
 */
package de.pellerio.acop.displayers;

import com.cosylab.gui.components.customizer.AbstractCustomizerPanel;

import de.pellerio.acop.displayers.chart.AcopChartReorgSettingsCustomizer;
import de.pellerio.acop.displayers.selector.ChartConnectionCustomizer;

/**
 * Reorganized customizer for AcopChart.
 *
 */
public class AcopChartReorgCustomizer extends AbstractCustomizerPanel {

	private static final long serialVersionUID = -7535211780029676232L;

	public AcopChartReorgCustomizer() {
		super();
		this.addCustomizers();
		setDividerLocation(100);
		setSize(900, 520);
	}
	
	/**
	 * Called from the constructor, so a subclass overriding it changes which customizers the panel
	 * holds.
	 */
	protected void addCustomizers() {
		addCustomizer("Connections", new ChartConnectionCustomizer());
		addCustomizer("Settings", new AcopChartReorgSettingsCustomizer());
	}

}
