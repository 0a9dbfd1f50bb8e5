/*
 * Prints a component on paper or into a logbook and serves as the Printable for the paper jobs it
 * starts. print(printer, context, takeSnapshot) can first capture the component's on-screen pixels
 * into snapshotImage, which print(Graphics, ...) and printToLogBook then use instead of rendering
 * the live component. LOGBOOK opens the PrintDialogForm on the calling thread. DEFAULT and
 * CHOOSABLE run on a new thread named Print, where a chosen queue whose name looks like a logbook
 * diverts to printToLogBook. callback.finished() is called once when each request ends, whether it
 * succeeded, failed or was cancelled.
 */
package de.pellerio.acop.print.logbook;

import com.cosylab.gui.components.util.PaintHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.DialogOwner;
import javax.print.attribute.standard.DialogTypeSelection;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class PrintUtilities implements Printable {

    /**
     * Created on first use and kept, so settings picked in the print dialog are reused by the
     * following print call and by later requests.
     */
    private PrintRequestAttributeSet printRequestAttributeSet;
    /**
     * Built on the first logbook request and reused; its default machine is reset on every
     * request.
     */
    private PrintDialogForm printDialog;
    private final Component printableComponent;
    private final PrintCallback callback;
    /**
     * When true, a one-pixel black frame is drawn around the component's area on paper and in
     * logbook images.
     */
    private final boolean printBorder;
    /**
     * Reset at the start of each print request; null means the live component is rendered instead.
     */
    private BufferedImage snapshotImage;

    public PrintUtilities(Component printable, PrintCallback callback, boolean printBorder) {
        this.printableComponent = printable;
        this.callback = callback;
        this.printBorder = printBorder;
    }

    private PrintRequestAttributeSet getPrintRequestAttributeSet() {
        // native print dialog owned by the component's window
        if (printRequestAttributeSet == null) {
            printRequestAttributeSet = new HashPrintRequestAttributeSet();
            printRequestAttributeSet.add(DialogTypeSelection.NATIVE);
            // The owner is the component's window, a frame or a dialog.
            printRequestAttributeSet.add(new DialogOwner(SwingUtilities.getWindowAncestor(printableComponent)));
        }
        // PrinterJob.printDialog writes the user's choices into this set, and the same instance is
        // then passed to print, so the selection carries over.
        return printRequestAttributeSet;
    }

    public void print(final PrinterType printer, final String context) {
        print(printer, context, false);
    }

    public void print(final PrinterType printer, final String context, boolean takeSnapshot) {
        snapshotImage = null;
        if (takeSnapshot) {
            // A failed capture is swallowed, leaving snapshotImage null, so output falls back to
            // rendering the component itself.
            try {
                Point loc = printableComponent.getLocationOnScreen();
                Rectangle size = printableComponent.getBounds();
                snapshotImage = MstSnapshot.captureWindow(loc.x, loc.y, size.width, size.height);
            } catch (Exception e) {
            }

        }

        // Logbook requests stay on the calling thread and go through the dialog; finished is
        // reported when showdialog returns or throws.
        if (printer == PrinterType.LOGBOOK) {
            try {
                getPrintDialogForm(context).showdialog(snapshotImage);
            } catch (Exception e) {
                callback.reportException(e, "Exception during printing to logbook.");
            } finally {
                callback.finished();
            }
            return;
        }

        // Paper printing runs on its own thread, so print returns at once and completion is
        // signalled only through callback.finished.
        new Thread(new Runnable() {

            @Override
            public void run() {

                PrinterJob printerJob = PrinterJob.getPrinterJob();
                //name of the job which will be assigned as .ps file name created in case of printing to file
                printerJob.setJobName(callback.getApplicationInfo().getApplication());
                printerJob.setPrintable(PrintUtilities.this);
                try {
                    // DEFAULT uses the system default service and prints without showing a dialog.
                    if (printer == PrinterType.DEFAULT) {
                        printerJob.setPrintService(PrintServiceLookup.lookupDefaultPrintService());
                        Thread.yield(); //Let the earth turn a little bit
                        printerJob.print(getPrintRequestAttributeSet());
                        JOptionPane.showMessageDialog(printableComponent, "Snapshot successfully sent to printer.", "Print", JOptionPane.INFORMATION_MESSAGE);
                    } else if (printer == PrinterType.CHOOSABLE) {
                        // printDialog returns false when the user cancels; then nothing is printed
                        // and no message is shown.
                        if (printerJob.printDialog(getPrintRequestAttributeSet())) {
                            Thread.yield(); //Let the earth turn a little bit
                            // A chosen logbook queue gets the JPEG image written to it instead of
                            // a normal print job.
                            if (isLogBookPrinter(printerJob.getPrintService())) {
                                printToLogBook(printerJob.getPrintService().getName());
                            } else {
                                printerJob.print(getPrintRequestAttributeSet());
                            }
                            JOptionPane.showMessageDialog(printableComponent, "Snapshot successfully sent to printer.", "Print", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } else if (printer == PrinterType.LOGBOOK) {
                        printToLogBook(getDefaultLogbookName(context));
                        JOptionPane.showMessageDialog(printableComponent, "Snapshot successfully sent to printer.", "Print", JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (Exception e) {
                    callback.reportException(e, "Exception during printing.");
                } finally {
                    // Each request gets its own PrinterJob, so cancelling it here affects no later
                    // request.
                    printerJob.cancel();
                    callback.finished();
                }
            }
        }, "Print").start();
    }

    /**
     * Example: context "xyz" yields the logbook prefix followed by "xyzlog", and a null context
     * yields the prefix followed by "log".
     */
    private String getDefaultLogbookName(String context) {
        if (context == null) {
            context = "";
        }
        return "//adprint/" + context + "log";
    }

    private PrintDialogForm getPrintDialogForm(String context) {
        if (printDialog == null) {
            printDialog = new PrintDialogForm(printableComponent, true, callback);
        }
        // The context string picks the dialog's default machine; it is set on every request
        // because the dialog object is shared.
        printDialog.setDefaultMaschine(Maschine.ensStringToMachine(context));
        return printDialog;
    }

    /**
     * Matching ignores case and turns backslashes into slashes, so a share name written with
     * backslashes and capitals matches the same prefix and log suffix as the slash form.
     */
    private boolean isLogBookPrinter(PrintService service) {
        String name = service.getName().toLowerCase();
        name = name.replace('\\', '/');
        return name.startsWith("//adprint/") && name.endsWith("log");
    }

    /**
     * Writes a JPEG of the snapshot, or of a fresh rendering of the component, straight to the
     * path given by the logbook name. Without a JPEG writer it returns without writing or
     * reporting.
     */
    private void printToLogBook(String logBookName) {

        // create an image of the editor where we can get the pixels from
        ImageWriter iw = null;
        Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("JPEG");
        if (iter.hasNext()) {
            iw = iter.next();
        }
        if (iw == null) {
            return;
        }
        BufferedImage image = null;
        if (snapshotImage == null) {
            image = new BufferedImage(printableComponent.getWidth(), printableComponent.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            boolean DoubleBuffered = RepaintManager.currentManager(printableComponent).isDoubleBufferingEnabled();
            printableComponent.printAll(g);
            if (printBorder) {
                g.setColor(Color.BLACK);
                // Subtracting one keeps the frame inside the image: drawRect covers width plus one
                // pixels, so for a 200 by 100 component it spans pixels 0 to 199 and 0 to 99.
                g.drawRect(0, 0, printableComponent.getWidth() - 1, printableComponent.getHeight() - 1);
            }
            Thread.yield(); //Let the earth turn a little bit
            RepaintManager.currentManager(printableComponent).setDoubleBufferingEnabled(DoubleBuffered);
            g.dispose();
        } else {
            image = snapshotImage;
        }

        // get the encoding metadata for compression
        try (ImageOutputStream imageOut = ImageIO.createImageOutputStream(new File(logBookName))) {
            //try close is used here with resources declaration
            JPEGImageWriteParam param = new JPEGImageWriteParam(Locale.UK);
            // Default image metadata for the image's own type and the stream metadata for the same
            // param go to the writer together with the image.
            IIOMetadata data = iw.getDefaultImageMetadata(new ImageTypeSpecifier(image), param);
            iw.setOutput(imageOut);
            IIOMetadata streamData = iw.getDefaultStreamMetadata(param);
            iw.write(streamData, new IIOImage(image, null, data), param);
        } catch (IOException e) {
            callback.reportException(e, "Exception during printing to logbook.");
        }
        iw.dispose();
    }

    @Override
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        // Everything fits on one page, so any index beyond 0 ends the job.
        if (pageIndex > 0) {
            return (Printable.NO_SUCH_PAGE);
        }
        Graphics2D g2d = (Graphics2D) graphics;
        g2d.setRenderingHints(PaintHelper.getAntialiasingHints());
        //set origin of drawing
        int height = printableComponent.getHeight();
        int width = printableComponent.getWidth();
        double w = pageFormat.getImageableWidth();
        double h = pageFormat.getImageableHeight();
        double xscale = w / width;
        double yscale = h / height;
        // The smaller factor makes both dimensions fit and keeps proportions. Example: an 800 by
        // 600 component on a 468 by 648 imageable area gives 0.585 and 1.08, so 0.585 is used.
        double scale = Math.min(xscale, yscale);
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        g2d.scale(scale, scale);
        boolean DoubleBuffered = RepaintManager.currentManager(printableComponent).isDoubleBufferingEnabled();
        // Double buffering is switched off while printing so the component paints straight into
        // the printer graphics; the previous setting is restored afterwards.
        RepaintManager.currentManager(printableComponent).setDoubleBufferingEnabled(false);
        if (snapshotImage == null) {
            printableComponent.printAll(g2d);
        } else {
            // The snapshot was captured at the component's bounds size, so the same scale fits it
            // to the page.
            g2d.drawImage(snapshotImage, 0, 0, null);
        }
        if (printBorder) {
            g2d.setColor(Color.BLACK);
            g2d.drawRect(0, 0, width - 1, height - 1);
        }
        RepaintManager.currentManager(printableComponent).setDoubleBufferingEnabled(DoubleBuffered);
        return (Printable.PAGE_EXISTS);
    }
}
