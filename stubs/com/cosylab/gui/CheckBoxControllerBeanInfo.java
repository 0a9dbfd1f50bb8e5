/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

/**
 * The BeanInfo of the CheckBoxController; subclasses name their customizer and property editors.
 */
public class CheckBoxControllerBeanInfo extends AbstractDisplayerBeanInfo {
}
