package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.adapters.Converter;

import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.Color;
import java.util.Objects;

/**
 * One trace of a chart: the connection, and the colour, FFT, draw style, display mode and width it
 * is drawn with (a null colour or -1 leaves the choice to the chart), whether the element at the
 * array index is drawn as a trend over the last trendLength values, and the converter the values
 * pass through. A chart has one trace per connection, so two parameters are equal when their
 * connection and array index are; the text form, the trace's name, is the remote name.
 */
public class AcopGraphParameters extends AcopDisplayerParameters {

	private static final long serialVersionUID = 1L;

	private final Color color;
	private final int fft;
	private final int drawStyle;
	private final int mode;
	private final int width;
	private final boolean trend;
	private final int trendLength;
	private final Converter converter;

	/**
	 * The chart chooses colour, FFT, draw style and mode; width 1, no trend (length 100), no
	 * converter.
	 */
	public AcopGraphParameters(ConnectionParameters connectionParameters) {
		this(connectionParameters, null, -1, -1, -1, 1, false, 100, null);
	}

	public AcopGraphParameters(ConnectionParameters connectionParameters, Color color, int fft, int drawStyle,
			int mode, int width, boolean trend, int trendLength, Converter converter) {
		// Array index 0, range 0..0, no units or format.
		this(new AcopDisplayerParameters(connectionParameters, 0), color, fft, drawStyle, mode, width, trend,
				trendLength, converter);
	}

	public AcopGraphParameters(AcopDisplayerParameters parameters, Color color, int fft, int drawStyle, int mode,
			int width, boolean trend, int trendLength, Converter converter) {
		// Connection, index, range, units and format are copied from the given parameters.
		super(parameters.getConnectionParameters(), parameters.getArrayIndex(), parameters.getMinimum(),
				parameters.getMaximum(), parameters.getUnits(), parameters.getFormat());
		this.color = color;
		this.fft = fft;
		this.drawStyle = drawStyle;
		this.mode = mode;
		this.width = width;
		this.trend = trend;
		this.trendLength = trendLength;
		this.converter = converter;
	}

	public Color getColor() {
		return color;
	}

	/**
	 * @return an AcopFFTEnum ordinal, or -1
	 */
	public int getFFT() {
		return fft;
	}

	/**
	 * @return an AcopDrawStyleEnum ordinal, or -1
	 */
	public int getDrawStyle() {
		return drawStyle;
	}

	/**
	 * @return an AcopDisplayMode ordinal, or -1
	 */
	public int getMode() {
		return mode;
	}

	public int getWidth() {
		return width;
	}

	public boolean isTrend() {
		return trend;
	}

	public int getTrendLength() {
		return trendLength;
	}

	@Override
	public Converter getConverter() {
		return converter;
	}

	@Override
	public boolean equals(Object obj) {
		// A subclass of the same connection and index is equal too. Its own fields, such as
		// history parameters, are ignored.
		if (!(obj instanceof AcopGraphParameters)) {
			return false;
		}
		AcopGraphParameters p = (AcopGraphParameters) obj;
		return Objects.equals(getConnectionParameters(), p.getConnectionParameters()) && getArrayIndex() == p.getArrayIndex();
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals; the two must change together.
		return Objects.hash(getConnectionParameters(), getArrayIndex());
	}

	/**
	 * @return the remote name, with "[index]" for an array index other than 0
	 */
	@Override
	public String toString() {
		// Without a connection the name is "", or "[3]" for index 3.
		String name = getConnectionParameters() == null ? "" : getConnectionParameters().getRemoteName();
		// For example, "TINE/ctx/srv/dev/prop" with index 2 gives "TINE/ctx/srv/dev/prop[2]".
		return getArrayIndex() == 0 ? name : name + "[" + getArrayIndex() + "]";
	}
}
