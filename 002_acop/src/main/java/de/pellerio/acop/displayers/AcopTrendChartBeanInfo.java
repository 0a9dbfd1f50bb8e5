package de.pellerio.acop.displayers;

import de.pellerio.acop.displayers.chart.AcopTrendChartSettingsCustomizer;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for AcopTrendChart: its customizer is the trend chart's settings page.
 */
public class AcopTrendChartBeanInfo extends SimpleBeanInfo {

	/**
	 * The customizer class makes bean tools open the trend chart's settings page.
	 */
	public BeanDescriptor getBeanDescriptor() {
		return new BeanDescriptor(AcopTrendChart.class, AcopTrendChartSettingsCustomizer.class);
	}
}
