/*
 * Drives the beans' customizers and BeanInfos as a user or a bean builder would. Choices are
 * picked in the selector's combo boxes until the bean connects, the array index is set through a
 * spinner, and title and range are typed into text fields. For four beans the BeanInfo must name
 * the customizer and give connectionParameters the selector editor, whose custom editor then picks
 * a connection. The last test checks that a channel array resets the index and that an incomplete
 * selection keeps the previous connection.
 */
package de.pellerio.acop.displayers.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static de.pellerio.acop.displayers.AcopDisplayersTest.elementAndShown;
import static de.pellerio.acop.displayers.AcopDisplayersTest.find;
import static de.pellerio.acop.displayers.AcopDisplayersTest.waitFor;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import de.pellerio.acop.displayers.AcopCheckBox;
import de.pellerio.acop.displayers.AcopCheckBoxCustomizer;
import de.pellerio.acop.displayers.AcopDialKnob;
import de.pellerio.acop.displayers.AcopDialKnobCustomizer;
import de.pellerio.acop.displayers.AcopGauger;
import de.pellerio.acop.displayers.AcopGaugerCustomizer;
import de.pellerio.acop.displayers.AcopIcon;
import de.pellerio.acop.displayers.AcopIconCustomizer;
import de.pellerio.acop.displayers.tools.AcopDisplayer;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;

/**
 * The beans' customizers and BeanInfos on the control-system stand-in's table
 * (stubs/de/pellerio/tine/sim).
 */
public class CustomizerTest {

	/**
	 * Chooses the item as the user does, once the list offers it.
	 */
	private static void pick(JComboBox<String> box, String item) throws Exception {
		// The lists fill asynchronously, so pick waits until the model holds the item before
		// selecting it on the event thread; the cast expects a DefaultComboBoxModel.
		waitFor(() -> ((javax.swing.DefaultComboBoxModel<String>) box.getModel()).getIndexOf(item) >= 0);
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(item));
	}

	/**
	 * Null when the bean has no connection.
	 */
	private static String remoteName(AcopDisplayer bean) {
		ConnectionParameters p = bean.getConnectionParameters();
		return p != null ? p.getRemoteName() : null;
	}

	@Test
	public void customizerConnectsTheBeanPicksTheElementAndSetsTitleAndRange() throws Exception {
		AcopDialKnob knob = new AcopDialKnob();
		AcopDialKnobCustomizer customizer = new AcopDialKnobCustomizer();
		customizer.setObject(knob);
		SelectorGUI gui = find(customizer, SelectorGUI.class, null);
		// Picked from context down to property, each waiting for its list to offer the item.
		pick(gui.contextBox, "TEST");
		pick(gui.serverBox, "SINE");
		pick(gui.deviceBox, "SINEDEV_3");
		pick(gui.propertyBox, "SINE");
		waitFor(() -> "TINE/TEST/SINE/SINEDEV_3/SINE".equals(remoteName(knob)) && !Double.isNaN(knob.getValue()));

		// Setting the spinner to 70 moves the knob to element 70, which elementAndShown then
		// compares against a raw transfer.
		SwingUtilities.invokeAndWait(() -> find(customizer, ArrayIndexCustomizer.class, null).indexSpinner.setValue(70));
		// the element 70 and what the knob shows of the same transfer
		double[] seen = elementAndShown(knob, 70);
		assertEquals(seen[0], seen[1], 0);

		SwingUtilities.invokeAndWait(() -> {
			// Each field is found by its component name; postActionEvent commits it as Enter
			// would.
			for (String[] entry : new String[][] { { "title", "Knob" }, { "minimum", "-10" }, { "maximum", "10" } }) {
				JTextField field = find(customizer, JTextField.class, entry[0]);
				field.setText(entry[1]);
				field.postActionEvent();
			}
		});
		assertEquals("Knob", knob.getTitle());
		assertEquals(-10, knob.getMinimum(), 0);
		assertEquals(10, knob.getMaximum(), 0);
		knob.setConnectionParameters(null);
	}

	@Test
	public void beanInfosGiveTheCustomizerAndTheSelectorEditorWhichPicksAConnection() throws Exception {
		Class<?>[][] beans = { { AcopDialKnob.class, AcopDialKnobCustomizer.class },
				{ AcopGauger.class, AcopGaugerCustomizer.class }, { AcopIcon.class, AcopIconCustomizer.class },
				{ AcopCheckBox.class, AcopCheckBoxCustomizer.class } };
		// Holds the last connectionParameters descriptor found, so after the loop it is the check
		// box's, which is used below.
		PropertyDescriptor connection = null;
		for (Class<?>[] bean : beans) {
			BeanInfo info = Introspector.getBeanInfo(bean[0]);
			assertSame(bean[1], info.getBeanDescriptor().getCustomizerClass());
			for (PropertyDescriptor p : info.getPropertyDescriptors()) {
				if (p.getName().equals("connectionParameters")) {
					connection = p;
				}
			}
			assertSame(SelectorPropertyEditor.class, connection.getPropertyEditorClass());
		}

		// as a bean builder does with the last one, the check box
		AcopCheckBox checkBox = new AcopCheckBox();
		// The editor is made for the check box and seeded with its current connection before its
		// selector is shown.
		PropertyEditor editor = connection.createPropertyEditor(checkBox);
		editor.setValue(checkBox.getConnectionParameters());
		SelectorGUI gui = (SelectorGUI) editor.getCustomEditor();
		pick(gui.contextBox, "context");
		pick(gui.propertyBox, "property");
		// Picking context and property is enough for the editor to give the full address as text;
		// the write method then connects the check box, whose value must reach 50.
		waitFor(() -> "TINE/context/server/device/property".equals(editor.getAsText()));
		connection.getWriteMethod().invoke(checkBox, editor.getValue());
		waitFor(() -> checkBox.getValue() == 50);
		checkBox.setConnectionParameters(null);
	}

	@Test
	public void aChannelArrayResetsTheIndexAndAnIncompleteSelectionKeepsTheConnection() throws Exception {
		AcopGauger gauger = new AcopGauger();
		// The spinner writes straight to the gauger's index, here 5.
		gauger.setConnectionParameters(new ConnectionParameters("TINE", "TEST", "SINE", "SINEDEV_0", "SINE",
				AccessMode.POLL, 1000));
		AcopGaugerCustomizer customizer = new AcopGaugerCustomizer();
		customizer.setObject(gauger);
		ArrayIndexCustomizer index = find(customizer, ArrayIndexCustomizer.class, null);
		SwingUtilities.invokeAndWait(() -> index.indexSpinner.setValue(5));
		assertEquals(5, gauger.getArrayIndex());
		SelectorGUI gui = find(customizer, SelectorGUI.class, null);
		List<SelectorGUIEvent> heard = new CopyOnWriteArrayList<SelectorGUIEvent>();
		// Records each selection event the selector fires.
		gui.addSelectorGUIListener(heard::add);

		// the orbit's elements are its devices: the index goes back to 0
		pick(gui.contextBox, "HERA");
		waitFor(() -> "TINE/HERA/HEPBPM/WL100 MX/ORBIT.X".equals(remoteName(gauger)));
		assertEquals(0, gauger.getArrayIndex());
		assertEquals(0, index.indexSpinner.getValue());
		assertTrue(heard.get(0).isSelectionComplete());

		// "TEST" is always offered, but HERA has no such server
		pick(gui.subsystemBox, "TEST");
		waitFor(() -> heard.size() == 2);
		assertFalse(heard.get(1).isSelectionComplete());
		assertEquals(0, gui.serverBox.getItemCount());
		assertEquals("TINE/HERA/HEPBPM/WL100 MX/ORBIT.X", remoteName(gauger));
		gauger.setConnectionParameters(null);
	}
}
