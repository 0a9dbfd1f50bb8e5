/*
 * Gives arrays of ConnectionParameters one shared flavor, FLAVOR, which the transfer handlers
 * recognise by instanceof; the private constructor keeps it the only instance.
 */
package de.pellerio.acop.displayers.tools;

import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.datatransfer.DataFlavor;

/**
 * The data flavor of an array of ConnectionParameters.
 */
public class ConnectionParametersFlavor extends DataFlavor {

	private static final long serialVersionUID = 1L;

	public static final DataFlavor FLAVOR = new ConnectionParametersFlavor();

	private ConnectionParametersFlavor() {
		super(ConnectionParameters[].class, "Connection Parameters");
	}
}
