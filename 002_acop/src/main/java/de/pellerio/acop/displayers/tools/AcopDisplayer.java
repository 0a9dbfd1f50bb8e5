package de.pellerio.acop.displayers.tools;

import com.cosylab.gui.InfoDialog;
import com.cosylab.gui.displayers.DoubleSeqConsumer;
import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.ConnectionParameters;

import java.beans.PropertyVetoException;

/**
 * A displayer of one value of a device property, which it connects to with its connection
 * parameters. Of an array it shows the element at arrayIndex. Its info dialog shows the connection
 * and the value.
 */
public interface AcopDisplayer extends DoubleSeqConsumer {

	public ConnectionParameters getConnectionParameters();

	/**
	 * Connects to the property the parameters name, or disconnects for null.
	 */
	public void setConnectionParameters(ConnectionParameters param) throws CommonException, PropertyVetoException;

	/**
	 * The element of an array value that is shown. A drop of a remote name keeps it.
	 */
	public int getArrayIndex();

	public void setArrayIndex(int index);

	public InfoDialog getInfoDialog();
}
