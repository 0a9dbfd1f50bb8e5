/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.components.wheelswitch;

/**
 * Turns a value into the digits a wheelswitch shows; the project only creates it and hands it to
 * its wheelswitch.
 */
public class WheelswitchFormatter {
}
