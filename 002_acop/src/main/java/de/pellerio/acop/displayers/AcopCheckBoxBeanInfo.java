/*
 * Describes AcopCheckBox to java.beans tools, which locate it by the BeanInfo naming rule,
 * building on the inherited check box descriptors.
 */
package de.pellerio.acop.displayers;

import com.cosylab.gui.CheckBoxControllerBeanInfo;

import de.pellerio.acop.displayers.selector.SelectorPropertyEditor;

import java.beans.IntrospectionException;

/**
 * Descriptor class for the AcopCheckBox.
 * 
 */
public class AcopCheckBoxBeanInfo extends CheckBoxControllerBeanInfo {

	public AcopCheckBoxBeanInfo() throws IntrospectionException {
		super();
		// The named customizer adds Array Index and Connection tabs to the default check box
		// customizer.
		setBeanDescriptor(AcopCheckBoxCustomizer.class);
		loadPropertyDescriptor("connectionParameters", SelectorPropertyEditor.class);
	}

}
