package de.pellerio.acop.displayers;

import com.cosylab.gui.DoubleNumberDisplayer;
import com.cosylab.gui.InfoDialog;
import com.cosylab.gui.adapters.Converter;
import com.cosylab.gui.components.wheelswitch.WheelswitchFormatter;
import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataSource;
import com.cosylab.gui.displayers.DisplayerUtilities;
import com.cosylab.gui.displayers.DoubleConsumer;
import com.cosylab.gui.displayers.DoubleConsumerMulticaster;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.gui.util.UserSettingsProtection;
import com.cosylab.util.CommonException;

import de.pellerio.acop.displayers.tools.AcopDisplayer;
import de.pellerio.acop.displayers.tools.AcopDisplayerTransferHandler;
import de.pellerio.acop.displayers.tools.AcopInfoDialog;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.transport.adapters.AcopTransportDataSource;
import de.pellerio.acop.transport.adapters.AdapterFactory;
import de.pellerio.acop.transport.adapters.AdapterFactoryService;
import de.pellerio.tine.definitions.TArrayType;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyVetoException;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * A wheelswitch bound to a connection: the value is shown as a row of digit wheels, as the
 * formatter gives them. While it is editable, a click on the upper half of a digit turns it up,
 * on the lower half down, as does the mouse wheel; the value stays within the range and is written
 * to the property. With tilting enabled the turned digit tilts while the mouse is pressed. A
 * converter, if set, sits between the data source and the wheelswitch; values are then shown
 * converted and not written. For sequence data it shows and sets the element at arrayIndex.
 */
public class AcopWheelswitch extends DoubleNumberDisplayer implements AcopDisplayer, DataSource {

	private static final long serialVersionUID = 1L;

	private ConnectionParameters connectionParameters;
	private AcopTransportDataSource dataSource;
	private Converter converter;
	private WheelswitchFormatter formatter = new WheelswitchFormatter();
	private boolean editable = true;
	private boolean tiltingEnabled;
	private int arrayIndex = 0;
	private AcopInfoDialog dialog;

	/**
	 * The digit turned by the mouse pressed, and its direction: 1 up, -1 down.
	 */
	private int tiltedDigit = -1;
	/**
	 * tilt is set together with tiltedDigit in turn. It is only drawn while tiltedDigit is 0 or
	 * more and tilting is enabled.
	 */
	private int tilt;

	public AcopWheelswitch() {
		new AcopDisplayerTransferHandler(this);
		UserSettingsProtection.setProtection(this, DisplayerUtilities.COMMON_NUMERIC_DISPLAYER_PROPERTIES, false);
		MouseAdapter wheels = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e))
					turn(e.getX(), e.getY() < getHeight() / 2 ? 1 : -1);
			}

			public void mouseReleased(MouseEvent e) {
				// Releasing the mouse ends the tilt, but the turned value stays.
				tiltedDigit = -1;
				repaint();
			}

			public void mouseWheelMoved(MouseWheelEvent e) {
				// The wheel rotation is negative when the wheel rolls away from the user. Negating
				// it makes rolling away turn the digit up, one step per notch.
				turn(e.getX(), -e.getWheelRotation());
			}
		};
		addMouseListener(wheels);
		addMouseWheelListener(wheels);
	}

	private String getDigits() {
		return formatter.format(getValue(), getMinimum(), getMaximum(), getFormat());
	}

	private FontMetrics getDigitMetrics() {
		// turn and paintComponent must use these same metrics, so that a click lands on the digit
		// that was drawn.
		return getFontMetrics(getFont().deriveFont(Font.BOLD, 24f));
	}

	private static int getCellWidth(FontMetrics fm) {
		// A cell is the width of '0' plus 8 pixels. paintComponent draws the glyph 4 pixels into
		// the cell and the frame from 1 pixel in.
		return fm.charWidth('0') + 8;
	}

	/**
	 * The left edge of the first digit: the digits and the units are centred.
	 */
	private int getDigitsX(String digits, FontMetrics fm) {
		// Example: width 300, 6 digits in cells of 22 and units 30 wide give (300 - 132 - 30) / 2
		// = 69.
		return (getWidth() - digits.length() * getCellWidth(fm) - fm.stringWidth(" " + getUnits())) / 2;
	}

	/**
	 * Turns the digit at x by direction steps of its place value, if it is a digit and the
	 * wheelswitch is editable.
	 */
	private void turn(int x, int direction) {
		String digits = getDigits();
		FontMetrics fm = getDigitMetrics();
		// floorDiv rounds toward minus infinity, so a click just left of the first digit gives -1
		// rather than 0. For example, -5 / 22 gives -1.
		int i = Math.floorDiv(x - getDigitsX(digits, fm), getCellWidth(fm));
		if (!editable || i < 0 || i >= digits.length() || !Character.isDigit(digits.charAt(i)))
			return;
		// The place value is 10^(point-1-i) left of the point and 10^(point-i) right of it. For
		// "123.45" the point is at 3, so i 0 gives 100, i 2 gives 1 and i 4 gives 0.1.
		int point = digits.indexOf('.') < 0 ? digits.length() : digits.indexOf('.');
		double step = Math.pow(10, i < point ? point - 1 - i : point - i);
		tiltedDigit = i;
		tilt = direction;
		// A NaN value, meaning nothing has been received, is turned starting from 0.
		setValue((Double.isNaN(getValue()) ? 0 : getValue()) + direction * step);
	}

	/**
	 * Sets the value, kept within the range, and writes it to the property.
	 */
	public void setValue(double value) {
		// If the minimum lies above the maximum, the result is the minimum.
		setUserValue(Math.max(getMinimum(), Math.min(getMaximum(), value)));
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Painting works on a copy, so the font, colour and hints set here do not reach later
		// painting.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		FontMetrics fm = getDigitMetrics();
		g2.setFont(fm.getFont());
		String digits = getDigits();
		int cell = getCellWidth(fm);
		int x = getDigitsX(digits, fm);
		// y is the top of the cells, and the text baseline sits at y plus the ascent.
		int y = (getHeight() - fm.getHeight()) / 2;
		g2.setColor(getForeground());
		for (int i = 0; i < digits.length(); i++, x += cell) {
			// The turned digit moves 4 pixels up when turned up and 4 pixels down when turned
			// down.
			int shift = tiltingEnabled && i == tiltedDigit ? -4 * tilt : 0;
			// Only digits get a frame. A point or sign is drawn without one.
			if (Character.isDigit(digits.charAt(i)))
				g2.drawRect(x + 1, y + shift, cell - 2, fm.getHeight());
			g2.drawString(digits.substring(i, i + 1), x + 4, y + shift + fm.getAscent());
		}
		// After the loop x lies past the last cell, so the units follow the digits.
		g2.drawString(" " + getUnits(), x, y + fm.getAscent());
		g2.dispose();
	}

	/**
	 * Sequence updates are reduced to the single element at arrayIndex and passed on to the scalar
	 * update.
	 */
	public void updateValue(long timestamp, double[] value) throws CommonException {
		updateValue(timestamp, DisplayerUtilities.extract(arrayIndex, value));
	}

	public DataConsumer getDataConsumer(Class type) {
		// Scalar and sequence updates are taken directly. Any other type goes through a
		// multicaster around this displayer.
		if (type == DoubleConsumer.class || type == DoubleSeqConsumer.class)
			return this;

		return DoubleConsumerMulticaster.createDataConsumer(type, this);
	}

	public void setCharacteristics(Map characteristics) {
		super.setCharacteristics(characteristics);

		// channel arrays: leave the array index editable by the user
		Object arrayType = characteristics.get("arrayType");
		// The arrayType characteristic, if present, must be a TArrayType.
		if (arrayType != null && ((TArrayType) arrayType).isChannel()) {
			try {
				UserSettingsProtection.setUnprotected(this, "arrayIndex", Integer.valueOf(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	public void setConnectionParameters(ConnectionParameters param)
			throws CommonException, PropertyVetoException {
		// Equal parameters change nothing. null always passes this check, and then any source is
		// released and the title is set.
		if (param != null && connectionParameters != null && param.equals(connectionParameters))
			return;

		ConnectionParameters old = connectionParameters;
		// Set again once connected, so that after a failed connection there is none.
		connectionParameters = null;
		AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
		if (dataSource != null) {
			// Unlinking comes before release, so the converter and this displayer are off the old
			// source before it is given back.
			unlink();
			factory.releaseDataSource(dataSource);
			dataSource = null;
		}

		if (param == null) {
			setTitle("No Connection");
		} else {
			// An automatic property size becomes a fixed size of 1 for the data source only.
			dataSource = factory.createDataSource(param.getPropertySize() == ConnectionParameters.AUTO_PROPERTY_SIZE
					? param.deriveWithPropertySize(1) : param);
			link();
		}
		connectionParameters = param;
		// old is the value from before the call, so listeners see the change from it and not from
		// the interim null.
		firePropertyChange("connectionParameters", old, connectionParameters);
	}

	/**
	 * Joins the wheelswitch to the data source, through the converter if there is one.
	 */
	private void link() {
		if (converter == null) {
			setDataSource(dataSource);
		} else {
			setDataSource(converter);
			dataSource.addConsumer(converter);
		}
	}

	private void unlink() {
		// This mirrors link: the converter leaves the source, then the displayer drops its data
		// source.
		if (converter != null)
			dataSource.removeConsumer(converter);
		setDataSource(null);
	}

	public Converter getConverter() {
		return converter;
	}

	public void setConverter(Converter converter) throws PropertyVetoException {
		// Unlinking must happen while the old converter is still set. Otherwise the new converter
		// would be removed from the source and the old one would stay attached.
		if (dataSource != null)
			unlink();
		this.converter = converter;
		if (dataSource != null)
			link();
	}

	public WheelswitchFormatter getFormatter() {
		return formatter;
	}

	public void setFormatter(WheelswitchFormatter formatter) {
		this.formatter = formatter;
		repaint();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		// Only turning with the mouse checks editable. setValue does not check it.
		this.editable = editable;
	}

	public boolean isTiltingEnabled() {
		return tiltingEnabled;
	}

	public void setTiltingEnabled(boolean tiltingEnabled) {
		this.tiltingEnabled = tiltingEnabled;
	}

	public int getArrayIndex() {
		return arrayIndex;
	}

	public void setArrayIndex(int arrayIndex) {
		if (this.arrayIndex == arrayIndex)
			return;

		int oldValue = this.arrayIndex;
		// The shown value stays as it is until the next sequence update picks the new element.
		this.arrayIndex = arrayIndex;
		firePropertyChange("arrayIndex", oldValue, this.arrayIndex);
	}

	public InfoDialog getInfoDialog() {
		// The dialog is created on first request and kept.
		if (dialog == null)
			dialog = new AcopInfoDialog(this);
		return dialog;
	}
}
