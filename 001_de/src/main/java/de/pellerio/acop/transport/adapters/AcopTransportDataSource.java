package de.pellerio.acop.transport.adapters;

import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataSource;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.AcopTransport;
import de.pellerio.acop.transport.AcopTransportEvent;
import de.pellerio.acop.transport.AcopTransportListener;
import de.pellerio.acop.transport.ConnectionFailed;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.tine.definitions.TFormat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A data source over its own AcopTransport. connect attaches a link to the property with a buffer
 * as long as the property, and every transfer hands the values, as double[], with their time to
 * the consumers. A consumer gets the characteristics of the property when it is added. For an
 * editable property, a consumer that is itself a data source (a controller) gets a ReverseConsumer
 * as its consumer, which writes the values the user sets.
 */
public class AcopTransportDataSource implements DataSource, AcopTransportListener {

	/**
	 * The number of users, counted by DefaultAdapterFactory.
	 */
	int useCount;

	private final AcopTransport transport = new AcopTransport();
	/**
	 * The list is copy-on-write, so consumers can be added or removed while a transfer is being
	 * handed out.
	 */
	private final List<DataConsumer> consumers = new CopyOnWriteArrayList<DataConsumer>();
	private ConnectionParameters connectionParameters;
	private Map<String, Object> characteristics;
	private TFormat format;
	private Object buffer;
	private double[] data;
	private DataState state;
	private ReverseConsumer reverseConsumer;

	/**
	 * @throws ConnectionFailed if the property is not known or the link cannot be attached
	 */
	public void connect(ConnectionParameters param) throws ConnectionFailed {
		characteristics = DataSourceUtilities.getCharacteristics(param);
		format = (TFormat) characteristics.get("dataFormat");
		// sequenceLength must be present as an Integer. The buffer and the data array both take
		// that length.
		int size = ((Integer) characteristics.get("sequenceLength")).intValue();
		buffer = DataSourceUtilities.getDataObject(format, size);
		data = new double[size];
		transport.setConnectionParameters(param);
		// The listener is in place before the link is attached and is taken off again if attaching
		// fails, so a failed connect leaves no listener behind.
		transport.addAcopTransportListener(this);
		if (transport.attachLink(buffer, size) < 0) {
			transport.removeAcopTransportListener(this);
			throw new ConnectionFailed(param);
		}
		// This is set only after a successful attach.
		connectionParameters = param;
		// The write adapter switches its transport to write mode, so it gets one of its own.
		if (Boolean.TRUE.equals(characteristics.get("editable")))
			reverseConsumer = new ReverseConsumer(param, new AcopTransport(), size);
	}

	/**
	 * Closes the link; the consumers get no more values.
	 */
	public void disconnect() {
		transport.removeAcopTransportListener(this);
		transport.closeLink(-1);
		if (reverseConsumer != null)
			reverseConsumer.release();
	}

	/**
	 * The data state is "Normal" after a good transfer, else "Undefined"; it is passed on when it
	 * changes.
	 */
	public void dataEventReceived(AcopTransportEvent e) {
		String name = e.getStatusCode() == 0 ? "Normal" : "Undefined";
		// A new DataState is made, and sent to the consumers, only when the name changes.
		boolean changed = state == null || !state.getName().equals(name);
		if (changed)
			state = new DataState(name);
		// A failed transfer passes on the state only, with no values.
		double[] values = e.getStatusCode() == 0 ? DataSourceUtilities.extractData(format, buffer, data) : null;
		long timestamp = DataSourceUtilities.toUTC(transport.getDataTimeStamp());
		for (DataConsumer c : consumers) {
			if (changed)
				c.updateDataState(state);
			// A consumer that has no DoubleSeqConsumer view gets only the state.
			DoubleSeqConsumer dc = (DoubleSeqConsumer) c.getDataConsumer(DoubleSeqConsumer.class);
			if (values != null && dc != null) {
				try {
					// Each consumer gets its own copy, so changes one consumer makes to the array
					// reach no other.
					dc.updateValue(timestamp, values.clone());
				} catch (CommonException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void addConsumer(DataConsumer consumer) {
		consumers.add(consumer);
		// Before connect, the characteristics are null.
		consumer.setCharacteristics(characteristics);
		if (state != null)
			consumer.updateDataState(state);
		// The reverse consumer exists only for editable properties, so only then can a controller
		// write.
		if (reverseConsumer != null && consumer instanceof DataSource)
			((DataSource) consumer).addConsumer(reverseConsumer);
	}

	public void removeConsumer(DataConsumer consumer) {
		consumers.remove(consumer);
		if (reverseConsumer != null && consumer instanceof DataSource)
			((DataSource) consumer).removeConsumer(reverseConsumer);
	}

	/**
	 * @return the parameters given to connect
	 */
	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	public Map<String, Object> getCharacteristics() {
		return characteristics;
	}
}
