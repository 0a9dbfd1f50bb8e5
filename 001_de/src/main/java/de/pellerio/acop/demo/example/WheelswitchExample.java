package de.pellerio.acop.demo.example;

import com.cosylab.gui.adapters.Converter;
import com.cosylab.gui.adapters.ConverterChain;
import com.cosylab.gui.adapters.LinearConverter;
import com.cosylab.gui.adapters.LogarithmicConverter;
import com.cosylab.gui.components.wheelswitch.RadialWheelswitchFormatter;
import com.cosylab.gui.components.util.RunnerHelper;
import com.cosylab.gui.components.wheelswitch.WheelswitchFormatter;
import com.cosylab.util.CommonException;

import de.pellerio.acop.displayers.AcopWheelswitch;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.Color;
import java.beans.PropertyVetoException;

/**
 * This class is an example on how to use AcopWheelswitch. 
 * Some settings are made here.
 */
public class WheelswitchExample {
    /**
     * Runs the AcopWheelswitch example.
     */
    public static void main(String[] args) {
        AcopWheelswitch my_wheelswitch = new AcopWheelswitch();
        // define some context, server, device and property for use
        ConnectionParameters params = new ConnectionParameters("TINE", "context", "server", "device", "property", AccessMode.POLL, 1000);
        // On failure only the stack trace is printed and the setup below still runs.
        try {
            my_wheelswitch.setConnectionParameters(params);
        } catch (CommonException ex) {
            ex.printStackTrace();
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        
        // define some special formatter
        my_wheelswitch.setFormatter(new RadialWheelswitchFormatter());
        // The formatters are set one after the other only as a demonstration; the plain
        // WheelswitchFormatter is the one set last.
        my_wheelswitch.setFormatter(new WheelswitchFormatter());
        
        // define some special converter
        LogarithmicConverter lc1 = new LogarithmicConverter(10.0);
        // setConverter can be vetoed; each converter gets its own try block, so one veto does not
        // skip the next.
        try {
            // apply converter on widget model
            my_wheelswitch.setConverter(lc1);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        LinearConverter lc2 = new LinearConverter(5.0, 4.0);
        try {
            // apply converter on widget model
            my_wheelswitch.setConverter(lc2);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        try {
            // The chain reuses the same lc1 and lc2 instances that were applied to the widget one
            // by one above.
            ConverterChain cc1 = new ConverterChain(new Converter[] {lc1, lc2} );
            // apply converter chain on widget model
            my_wheelswitch.setConverter(cc1);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        
        // show that we can do something
        my_wheelswitch.setEditable(false);
        my_wheelswitch.setTiltingEnabled(true);
        // After these two calls the wheelswitch range is 5.2 to 100.0.
        my_wheelswitch.setMaximum(100.0);
        my_wheelswitch.setMinimum(5.2);
        my_wheelswitch.setBackground(Color.RED);
        my_wheelswitch.setForeground(Color.GREEN);
        RunnerHelper.runComponent(my_wheelswitch, 400, 150);
    }
}
