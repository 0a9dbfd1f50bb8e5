package de.pellerio.acop.displayers.selector;

import de.pellerio.acop.transport.ConnectionParameters;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

/**
 * The property editor of "connectionParameters": as text the remote name, and as custom editor a
 * selector GUI, whose complete selections become the value.
 */
public class SelectorPropertyEditor extends PropertyEditorSupport {

	private SelectorGUI selectorGUI;

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		// Built once and starts on the editor's current value.
		if (selectorGUI == null) {
			selectorGUI = new SelectorGUI();
			selectorGUI.setConnectionParameters((ConnectionParameters) getValue());
			selectorGUI.addPropertyChangeListener("connectionParameters", e -> {
				// A selection that is not complete keeps the previous value.
				if (SelectorUtilities.isConnectionParametersValid((ConnectionParameters) e.getNewValue())) {
					setValue(e.getNewValue());
				}
			});
		}
		return selectorGUI;
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);
		// the selector shows a value that it did not make itself
		if (selectorGUI != null && value != selectorGUI.getConnectionParameters()) {
			selectorGUI.setConnectionParameters((ConnectionParameters) value);
		}
	}

	@Override
	public String getAsText() {
		ConnectionParameters param = (ConnectionParameters) getValue();
		// A null value and an empty text map to each other, so an unset connection goes to text
		// and back unchanged.
		return param != null ? param.getRemoteName() : "";
	}

	@Override
	public void setAsText(String text) {
		setValue(text.isEmpty() ? null : new ConnectionParameters(text));
	}
}
