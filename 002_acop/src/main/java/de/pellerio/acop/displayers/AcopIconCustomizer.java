package de.pellerio.acop.displayers;

import com.cosylab.gui.IconDisplayerCustomizer;

import de.pellerio.acop.displayers.selector.ArrayIndexCustomizer;
import de.pellerio.acop.displayers.selector.ConnectionCustomizer;

/**
 * Customizer class for the AcopIcon. Adds the connection and array index
 * customizers to the default icon customizer.
 * 
 * @see de.pellerio.acop.displayers.selector.ArrayIndexCustomizer
 * @see de.pellerio.acop.displayers.selector.ConnectionCustomizer
 */
public class AcopIconCustomizer extends IconDisplayerCustomizer {

    private static final long serialVersionUID = 1L;

    public AcopIconCustomizer() 
    {
        super();
        // Connection is added before Array Index, setting the order of the customizer pages.
        addCustomizer("Connection", new ConnectionCustomizer());
        addCustomizer("Array Index", new ArrayIndexCustomizer());
        // Fixed customizer size in pixels, 560 wide and 500 high.
        setSize (560, 500);
    }
}
