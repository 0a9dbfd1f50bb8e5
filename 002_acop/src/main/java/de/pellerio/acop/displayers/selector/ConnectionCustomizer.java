package de.pellerio.acop.displayers.selector;

import com.cosylab.util.CommonException;

import de.pellerio.acop.displayers.tools.AcopDisplayer;
import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.BorderLayout;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;

import javax.swing.JPanel;

/**
 * The customizer page of an AcopDisplayer's connection: the selector GUI shows the bean's
 * connection, and a complete selection the user makes becomes the bean's connection parameters.
 */
public class ConnectionCustomizer extends JPanel implements Customizer {

	private static final long serialVersionUID = 1L;
	private final SelectorGUI selectorGUI = new SelectorGUI();
	private AcopDisplayer displayer;

	public ConnectionCustomizer() {
		super(new BorderLayout());
		add(selectorGUI, BorderLayout.NORTH);
		// This also fires for null and for selections that are not complete, including when
		// setObject shows the bean's own connection.
		selectorGUI.addPropertyChangeListener("connectionParameters", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				ConnectionParameters param = (ConnectionParameters) evt.getNewValue();
				// A selection that is not complete leaves the bean's connection as it is.
				if (displayer != null && SelectorUtilities.isConnectionParametersValid(param)) {
					try {
						// On a veto or a CommonException the message shows under the selector
						// lists until the user's next choice.
						displayer.setConnectionParameters(param);
					} catch (CommonException | PropertyVetoException e) {
						selectorGUI.handleException(e);
					}
				}
			}
		});
	}

	@Override
	public void setObject(Object bean) {
		// The bean is taken after its own connection is shown, so showing it sets nothing.
		selectorGUI.setObject(bean);
		displayer = (AcopDisplayer) bean;
	}
}
