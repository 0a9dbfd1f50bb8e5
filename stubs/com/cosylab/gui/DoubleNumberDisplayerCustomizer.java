/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

/**
 * The customizer of the DoubleNumberDisplayer: the page "Display" of title, range, units and format.
 */
public class DoubleNumberDisplayerCustomizer extends AbstractDisplayerCustomizer {
	private static final long serialVersionUID = 1L;
}
