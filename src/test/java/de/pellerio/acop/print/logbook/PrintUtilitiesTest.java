/*
 * Prints a JLabel through PrintUtilities to the default print queue. The test checks the result
 * with CUPS: the highest job number on that queue must grow. The callback counts down a latch when
 * printing finishes and collects reported errors. Without a display, the HeadlessException from
 * the message box after sending is the only error expected.
 */
package de.pellerio.acop.print.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pellerio.acop.about.ApplicationInfo;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.print.PrintServiceLookup;
import javax.swing.JLabel;

import org.junit.Test;

/**
 * Needs a default print queue on this machine (.ci/run sets one up).
 */
public class PrintUtilitiesTest {

	@Test(timeout = 60000)
	public void printsTheComponentToTheDefaultPrinter() throws Exception {
		String queue = PrintServiceLookup.lookupDefaultPrintService().getName();
		// The job number before printing, so a new job shows up as a higher number.
		int lastJob = lastJob(queue);
		JLabel beam = new JLabel("Beam current 42 mA");
		// A size is set so the label has an area to print.
		beam.setSize(400, 300);
		CountDownLatch finished = new CountDownLatch(1);
		List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
		PrintCallback callback = new PrintCallback() {
			public void finished() {
				finished.countDown();
			}

			public void reportException(Throwable error, String message) {
				errors.add(error);
			}

			public void log(String message, int severity) {
			}

			public ApplicationInfo getApplicationInfo(String... identifiers) {
				return new ApplicationInfo(Collections.singletonMap(ApplicationInfo.APPLICATION, "PrintUtilitiesTest"));
			}
		};

		new PrintUtilities(beam, callback, true).print(PrinterType.DEFAULT, "PETRA");
		// Blocks until the callback reports finished. The test's 60 s timeout keeps a stuck print
		// from hanging the build.
		finished.await();

		assertTrue(lastJob(queue) > lastJob);
		// headless, only the message box that follows the sent job fails
		assertEquals(1, errors.size());
		assertEquals(HeadlessException.class, errors.get(0).getClass());
	}

	/** The highest job number CUPS has for the queue, 0 for none. */
	private static int lastJob(String queue) throws Exception {
		// -W all lists completed jobs as well as pending ones, so a job that printed quickly still
		// counts.
		Process lpstat = new ProcessBuilder("lpstat", "-W", "all", "-o", queue).start();
		try (BufferedReader jobs = new BufferedReader(new InputStreamReader(lpstat.getInputStream()))) {
			// lines like "office-12  root  4096  Sat Dec 12 14:02:50 2026"
			return jobs.lines().map(line -> line.split(" ")[0]).mapToInt(id -> Integer.parseInt(id.substring(id.lastIndexOf('-') + 1)))
					.max().orElse(0);
		}
	}
}
