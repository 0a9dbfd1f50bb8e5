/*
 * Describes AcopIcon to java.beans tools, which locate it by the BeanInfo naming rule, reusing
 * inherited icon descriptors.
 */
package de.pellerio.acop.displayers;

import com.cosylab.gui.IconDisplayerBeanInfo;

import de.pellerio.acop.displayers.selector.SelectorPropertyEditor;

import java.beans.IntrospectionException;

public class AcopIconBeanInfo extends IconDisplayerBeanInfo {

    public AcopIconBeanInfo() throws IntrospectionException  {
        super();
        // The named customizer adds Connection and Array Index tabs to the icon customizer.
        setBeanDescriptor(AcopIconCustomizer.class);
        loadPropertyDescriptor("connectionParameters", SelectorPropertyEditor.class);
    }
}
