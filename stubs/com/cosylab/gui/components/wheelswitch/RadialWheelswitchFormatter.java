/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.wheelswitch;

/**
 * The formatter of a wheelswitch drawn as a dial.
 */
public class RadialWheelswitchFormatter extends WheelswitchFormatter {
}
