package de.pellerio.acop.displayers.tarantula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.pellerio.tine.client.TCallback;
import de.pellerio.tine.client.TLink;
import de.pellerio.tine.dataUtils.TDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The connection monitor on the stand-in's table: /TEST/SINE links to SGP_IMM1 (no links of its
 * own) and to HEPBPM, which links back to SINE and to the unresolved /TEST/NOSUCH (53); BLM1
 * answers 113.
 */
public class TarantulaPanelTest {
	/**
	 * Addresses in the form getFullAddress gives the tree nodes: context, server, device and
	 * property, without the protocol.
	 */
	private static final String SINE_0 = "/TEST/SINE/SINEDEV_0/SINE";
	private static final String SINE_1 = "/TEST/SINE/SINEDEV_1/SINE";
	private static final String BPM = "/HERA/HEPBPM/WL197 MX/ORBIT.X";
	private static final String SGP = "/TEST/SGP_IMM1/Output/Frame.Sched";
	private static final String NOSUCH = "/TEST/NOSUCH/dev/X";

	/**
	 * Collects every link that open attaches, so closeLinks can close them. JUnit makes a new
	 * instance for each test, so this list and the panel start fresh every time.
	 */
	private final List<TLink> links = new ArrayList<TLink>();
	private final TarantulaPanel panel = new TarantulaPanel();

	@After
	public void closeLinks() {
		for (final TLink link : this.links) {
			link.close();
		}
		// The TINE mode is set statically, so the mode a test switches to would otherwise carry
		// into later tests.
		TineConnection.setTINEMode(TineConnection.ETINEMode.ASYNC_LINKS);
	}

	@Test
	public void startShowsTheLinksAndUnderEachTheConnectionsOfItsServer() throws Exception {
		// The last argument is the attach mode. Links attached with 1 are the ones the
		// asynchronous-mode test finds left out.
		open("/TEST/SINE/SINEDEV_0", "SINE", 2);
		open("/HERA/HEPBPM/WL197 MX", "ORBIT.X", 2);
		open("/TTF2/BLM1/BLM_0", "CH001", 2);
		// A null node refreshes the whole tree from the root.
		refresh(null);

		final NodeRoot root = this.panel.getConnectionModel(TarantulaPanel.EFilter.ALL_CONNECTIONS).getRoot();
		assertEquals(EStatusRoot.ROOT_REFRESH_FINISHED, root.getStatus());
		final NodeConnection sine = child(root, SINE_0);
		assertEquals(Arrays.asList(BPM, SGP), addresses(sine));
		// SGP_IMM1 has no links of its own, so its node ends the branch as a STOP_NODE.
		assertEquals(ENodeCondition.STOP_NODE, child(sine, SGP).getCondition());
		final NodeConnection bpm = child(sine, BPM);
		assertEquals(Arrays.asList(NOSUCH, SINE_0), addresses(bpm));
		// HEPBPM links back to SINE_0, which is already an ancestor here. That child is marked as
		// a cycle and not expanded again.
		assertEquals(ENodeCondition.CYCLE_LOOP_NODE, child(bpm, SINE_0).getCondition());
		// The unresolved /TEST/NOSUCH keeps its code 53 in the status text.
		assertEquals("address unresolved (53)", child(bpm, NOSUCH).getStatusLink());
		// SINE's own link works, yet its status is ASCENDING_WARNING; the only failure below it is
		// NOSUCH, two levels down.
		assertEquals(EStatusLink.ASCENDING_WARNING, sine.getStatus());
		final NodeConnection blm = child(root, "/TTF2/BLM1/BLM_0/CH001");
		// BLM1 answers 113, shown as blacklisted; the node counts as a failed connection.
		assertEquals("address blacklisted (113)", blm.getStatusLink());
		assertEquals(ENodeCondition.FAILURE_CONNECTION, blm.getCondition());
		// HEPBPM, opened directly, gets a subtree of its own under the root with the same children
		// it has under SINE.
		assertEquals(Arrays.asList(NOSUCH, SINE_0), addresses(child(root, BPM)));
		// a failing server refreshed alone stays a failure
		refresh(blm);
		assertEquals(ENodeCondition.FAILURE_CONNECTION, blm.getCondition());
	}

	@Test
	public void failedOnlyViewCopiesTheFailedPathsAndFetchGoesOneLevelDeeper() throws Exception {
		open("/TEST/SINE/SINEDEV_1", "SINE", 2);
		refresh(null);
		// With the panel's own refresh the branch stops at the third level, SINE_1, BPM, SINE_0,
		// just as the depth-3 run in the next test does.
		final NodeConnection bpm = child(child(this.panel.getConnectionModel(TarantulaPanel.EFilter.ALL_CONNECTIONS)
				.getRoot(), SINE_1), BPM);
		final NodeConnection sine = child(bpm, SINE_0);

		// The failed-only model copies just the paths that lead to failures. Under SINE_1 and BPM
		// it keeps NOSUCH and drops SINE_0, while the full model keeps both.
		final NodeRoot failed = this.panel.getConnectionModel(TarantulaPanel.EFilter.FAILED_CONNECTIONS).getRoot();
		assertEquals(EStatusRoot.ROOT_ONLY_FAILED_CONNECTIONS, failed.getStatus());
		assertEquals(Arrays.asList(NOSUCH), addresses(child(child(failed, SINE_1), BPM)));
		// The copied node keeps the numeric code as well as the path.
		assertEquals(53, child(child(child(failed, SINE_1), BPM), NOSUCH).getStatusLinkCode());
		assertEquals(Arrays.asList(NOSUCH, SINE_0), addresses(bpm));

		assertEquals(ENodeCondition.DEPTH_EXCEEDED, sine.getCondition());
		// Refreshing a node that hit the depth limit fetches the level below it. It becomes
		// ordinary with BPM and SGP as children, and BPM is again a cycle.
		refresh(sine);
		assertEquals(ENodeCondition.ORDINARY_NODE, sine.getCondition());
		assertEquals(Arrays.asList(BPM, SGP), addresses(sine));
		assertEquals(ENodeCondition.CYCLE_LOOP_NODE, child(sine, BPM).getCondition());
	}

	@Test
	public void depthLimitEndsTheTreeAndALowerLimitPrunesIt() throws Exception {
		open("/TEST/SINE/SINEDEV_1", "SINE", 2);
		final ConnectionModel model = this.panel.getConnectionModel(TarantulaPanel.EFilter.ALL_CONNECTIONS);
		// Runs the refresh on the model with a depth limit of 4, which reaches one level further
		// than the panel's own refresh.
		new RefreshConnections(this.panel, 4, RefreshConnections.INIT_LOOP_TIME).update(model);
		// The update's results are applied on the event thread, so the tree is read only after
		// that thread has run them.
		waitForTheWindow();
		final NodeConnection sine = child(child(child(model.getRoot(), SINE_1), BPM), SINE_0);
		assertEquals(ENodeCondition.ORDINARY_NODE, sine.getCondition());
		assertEquals(ENodeCondition.CYCLE_LOOP_NODE, child(sine, BPM).getCondition());

		// A lower limit on the same model drops the children the deeper run had built, leaving
		// SINE_0 empty and marked DEPTH_EXCEEDED.
		new RefreshConnections(this.panel, 3, RefreshConnections.INIT_LOOP_TIME).update(model);
		waitForTheWindow();
		assertEquals(ENodeCondition.DEPTH_EXCEEDED, sine.getCondition());
		assertEquals(0, sine.getChildCount());
	}

	@Test
	public void singleLinksAreLeftOutOnlyInTheAsynchronousMode() throws Exception {
		// Attached with mode 1, unlike the links of the other tests.
		open("/TEST/SINE/SINEDEV_7", "SINE", 1);
		final NodeRoot root = this.panel.getConnectionModel(TarantulaPanel.EFilter.ALL_CONNECTIONS).getRoot();
		refresh(null);
		// In the ASYNC_LINKS mode that closeLinks restores, this link is not listed.
		assertNull(find(root, "/TEST/SINE/SINEDEV_7/SINE"));

		TineConnection.setTINEMode(TineConnection.ETINEMode.SYNC_AND_ASYNC_LINKS);
		refresh(null);
		assertNotNull(find(root, "/TEST/SINE/SINEDEV_7/SINE"));
	}

	@Test
	public void eachStatusCodeShowsItsTextAndTheErrorInTheToolTip() {
		// Pairs of a status code and the start of its label text. Codes 999 and 66 give an HTML
		// label, and 66 is shown as an unknown status by its name.
		final Object[][] cases = { { 0, "Link OK" }, { -1, "Link is pending" }, { 113, "No connections delivered" },
				{ 36, "No connections delivered" }, { 53, "Unresolved address" }, { 166, "Invalid data reference" },
				{ 999, "<html>Link failure" }, { 66, "<html>UNKNOWN STATUS: <b>INTERNAL_ERROR" } };
		final ConnectionRenderer renderer = new ConnectionRenderer();
		for (final Object[] c : cases) {
			final int code = (Integer) c[0];
			// A new node for each code, so no status carries over from the last case.
			final NodeConnection node = new NodeConnection("TEST", "SINE", "SINEDEV_0", "SINE",
					ConnectionInfo.UNKNOWN_CONNECTION_INFO);
			node.setStatusLinkCode(code);
			// Rendered as an unselected, collapsed leaf in row 0 without focus.
			final JLabel label = (JLabel) renderer.getTreeCellRendererComponent(this.panel.getTree(), node, false,
					false, true, 0, false);
			assertTrue(code + ": " + label.getText(), label.getText().startsWith((String) c[1]));
			// Only failure codes are checked for the status text in the tooltip.
			if (TineConnection.isNodeFailure(node)) {
				assertTrue(code + ": " + label.getToolTipText(), label.getToolTipText().contains(node.getStatusLink()));
			}
		}
	}

	/**
	 * As in the window, where the next refresh can start only once the last one is shown.
	 */
	private void refresh(final NodeConnection node) throws Exception {
		// refresh returns before the tree is updated on the event thread, which is why the wait
		// follows.
		this.panel.refresh(node);
		waitForTheWindow();
	}

	/**
	 * invokeAndWait of an empty task returns only once every event queued before it has run on the
	 * event thread, which includes the tree updates posted by a refresh.
	 */
	private static void waitForTheWindow() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private void open(final String device, final String property, final int mode) throws InterruptedException {
		// A link reading 141 doubles, with an access count of one.
		final TLink link = new TLink(device, property, new TDataType(new double[141]), null, (short) 1);
		link.attach((short) mode, new TCallback() {
			public void callback(final int id, final int status) {
			}
		}, 1000);
		this.links.add(link);
		// Polls up to 500 × 10 ms = 5 s while the status is -1, which the renderer shows as
		// pending. It goes on without failing if the link is still pending after that.
		for (int i = 0; i < 500 && link.getLinkStatus() == -1; i++) {
			Thread.sleep(10);
		}
	}

	/**
	 * Gives null when no direct child has the address; child turns that into an assertion naming
	 * the parent and its children.
	 */
	private static NodeConnection find(final ANode parent, final String address) {
		for (final NodeConnection node : parent.getChildNodes()) {
			if (node.getFullAddress().equals(address)) {
				return node;
			}
		}
		return null;
	}

	private static NodeConnection child(final ANode parent, final String address) {
		final NodeConnection node = find(parent, address);
		assertNotNull(address + " under " + parent.getFullAddress() + ": " + addresses(parent), node);
		return node;
	}

	/**
	 * The direct children's addresses in tree order; the asserts compare this order.
	 */
	private static List<String> addresses(final ANode parent) {
		final List<String> addresses = new ArrayList<String>();
		for (final NodeConnection node : parent.getChildNodes()) {
			addresses.add(node.getFullAddress());
		}
		return addresses;
	}
}
