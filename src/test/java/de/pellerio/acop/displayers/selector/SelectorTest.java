/*
 * Tests drive a Selector down its chain of choices: protocol, context, subsystem, server, device
 * and property. They check the lists it offers at each step, the remote name it builds from the
 * current choices, and the query and exception events it sends to its listeners. Setting the
 * protocol already carries the selection down to a property. A test can therefore read a full
 * remote name straight after tine() or a context change. Two tests run Selector.main in a child
 * JVM and check only what it prints.
 */
package de.pellerio.acop.displayers.selector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * The selector on the default table of the control-system stand-in (stubs/de/pellerio/tine).
 */
public class SelectorTest {

	/**
	 * Sets only the protocol. Test 155 shows that this alone selects down to the property, giving
	 * "TINE/DEFAULT/BLM1/BLM_0/CH001".
	 */
	private static Selector tine() {
		Selector s = new Selector();
		s.setSelectedProtocol(Selector.PROTOCOL_TINE);
		return s;
	}

	@Test
	public void mainPrintsTheContextsAndEnds() throws Exception {
		// Runs Selector.main in its own JVM on the same class path, so its printout and exit code
		// can be checked without this JVM's System.out. Error output is merged in, so a stack
		// trace would show up in the compared text.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), Selector.class.getName())
				.redirectErrorStream(true).start();
		// readAllBytes returns once the child closes its output. Reading before waitFor keeps the
		// child from blocking on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor with a limit returns false if the child is still running after 30 s, which fails
		// the test instead of hanging it.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		// The printout lacks DEFAULT and has a different order from getAvailableContexts in the
		// next test.
		assertEquals("[TEST, HERA, TTF2, context]", out.trim());
	}

	@Test
	public void walksFromContextToPropertyAndTellsListeners() {
		Selector s = new Selector();
		// Events are kept as "started X" or "finished X" strings so that both their order and
		// their kind can be checked.
		List<String> heard = new ArrayList<String>();
		s.addQueryListener(new QueryListener() {
			public void queryStarted(QueryEvent evt) {
				heard.add("started " + evt.getProcess());
			}

			public void queryFinished(QueryEvent evt) {
				heard.add("finished " + evt.getProcess());
			}
		});
		s.setSelectedProtocol(Selector.PROTOCOL_TINE);
		// DEFAULT comes first in the list and is the context the protocol step selects.
		assertArrayEquals(new String[] { "DEFAULT", "context", "HERA", "TEST", "TTF2" },
				s.getAvailableContexts());
		assertEquals("DEFAULT", s.getSelectedContext());
		// The protocol query's start is the first event heard and its finish the last, so the
		// nested context and server queries fall between them.
		assertEquals("started protocol", heard.get(0));
		assertEquals("finished protocol", heard.get(heard.size() - 1));

		// A new context reloads the subsystems and the servers; under the first subsystem, ALL,
		// all five TEST servers are listed.
		s.setSelectedContext("TEST");
		assertArrayEquals(new String[] { "ALL", "VIDEO", "TEST" }, s.getAvailableSubsystems());
		assertArrayEquals(new String[] { "SGP_IMM1", "SINE", "TEST", "V2CAM", "VideoAnalysis-EQM" },
				s.getAvailableServers());
		s.setSelectedServer("SINE");
		// SINE has ten devices, and picking the server selects the first of them.
		assertEquals(10, s.getAvailableDevices().length);
		assertEquals("SINEDEV_0", s.getSelectedDevice());
		// Each later selection is done by hand here, so each adds its own finished event, in the
		// order asserted below.
		s.setSelectedDevice("SINEDEV_3");
		assertArrayEquals(new String[] { "SINE" }, s.getAvailableProperties());
		// The remote name joins protocol, context, server, device and property with slashes.
		assertEquals("TINE/TEST/SINE/SINEDEV_3/SINE", s.getRemoteName());
		// one finished per selection, when it is done
		assertEquals(Arrays.asList("finished protocol", "finished context", "finished server", "finished device"),
				heard.stream().filter(h -> h.startsWith("finished")).collect(Collectors.toList()));
	}

	@Test
	public void subsystemFiltersTheServersUntilAContextLacksIt() {
		Selector s = tine();
		// In DEFAULT the BPM subsystem narrows the servers to HEPBPM alone.
		s.setSelectedSubSystem("BPM");
		assertArrayEquals(new String[] { "HEPBPM" }, s.getAvailableServers());
		// TEST offers only ALL, VIDEO and TEST as subsystems, so BPM cannot stay and the selection
		// falls back to ALL with all five servers.
		s.setSelectedContext("TEST");
		assertEquals("ALL", s.getSelectedSubSystem());
		assertEquals(5, s.getAvailableServers().length);
	}

	@Test
	public void anotherDeviceRequeriesItsPropertiesAndMovesTheSelection() {
		Selector s = tine();
		s.setSelectedContext("HERA");
		// In HERA the first device is WL100 MX, and its property ORBIT.X is selected with it.
		assertEquals("TINE/HERA/HEPBPM/WL100 MX/ORBIT.X", s.getRemoteName());
		// WL164 MY offers only ORBIT.Y, so its properties are queried anew and the selected
		// property moves there.
		s.setSelectedDevice("WL164 MY");
		assertArrayEquals(new String[] { "ORBIT.Y" }, s.getAvailableProperties());
		assertEquals("TINE/HERA/HEPBPM/WL164 MY/ORBIT.Y", s.getRemoteName());
	}

	@Test
	public void wildcardDeviceKeepsThePropertyList() {
		Selector s = tine();
		s.setSelectedContext("TTF2");
		// CH003 is chosen before the wildcard so the test can show that it survives the device
		// change.
		s.setSelectedProperty("CH003");
		// With the wildcard device the four properties of the server stay listed, and CH003 stays
		// selected and appears in the name.
		s.setSelectedDevice("*");
		assertEquals(4, s.getAvailableProperties().length);
		assertEquals("TINE/TTF2/BLM1/*/CH003", s.getRemoteName());
	}

	@Test
	public void propertiesComeFromTheArchiveOrWithStockOnes() {
		// Selector(true) takes the property list from the archive. There TTF2 lists only CH001 and
		// CH002, against the four live ones seen in the wildcard test.
		Selector archive = new Selector(true);
		archive.setSelectedProtocol(Selector.PROTOCOL_TINE);
		archive.setSelectedContext("TTF2");
		assertArrayEquals(new String[] { "CH001", "CH002" }, archive.getAvailableProperties());

		Selector s = tine();
		s.setSelectedContext("TEST");
		s.setSelectedServer("SINE");
		// Stock properties such as CONNECTIONS join the server's own ones in the list.
		s.setShowStockProperties(true);
		assertArrayEquals(new String[] { "CONNECTIONS", "SINE" }, s.getAvailableProperties());
	}

	@Test
	public void loadOnlyContextsSelectsNone() {
		Selector s = new Selector();
		// The second argument loads the contexts and selects none of them. No server list is
		// built, so getAvailableServers gives null.
		s.setSelectedProtocol(Selector.PROTOCOL_TINE, true);
		assertEquals(5, s.getAvailableContexts().length);
		assertNull(s.getSelectedContext());
		assertNull(s.getAvailableServers());
	}

	@Test
	public void listenerExceptionGoesToExceptionListenersAndOthersStillHear() {
		Selector s = new Selector();
		List<ExceptionEvent> caught = new ArrayList<ExceptionEvent>();
		List<String> heard = new ArrayList<String>();
		// Each exception a listener throws is handed here as an ExceptionEvent.
		s.addExceptionListener(caught::add);
		s.addQueryListener(new QueryListener() {
			public void queryStarted(QueryEvent evt) {
				// Fails on every start event, so each query produces one exception.
				throw new IllegalStateException("listener fails");
			}

			public void queryFinished(QueryEvent evt) {
			}
		});
		s.addQueryListener(new QueryListener() {
			public void queryStarted(QueryEvent evt) {
				heard.add(evt.getProcess());
			}

			public void queryFinished(QueryEvent evt) {
			}
		});
		s.setSelectedProtocol(Selector.PROTOCOL_TINE);
		assertEquals("protocol", heard.get(0));
		// One exception for each start the second listener heard: the failing listener neither
		// stops the others nor the query.
		assertEquals(heard.size(), caught.size());
		assertSame(s, caught.get(0).getSource());
		// The selection still runs through to a property despite the failing listener.
		assertEquals("TINE/DEFAULT/BLM1/BLM_0/CH001", s.getRemoteName());
	}
}
