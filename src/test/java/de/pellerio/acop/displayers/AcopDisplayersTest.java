/*
 * Connects the single-value beans to polled addresses and checks what they show. The tests cover
 * the value, title, units and range taken from the connection, writes by the controller beans read
 * back on a separate link, the info dialog text, array index handling, and a failing connection.
 * The file also holds helpers used by the other tests: waitFor polls a condition while draining
 * the event thread, find walks a component tree, and elementAndShown compares a raw element with
 * the bean's value for the same transfer. Each test ends by setting its connections to null so
 * their links stop.
 */
package de.pellerio.acop.displayers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.cosylab.gui.AbstractDisplayer;
import com.cosylab.gui.util.UserSettingsProtection;
import com.cosylab.util.CommonException;

import de.pellerio.acop.demo.example.WheelswitchExample;
import de.pellerio.acop.displayers.tools.AcopDisplayer;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionFailed;
import de.pellerio.acop.transport.ConnectionParameters;

/**
 * The single-value beans on the control-system stand-in's table (stubs/de/pellerio/tine/sim).
 */
public class AcopDisplayersTest {

	/**
	 * Splits "context/server/device" on slashes only, so a device such as "WL197 MX" stays whole;
	 * fewer than three parts throw ArrayIndexOutOfBoundsException. The protocol is always TINE and
	 * the access mode POLL.
	 */
	private static ConnectionParameters cp(String device, String property, int rate) {
		String[] a = device.split("/");
		return new ConnectionParameters("TINE", a[0], a[1], a[2], property, AccessMode.POLL, rate);
	}

	/**
	 * Waits up to 5 s for the condition, letting the event thread run in between.
	 */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		// Up to 100 rounds of 50 ms make the 5 s. The empty invokeAndWait lets queued events run,
		// and since invokeAndWait throws on the event thread, waitFor must be called from another
		// thread.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
			});
		}
		// One last flush, then the condition is checked again, so one that never held fails the
		// test.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The first component of the type (and name, unless null) in the container's tree.
	 */
	public static <T extends Component> T find(Container c, Class<T> type, String name) {
		// Depth-first: each child is tested, then searched inside, before its next sibling, so the
		// first match in child order wins; a null name matches any name.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
				return type.cast(child);
			}
			T found = child instanceof Container ? find((Container) child, type, name) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The element at index of the next sequence the bean's data source hands on, and what the bean
	 * shows of that same transfer.
	 */
	public static double[] elementAndShown(AbstractDisplayer bean, int index) throws Exception {
		// A copy-on-write list is used because the probe's updateValue may run on another thread
		// than the waiting test.
		List<double[]> seen = new CopyOnWriteArrayList<double[]>();
		// A number label is used here only as a consumer; each transfer records the element at the
		// index together with the bean's value at that moment.
		AcopNumberLabel probe = new AcopNumberLabel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void updateValue(long timestamp, double[] value) {
				seen.add(new double[] { value[index], bean.getValue() });
			}
		};
		bean.getDataSource().addConsumer(probe);
		waitFor(() -> !seen.isEmpty());
		// The probe is detached after the first transfer, and only that first pair is returned.
		bean.getDataSource().removeConsumer(probe);
		return seen.get(0);
	}

	@Test
	public void eachBeanShowsTheLiveValueWithTitleUnitsAndRange() throws Exception {
		// A scalar channel polled every 100 ms; every bean gets the same connection, and each must
		// report its address as title, "%" units and range 0..10.
		ConnectionParameters scalar = cp("TTF2/BLM1/BLM_0", "CH001", 100);
		AcopLabel label = new AcopLabel();
		label.setConnectionParameters(scalar);
		AbstractDisplayer[] beans = { new AcopNumberLabel(), new AcopSlider(), new AcopDialKnob(), new AcopGauger(),
				new AcopIcon(), new AcopCheckBox(), new AcopWheelswitch() };
		for (AbstractDisplayer bean : beans) {
			((AcopDisplayer) bean).setConnectionParameters(scalar);
		}
		for (AbstractDisplayer bean : beans) {
			waitFor(() -> !Double.isNaN(bean.getValue()));
			assertEquals("TINE/TTF2/BLM1/BLM_0/CH001", bean.getTitle());
			assertEquals("%", bean.getUnits());
			assertEquals(0, bean.getMinimum(), 0);
			assertEquals(10, bean.getMaximum(), 0);
		}
		// Waiting for beans[0] to change shows the value is live and not a one-off read; the label
		// must show a bracketed decimal number.
		double first = beans[0].getValue();
		waitFor(() -> beans[0].getValue() != first);
		waitFor(() -> label.getText() != null && label.getText().matches("\\[\\d+\\.\\d+.*\\]"));
		for (AbstractDisplayer bean : beans) {
			((AcopDisplayer) bean).setConnectionParameters(null);
		}
		label.setConnectionParameters(null);
	}

	@Test
	public void controllersWriteTheValueAndTheNextReadShowsIt() throws Exception {
		ConnectionParameters writable = cp("context/server/device", "property", 100);
		AcopSlider slider = new AcopSlider();
		AcopCheckBox checkBox = new AcopCheckBox();
		AcopWheelswitch wheelswitch = new AcopWheelswitch();
		slider.setConnectionParameters(writable);
		checkBox.setConnectionParameters(writable);
		wheelswitch.setConnectionParameters(writable);
		// reads on a link of its own
		AcopNumberLabel reader = new AcopNumberLabel();
		// A 150 ms rate makes this a separate polled link from the controllers' 100 ms one.
		reader.setConnectionParameters(writable.deriveWithAccessRate(150));
		waitFor(() -> !Double.isNaN(slider.getValue()) && !Double.isNaN(reader.getValue()));

		// One slow increment raises the slider's value by 1, capped at 100.
		double expected = Math.min(100, slider.getValue() + 1);
		SwingUtilities.invokeAndWait(() -> find(slider, AbstractButton.class, "SLOW_INCREMENT").doClick());
		waitFor(() -> reader.getValue() == expected);

		AbstractButton box = find(checkBox, AbstractButton.class, null);
		// Waits until the box shows the current value. Clicking then toggles it: a ticked box
		// should write 0, an unticked one 1.
		waitFor(() -> box.isSelected() == (checkBox.getValue() != 0));
		double ticked = box.isSelected() ? 0 : 1;
		SwingUtilities.invokeAndWait(box::doClick);
		waitFor(() -> reader.getValue() == ticked);

		// The wheelswitch writes 42.5, and both the reader and the slider, which share the
		// address, must read it back.
		SwingUtilities.invokeAndWait(() -> wheelswitch.setValue(42.5));
		waitFor(() -> reader.getValue() == 42.5 && slider.getValue() == 42.5);

		for (AcopDisplayer bean : new AcopDisplayer[] { slider, checkBox, wheelswitch, reader }) {
			bean.setConnectionParameters(null);
		}
	}

	@Test
	public void infoDialogShowsTheConnectionAndTheValue() throws Exception {
		// The array index is set before connecting and must appear in the info text as "Array
		// index: 3", with the value in V to two decimals.
		AcopGauger gauger = new AcopGauger();
		gauger.setArrayIndex(3);
		gauger.setConnectionParameters(cp("TEST/SINE/SINEDEV_0", "SINE", 100));
		waitFor(() -> !Double.isNaN(gauger.getValue()));
		String info = gauger.getInfoDialog().getInfo();
		assertTrue(info, info.startsWith("Connection: TINE/TEST/SINE/SINEDEV_0/SINE\nAccess: POLL 100 ms\nArray index: 3\n"));
		assertTrue(info, info.matches("(?s).*\nValue: -?\\d+\\.\\d\\d V\n.*"));
		gauger.setConnectionParameters(null);
	}

	@Test
	public void wheelswitchExampleConnectsAndSetsUpItsWheelswitchBeforeShowingIt() {
		// System.err is captured so the test can require that nothing was printed, and restored in
		// finally.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			// The test expects a headless run, where showing the window throws HeadlessException;
			// fail throws an AssertionError, which this catch does not take.
			WheelswitchExample.main(new String[0]);
			fail("headless, the window cannot be shown");
		} catch (HeadlessException e) {
			StackTraceElement[] trace = e.getStackTrace();
			int main = 0;
			// Finds the first frame of WheelswitchExample; the frame just above it is the method
			// it called, which must be runComponent, so the window is shown only there after
			// setup.
			while (!trace[main].getClassName().equals(WheelswitchExample.class.getName())) {
				main++;
			}
			assertEquals("runComponent", trace[main - 1].getMethodName());
		} finally {
			System.setErr(err);
		}
		assertEquals("", printed.toString());
	}

	@Test
	public void arrayIndexPicksTheElementAndAChannelArrayResetsItToAnEditable0() throws Exception {
		AcopNumberLabel number = new AcopNumberLabel();
		AcopGauger channel = new AcopGauger();
		for (AcopDisplayer bean : new AcopDisplayer[] { number, channel }) {
			// Both beans get arrayIndex protected and set to 70 before connecting.
			UserSettingsProtection.setProtection(bean, new String[] { "arrayIndex" }, true);
			bean.setArrayIndex(70);
		}
		number.setConnectionParameters(cp("TEST/SINE/SINEDEV_0", "SINE", 100));
		channel.setConnectionParameters(cp("HERA/HEPBPM/WL197 MX", "ORBIT.X", 100));

		// the element 70 and what the label shows of the same transfer
		double[] seen = elementAndShown(number, 70);
		// The SINE array keeps the label on element 70 with its protection. The ORBIT.X channel
		// array resets the gauge to index 0 and clears the protection.
		assertEquals(seen[0], seen[1], 0);
		assertEquals(70, number.getArrayIndex());
		assertTrue(UserSettingsProtection.isProtected(number, "arrayIndex"));

		assertEquals(0, channel.getArrayIndex());
		assertFalse(UserSettingsProtection.isProtected(channel, "arrayIndex"));
		number.setConnectionParameters(null);
		channel.setConnectionParameters(null);
	}

	@Test
	public void aFailingConnectionThrowsConnectionFailedAndLeavesTheBeanUnconnected() throws Exception {
		AcopDialKnob knob = new AcopDialKnob();
		try {
			// The unknown property makes setConnectionParameters throw a ConnectionFailed that
			// names the full address, and leaves no data source.
			knob.setConnectionParameters(cp("TEST/SINE/SINEDEV_0", "NOSUCH", 100));
			fail();
		} catch (CommonException e) {
			assertTrue(e instanceof ConnectionFailed);
			assertTrue(e.getMessage(), e.getMessage().contains("TINE/TEST/SINE/SINEDEV_0/NOSUCH"));
		}
		assertNull(knob.getDataSource());
		// The same bean still connects afterwards to a valid address.
		knob.setConnectionParameters(cp("TEST/SINE/SINEDEV_1", "SINE", 100));
		waitFor(() -> !Double.isNaN(knob.getValue()));
		knob.setConnectionParameters(null);
	}
}
