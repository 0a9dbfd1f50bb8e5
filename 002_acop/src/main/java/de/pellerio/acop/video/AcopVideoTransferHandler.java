/*
 * Drag-and-drop and clipboard transfer for the AcopVideo displayer. Export builds one
 * AcopVideoParameters snapshot of the displayer's settings and serves it in the form the requested
 * flavor asks for: the whole bundle, only its connection parameters, or the remote name as text.
 * Import takes the richest flavor offered, wraps bare connection parameters or a one-line string
 * in new video parameters, and hands anything else to the base handler. Applying parameters stops
 * the displayer first and starts it again afterwards.
 */
package de.pellerio.acop.video;

import com.cosylab.gui.displayers.DisplayerParameters;
import com.cosylab.gui.util.AbstractDisplayerParametersTransferHandler;
import com.cosylab.gui.util.DisplayerParametersFlavor;

import de.pellerio.acop.displayers.tools.AcopDisplayerParameters;
import de.pellerio.acop.displayers.tools.AcopDisplayerParametersFlavor;
import de.pellerio.acop.displayers.tools.ConnectionParametersFlavor;
import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyVetoException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * TransferHandler implementation for AcopVideo component.
 * 
 */
public class AcopVideoTransferHandler extends AbstractDisplayerParametersTransferHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param displayer
	 *            the AcopVideo component handled by this transfer handler.
	 */
	public AcopVideoTransferHandler(AcopVideo displayer) {
		// The supported flavors run from the video-specific bundle down to plain text.
		super(displayer, true, true, new DataFlavor[] { AcopVideoParametersFlavor.FLAVOR, AcopDisplayerParametersFlavor.FLAVOR,
				DisplayerParametersFlavor.FLAVOR, ConnectionParametersFlavor.FLAVOR, DataFlavor.stringFlavor }, true);
	}

	@Override
	protected DisplayerParameters exportDisplayerParameters() {
		// The cast holds because the constructor accepts only an AcopVideo as the displayer.
		AcopVideo disp  = (AcopVideo) displayer;
		// Builds a new object on each call, capturing connection, zoom, orientation, overlay,
		// aspect, histogram, color map, grid and frame-counter settings together.
		return new AcopVideoParameters(disp.getConnectionParameters(),disp.isAOIZoom(),
				disp.getImageZoom(),disp.getImageOrientation(),disp.getOverlayState(),
				disp.isKeepAspectRatio(),disp.isHistogramEqualisation(),disp.getHistogramMin(),
				disp.getHistogramMax(),disp.getColorMap(),disp.getGridColor(),
				disp.getGridMode(),disp.getGridSize(),disp.isGridVisible(),
				disp.isShowDroppedFramesNumber(),disp.isDisplayClutHeader());
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Flavors are matched by class, so any instance of these flavor types is served, and each
		// branch exports afresh; parameter results come wrapped in one-element arrays.
		if (flavor instanceof AcopDisplayerParametersFlavor) {
			return new AcopDisplayerParameters[] { (AcopDisplayerParameters)exportDisplayerParameters() };
		} else if (flavor instanceof ConnectionParametersFlavor) {
			return new ConnectionParameters[] { ((AcopDisplayerParameters)exportDisplayerParameters()).getConnectionParameters() };
		} else if (flavor.isFlavorTextType()) {
			// Text flavors receive only the remote name of the current connection.
			return ((AcopDisplayerParameters)exportDisplayerParameters()).getConnectionParameters().getRemoteName();
		} else {
			return super.getTransferData(flavor);
		}
	}

	@Override
	public boolean importData(JComponent comp, Transferable t) {
		try {
			// Flavors are tried in priority order: full parameters, then connection parameters,
			// then whatever the base handler accepts.
			if (t.isDataFlavorSupported(AcopDisplayerParametersFlavor.FLAVOR)) {
				Object drop = t.getTransferData(AcopDisplayerParametersFlavor.FLAVOR);
				DisplayerParameters[] dp = null;
				// If castParameters returns null, control falls through to the base handler below.
				if ((dp = castParameters(drop)) != null) return importDisplayerParameters(dp);
			} else if (t.isDataFlavorSupported(ConnectionParametersFlavor.FLAVOR)) {
				Object drop = t.getTransferData(ConnectionParametersFlavor.FLAVOR);
				if (drop != null) {
					ConnectionParameters[] cp = null;
					// A single ConnectionParameters or an array of them is accepted; any other
					// payload goes to the base handler.
					if (drop instanceof ConnectionParameters ) {
						cp = new ConnectionParameters[] { (ConnectionParameters)drop };
					} else if (drop instanceof ConnectionParameters[]) {
						cp = (ConnectionParameters[])drop;
					} else {
						return super.importData(comp, t);
					}
					// Each connection becomes its own video parameters object, so dropping two
					// connections imports two objects in one call.
					AcopVideoParameters[] param = new AcopVideoParameters[cp.length];
					for (int i = 0; i < param.length; i++) {
						param[i] = new AcopVideoParameters(cp[i]);
					}
					return importDisplayerParameters(param);
				}
			}
			return super.importData(comp, t);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected boolean importString(String string) throws PropertyVetoException {
		// Text with a newline after its first character is refused; a newline at index 0 passes
		// this check.
		if (string.indexOf('\n') > 0) return false;
		try {
			// A string the ConnectionParameters constructor rejects with IllegalArgumentException
			// yields false instead of an exception.
			ConnectionParameters cp = new ConnectionParameters(string);
			return importDisplayerParameters(new AcopVideoParameters[] { new AcopVideoParameters(cp) } );
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	protected DisplayerParameters[] castParameters(Object ... parameters) {
		// Three shapes are recognized: the varargs array itself typed as AcopVideoParameters[],
		// one AcopVideoParameters[] passed as the only argument, or one AcopVideoParameters; all
		// others go to the base class.
		if  ((parameters instanceof AcopVideoParameters[])) {
			return (AcopVideoParameters[])parameters;
		} else if (parameters.length == 1) {
			if (parameters[0] instanceof AcopVideoParameters[]) {
				return (AcopVideoParameters[])parameters[0];
			} else if (parameters[0] instanceof AcopVideoParameters) {
				return new AcopVideoParameters[] { (AcopVideoParameters)parameters[0] };
			}
		}
		return super.castParameters(parameters);
	}

	@Override
	public boolean setParametersToDisplayer(Object disp, DisplayerParameters parameters) throws PropertyVetoException {
		((AcopVideo)disp).stop();
		boolean result =  super.setParametersToDisplayer(disp, parameters);
		((AcopVideo)disp).start();
		return result;
	}
}
