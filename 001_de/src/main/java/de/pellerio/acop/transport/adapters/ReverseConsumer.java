/*
 * Writes numbers from a displayer back to a device property. The constructor derives WRITE-mode
 * parameters with the timeout and installs them on the transport. updateSynchronously sends the
 * value through transport.execute, while updateNonblocking builds a TLink on first use and
 * attaches it with a callback that does nothing. Both put the value in slot 0 of a buffer sized by
 * the constructor. release drops the transport, parameters and buffer.
 */
package de.pellerio.acop.transport.adapters;

import com.cosylab.gui.displayers.DataConsumer;
import com.cosylab.gui.displayers.DataState;
import com.cosylab.gui.displayers.NonblockingNumberConsumer;
import com.cosylab.gui.displayers.SynchronousNumberConsumer;
import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.AcopTransport;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.tine.client.TCallback;
import de.pellerio.tine.client.TLink;
import de.pellerio.tine.dataUtils.TDataType;

import java.util.Map;

public class ReverseConsumer implements SynchronousNumberConsumer,
		NonblockingNumberConsumer {

	public static final Class[] SUPPORTED_CONSUMER_TYPES = {
			SynchronousNumberConsumer.class, NonblockingNumberConsumer.class };

	private AcopTransport transport;
	private ConnectionParameters parameters;
	/**
	 * Field initializers run before the constructor body, so deriveWith receives 30000.
	 */
	private int timeout = 30000;
	private double[] data;
	private TLink asyncLink;
	private TDataType asyncDataIn;
	private TCallback asyncCallback;

	public ReverseConsumer(ConnectionParameters param, AcopTransport tran,
			int size) {
		super();
		this.transport = tran;
		this.parameters = param.deriveWith(AccessMode.WRITE, timeout);
		transport.setConnectionParameters(parameters);
		this.data = new double[size];
	}

	@Override
	public DataConsumer getDataConsumer(Class type) {
		// Returns this when the requested type is this class or one of its supertypes or
		// interfaces, and null otherwise.
		if (type.isAssignableFrom(getClass())) {
			return this;
		}
		return null;
	}

	@Override
	public DataConsumer getDefaultDataConsumer() {
		return this;
	}

	@Override
	public void updateDataState(DataState state) {

	}

	@Override
	public void setCharacteristics(Map attributes) {

	}

	@Override
	public String getName() {
		return "WriteAdapter";
	}

	@Override
	public String[] getSupportedCharacteristics() {
		return null;
	}

	@Override
	public Class[] getSupportedConsumerTypes() {
		return SUPPORTED_CONSUMER_TYPES;
	}

	@Override
	public void updateSynchronously(long timestamp, Number value)
			throws CommonException {
		// Only slot 0 is written, so any further slots keep their earlier values.
		data[0] = value.doubleValue();
		transport.execute(null, 0, data, 1);
	}

	@Override
	public void updateNonblocking(Number value) {
		data[0] = value.doubleValue();

		if (asyncLink == null) {
			// The link, its input and its callback are built once and reused. For context "TTF2",
			// group "BLM1" and device "CH001", the name is "/TTF2/BLM1/CH001".
			String deviceName = new StringBuilder("/").append(
					parameters.getDeviceContext()).append("/").append(
					parameters.getDeviceGroup()).append("/").append(
					parameters.getDeviceName()).toString();
			asyncDataIn = new TDataType(data);
			asyncLink = new TLink(deviceName, parameters.getDeviceProperty(),
					new TDataType(), asyncDataIn, (short) 2);
			asyncCallback = new TCallback() {

				public void callback(int LinkIndex, int LinkStatus) {
				}

			};
		}
		// Each call copies the current buffer into the reused input before attaching the link
		// again.
		asyncDataIn.putData(data);
		asyncLink.attach((short) 1, asyncCallback, 1000);
	}

	public void release() {
		transport = null;
		parameters = null;
		data = null;
	}
}
