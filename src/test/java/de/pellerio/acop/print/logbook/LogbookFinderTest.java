package de.pellerio.acop.print.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Needs the print queue PETRAlog and no LINAC2 logbook queue on this machine (.ci/run sets them up).
 */
public class LogbookFinderTest {

	@Test
	public void findsTheLogbookQueueOfEachMaschine() {
		assertEquals("PETRAlog", LogbookFinder.getLogbook(Maschine.Pe).getService().getName());
		// Ew shares the PETRAlog queue with Pe.
		assertEquals("PETRAlog", LogbookFinder.getLogbook(Maschine.Ew).getService().getName());
		// A queue that does not exist, or NA, gives a disabled logbook.
		assertFalse(LogbookFinder.getLogbook(Maschine.L2).isEnabled());
		assertFalse(LogbookFinder.getLogbook(Maschine.NA).isEnabled());
	}
}
