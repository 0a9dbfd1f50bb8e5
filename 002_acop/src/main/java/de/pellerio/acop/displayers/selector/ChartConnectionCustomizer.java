package de.pellerio.acop.displayers.selector;

import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.transport.ConnectionParameters;

/**
 * The connections of a chart, each with the style of its trace: an entry is made of the connection
 * picked in the selector, the style set in a GraphCustomizerPanel and the converter.
 */
public class ChartConnectionCustomizer extends MultipleConnectionCustomizer<AcopGraphParameters> {

	private static final long serialVersionUID = 1L;

	private GraphCustomizerPanel settingsPanel;

	@Override
	protected GraphCustomizerPanel getSettingsPanel() {
		// called from the super constructor, before this class's fields are set
		if (settingsPanel == null) {
			settingsPanel = new GraphCustomizerPanel();
		}
		return settingsPanel;
	}

	/**
	 * @return the entry, or null while the selector holds no connection
	 */
	@Override
	protected AcopGraphParameters generateParameters() {
		// An entry is only made for a connection the selector holds.
		ConnectionParameters cp = getSelectorGUI().getConnectionParameters();
		if (cp == null) {
			return null;
		}
		GraphCustomizerPanel p = getSettingsPanel();
		// The style settings and the converter are read from the panels at the moment the entry is
		// made.
		return new AcopGraphParameters(cp, p.getColor(), p.getGraphFFT(), p.getGraphStyle(), p.getGraphMode(),
				p.getGraphWidth(), p.isTrend(), p.getTrendLength(), getConverterPanel().getConverter());
	}

	@Override
	public AcopGraphParameters[] getDisplayerParameters() {
		// Callers get a new array each time, so changing it leaves the list unchanged.
		return displayerParameters.toArray(new AcopGraphParameters[displayerParameters.size()]);
	}
}
