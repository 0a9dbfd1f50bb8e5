/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.adapters;

/**
 * Converts x to its logarithm to the given base.
 */
public class LogarithmicConverter extends AbstractConverter {
	private double base;

	public LogarithmicConverter(double base) {
		this.base = base;
	}

	@Override
	double convert(double value) {
		return Math.log(value) / Math.log(base);
	}

	public double getBase() {
		return base;
	}

	public void setBase(double base) {
		this.base = base;
	}
}
