package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.displayers.DisplayerParameters;
import com.cosylab.gui.util.AbstractDisplayerParametersTransferHandler;
import com.cosylab.gui.util.DisplayerParametersFlavor;
import com.cosylab.gui.util.MultipleDisplayerParametersFlavor;
import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.beans.PropertyVetoException;
import java.io.IOException;

import javax.swing.JComponent;

/**
 * Drag and drop of the traces of a chart, a JComponent that is a
 * MultipleAcopDisplayer&lt;AcopGraphParameters&gt;. A drag carries all its traces, their
 * connections, or their remote names as text, one a line. A drop adds traces: graph parameters as
 * they are, other displayer parameters and connections with the chart's own style, and a remote
 * name ("protocol/context/server/device/property", or "/context/server/device/property" for TINE)
 * as text. The handler installs itself on the chart.
 */
public class AcopChartTransferHandler extends AbstractDisplayerParametersTransferHandler {

	private static final long serialVersionUID = 1L;

	public AcopChartTransferHandler(JComponent displayer, boolean exportEnabled, boolean receiveEnabled,
			DataFlavor[] flavors, boolean flag) {
		super(displayer, exportEnabled, receiveEnabled, flavors, flag);
	}

	@SuppressWarnings("unchecked")
	private static MultipleAcopDisplayer<AcopGraphParameters> asChart(Object displayer) {
		return (MultipleAcopDisplayer<AcopGraphParameters>) displayer;
	}

	/**
	 * The first trace; the whole set goes with getTransferData.
	 */
	@Override
	protected DisplayerParameters exportDisplayerParameters() {
		AcopGraphParameters[] p = asChart(displayer).getDisplayerParameters();
		// null when the chart has no traces.
		return p.length == 0 ? null : p[0];
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		AcopGraphParameters[] p = asChart(displayer).getDisplayerParameters();
		// Both flavors get the whole array.
		if (flavor instanceof DisplayerParametersFlavor || flavor instanceof MultipleDisplayerParametersFlavor) {
			return p;
		} else if (flavor instanceof ConnectionParametersFlavor) {
			ConnectionParameters[] cp = new ConnectionParameters[p.length];
			for (int i = 0; i < p.length; i++) {
				cp[i] = p[i].getConnectionParameters();
			}
			return cp;
		} else if (flavor.isFlavorTextType()) {
			StringBuilder s = new StringBuilder();
			for (AcopGraphParameters g : p) {
				// The separator goes only between names, so there is no trailing newline and a
				// chart without traces gives "".
				s.append(s.length() == 0 ? "" : "\n").append(g.getConnectionParameters().getRemoteName());
			}
			return s.toString();
		}
		return super.getTransferData(flavor);
	}

	/**
	 * Connections are taken when they are the first of the handler's flavors the drop offers;
	 * everything else goes to the base class.
	 */
	@Override
	public boolean importData(JComponent comp, Transferable t) {
		// Only the first of the handler's flavors that the drop supports is looked at; the break
		// below ends the loop after it.
		for (DataFlavor f : getTransferDataFlavors()) {
			if (!t.isDataFlavorSupported(f)) {
				continue;
			}
			if (f instanceof ConnectionParametersFlavor && isReceiveEnabled()) {
				try {
					Object drop = t.getTransferData(f);
					// Both a single connection and an array are taken.
					ConnectionParameters[] cp = drop instanceof ConnectionParameters
							? new ConnectionParameters[] { (ConnectionParameters) drop }
							: (ConnectionParameters[]) drop;
					return importDisplayerParameters(toGraphParameters(cp));
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			break;
		}
		return super.importData(comp, t);
	}

	private static AcopGraphParameters[] toGraphParameters(ConnectionParameters[] cp) {
		AcopGraphParameters[] p = new AcopGraphParameters[cp.length];
		for (int i = 0; i < p.length; i++) {
			p[i] = new AcopGraphParameters(cp[i]);
		}
		return p;
	}

	/**
	 * Each line is a remote name; text that is none is refused.
	 */
	@Override
	protected boolean importString(String string) throws PropertyVetoException {
		// Whitespace around each newline is dropped, and blank lines collapse, e.g. " a \n\n b "
		// gives "a" and "b".
		String[] lines = string.trim().split("\\s*\\n\\s*");
		ConnectionParameters[] cp = new ConnectionParameters[lines.length];
		try {
			for (int i = 0; i < lines.length; i++) {
				// a TINE address: /context/server/device/property
				cp[i] = new ConnectionParameters(lines[i].startsWith("/") ? "TINE" + lines[i] : lines[i]);
			}
		} catch (IllegalArgumentException e) {
			return false;
		}
		return importDisplayerParameters(toGraphParameters(cp));
	}

	/**
	 * Adds the parameters as a trace: graph parameters as they are, other AcopDisplayerParameters
	 * with the chart's style.
	 */
	@Override
	public boolean setParametersToDisplayer(Object disp, DisplayerParameters parameters) throws PropertyVetoException {
		AcopGraphParameters p;
		if (parameters instanceof AcopGraphParameters) {
			p = (AcopGraphParameters) parameters;
		} else if (parameters instanceof AcopDisplayerParameters) {
			// The chart chooses colour, FFT, draw style and mode; width 1, no trend, trend length
			// 100, no converter, as in AcopGraphParameters(ConnectionParameters).
			p = new AcopGraphParameters((AcopDisplayerParameters) parameters, null, -1, -1, -1, 1, false, 100, null);
		} else {
			return false;
		}
		try {
			// A CommonException from the chart refuses the drop.
			asChart(disp).addDisplayerParameters(p);
		} catch (CommonException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
