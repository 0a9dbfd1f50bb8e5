package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.displayers.DisplayerParameters;
import com.cosylab.gui.util.AbstractDisplayerParametersTransferHandler;

import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyVetoException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Drag and drop of the connection of an AcopDisplayer. A drag carries the connection and array
 * index, the connection alone, or its remote name as text. A drop of displayer parameters, or of
 * a remote name, connects the displayer. The handler installs itself on the displayer.
 */
public class AcopDisplayerTransferHandler extends AbstractDisplayerParametersTransferHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * @param displayer a JComponent that is an AcopDisplayer
	 */
	public AcopDisplayerTransferHandler(JComponent displayer) {
		// Flavors in order of preference: parameters, then connection, then text. Export and
		// receive are both enabled.
		super(displayer, true, true, new DataFlavor[] { AcopDisplayerParametersFlavor.FLAVOR,
				ConnectionParametersFlavor.FLAVOR, DataFlavor.stringFlavor }, true);
	}

	@Override
	protected DisplayerParameters exportDisplayerParameters() {
		AcopDisplayer disp = (AcopDisplayer) displayer;
		// The array index goes with the connection. A null connection is passed on as it is.
		return new AcopDisplayerParameters(disp.getConnectionParameters(), disp.getArrayIndex());
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		ConnectionParameters cp = ((AcopDisplayer) displayer).getConnectionParameters();
		if (flavor instanceof ConnectionParametersFlavor) {
			// A one-element array matches the representation of ConnectionParametersFlavor, so a
			// chart takes it like a drag from another chart.
			return new ConnectionParameters[] { cp };
		} else if (flavor.isFlavorTextType()) {
			// Without a connection the text is "".
			return cp == null ? "" : cp.getRemoteName();
		}
		return super.getTransferData(flavor);
	}

	/**
	 * A remote name connects the displayer and keeps its array index; other text is refused.
	 */
	@Override
	protected boolean importString(String string) throws PropertyVetoException {
		try {
			return importDisplayerParameters(new DisplayerParameters[] { new AcopDisplayerParameters(
					new ConnectionParameters(string), ((AcopDisplayer) displayer).getArrayIndex()) });
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
