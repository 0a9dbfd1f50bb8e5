/*
 * Tests how Maschine maps a context name to a machine and which logbook queues each machine names
 * for pictures and text.
 */
package de.pellerio.acop.print.logbook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaschineTest {

	@Test
	public void theContextChoosesTheDefaultLogbook() {
		// "petra.ext" and "PETRA2" both give Pe, so the match does not depend on case or on the
		// exact name. HERA and null give NA.
		assertEquals(Maschine.Pe, Maschine.ensStringToMachine("petra.ext"));
		assertEquals(Maschine.Pe, Maschine.ensStringToMachine("PETRA2"));
		assertEquals(Maschine.Fl, Maschine.ensStringToMachine("TTF2"));
		assertEquals(Maschine.NA, Maschine.ensStringToMachine("HERA"));
		assertEquals(Maschine.NA, Maschine.ensStringToMachine(null));
	}

	@Test
	public void logbookQueueNamesPerMaschine() {
		assertEquals("//adprint7/PETRAlog", Maschine.Pe.getLogBuchNameBild());
		assertEquals("//adprint7/PETRAlog", Maschine.Ew.getLogBuchNameText());
		assertEquals("//adprint/ttflog", Maschine.Fl.getLogBuchNameBild());
		assertEquals("//adprint/ttflog", Maschine.Fl.getLogBuchNameText());
	}
}
