package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.displayers.DisplayerParameters;

import de.pellerio.acop.transport.ConnectionParameters;

import java.io.Serializable;

/**
 * The settings of an AcopDisplayer that go with it in drag and drop: the connection and the array
 * index.
 */
public class AcopDisplayerParameters implements DisplayerParameters, Serializable {

	private static final long serialVersionUID = 1L;

	private final ConnectionParameters connectionParameters;
	private final int arrayIndex;

	public AcopDisplayerParameters(ConnectionParameters connectionParameters, int arrayIndex) {
		this.connectionParameters = connectionParameters;
		this.arrayIndex = arrayIndex;
	}

	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	public int getArrayIndex() {
		return arrayIndex;
	}
}
