/*
 * Describes AcopGauger to java.beans tools, which locate it by the BeanInfo naming rule, building
 * on the inherited gauger descriptors.
 */
package de.pellerio.acop.displayers;

import com.cosylab.gui.GaugerDisplayerBeanInfo;

import de.pellerio.acop.displayers.selector.SelectorPropertyEditor;

import java.beans.IntrospectionException;

public class AcopGaugerBeanInfo extends GaugerDisplayerBeanInfo {

        public AcopGaugerBeanInfo() throws IntrospectionException  {
            super();
            // The named customizer adds Connection and Array Index tabs to the default gauger
            // customizer.
            setBeanDescriptor(AcopGaugerCustomizer.class);
            loadPropertyDescriptor("connectionParameters", SelectorPropertyEditor.class);
        }
    
}
