package de.pellerio.acop.chart;

import java.util.EventObject;

/**
 * Event of an Acop chart: data received or a mouse action. The source is the chart; the mouse
 * events carry the position in axis values.
 */
public class AcopEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Both stay 0 for an event made without a position, such as a data event.
	 */
	private double xValue, yValue;

	public AcopEvent(Object src) {
		super(src);
	}

	public AcopEvent(Object src, double xValue, double yValue) {
		super(src);
		this.xValue = xValue;
		this.yValue = yValue;
	}

	/**
	 * @return the x axis value of the mouse position
	 */
	public double getXValue() {
		return xValue;
	}

	/**
	 * @return the y axis value of the mouse position
	 */
	public double getYValue() {
		return yValue;
	}
}
