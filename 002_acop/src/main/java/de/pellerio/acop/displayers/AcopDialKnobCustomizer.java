package de.pellerio.acop.displayers;

import com.cosylab.gui.DialKnobDisplayerCustomizer;

import de.pellerio.acop.displayers.selector.ArrayIndexCustomizer;
import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

/**
 * Customizer class for the AcopDialKnob. Adds the connection and array index
 * customizers to the default dial knob customizer.
 * 
 * @see de.pellerio.acop.displayers.selector.ArrayIndexCustomizer
 * @see de.pellerio.acop.displayers.selector.ConnectionCustomizer
 */
public class AcopDialKnobCustomizer extends DialKnobDisplayerCustomizer {

    private static final long serialVersionUID = 1L;

    public AcopDialKnobCustomizer() 
    {
        super();
        // Connection is added before Array Index, setting the order of the customizer pages.
        addCustomizer("Connection", new ConnectionCustomizer());
        addCustomizer("Array Index", new ArrayIndexCustomizer());
        // Fixed customizer size in pixels, 560 wide and 500 high.
        setSize (560, 500);
    }
}
