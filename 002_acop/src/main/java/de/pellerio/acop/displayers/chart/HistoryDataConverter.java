package de.pellerio.acop.displayers.chart;

import com.cosylab.gui.adapters.Converter;
import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.util.CommonException;

import java.util.Map;

/**
 * Applies a trace's converter to archived values, so that the history is shown in the same units
 * as the live values that pass the converter on their way to the chart.
 */
public class HistoryDataConverter {

	private Converter converter;

	/**
	 * The values that come out of the converter.
	 */
	private double[] converted;

	/**
	 * Receives what the converter hands on.
	 */
	private final DoubleSeqConsumer sink = new DoubleSeqConsumer() {
		public void updateValue(long timestamp, double[] value) throws CommonException {
			// Set during the converter's call, and read back by convertHistoryData right after it.
			converted = value;
		}

		public DataConsumer getDataConsumer(Class type) {
			return type.isInstance(this) ? this : null;
		}

		public DataConsumer getDefaultDataConsumer() {
			return this;
		}

		public void updateDataState(DataState state) {
		}

		public void setCharacteristics(Map attributes) {
		}

		public String getName() {
			return "HistoryDataConverter";
		}

		public String[] getSupportedCharacteristics() {
			return new String[0];
		}

		public Class[] getSupportedConsumerTypes() {
			return new Class[] { DoubleSeqConsumer.class };
		}
	};

	public HistoryDataConverter() {
	}

	/**
	 * @param converter the trace's converter, or null for none (the values are kept as they are)
	 */
	public void useConverter(Converter converter) {
		Converter copy = null;
		if (converter != null) {
			// a copy, so the values do not reach the live consumers of the trace's converter
			try {
				copy = (Converter) converter.clone();
				// The sink on the copy is where the converted values land.
				copy.addConsumer(sink);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				copy = null;
			}
		}
		this.converter = copy;
	}

	/**
	 * @param values archived values
	 * @return the converted values, or the same array without a converter
	 */
	public double[] convertHistoryData(double[] values) {
		if (converter == null) {
			return values;
		}
		// Synchronized so that two conversions do not overwrite each other's result.
		synchronized (this) {
			// Reset first, so a converter that hands nothing on yields the input values.
			converted = null;
			try {
				converter.updateValue(System.currentTimeMillis(), values);
			} catch (CommonException e) {
				e.printStackTrace();
				return values;
			}
			// A converter that hands nothing on during the call leaves the original values
			// returned.
			return converted != null ? converted : values;
		}
	}
}
