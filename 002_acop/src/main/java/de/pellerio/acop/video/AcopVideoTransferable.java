/*
 * Carries one AcopVideoParameters object through a drag or clipboard transfer under five flavors.
 * The three parameter flavors all return that same object, the connection flavor returns its
 * connection parameters, and plain text returns the remote name.
 */
package de.pellerio.acop.video;

import com.cosylab.gui.util.DisplayerParametersFlavor;

import de.pellerio.acop.displayers.tools.AcopDisplayerParametersFlavor;
import de.pellerio.acop.displayers.tools.ConnectionParametersFlavor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * AcopVideo parameters transferable implementation.
 * 
 */
public class AcopVideoTransferable implements Transferable {

	/**
	 * One shared array, returned as is by getTransferDataFlavors.
	 */
	private static final DataFlavor[] flavors = new DataFlavor[] {
		AcopVideoParametersFlavor.FLAVOR,
		AcopDisplayerParametersFlavor.FLAVOR,
		DisplayerParametersFlavor.FLAVOR,
		ConnectionParametersFlavor.FLAVOR,
		DataFlavor.stringFlavor };
	private AcopVideoParameters parameters;

	/**
	 * Constructor.
	 * 
	 * @param parameters
	 *            AcopVideo parameters to be transferred.
	 */
	public AcopVideoTransferable(AcopVideoParameters parameters) {
		this.parameters = parameters;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Flavors are compared by identity, so only these exact constants match; an equal but
		// distinct DataFlavor passes isDataFlavorSupported, which uses equals, yet reaches the
		// exception branch here.
		if (flavor == AcopVideoParametersFlavor.FLAVOR) {
			return parameters;
		} else if (flavor == AcopDisplayerParametersFlavor.FLAVOR) {
			return parameters;
		} else if (flavor == DisplayerParametersFlavor.FLAVOR) {
			return parameters;
		} else if (flavor == ConnectionParametersFlavor.FLAVOR) {
			return parameters.getConnectionParameters();
		} else if (flavor == DataFlavor.stringFlavor) {
			// With no connection set, text yields null, as the connection flavor does.
			if (parameters.getConnectionParameters() == null) return null;
			return parameters.getConnectionParameters().getRemoteName();
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList(flavors).contains(flavor);
	}

}
