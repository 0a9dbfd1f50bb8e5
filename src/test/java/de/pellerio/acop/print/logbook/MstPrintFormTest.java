/*
 * Tests MstPrintForm.printForm end to end. Two tests wait for a logbook entry in the file that the
 * PETRAlog queue writes, parse it as XML and compare author, text, severity and the decoded image.
 * A third test runs an SMTP sink on port 25 and replays the client's side of the session to check
 * the recipient, the headers and the dot doubling. The shared callback turns any reported
 * exception into a test failure and gives the contact address used as recipient.
 */
package de.pellerio.acop.print.logbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.pellerio.acop.about.ApplicationInfo;

import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The OK button of the print dialog: the logbook entry goes through lpr to the queue PETRAlog, whose
 * file backend writes /tmp/logbook/PETRAlog (.ci/run sets it up); the mail goes to an SMTP sink
 * on port 25 of this machine.
 */
public class MstPrintFormTest {
	static {
		// Set before any test runs, so the mail the form sends goes to the sink on this machine.
		System.setProperty("mail.smtp.host", "localhost");
	}

	private final PrintCallback callback = new PrintCallback() {
		public void finished() {
		}

		public void reportException(Throwable error, String message) {
			// Rethrowing makes a failure reported by the form fail the test instead of passing
			// unnoticed.
			throw new AssertionError(message, error);
		}

		public void log(String message, int severity) {
		}

		public ApplicationInfo getApplicationInfo(String... identifiers) {
			// The contact address the mail test expects as the recipient.
			return new ApplicationInfo(Collections.singletonMap(ApplicationInfo.CONTACT_MAIL, "jane@lab.example"));
		}
	};

	@Test(timeout = 60000)
	public void sendsTheLogbookEntryToTheQueueOfTheMaschine() throws Exception {
		// The time in the title tells this run's entry apart from anything an earlier run left in
		// the queue file.
		String title = "Beam lost " + System.nanoTime();
		BufferedImage snapshot = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		new MstPrintForm(callback).printForm(null, Maschine.Pe, true, snapshot, "I < 5 mA & falling", title, "Jane", "INFO", true, false);

		Element entry = awaitEntry(title);
		assertEquals("entry", entry.getTagName());
		assertEquals("Jane", text(entry, "author"));
		// The text holds < and &, so this checks they survive the XML round trip unchanged.
		assertEquals("I < 5 mA & falling", text(entry, "text"));
		assertEquals("INFO", text(entry, "severity"));
		// The image travels as Base64 inside the entry. The decoded picture keeps the 40 × 30 size
		// of the snapshot.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(text(entry, "image"))));
		assertEquals(40, image.getWidth());
		assertEquals(30, image.getHeight());
	}

	@Test(timeout = 60000)
	public void sendsTheEntryOfTheDialogsPrinterButtonToTheChosenQueue() throws Exception {
		String title = "Orbit drift " + System.nanoTime();
		MstPrintForm form = new MstPrintForm(callback);
		// the print dialog leaves the chosen queue in the job, and the printer button hands on Maschine.NA
		form.pjob.setPrintService(Arrays.stream(PrinterJob.lookupPrintServices()).filter(s -> s.getName().equals("PETRAlog")).findFirst().get());
		form.printForm(null, Maschine.NA, true, new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "x > 2 mm", title, "Jane", "INFO", true, false);

		assertEquals("x > 2 mm", text(awaitEntry(title), "text"));
	}

	@Test(timeout = 60000)
	public void mailsTheNoteToTheResponsiblePerson() throws Exception {
		List<String> dialogue;
		// The sink listens before printForm is called, so the client's connection waits in its
		// queue until receive accepts it.
		try (ServerSocket sink = new ServerSocket(25)) {
			CompletableFuture<List<String>> received = CompletableFuture.supplyAsync(() -> receive(sink));
			new MstPrintForm(callback).printForm(null, Maschine.Pe, true, null, "Current is 0 mA.\n.\nCheck.", "Beam lost", "Jane", "ERROR", false, true);
			// get returns once the session has ended with QUIT.
			dialogue = received.get();
		}

		String recipient = callback.getApplicationInfo().getEmail();
		assertTrue(dialogue.toString(), dialogue.contains("RCPT TO:<" + recipient + ">"));
		// The message is the lines between DATA and the final lone dot. The first is the Subject
		// header, and the empty line after it ends the headers.
		List<String> message = dialogue.subList(dialogue.indexOf("DATA") + 1, dialogue.lastIndexOf("."));
		assertEquals("Subject:Beam lost", message.get(0));
		assertEquals("", message.get(1));
		assertTrue(message.toString(), message.contains("ERROR"));
		// a lone dot in the note is doubled so that it does not end the message
		assertEquals("..", message.get(message.indexOf("Current is 0 mA.") + 1));
		assertEquals("QUIT", dialogue.get(dialogue.size() - 1));
	}

	/** Waits until the file backend of PETRAlog holds the entry with this title, and returns it. */
	private static Element awaitEntry(String title) throws Exception {
		Path queue = Paths.get("/tmp/logbook/PETRAlog");
		// Reads the file, sleeps 200 ms, then checks again. Waiting for the closing </entry> keeps
		// a half-written file from being parsed. ISO-8859-1 decodes any byte, so reading never
		// fails on encoding.
		for (String xml = ""; !xml.contains(title) || !xml.endsWith("</entry>"); Thread.sleep(200)) {
			xml = Files.exists(queue) ? new String(Files.readAllBytes(queue), "ISO-8859-1") : "";
		}
		// The file is parsed again rather than the string, so the parser handles its encoding.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(queue.toFile()).getDocumentElement();
	}

	private static String text(Element entry, String tag) {
		// Takes the first element with that tag; a missing tag ends in a NullPointerException.
		return entry.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** Answers one SMTP session and returns the lines the client sent. */
	private static List<String> receive(ServerSocket sink) {
		List<String> lines = new ArrayList<>();
		try (Socket client = sink.accept();
		     BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
		     Writer out = new OutputStreamWriter(client.getOutputStream(), "ISO-8859-1")) {
			// SMTP starts with the server's greeting, before the client sends anything.
			out.write("220 sink\r\n");
			boolean data = false;
			for (String line = in.readLine(); line != null && !line.equals("QUIT"); line = in.readLine()) {
				lines.add(line);
				// Outside the message, each line gets a reply: 354 for DATA and 250 for the rest.
				// Inside it, only the lone dot is answered, and that also ends the message.
				if (!data || line.equals(".")) {
					out.write(line.equals("DATA") ? "354 go on\r\n" : "250 ok\r\n");
					data = line.equals("DATA");
				}
				out.flush();
			}
			// The loop stops at QUIT without storing it, so it is added here, and the test can
			// check that the session ended properly.
			lines.add("QUIT");
			out.write("221 bye\r\n");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return lines;
	}
}
