/*
 * Prints a screenshot of a component either on a paper printer through the inherited PrinterJob
 * pjob or into a machine logbook. The public entry points repaint the component, capture its
 * on-screen pixels into myImage and hand everything to printForm. printForm stores that state in
 * fields and then either calls pjob.print(), which calls back print() on this object to draw the
 * scaled image, or goes to one of the two printLogbook methods. The variant with entry fields
 * wraps the image as Base64 in an XML entry, sends it to a logbook queue (directly on Windows,
 * through lpr elsewhere) and can also mail the text. The fields are overwritten on every call, so
 * one instance handles one job at a time.
 */
package de.pellerio.acop.print.logbook;

import de.pellerio.acop.about.ApplicationInfo;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

public class MstPrintForm extends MstPrintAll {

      /**
       * Component being printed; print() only registers a new page while it is non-null, and
       * clears it once an already known page has been drawn.
       */
      private Component myPicture;
      /**
       * Target machine for logbook output; printWithoutDialog and
       * printToDefaultPrinterWithoutDialog pass along whatever value an earlier call left here.
       */
      private Maschine maschine;
      /**
       * True sends printForm down a logbook path instead of pjob.print().
       */
      private boolean logbookFlag;
      /**
       * Captured image that print() scales onto the page and that the logbook paths encode.
       */
      private BufferedImage myImage;
      /**
       * Receives every error report and log line, and supplies the application info used for mail
       * text.
       */
      private PrintCallback service;

//------------------Printing without a Dialog window ------------//

    public void printWithoutDialog(Component myPicture, String printer) throws Exception {

        /* Selects the named printer and prints a snapshot of the component on it. */

        boolean printerMatch = false;

        // Every installed service is compared by exact, case-sensitive name; if several match, the
        // last one stays set on pjob. When none matches, nothing is captured or printed.
        for (PrintService s : PrintServiceLookup.lookupPrintServices(null, null)) // for loop over all printservices found for global environment
        {
            String attachedPrinter = s.getName();
            if (printer.equals(attachedPrinter)) // if it is the same printer
            {
                try {
                    pjob.setPrintService(s);
                } catch (PrinterException e) {
                    service.reportException(e, "Unable to print.");
                }
                printerMatch = true;
            }
        }

        if (printerMatch == false) {
            service.log("printWithoutDialog(): The printer is not installed on this PC.", 1);
            return;
        }


        this.myPicture = myPicture;
        logbookFlag = false;

        // Repainting first makes the on-screen pixels current before they are captured below.
        this.myPicture.update(this.myPicture.getGraphics());

        myImage = MstSnapshot.captureWindow(
                this.myPicture.getLocationOnScreen().x,
                this.myPicture.getLocationOnScreen().y,
                this.myPicture.getWidth(),
                this.myPicture.getHeight()
        );

        // Page format and printable are set here because printForm with logbookFlag false calls
        // pjob.print() and relies on this object already being pjob's printable.
        pageformat = pjob.defaultPage();

        pjob.setCopies(pjob.getCopies());

        pjob.setPrintable(this);

        try
        {
            printForm(this.myPicture, maschine, logbookFlag, myImage);
        } catch (PrinterException e1)
        {
            service.reportException(e1, "Unable to print.");
        }

    }

    /**
     * Prints on whatever service pjob currently holds, without any name lookup, so a printer
     * selected by an earlier printWithoutDialog call on this instance is reused.
     */
    public void printToDefaultPrinterWithoutDialog(Component myPicture)
        throws Exception  {

        this.myPicture = myPicture;
        logbookFlag = false;

        // Same repaint-then-capture order as in printWithoutDialog; getLocationOnScreen throws if
        // the component is not showing, and that exception leaves this method to the caller.
        this.myPicture.update(this.myPicture.getGraphics());

        myImage = MstSnapshot.captureWindow(
                    this.myPicture.getLocationOnScreen().x,
                    this.myPicture.getLocationOnScreen().y,
                    this.myPicture.getWidth(),
                    this.myPicture.getHeight()
                    );

        pageformat = pjob.defaultPage();

        pjob.setCopies(pjob.getCopies());

        pjob.setPrintable(this);

        try
        {

            printForm(this.myPicture, maschine, logbookFlag, myImage);
        }
        catch (PrinterException e1)
        {
            service.reportException(e1, "Unable to print.");
        }

    }

//--------Printing picture without dialog window to the log book ------//
    public void printToLogbookWithoutDialog(Component myPicture, Maschine maschine)
        throws Exception  {


        // With logbookFlag true, printForm writes the capture as a JPEG file named by maschine, so
        // no page format or printable is set up here.
        this.myPicture = myPicture;
        this.maschine = maschine;
        logbookFlag = true;

        this.myPicture.update(this.myPicture.getGraphics());


        Point locationOnScreen = this.myPicture.getLocationOnScreen();

        myImage = MstSnapshot.captureWindow(
                locationOnScreen.x,
                locationOnScreen.y,
                this.myPicture.getWidth(),
                this.myPicture.getHeight()
        );


        try
        {
            printForm(this.myPicture, this.maschine, logbookFlag, myImage);
        }
        catch (PrinterException e1) {
            service.reportException(e1, "Unable to print.");
        }
        catch (java.lang.IllegalStateException e1)
        {
            // An IllegalStateException raised inside printForm is reported like a printer error
            // instead of reaching the caller.
            service.reportException(e1, "Unable to print.");
        }

    }

    /**
     * Builds and delivers a logbook entry: with mail set it mails the entry text to the address
     * from the application info, and with logbook set it submits an XML entry to a logbook queue.
     * The two flags are independent, so both, one or neither action can happen.
     */
    private void printLogbook(BufferedImage image, String text, String title, String author, String kennung, boolean logbook, boolean mail) throws UnknownHostException, IllegalArgumentException, IOException
    {
        String os = System.getProperty("os.name");
        service.log("Operating System: " + os, 2);

        boolean systemIsWindows = false;

        // The check is case-insensitive, so any os.name containing windows selects direct
        // submission through the Java print service; every other system goes through lpr.
        if (os.toLowerCase().contains("windows")) {
            systemIsWindows = true;
        }

        if (mail) {
            String TextForMail = getTextForMail(text, kennung);
            new Mail().sendMail(title, TextForMail, author, new String[] {service.getApplicationInfo().getEmail()}, null);
        }
        if (logbook) {
            // The same name feeds both the XML declaration and getBytes, so the declared encoding
            // matches the bytes; getBytes replaces characters outside ISO-8859-1.
            String xmlEncoded = "ISO-8859-1";
            byte[] bytes;

            String base64EncodedImage = encodeImageBase64(image);

            // Each text field is escaped, and a null field is concatenated as the word null. The
            // Base64 image needs no escaping because its alphabet holds no markup characters.
            String xmlText = "<?xml version=\"1.0\" encoding=\"" + xmlEncoded + "\"?>\n" +
                    "<entry>\n" +
                    "<author>" + escapeXml(author) + "</author>\n" +
                    "<title>" + escapeXml(title) + "</title>\n" +
                    "<text>" + escapeXml(text) + "</text>\n" +
                    "<severity>" + escapeXml(kennung) + "</severity>\n" +
                    "<keywords>Software</keywords>\n" +
                    "<image>" + base64EncodedImage + "</image>\n" +
                    "</entry>";


            try {
                bytes = xmlText.getBytes(xmlEncoded);
                // A machine's entry goes to its logbook queue; one without a logbook (Maschine.NA
                // from the print dialog) sends it to the queue chosen there for the job.
                LogbookFinder finder = maschine.hasLogbuch() ? LogbookFinder.getLogbook(maschine) : new LogbookFinder(maschine, pjob.getPrintService());
                service.log("Logbook-Queue: " + finder.getService().getName(), 2);

                if (systemIsWindows) {

                    DocPrintJob dj;

                    // AUTOSENSE leaves it to the print service to work out the document type from
                    // the raw bytes.
                    DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;

                    Doc mydoc = new SimpleDoc(bytes, flavor, null);

                    dj = finder.getService().createPrintJob();
                    try {
                        dj.print(mydoc, null);
                        service.log("Print job succeeded", 2);
                    } catch (PrintException e) {
                        service.reportException(e, "Can't print.");
                    }
                } else {
                    File tempFile;
                    // The entry goes into a temporary file because lpr is handed a file path;
                    // deleteOnExit removes the file only when the JVM ends, not after the job.
                    tempFile = File.createTempFile("tmpFileForMstAppPrinting", ".txt");
                    tempFile.deleteOnExit();

                    service.log(tempFile.getPath(), 2);

                    try (FileOutputStream fos2 = new FileOutputStream(tempFile)) {
                        fos2.write(bytes);
                        // Closing explicitly flushes the bytes to disk before lpr reads the file;
                        // the try-with-resources close afterwards has no further effect.
                        fos2.close();

                        Runtime rt = Runtime.getRuntime();
                        // -P names the queue and -l asks lpr to pass the file on without
                        // filtering, so the XML reaches the queue byte for byte.
                        String callArgs[] = {"lpr", "-l", "-P", finder.getService().getName(), tempFile.getPath()};
                        Process proc = rt.exec(callArgs);
                        int exitCode = proc.waitFor();
                        try (BufferedReader pout = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                            String firstOutputLine = pout.readLine();
                            // Silence on lpr's first output line together with a zero exit code
                            // is taken as success.
                            if (firstOutputLine == null && exitCode == 0) {
                                service.log("Print job succeeded", 2);
                            } else {
                                // On failure the first output line is logged when there is one,
                                // otherwise the exit code, at the same severity 2 as the success
                                // message.
                                service.log("Can't print: " + (firstOutputLine != null ? firstOutputLine : "lpr exit code " + exitCode), 2);
                            }
                        }


                    } catch (Exception e)  {
                        service.reportException(e, "Can't print.");
                    }

                }

            } catch (UnsupportedEncodingException e) {
                service.reportException(e, "Can't print, error encoding.");
            }

        }
    }

    // escapes markup characters so entry fields cannot break the logbook XML
    private static String escapeXml(String value) {
        // A null value passes through as null. The ampersand is replaced first; doing it later
        // would turn the & of &lt; and &gt; into &amp;lt; and &amp;gt;.
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Example: kennung "High" and text "Pump off" give "High", a blank line, the Title, Version
     * and Release Date lines from the application info, a blank line, then "Pump off", all joined
     * with CRLF.
     */
    private String getTextForMail(String text, String kennung) {

        ApplicationInfo info = service.getApplicationInfo();

        return kennung + "\r\n\r\nTitle: " + info.getApplication() + "\r\nVersion: " + info.getVersion() + "\r\nRelease Date: " + info.getDate() + "\r\n\r\n" + text;
    }

    /**
     * Logbook output without entry fields writes the image as JPEG to the file path from
     * maschine.getLogBuchNameBild(). Without a JPEG writer it returns with nothing reported. IO
     * and any other throwable are reported, and once a writer was found it is disposed in every
     * case.
     */
    private void printLogbook(BufferedImage image) {

        JPEGImageWriteParam jpgImw = null;
        String format = "JPEG";
        java.util.Iterator<ImageWriter> iter = null;

        ImageWriter iw = null;
        iter = ImageIO.getImageWritersByFormatName(format);
        if (iter.hasNext())
            iw = iter.next();

        if (iw == null)
            return;


        //----------Store picture as jpg------------//

        File f = new File(maschine.getLogBuchNameBild());

        try (ImageOutputStream imageOut = ImageIO.createImageOutputStream(f)) {
            iw.getDefaultStreamMetadata(jpgImw);
            iw.setOutput(imageOut);

            IIOImage iioImage = new IIOImage(image, null, null);

            iw.write(iioImage);

        } catch (IOException e) {

            service.reportException(e, "Unable to print.");
        } catch (Throwable t) {

            service.reportException(t, "Unable to print.");
        }

        iw.dispose();
    }

    /**
     * JPEG-encodes the image in memory and returns it as Base64; an IOException is reported, and
     * whatever bytes were written are still encoded.
     */
    private String encodeImageBase64(BufferedImage image) {                                    // converts image into base64 string
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", os);
        } catch (IOException e) {
            service.reportException(e, "Error converting the image: IoException");
        }

        byte[] pixelsAsByte = os.toByteArray();                  // JPEG-encoded image bytes
        return Base64.getEncoder().encodeToString(pixelsAsByte);  // converts byte array into base64 string
    }

    /**
     * Stores the job state and gives print() a new FilePrintHelper, so page records from an
     * earlier job are not seen. Then it either runs pjob.print(), which needs this object set as
     * pjob's printable beforehand, or writes the JPEG logbook file.
     */
    public void printForm(Component myPicture, Maschine maschine, boolean LogbookFlag, BufferedImage image) // method is called in printWithoutDialog
        throws PrinterException {

        this.myPicture = myPicture;
        this.maschine = maschine;
        this.logbookFlag = LogbookFlag;
        myImage = image;

        fph = new FilePrintHelper();

        if (!logbookFlag) {
            pjob.print();
        } else {
            printLogbook(
                    myImage);
        }

    }

    /**
     * Shortcut that always asks for logbook submission (logbook true) and leaves mail to the
     * caller; it only takes effect when logbookFlag is true.
     */
    public void printForm(Component myPicture, Maschine maschine, boolean logbookFlag, BufferedImage image, String text, String title, String author, String kennung, boolean mail)
        throws PrinterException, IOException {

        printForm(myPicture, maschine, logbookFlag, image, text, title, author, kennung, true, mail);

    }

    /**
     * With logbookFlag false the entry fields and both flags are ignored and the image goes on
     * paper through pjob; with it true the text-entry printLogbook runs.
     */
    public void printForm(Component myPicture, Maschine maschine, boolean logbookFlag, BufferedImage image, String text, String title, String author, String kennung, boolean logbook, boolean mail)
        throws PrinterException, IOException {

        this.myPicture = myPicture;
        this.maschine = maschine;
        this.logbookFlag = logbookFlag;
        myImage = image;


        fph = new FilePrintHelper();

        if (!this.logbookFlag) {
            pjob.print();
        } else {
            printLogbook(
                    image, text, title, author, kennung, logbook, mail);

        }
    }

// -----------Write Job (pic) ------------//

   @Override
   public int print(Graphics g, PageFormat pf, int page)
   		throws PrinterException
   		{
   						// The printing system may call print() several times for the same page
   						// index. An index fph does not know yet is registered while myPicture is
   						// set, and drawPicture stays false, so myPicture survives that first
   						// drawing. Drawing a known page clears myPicture, and a later unknown
   						// index then gets NO_SUCH_PAGE, which ends the job.
   						int ret = Printable.PAGE_EXISTS;
   						
   					try
   						{
   							boolean drawPicture = true;
   							
   						if(fph.knownPage(page) == false)
   							{
   								long offset = 0;
   								drawPicture = false;
   									
   						if(myPicture != null)
   							{	
   								
   							
   								offset = 0; //no on-disk storage required
   								fph.createPage(page);
   									
   								fph.setFileOffset(page, offset);
   							}

   							else
   								{
   									ret = Printable.NO_SUCH_PAGE;
   									drawPicture = false;
   								}
   							}

   					// ret starts at PAGE_EXISTS, so the page is drawn unless it was marked missing
   					// above.
   					if(ret == Printable.PAGE_EXISTS)
   						{
   							Graphics2D g2 = (Graphics2D)g;
   							
                           // Twice the imageable offset is subtracted, which assumes equal margins
                           // on opposite sides. Example: a 612 by 792 point page with 72 point
                           // offsets leaves 468 by 648.
                           double PageHeight = pf.getHeight() - pf.getImageableY() * 2; //get Height of printable area
                           double PageWidth  = pf.getWidth() - pf.getImageableX()  * 2;

                           double PicHeight = myImage.getHeight();
                           double PicWidth = myImage.getWidth();

                           double ScaleHeight = PageHeight / PicHeight;
                           double ScaleWidth  = PageWidth  /  PicWidth;	//calculating the scale

                       // These two checks set both factors to the smaller one, keeping the aspect
                       // ratio. Example: a 1000 by 800 image on 468 by 648 gives 0.468 and 0.81,
                       // so both become 0.468 and the image is drawn 468 by 374.4 points.
                       if(ScaleHeight < ScaleWidth) {
                           ScaleWidth = ScaleHeight;
                       }

                       if(ScaleWidth < ScaleHeight) {
                           ScaleHeight = ScaleWidth;
                       }

                       g2.translate(pf.getImageableX(), pf.getImageableY()); //Translates ORIGINAL origin to PageFormat origin
                       g2.scale(ScaleWidth , ScaleHeight);					// Bitmap verkleinern

                       g2.drawImage(myImage, 0, 0, imo);
                       g2.dispose();
                       g2 = null;

                       if(drawPicture)
                       {

                           myPicture = null;         // free memory
                           }
                       }
                       return (ret);
           }


           catch(Exception e)
           {

               // Any failure is rethrown as a PrinterException whose message is the original
               // exception's toString.
               throw new PrinterException(e.toString());

           }


       }

      /**
       * pjob is taken from PrinterJob.getPrinterJob here; page format and printable are set later
       * by the entry points.
       */
      public MstPrintForm(PrintCallback service)
      {
          pjob = PrinterJob.getPrinterJob();
          this.service = service;
      }
}
