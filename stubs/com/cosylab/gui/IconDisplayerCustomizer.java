/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

/**
 * The customizer of the IconDisplayer: the page "Display" of title, range, units and format.
 */
public class IconDisplayerCustomizer extends AbstractDisplayerCustomizer {
	private static final long serialVersionUID = 1L;
}
