/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.adapters;

/**
 * Converts x to multiplier * x + offset.
 */
public class LinearConverter extends AbstractConverter {
	private double multiplier;
	private double offset;

	public LinearConverter(double multiplier, double offset) {
		this.multiplier = multiplier;
		this.offset = offset;
	}

	@Override
	double convert(double value) {
		return multiplier * value + offset;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}
}
