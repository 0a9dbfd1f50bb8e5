/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

/**
 * The customizer of the CheckBoxController: the page "Display" of title, range, units and format.
 */
public class CheckBoxControllerCustomizer extends AbstractDisplayerCustomizer {
	private static final long serialVersionUID = 1L;
}
