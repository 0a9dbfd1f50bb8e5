package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.adapters.Converter;
import com.cosylab.gui.displayers.DisplayerParameters;

import de.pellerio.acop.transport.ConnectionParameters;

import java.io.Serializable;

/**
 * The settings of an AcopDisplayer that go with it in drag and drop: the connection and the array
 * index, and the range, units and format a chart keeps with a trace.
 */
public class AcopDisplayerParameters implements DisplayerParameters, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final; a changed setting needs a new instance.
	 */
	private final ConnectionParameters connectionParameters;
	private final int arrayIndex;
	private final double minimum;
	private final double maximum;
	private final String units;
	private final String format;

	/**
	 * Range 0..0, with no units and no format.
	 */
	public AcopDisplayerParameters(ConnectionParameters connectionParameters, int arrayIndex) {
		this(connectionParameters, arrayIndex, 0, 0, null, null);
	}

	public AcopDisplayerParameters(ConnectionParameters connectionParameters, int arrayIndex, double minimum,
			double maximum, String units, String format) {
		this.connectionParameters = connectionParameters;
		this.arrayIndex = arrayIndex;
		this.minimum = minimum;
		this.maximum = maximum;
		this.units = units;
		this.format = format;
	}

	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	public int getArrayIndex() {
		return arrayIndex;
	}

	public double getMinimum() {
		return minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	public String getUnits() {
		return units;
	}

	public String getFormat() {
		return format;
	}

	/**
	 * The converter the values pass through on their way to the displayer; none here.
	 */
	public Converter getConverter() {
		// Subclasses that pass values through a converter override this, as AcopGraphParameters
		// does.
		return null;
	}
}
