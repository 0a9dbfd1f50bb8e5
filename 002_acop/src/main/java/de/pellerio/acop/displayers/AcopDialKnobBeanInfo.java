/*
 * Describes AcopDialKnob to java.beans tools, which locate it by the BeanInfo naming rule,
 * building on the inherited dial knob descriptors.
 */
package de.pellerio.acop.displayers;

import com.cosylab.gui.DialKnobDisplayerBeanInfo;

import de.pellerio.acop.displayers.selector.SelectorPropertyEditor;

import java.beans.IntrospectionException;

public class AcopDialKnobBeanInfo extends DialKnobDisplayerBeanInfo {

        public AcopDialKnobBeanInfo() throws IntrospectionException  {
            super();
            // The named customizer adds Connection and Array Index tabs to the default dial knob
            // customizer.
            setBeanDescriptor(AcopDialKnobCustomizer.class);
            loadPropertyDescriptor("connectionParameters", SelectorPropertyEditor.class);
        }
    
}
