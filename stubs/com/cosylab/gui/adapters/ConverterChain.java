/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.adapters;

/**
 * Applies its converters one after the other, in array order. The converters are only asked to
 * convert, so they can be in use elsewhere at the same time.
 */
public class ConverterChain extends AbstractConverter {
	private final Converter[] converters;

	public ConverterChain(Converter[] converters) {
		this.converters = converters.clone();
	}

	@Override
	double convert(double value) {
		for (Converter c : converters) {
			value = ((AbstractConverter) c).convert(value);
		}
		return value;
	}
}
