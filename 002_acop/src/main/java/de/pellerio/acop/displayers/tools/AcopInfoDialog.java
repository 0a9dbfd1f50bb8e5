package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.InfoDialog;

import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.Component;
import java.util.Map;

/**
 * The info dialog of an AcopDisplayer: its connection and array index, then what every displayer
 * shows (title, value, data state and characteristics).
 */
public class AcopInfoDialog extends InfoDialog {

	private static final long serialVersionUID = 1L;

	private final AcopDisplayer displayer;

	/**
	 * @param displayer a Component that is an AcopDisplayer
	 */
	public AcopInfoDialog(AcopDisplayer displayer) {
		// The displayer must also be a Component, or the cast fails.
		super((Component) displayer);
		this.displayer = displayer;
	}

	@Override
	protected void collectInfo(Map<String, Object> info) {
		ConnectionParameters cp = displayer.getConnectionParameters();
		info.put("Connection", cp == null ? "none" : cp.getRemoteName());
		if (cp != null) {
			// The access mode, followed by the rate in milliseconds.
			info.put("Access", cp.getAccessMode() + " " + cp.getAccessRate() + " ms");
		}
		info.put("Array index", displayer.getArrayIndex());
		super.collectInfo(info);
	}
}
