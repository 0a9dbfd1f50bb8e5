/*
 * Handles drops onto an AcopChartReorg, adding graph parameters to the chart and, when the chart
 * is an AcopTrendChart, first asking the user for history parameters through one shared
 * TrendSelectorDialog. importData handles the graph parameters flavor itself and leaves other
 * flavors, or a failed attempt, to the inherited handler; setParametersToDisplayer applies the
 * same history step before delegating.
 */
package de.pellerio.acop.displayers.chart;

import com.cosylab.gui.displayers.DisplayerParameters;
import com.cosylab.gui.util.DisplayerParametersFlavor;
import com.cosylab.gui.util.MultipleDisplayerParametersFlavor;

import de.pellerio.acop.displayers.AcopChartReorg;
import de.pellerio.acop.displayers.AcopTrendChart;
import de.pellerio.acop.displayers.tools.AcopChartTransferHandler;
import de.pellerio.acop.displayers.tools.AcopDisplayerParametersFlavor;
import de.pellerio.acop.displayers.tools.AcopGraphHistoryParameters;
import de.pellerio.acop.displayers.tools.AcopGraphParameters;
import de.pellerio.acop.displayers.tools.AcopGraphParametersFlavor;
import de.pellerio.acop.displayers.tools.ConnectionParametersFlavor;
import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;

public class AcopChartReorgTransferHandler extends AcopChartTransferHandler {
	
	private static final long serialVersionUID = -6825714785450126489L;
	
	// History Selector
	private TrendSelectorDialog trendSelectorDialog;

	public AcopChartReorgTransferHandler(AcopChartReorg comp) {
		super(
			comp,
			true,
			true,
			new DataFlavor[] {
				AcopGraphParametersFlavor.FLAVOR,
				AcopDisplayerParametersFlavor.FLAVOR,					
				MultipleDisplayerParametersFlavor.FLAVOR,
				DisplayerParametersFlavor.FLAVOR,
				ConnectionParametersFlavor.FLAVOR,
			    DataFlavor.stringFlavor
			},
			true
		);
	}

	public boolean importData(JComponent comp, Transferable t) {
		
		try {
			if (t.isDataFlavorSupported(AcopGraphParametersFlavor.FLAVOR)) {
				Object drop = t.getTransferData(AcopGraphParametersFlavor.FLAVOR);
				// A graph parameters drop that is not an array is rejected outright instead of
				// being passed to the inherited handler.
				if (!(drop instanceof AcopGraphParameters[])) {
					return false;
				}
				AcopGraphParameters[] p = (AcopGraphParameters[]) drop;
				for (int i = 0; i < p.length; i++) {
					// For a trend chart, each entry without history parameters, whether a plain
					// AcopGraphParameters or a history wrapper holding null, is replaced in the
					// array by a wrapper carrying the dialog's choice.
					if (displayer instanceof AcopTrendChart
							&& (!(p[i] instanceof AcopGraphHistoryParameters) || ((AcopGraphHistoryParameters) p[i]).getHistoryParameters() == null)) {
						HistoryParameters hp = getTrendSelectorDialog().chooseHistoryParameters(p[i].getConnectionParameters());
						p[i] = new AcopGraphHistoryParameters(p[i], hp);
					}
					((AcopChartReorg) displayer).addDisplayerParameters(p[i]);
				}
				return true;
			}
		} catch (Exception e) {
			// Any failure, including one from the dialog, is printed and the same transferable
			// then goes to the inherited importData.
			e.printStackTrace();
		}

		if (super.importData(comp, t)) {
			return true;
		}
		return false;
	}

	public boolean setParametersToDisplayer(Object disp, DisplayerParameters parameters) throws PropertyVetoException {
		
		try {
			if (displayer instanceof AcopTrendChart
					&& (!(parameters instanceof AcopGraphHistoryParameters) || ((AcopGraphHistoryParameters) parameters).getHistoryParameters() == null)) {
				ConnectionParameters cp = ((AcopGraphParameters) parameters).getConnectionParameters();
				// Unlike importData, the history choice here starts from the connection parameters
				// with ".HIST" appended to the device property.
				HistoryParameters hp = getTrendSelectorDialog().chooseHistoryParameters(cp.deriveWithDeviceProperty(cp.getDeviceProperty()+".HIST"));
				parameters = new AcopGraphHistoryParameters((AcopGraphParameters) parameters, hp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs even if choosing history failed, with the parameters as they stood before the
		// failure.
		return super.setParametersToDisplayer(disp, parameters);
	}
	
	/**
	 * Built once with the displayer on first use and reused for every later drop.
	 */
	private TrendSelectorDialog getTrendSelectorDialog() {
		if (trendSelectorDialog == null) {
			trendSelectorDialog = new TrendSelectorDialog(displayer); 
		}
		return trendSelectorDialog;
	}

}
