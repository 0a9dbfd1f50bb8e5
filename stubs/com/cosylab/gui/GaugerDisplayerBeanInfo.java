/*
 * Stand-in for the outside GUI component library com.cosylab (not available here):
 * only what this project uses.
 */
package com.cosylab.gui;

/**
 * The BeanInfo of the GaugerDisplayer; subclasses name their customizer and property editors.
 */
public class GaugerDisplayerBeanInfo extends AbstractDisplayerBeanInfo {
}
