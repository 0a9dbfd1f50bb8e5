package de.pellerio.acop.displayers.tools;

import de.pellerio.acop.displayers.chart.HistoryParameters;

/**
 * A trace of a trend chart together with the archive its history is read from.
 */
public class AcopGraphHistoryParameters extends AcopGraphParameters {

	private static final long serialVersionUID = 1L;

	/**
	 * The history is not part of equals or hashCode.
	 */
	private final HistoryParameters historyParameters;

	/**
	 * @param parameters the trace
	 * @param historyParameters the archive and span, or null for no history
	 */
	public AcopGraphHistoryParameters(AcopGraphParameters parameters, HistoryParameters historyParameters) {
		// Every setting of the trace is copied, so this equals the trace it was made from.
		super(parameters, parameters.getColor(), parameters.getFFT(), parameters.getDrawStyle(), parameters.getMode(),
				parameters.getWidth(), parameters.isTrend(), parameters.getTrendLength(), parameters.getConverter());
		this.historyParameters = historyParameters;
	}

	/**
	 * @return the archive and span, or null for no history
	 */
	public HistoryParameters getHistoryParameters() {
		return historyParameters;
	}
}
