/*
 * Tests AcopTransport in two ways: with TINE links and with FakePlug, a protocol registered as
 * "FAKE" that opens links but delivers transfers only when callBack is called. setUp makes a fresh
 * plug and transport for each test and records the link id of every event. Through the fake plug
 * the tests check how free link ids are handed out, how a repeated request is reused, when grouped
 * events are sent, and how a buffer smaller than the given size is refused. The TINE tests cover
 * reads, writes, polled links, closing all links, and listing the device tree.
 */
package de.pellerio.acop.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import de.pellerio.tine.client.TLinkFactory;

/**
 * The transport on the control-system stand-in's table (stubs/de/pellerio/tine), and its own
 * rules on a plug that calls back when told to.
 */
public class AcopTransportTest {

	/**
	 * Opens links without transfers; callBack(i) completes a transfer of the i-th link opened.
	 */
	static class FakePlug extends AcopTransportPlug {
		/**
		 * Holds the link requests in the order they were opened; callBack(i) uses that index.
		 */
		final List<AcopTransportRequest> opened = new ArrayList<AcopTransportRequest>();

		public String getProtocolName() {
			return "FAKE";
		}

		/**
		 * An access method of 2 opens a link and gets handle 100 plus the number already opened,
		 * so 100, then 101. Any other request only gets a timestamp and returns 0.
		 */
		public int handleRequest(AcopTransportRequest atr) {
			if (atr.accessMethod == 2) {
				atr.setLinkHandle(100 + opened.size());
				opened.add(atr);
				return atr.getLinkHandle();
			}
			atr.setDataTimeStamp(new Date());
			return 0;
		}

		void callBack(int i) {
			// Calls the transport's callback with this request's handle and status 0, as if a
			// transfer had completed.
			opened.get(i).atc.callback(opened.get(i).getLinkHandle(), 0);
		}
	}

	private final FakePlug plug = new FakePlug();
	private final AcopTransport fake = new AcopTransport();
	private final List<Integer> fakeEvents = new ArrayList<Integer>();

	@Before
	public void setUp() {
		fake.addAcopTransportProtocol(plug);
		fake.setConnectionParameters(new ConnectionParameters("FAKE", "C", "G", "D", "P",
				AccessMode.POLL, 1000));
		fake.addAcopTransportListener(e -> fakeEvents.add(e.getLinkId()));
	}

	@Test
	public void readsAndPollsTineLinksAndClosesThemAll() throws Exception {
		AcopTransport at = new AcopTransport();
		at.setConnectionParameters(new ConnectionParameters("TINE", "TEST", "SINE", "SINEDEV_0",
				"SINE", AccessMode.READ, 1000));
		double[] sine = new double[141];
		assertEquals(0, at.execute(sine));
		assertEquals(141, at.getDataSize());
		assertTrue(sine[0] != 0 && Math.abs(sine[0]) <= 50);

		// Counts the active links before the test, so it can check after closeLink that every link
		// opened here is gone.
		int active = TLinkFactory.getInstance().getActiveLinks().length;
		BlockingQueue<AcopTransportEvent> events = new LinkedBlockingQueue<AcopTransportEvent>();
		at.addAcopTransportListener(events::add);
		at.setConnectionParameters(new ConnectionParameters("TINE", "HERA", "HEPBPM", "WL197 MX",
				"ORBIT.X", AccessMode.POLL, 1000));
		float[] x = new float[141];
		// An explicit id of 5 is kept. The next attach without an id gets 0, the lowest free id.
		assertEquals(5, at.attachLink(x, 141, 5));
		at.setDeviceName("WL164 MY");
		at.setDeviceProperty("ORBIT.Y");
		assertEquals(0, at.attachLink(new float[141], 141));
		Set<Integer> ids = new HashSet<Integer>();
		// Waits until both links, ids 5 and 0, have sent an event. If none arrives within 5 s,
		// poll returns null and the next line fails.
		while (ids.size() < 2) {
			AcopTransportEvent e = events.poll(5, TimeUnit.SECONDS);
			assertTrue(e.getSource() == at && (e.getLinkId() == 5 || e.getLinkId() == 0));
			ids.add(e.getLinkId());
		}
		float[] copy = new float[141];
		assertEquals(0, at.getData(copy, null, 5));
		assertArrayEquals(x, copy, 0f);
		assertEquals(141, at.getDataSize(5));
		assertTrue(x[0] != 0);

		// An id of -1 closes every link, which empties the table and brings the active link count
		// back to its earlier value.
		assertEquals(0, at.closeLink(-1));
		assertTrue(at.getAcopLinkTable().isEmpty());
		assertEquals(active, TLinkFactory.getInstance().getActiveLinks().length);
	}

	@Test
	public void writesReadsBackAndListsTheTable() {
		AcopTransport at = new AcopTransport();
		at.setConnectionParameters(new ConnectionParameters("TINE", "context", "server", "device",
				"property", AccessMode.WRITE, 1000));
		assertEquals(0, at.execute(null, 0, new double[] { 42 }, 1));
		at.setAccessMode(AccessMode.READ);
		double[] back = new double[1];
		assertEquals(0, at.execute(back));
		assertEquals(42, back[0], 0);
		// the table's value again, for other tests
		at.setAccessMode(AccessMode.WRITE);
		// Writes 50 back, so other tests still read that value.
		at.execute(null, 0, new double[] { 50 }, 1);

		at.setAccessProtocol("NOSUCH");
		// With an unknown protocol, both calls return -1 and the status names the cause.
		assertEquals(-1, at.attachLink(back));
		assertEquals(-1, at.getObjectSize(back));
		assertEquals("Protocol not available", at.getStatus());

		at.setAccessProtocol("TINE");
		assertArrayEquals(new String[] { "TEST", "HERA", "TTF2", "context" },
				at.getDeviceContexts());
		assertArrayEquals(new String[] { "HEPBPM" }, at.getDeviceGroups("HERA", null, null, null));
		assertEquals(8, at.getDeviceNames("TTF2", "BLM1", null, "CH001").length);
		assertArrayEquals(new String[] { "CH001", "CH002", "CH003", "CH004" },
				at.getDeviceProperties("TTF2", "BLM1", "BLM_0", null));
	}

	@Test
	public void simulateIsServedWithoutRegistering() throws Exception {
		AcopTransport at = new AcopTransport();
		BlockingQueue<AcopTransportEvent> events = new LinkedBlockingQueue<AcopTransportEvent>();
		at.addAcopTransportListener(events::add);
		at.setConnectionParameters(new ConnectionParameters("Simulate", "TEST", "TEST", "Test1",
				"RandomData", AccessMode.POLL, 50));
		double[] data = new double[100];
		// The attach returns an id, and the first event carries that same id.
		int id = at.attachLink(data);
		assertEquals(id, events.poll(5, TimeUnit.SECONDS).getLinkId());
		assertTrue(data[0] > 0 && data[99] < 100 && data[0] != data[99]);
		at.closeLink(-1);
	}

	@Test
	public void freeIdentifiersAreNotInUseAndARepeatedRequestKeepsItsLink() {
		// Id 1 is taken explicitly. The next two attaches get 0 and then 2. Attaching the same
		// buffer with the same size again returns 2 without opening a link, so only three requests
		// reach the plug.
		assertEquals(1, fake.attachLink(new double[1], 1, 1));
		assertEquals(0, fake.attachLink(new double[1], 1));
		double[] data = new double[1];
		assertEquals(2, fake.attachLink(data, 1));
		assertEquals(2, fake.attachLink(data, 1));
		assertEquals(3, plug.opened.size());
	}

	@Test
	public void groupedModeSendsOneEventPerRound() {
		fake.setGrouped(true);
		int attached = fake.attachLink(new double[1], 1);
		fake.openLink(new double[1], 1);
		// In grouped mode, a callback from link 0 alone sends nothing. After both links have
		// called back, the list holds one event carrying id 1, the openLink's id. The next
		// callback from link 1 adds the second event.
		plug.callBack(0);
		assertTrue(fakeEvents.isEmpty());
		plug.callBack(1);
		plug.callBack(0);
		assertEquals(List.of(1), fakeEvents);
		plug.callBack(1);
		assertEquals(List.of(1, 1), fakeEvents);
		assertEquals(0, attached);
	}

	@Test
	public void aBufferSmallerThanTheSizeGivenIsRefused() {
		// A size of 10 for a 5-element buffer gives -1 from execute, attachLink and openLink. The
		// plug is never called, and nothing enters the link table.
		assertEquals(-1, fake.execute(new double[5], 10));
		assertEquals("Data object smaller than size given", fake.getStatus());
		assertEquals(-1, fake.attachLink(new double[5], 10));
		assertEquals(-1, fake.openLink(new double[5], 10));
		assertTrue(plug.opened.isEmpty() && fake.getAcopLinkTable().isEmpty());
	}
}
