package de.pellerio.acop.print.logbook;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/** Simple mail sending for logbooks.
 */
public class Mail {
	// The server name comes from the system property mail.smtp.host, read when the class loads.
	private static final String HOST_SMTP = System.getProperty("mail.smtp.host", "smtp.example");
	private static final int PORT_SMTP = 25;
	private static final String DEFAULT_SENDER = "sender@mailhost.example";

	private String getSender(String absender) {
		if(absender == null)
			return DEFAULT_SENDER;
		else
			return stripLineBreaks(absender);
	}

	private String getAuthor(String autor) {
		// The author goes first as its own paragraph; null or empty adds nothing.
		return autor!= null && autor.length()>=1 ? "Autor, "+autor+"\r\n\r\n" : "";
	}

	private String getBody(String autor, String bdy) {
		// This default text keeps the message body from being empty when no text is given.
		String erg = "No text was submitted";
		String bdyext = getAuthor(autor);
		if(bdy != null && bdy.length() >= 1) {
			erg = bdy;
		}
		// dot-stuffing, so that user text cannot end the DATA section early
		erg = ("\n"+bdyext+erg).replace("\n.", "\n..").substring(1)+"\r\n\r\n.\r\nQUIT\r\n";

		// The appended CRLF.CRLF ends DATA and QUIT closes the session, so the message and its end
		// go out in one write.
		return erg;
	}

	private String getSubject(String sbj) {
		String erg = "Mail from Tine Studio, no subject";
		if(sbj != null && sbj.length() >= 1)
			erg = stripLineBreaks(sbj);
		erg = "Subject:"+erg+"\r\n\r\n";

		return erg;
	}

	// removes CR and LF so that values cannot inject further SMTP commands or headers
	private static String stripLineBreaks(String value) {
		return value == null ? null : value.replace("\r", "").replace("\n", "");
	}

	private void sendLine(BufferedWriter bw, String string) throws IOException {
		bw.write(string);
		// Flushing on every call puts each command on the socket at once rather than when the
		// writer closes.
		bw.flush();
	}
	
	/**
     * Send simple mail with subject, body, author_text to each recipient in the array
     * from [sender_email].
     *
	 * @param subj
	 * @param bd
	 * @param entryAuthor "some text"
     * @param to: array with @email strings
     * @param from: @email sender as string
     * @throws IOException
	 * @throws UnknownHostException
     */
    public void sendMail(String subj, String bd, String entryAuthor, String[] to, String from) throws IOException, UnknownHostException, IllegalArgumentException {
        String sender = getSender(from);
        String body = getBody(entryAuthor, bd);
        String subject = getSubject(subj);

        // A null array fails before any connection is opened; an empty array sends nothing.
        if(to == null) {
        	throw new IllegalArgumentException("Mail could not be sent. Recipient is unknown.");
        }
        for(int i=0; i<to.length; i++) {
        	// Each recipient gets its own SMTP session. The resources close even on failure, but
        	// an IOException ends the loop, so later recipients get no mail.
        	try (Socket s = new Socket(HOST_SMTP, PORT_SMTP);
        	     BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(s.getOutputStream()))) {

        		sendLine(bw,"Helo "+HOST_SMTP+"\r\n");
        		sendLine(bw,"MAIL FROM:<"+sender+">\r\n");
        		// Line breaks are removed here as for the sender and the subject.
        		sendLine(bw,"RCPT TO:<"+stripLineBreaks(to[i])+">\r\n");
        		sendLine(bw,"DATA\r\n");
        		sendLine(bw,subject+body);
        		// Reads the replies until the server closes after QUIT; closing with replies unread
        		// resets the connection, and the server drops the mail.
        		s.getInputStream().readAllBytes();

        	}
        }
    }
}
