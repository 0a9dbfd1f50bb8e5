/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui.displayers;

/**
 * Marks the settings of a displayer that can be handed to another displayer (drag and drop).
 */
public interface DisplayerParameters {
}
