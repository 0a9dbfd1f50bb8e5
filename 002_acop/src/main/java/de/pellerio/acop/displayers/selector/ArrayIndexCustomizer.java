/*
 * Edits a displayer bean's array index with a spinner and keeps the two in step: spinner changes
 * go to setArrayIndex, and the bean's arrayIndex change events go back to the spinner.
 */
package de.pellerio.acop.displayers.selector;

import de.pellerio.acop.displayers.tools.AcopDisplayer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The customizer page of an AcopDisplayer's array index: which element of an array value the bean
 * shows. It follows the bean's "arrayIndex".
 */
public class ArrayIndexCustomizer extends JPanel implements Customizer {

	private static final long serialVersionUID = 1L;
	/**
	 * Bounded below by 0 and stepping by 1, so no negative index can be entered.
	 */
	final JSpinner indexSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private AcopDisplayer displayer;

	public ArrayIndexCustomizer() {
		super(new GridBagLayout());
		add(new JLabel("Array index:"), new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(11, 11, 11, 6), 0, 0));
		add(indexSpinner, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(11, 0, 11, 11), 40, 0));
		indexSpinner.addChangeListener(e -> {
			// Changes before setObject reach no bean.
			if (displayer != null) {
				displayer.setArrayIndex((Integer) indexSpinner.getValue());
			}
		});
	}

	@Override
	public void setObject(Object bean) {
		displayer = (AcopDisplayer) bean;
		// The bean must be an AcopDisplayer that is also a Component; when its index differs from
		// the spinner's, the change listener above writes it back to the bean.
		indexSpinner.setValue(displayer.getArrayIndex());
		((Component) bean).addPropertyChangeListener("arrayIndex", e -> indexSpinner.setValue(e.getNewValue()));
	}
}
