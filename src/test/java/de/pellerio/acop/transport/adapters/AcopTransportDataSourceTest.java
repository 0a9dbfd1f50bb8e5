/*
 * Tests how the adapter factory shares data sources. Creating a source twice with the same
 * parameters gives one instance, and it keeps polling as long as one of its two users remains. The
 * second release hands back the source and stops its updates. Asking for the same parameters
 * afterwards gives a new instance. A number label counts the updates it receives to show whether
 * the source is still delivering.
 */
package de.pellerio.acop.transport.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import de.pellerio.acop.displayers.AcopNumberLabel;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;

/**
 * The data sources the factory shares between displayers, on the control-system stand-in's table.
 */
public class AcopTransportDataSourceTest {

	@Test
	public void aSharedSourceDeliversUntilItsLastUserReleasesIt() throws Exception {
		AdapterFactory factory = AdapterFactoryService.getInstance().getAdapterFactory();
		ConnectionParameters p = new ConnectionParameters("TINE", "TTF2", "BLM1", "BLM_3", "CH002",
				AccessMode.POLL, 50);
		AcopTransportDataSource ds = factory.createDataSource(p);
		// The same parameters give the same instance; the two creations here mean two users.
		assertSame(ds, factory.createDataSource(p));
		AtomicInteger updates = new AtomicInteger();
		ds.addConsumer(new AcopNumberLabel() {
			private static final long serialVersionUID = 1L;

			@Override
			public void updateValue(long timestamp, double[] value) {
				updates.incrementAndGet();
			}
		});

		// Releasing one of the two users leaves the source running.
		factory.releaseDataSource(ds);
		int before = updates.get();
		// Polling every 50 ms, the source should deliver several updates in 300 ms.
		Thread.sleep(300);
		assertTrue(updates.get() > before);

		// Releasing the last user hands back the shared source.
		assertSame(ds, factory.releaseDataSource(p));
		// Lets an update already on its way arrive before the baseline is taken, so only later
		// updates count.
		Thread.sleep(100);
		before = updates.get();
		Thread.sleep(300);
		assertEquals(before, updates.get());
		// After the last release the factory no longer keeps the old source and builds a new one.
		assertNotSame(ds, factory.getDataSource(p));
		factory.releaseDataSource(p);
	}
}
