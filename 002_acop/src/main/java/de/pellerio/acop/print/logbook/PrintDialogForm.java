/*
 * Builds the dialog that prints a snapshot of a component, either on paper or into a machine
 * logbook, optionally with an entry made of author, title, text, a Notification or Error ID and a
 * feedback mail flag. The constructor runs initialize(). It first collects the machines that have
 * logbooks, then builds the component tree lazily through the get… methods, using absolute bounds
 * throughout. Callers then call showdialog(). That method captures or accepts the image, applies
 * the default machine, recomputes which buttons are enabled and shows the window. The fields
 * maschine, myImage and newPrinting are shared with the button actions, which pass them to
 * MstPrintForm.printForm and then dispose the dialog.
 */
package de.pellerio.acop.print.logbook;

import com.cosylab.application.AutoScalable;

import de.pellerio.acop.about.ApplicationInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Mit diesem Formular werden die Drucken-Sachen abgewickelt. Es kommt bei sehr
 * vielen Faellen zum Einsatz; naemlich dann, wenn auf irgendeinem Formular ein
 * "Drucken"-Button oder aehnliches vorhanden ist.
 */

@AutoScalable(fixedLayout = true, staticFonts = true) 

public class PrintDialogForm extends JDialog {


    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;

    private JButton jButtonDefaultPrinter = null;

    private JButton jButtonDefaultLogbook = null;

    private JButton jButtonPrintDialog = null;

    private JButton jButtonCancel = null;

    // Das kann jede Klasse sein, die von Component ableitet.
    private Component myPicture;

    // Kann Null sein ...
    private Maschine maschine;

    private JScrollPane jScrollPaneWindow = null;

    private JLabel jLabelWindow = null;

    /**
     * Image printed by the print actions and shown in the preview label. Only showdialog assigns
     * it, and only when myPicture is non-null; before that it stays null.
     */
    private BufferedImage myImage = null;

    // Anzahl der Radiobuttons ...
    private JRadioButton[] jRadioButtonLogbook = null;

    // Zustaendig fuer das richtige Anzeigen
    private ButtonGroup buttonGroupLogbooks = null;

    /**
     * Machines offered as logbook radio buttons. Entry i belongs to jRadioButtonLogbook[i], and
     * that index pairing is relied on by getJRadioButtonLogbook and checkForRadioButtonEnablement.
     * getLogbooks fills it during initialize.
     */
    private final ArrayList<Maschine> mashWithLogbook = new ArrayList<Maschine>();

    private JPanel jPanelLogbooks = null;

    private JPanel jPanelButtons = null;

    private JButton jButtonOtherLogbooks = null;

    /**
     * The four classpath icons come in two pairs: down/up marks the expand/collapse state of the
     * details button, and forward/back marks the preview toggle. Being static, they are loaded
     * once for all dialogs.
     */
    private static final String getDetailsPath = "/icons/navigation/Down16.gif";

    private static final String closeDetailsPath = "/icons/navigation/Up16.gif";

    private static final String getPicturePath = "/icons/navigation/Forward16.gif";

    private static final String closePicturePath = "/icons/navigation/Back16.gif";

    private static final ImageIcon getDetails = new ImageIcon(PrintDialogForm.class.getResource(getDetailsPath));

    private static final ImageIcon closeDetails = new ImageIcon(PrintDialogForm.class.getResource(closeDetailsPath));

    private static final ImageIcon getPicture = new ImageIcon(PrintDialogForm.class.getResource(getPicturePath));

    private static final ImageIcon closePicture = new ImageIcon(PrintDialogForm.class.getResource(closePicturePath));

    // das ist der eigentliche Eintrag ...
    private JTextArea jTextAreaKommentar = null;

    private JCheckBox jCheckBoxFeedback = null;

    private JLabel jLabelKommentar = null;

    private JLabel jLabelTitle = null;

    private JTextField jTextFieldTitle = null;

    private JLabel jLabelAutor = null;

    private JTextField jTextFieldAutor = null;

    private JCheckBox jCheckBoxHeader = null;

    private JLabel jLabelKennung = null;

//Info, Error etc ...
    private final Map<String, String> kennung = new HashMap<String, String>();

    private JButton jButtonOtherPrinters = null;

    // Abfrage f. die Details (weitere Logbuecher )
    private boolean detailsVisible = false;

    // Abfrage fuer das Bild
    private boolean pictureVisible = false;

    private JRadioButton jRadioButtonKennungInfo = null;

    private JRadioButton jRadioButtonKennungError = null;

    private final ButtonGroup buttonGroupKennung = new ButtonGroup();

    // Hauptformgroesse
    private final int normWidth = 610;

    private final int fullWidth = 1080;

    /**
     * Collapsed height. The Printer and Logbooks panels start at y=340, so they are cut off at
     * this height, and jButtonOtherPrinters grows the dialog to fullHeight to show them.
     */
    private final int normHeight = 370;

    //FullHeight wird dynamisch an die Anzahl der Logbuecher angepasst.
    private int fullHeight = 0;

    // Ist das Logbuch gerade sichtbar?
    private boolean newPrinting = true;

    private JPanel jPanelLogbucheintrag = null;

    private JButton jButtonPicture = null;

    private JLabel jLabelHeader = null;

    private JScrollPane jScrollPaneKommentar = null;

    /**
     * Used for logging, error reporting and application info, and handed to each MstPrintForm. It
     * must be set before initialize runs, because getLogbooks already logs through it.
     */
    private PrintCallback service;

    /**
     * Keeps each Maschine for which istMaschine() is true and whose logbook name is non-empty. It
     * skips any whose logBuchName matches an already collected one, ignoring case, so the first
     * entry per name wins; "ABC" followed by "abc" keeps only "ABC". The array it allocates has
     * one null slot per kept machine, filled later by getJRadioButtonLogbook. This must run before
     * anything reads jRadioButtonLogbook.length.
     */
    private void getLogbooks() {

        final Maschine[] masch = Maschine.values();

        for (int i = 0; i < masch.length; i++) {

            boolean alreadyRegistered = false;
            // Nur die Maschine mit einem Logbuch-Printer anbieten.
            for (int j = 0; j < mashWithLogbook.size(); j++) {

                // The inner loop does not stop at a match; alreadyRegistered only ever changes
                // from false to true, so the result is the same.
                if (mashWithLogbook.get(j).logBuchName.toUpperCase().equals(masch[i].logBuchName.toUpperCase())) {
                    alreadyRegistered = true;
                }
            }
            if (!alreadyRegistered) {

                if (masch[i].istMaschine() && !masch[i].getLogBuchName().isEmpty()) {
                    mashWithLogbook.add(masch[i]);
                    // Logs the long name of each offered machine, passing 3 as the second
                    // argument.
                    service.log(masch[i].langerName, 3);

                }
            }
        }

        // Every later loop over logbook buttons relies on this length matching
        // mashWithLogbook.size().
        jRadioButtonLogbook = new JRadioButton[mashWithLogbook.size()];

    }

    /**
     * Selects the first radio button, in array order, whose text contains maschine's logbook name,
     * ignoring case. Button text is "<name> Logbook", so a machine's own button matches. The
     * isEmpty test matters because contains("") is true for any string, so an empty name would
     * otherwise select the first button. Only showdialog calls this, and only when maschine is
     * non-null.
     */
    private void setSelectedButton() {

        for (int i = 0; i < jRadioButtonLogbook.length; i++) {
            if (jRadioButtonLogbook[i].getText().toUpperCase().contains(maschine.logBuchName.toUpperCase())
                    && !maschine.logBuchName.isEmpty()) {
                jRadioButtonLogbook[i].setSelected(true);
                break;

            }

        }

    }

    /**
     * Groups the logbook radio buttons so that only one can be selected at a time. initialize
     * calls this after the content pane has created every button, so getJRadioButtonLogbook
     * returns the existing instances. Any failure is reported, and the group built so far
     * (possibly null) is returned.
     */
    private ButtonGroup getButtonGroupLogbooks() {

        try {
            if (buttonGroupLogbooks == null) {
                buttonGroupLogbooks = new ButtonGroup();

                for (int i = 0; i < jRadioButtonLogbook.length; i++) {
                    buttonGroupLogbooks.add(getJRadioButtonLogbook(i));
                }
            }
        } catch (final Throwable e) {
            service.reportException(e,"getButtonGroupLogbooks(): " + e.getMessage());
        }
        return buttonGroupLogbooks;
    }

    /**
     * Liefert die Default-Maschine; kann Null sein.
     */
    public Maschine getDefaultMaschine() {
        // After the user clicks a logbook radio button, this returns that machine rather than the
        // one passed to setDefaultMaschine.
        return maschine;
    }

    public Component getPicture() {
        return myPicture;
    }

    /**
     * Durch Setzen der Maschine wird der Defaultwert eingetragen.
     * 
     * @param maschine
     */
    public void setDefaultMaschine(Maschine maschine) {
        // Takes effect only at the next showdialog call, which reads the field to set the header,
        // checkboxes and selected radio button.
        this.maschine = maschine;

    }

    /**
     * picture ist eine beliebige Component
     * 
     * @param myPicture
     */
    public void setPicture(Component myPicture) {
        // The component is the snapshot source when showdialog gets no image, the anchor for
        // positioning the dialog, and an argument to every printForm call.
        this.myPicture = myPicture;

    }

    /**
     * Muss von aussen aufgerufen werden, da sonst nicht die benoetigten
     * Argumente bereitgestellt werden koennen.
     * 
     * @param snapshotImage
     * @throws Exception
     */
    public void showdialog(BufferedImage snapshotImage) throws Exception {

        // Shows the dialog with an empty title and text and with errorInfo false. A null image
        // makes the full overload capture myPicture from the screen.
        showdialog(snapshotImage, "", "", false);

    }

    public void showdialog(BufferedImage snapshotImage, String subject, String body, boolean errorInfo) throws Exception {

        // Each showing starts collapsed at 610×370, whatever size the details or preview toggles
        // left behind.
        setSize(normWidth, normHeight);
       
        
        // Print buttons are enabled and an image is produced only when a picture component is set.
        // Otherwise myImage and the preview keep their earlier values.
        if (myPicture != null) {

            jButtonDefaultPrinter.setEnabled(true);
            jButtonPrintDialog.setEnabled(true);
            jButtonOtherLogbooks.setEnabled(true);

            //Ein neues Bild?
            if (snapshotImage == null) {
                // Repaints synchronously first, so the screen capture shows current contents.
                // getLocationOnScreen throws IllegalComponentStateException if the component is
                // not showing, and showdialog passes that on to its caller.
                myPicture.update(myPicture.getGraphics());
                Point loc = myPicture.getLocationOnScreen();
                // Grabs the screen rectangle covered by the component, at its on-screen position
                // and current size.
                myImage = MstSnapshot.captureWindow(loc.x, loc.y,
                        myPicture.getWidth(), myPicture.getHeight());
            } else {
                myImage = snapshotImage;
            }

            jLabelWindow.setIcon(new ImageIcon(myImage));

        }

        if (maschine != null) {

            // Nimmt den passenden Logbucheintrag und schreibt ihn rein.
            // Da dieser nur logbookFinder nimmt, wird er nur uebergeben.
            LogbookFinder logbookFinder = LogbookFinder.getLogbook(maschine);
           
            // Needs maschine non-null, which the enclosing test ensures, because showLogbookHeader
            // builds its text from the field.
            showLogbookHeader(logbookFinder);

            jCheckBoxHeader.setSelected(logbookFinder.isEnabled());

            jButtonDefaultLogbook.setEnabled(logbookFinder.isEnabled());

            jCheckBoxHeader.setSelected(logbookFinder.isEnabled());

            jCheckBoxHeader.setEnabled(logbookFinder.isEnabled());
            jLabelHeader.setEnabled(logbookFinder.isEnabled());

            // Marks the radio button matching the default machine. Clicking it is not simulated,
            // so its action listener does not run here.
            setSelectedButton();

        }

        // Varibalen satzen
        jTextAreaKommentar.setText(body);
        jTextFieldTitle.setText(subject);
        // true selects the Error ID. The Notification button is selected when it is first built.
        jRadioButtonKennungError.setSelected(errorInfo);

        // JPanelLogbucheintrag ist immer sichtbar, wenn _irgendein_ Logbuch angewaehlt wurde.
        newPrinting = true;
        // Runs after the header checkbox has been set, so the OK state comes from the final
        // checkbox values and overrides the setEnabled call made above.
        checkForOkEnablement();
        // Greys out logbook buttons whose printer LogbookFinder reports as not enabled.
        checkForRadioButtonEnablement();
        frameLayout();

        // With a null picture, Swing centres the dialog on the screen.
        setLocationRelativeTo(myPicture);
        this.setVisible(true);

    }

    /**
     * Shows "<logbook name> Logbuch" with the print service name as tooltip when the finder is
     * enabled, and otherwise a not-available message. It uses the maschine field for the text, so
     * both callers make sure it is non-null.
     */
    private void showLogbookHeader(LogbookFinder finder) {

        if (finder.isEnabled()) {

            //Nimmt den Labeltext und setzt den ein ...
            final String s = maschine.getLogBuchName() + " Logbuch";
            jLabelHeader.setText(s);

            jLabelHeader.setToolTipText(finder.getService().getName());

        } else {
            jLabelHeader.setText("Logbook printer " + maschine.langerName + "-Logbook is not available");

            //Vorsichtshalber tooltip wegnehmen und Text anzeigen.
            jLabelHeader.setToolTipText(null);

        }

    }

    /*
     * Die _anderen_ werden nur _disabled_ aber nicht versteckt ...
     */
    private void checkForRadioButtonEnablement() {

        // Index i ties the machine in mashWithLogbook to the button in jRadioButtonLogbook. Only
        // the not-available branch calls setEnabled, so this method disables buttons and never
        // re-enables them.
        for (int i = 0; i < mashWithLogbook.size(); i++) {

            LogbookFinder logbookFinder = LogbookFinder.getLogbook(mashWithLogbook.get(i));

            boolean buttonEnabled = logbookFinder.isEnabled();

            if (!buttonEnabled) {
                jRadioButtonLogbook[i].setEnabled(buttonEnabled);
                //Text 'nervoeser' machen ...
                jRadioButtonLogbook[i].setToolTipText(jRadioButtonLogbook[i].getText() + " (Printer not available)");

            } else {

                jRadioButtonLogbook[i].setToolTipText(logbookFinder.getService().getName());
            }

        }
    }

    /**
     * Also creates jLabelWindow as a side effect. showdialog sets the preview icon on that label
     * directly, so getJContentPane must have run first, which the constructor ensures. The x
     * position equals normWidth, which keeps the pane out of view until the dialog is widened.
     */
    private JScrollPane getJScrollPaneWindow() {

        if (jScrollPaneWindow == null) {
            jLabelWindow = new JLabel();
            jLabelWindow.setText("");
            jScrollPaneWindow = new JScrollPane();
            jScrollPaneWindow.setBounds(new Rectangle(normWidth, 10, 460, 260));
            jScrollPaneWindow.setViewportView(jLabelWindow);
        }
        return jScrollPaneWindow;
    }

    /**
     * This method initializes jRadiobuttonLogbook
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonLogbook(final int index) {
        // Buttons are stacked 20 pixels apart inside the Logbooks panel: index 0 at y=20, index 2
        // at y=60. The final index is captured by the listener, so each button always refers to
        // its own machine.
        if (jRadioButtonLogbook[index] == null) {
            try {
                jRadioButtonLogbook[index] = new JRadioButton();
                jRadioButtonLogbook[index].setBounds(new Rectangle(10, 20 + 20 * index, 120, 15));
                jRadioButtonLogbook[index].setFont(new Font("Dialog", Font.PLAIN, 12));
                // setSelectedButton matches the logbook name against this text.
                jRadioButtonLogbook[index].setText(mashWithLogbook.get(index).getLogBuchName() + " Logbook");

                // hier dann der wichtige Teil, damit alles kommt ...
                jRadioButtonLogbook[index].addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {

                        // Kann man wirklich auswaehlen

                        // Variable nachfuellen ...
                        maschine = mashWithLogbook.get(index);

                        //frame wieder nullen ...
                        newPrinting = true;
                        // Switching logbooks always shows the entry panel again.
                        frameLayout();
                        
                        //Text setzen ...
                        LogbookFinder logbookFinder = LogbookFinder.getLogbook(maschine);
                        // Refreshes the header from the newly chosen machine. The header checkbox
                        // is ticked and enabled only when that machine's logbook printer is
                        // enabled.
                        showLogbookHeader(logbookFinder);

                        jCheckBoxHeader.setSelected(logbookFinder.isEnabled());

                        jCheckBoxHeader.setEnabled(logbookFinder.isEnabled());
                        jLabelHeader.setEnabled(logbookFinder.isEnabled());

                        // Recomputed last, after the header checkbox changed, so OK reflects the
                        // new state.
                        checkForOkEnablement();

                    }

                });

            } catch (Throwable e) {
                String msg = "There was an exception executing method PrintDialogForm.getJRadioButtonLogbook(" + index
                        + ")";
                service.reportException(e, msg);
            }
        }
        return jRadioButtonLogbook[index];
    }

    /**
     * This method initializes jPanelLogbooks
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelLogbooks() {
        if (jPanelLogbooks == null) {
            try {
                jPanelLogbooks = new JPanel();
                jPanelLogbooks.setLayout(null);
                // Height grows with the number of logbooks: n×20+30, so 5 logbooks give 130
                // pixels.
                jPanelLogbooks.setBounds(new Rectangle(227, 340, 160, jRadioButtonLogbook.length * 20 + 30));
                jPanelLogbooks.setBorder(BorderFactory.createTitledBorder(null, "Logbooks", TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 14), new Color(51, 51, 51)));
                for (int i = 0; i < jRadioButtonLogbook.length; i++) {

                    jPanelLogbooks.add(getJRadioButtonLogbook(i), null);
                }
                // The dialog height that shows everything is the panel's bottom plus 40. With 5
                // logbooks that is 340+130+40=510. It is computed only once, when the panel is
                // first built.
                fullHeight = jPanelLogbooks.getY() + jPanelLogbooks.getHeight() + 40;

            } catch (Throwable e) {

                service.reportException(e, "There was an exception executing method PrintDialogForm.getJPanelLogbooks()");

            }
        }
        return jPanelLogbooks;
    }

    /**
     * This method initializes jPanelButtons
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelButtons() {
        // Holds the Default Printer and printer-dialog buttons. Both print actions dispose the
        // dialog afterwards.
        if (jPanelButtons == null) {
            try {
                jPanelButtons = new JPanel();
                jPanelButtons.setLayout(null);
                jPanelButtons.setBounds(new Rectangle(33, 340, 160, 71));
                jPanelButtons.setBorder(BorderFactory.createTitledBorder(null, "Printer", TitledBorder.DEFAULT_JUSTIFICATION,
                        TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 14), new Color(51, 51, 51)));
                jPanelButtons.add(getJButtonDefaultPrinter(), null);
                jPanelButtons.add(getJButtonPrintDialog(), null);
            } catch (Throwable e) {
                service.reportException(e, "There was an exception executing method PrintDialogForm.getJPanelButtons()");

            }
        }
        return jPanelButtons;
    }

    /**
     * This method initializes jButtonOtherLogbooks
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonOtherLogbooks() {
        // The button starts hidden. When clicked it shows or hides the Logbooks panel and swaps
        // the arrow icon to match.
        if (jButtonOtherLogbooks == null) {
            try {
                jButtonOtherLogbooks = new JButton();
                jButtonOtherLogbooks.setBounds(new Rectangle(283, 513, 152, 20));
                jButtonOtherLogbooks.setFont(new Font("Dialog", Font.PLAIN, 14));
                jButtonOtherLogbooks.setText("Other Logbooks");
                jButtonOtherLogbooks.setHorizontalTextPosition(SwingConstants.LEFT);
                jButtonOtherLogbooks.setHorizontalAlignment(SwingConstants.LEFT);
                jButtonOtherLogbooks.setIcon(getDetails);
                jButtonOtherLogbooks.setMargin(new Insets(0, 0, 0, 0));
                jButtonOtherLogbooks.setVisible(false);

                // Hier das wirkliche Ein-Ausblenden regeln.
                jButtonOtherLogbooks.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {

                        if (!jPanelLogbooks.isVisible()) {

                            jPanelLogbooks.setVisible(true);
                            jButtonOtherLogbooks.setIcon(closeDetails);

                        } else {

                            jPanelLogbooks.setVisible(false);
                            jButtonOtherLogbooks.setIcon(getDetails);

                        }

                    }

                });
            } catch (Throwable e) {
                service.reportException(e, "There was an exception executing method PrintDialogForm.getJButtonOtherLogbooks()");
                
            }
        }
        return jButtonOtherLogbooks;
    }

    /**
     * This method initializes jTextAreaKommentar
     * 
     * @return javax.swing.JTextArea
     */
    private JTextArea getJTextAreaKommentar() {
        // Created on first use by getJScrollPaneKommentar. Line wrapping keeps long entries inside
        // the 535-pixel-wide scroll pane.
        if (jTextAreaKommentar == null) {
            jTextAreaKommentar = new JTextArea();
            jTextAreaKommentar.setBorder(BorderFactory.createLoweredBevelBorder());
            jTextAreaKommentar.setLineWrap(true);
            jTextAreaKommentar.setFont(new Font("Dialog", Font.PLAIN, 14));
        }
        return jTextAreaKommentar;
    }

    /**
     * This method initializes jCheckBoxFeedback
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxFeedback() {
        // The HTML label lets the text wrap within the 576×40 bounds. If getAuthor returns null,
        // string concatenation puts the word "null" into the label.
        if (jCheckBoxFeedback == null) {
            jCheckBoxFeedback = new JCheckBox();
            jCheckBoxFeedback.setBounds(new Rectangle(5, 215, 576, 40));
            jCheckBoxFeedback.setFont(new Font("Dialog", Font.PLAIN, 14));
            jCheckBoxFeedback.setText("<html>Mail the Programmer: " + getAuthor() + "</html>");
            // ChangeListener fires on any model change, including rollover and press, not only on
            // selection. Recomputing the OK state each time is harmless.
            jCheckBoxFeedback.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    checkForOkEnablement();
                }
            });
        }
        return jCheckBoxFeedback;
    }

    /**
     * This method initializes jCheckBoxHeader
     * 
     * @return javax.swing.JCheckBox
     */
    private JCheckBox getJCheckBoxHeader() {
        // Starts disabled. Only showdialog or a logbook button click enables it, and only when the
        // chosen logbook's printer is enabled.
        if (jCheckBoxHeader == null) {
            jCheckBoxHeader = new JCheckBox();
            jCheckBoxHeader.setBounds(new Rectangle(5, 190, 129, 20));
            jCheckBoxHeader.setFont(new Font("Dialog", Font.PLAIN, 14));
            jCheckBoxHeader.setText("Logbook Entry:");
            jCheckBoxHeader.setEnabled(false);
            jCheckBoxHeader.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    checkForOkEnablement();
                }
            });
        }
        return jCheckBoxHeader;
    }

    /**
     * This method initializes jTextFieldTitle
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldTitle() {
        // Its text is sent as the entry title by the OK action and by the printer-dialog action.
        if (jTextFieldTitle == null) {
            jTextFieldTitle = new JTextField();

            jTextFieldTitle.setBounds(new Rectangle(60, 26, 145, 20));
            jTextFieldTitle.setFont(new Font("Dialog", Font.PLAIN, 14));
        }
        return jTextFieldTitle;
    }

    /**
     * This method initializes jTextFieldAutor
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextFieldAutor() {
        // Never prefilled; whatever the user types is passed as the author argument to printForm.
        if (jTextFieldAutor == null) {
            jTextFieldAutor = new JTextField();
            jTextFieldAutor.setFont(new Font("Dialog", Font.PLAIN, 14));
            jTextFieldAutor.setBounds(new Rectangle(60, 6, 145, 20));
        }
        return jTextFieldAutor;
    }

    /**
     * Toggles only the height, between normHeight and fullHeight, keeping the current width, so it
     * works independently of the preview toggle. With 5 logbooks the dialog grows from 370 to 510
     * pixels.
     */
    private JButton getJButtonOtherPrinters() {
        if (jButtonOtherPrinters == null) {
            jButtonOtherPrinters = new JButton();
            jButtonOtherPrinters.setBounds(new Rectangle(10, 315, 190, 20));
            jButtonOtherPrinters.setFont(new Font("Dialog", Font.PLAIN, 12));
            jButtonOtherPrinters.setHorizontalAlignment(SwingConstants.LEFT);
            jButtonOtherPrinters.setHorizontalTextPosition(SwingConstants.LEFT);
            jButtonOtherPrinters.setMargin(new Insets(0, 0, 0, 0));
            jButtonOtherPrinters.setText("Other Printers and Logbooks");
            jButtonOtherPrinters.setIcon(getDetails);
            jButtonOtherPrinters.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {

                    if (!detailsVisible) {

                        detailsVisible = true;
                        jButtonOtherPrinters.setIcon(closeDetails);
                        setSize(getWidth(), fullHeight);

                    } else {

                        detailsVisible = false;
                        jButtonOtherPrinters.setIcon(getDetails);
                        setSize(getWidth(), normHeight);

                    }

                }

            });
        }
        return jButtonOtherPrinters;
    }

    /**
     * This method initializes jRadioButtonKennungInfo
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonKennungInfo() {
        // Preselected, so getKennungForLogbook yields a value until the user picks Error. Its text
        // "Notification" is a key of the kennung map, so renaming the button would make the lookup
        // return null.
        if (jRadioButtonKennungInfo == null) {
            jRadioButtonKennungInfo = new JRadioButton();
            jRadioButtonKennungInfo.setBounds(new Rectangle(491, 6, 90, 20));
            jRadioButtonKennungInfo.setFont(new Font("Dialog", Font.PLAIN, 14));
            jRadioButtonKennungInfo.setText("Notification");
            jRadioButtonKennungInfo.setSelected(true);

            buttonGroupKennung.add(jRadioButtonKennungInfo);

        }
        return jRadioButtonKennungInfo;
    }

    /**
     * This method initializes jRadioButtonKennungError
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonKennungError() {
        if (jRadioButtonKennungError == null) {
            jRadioButtonKennungError = new JRadioButton();
            jRadioButtonKennungError.setBounds(new Rectangle(491, 26, 90, 20));
            jRadioButtonKennungError.setText("Error");
            jRadioButtonKennungError.setFont(new Font("Dialog", Font.PLAIN, 14));
            // Its text "Error" must stay equal to the kennung key, which maps it to "ERROR".
            buttonGroupKennung.add(jRadioButtonKennungError);

        }
        return jRadioButtonKennungError;
    }

    /**
     * This method initializes jPanelLogbucheintrag
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelLogbucheintrag() {
        // Creates jLabelHeader and the other labels as side effects. showLogbookHeader and
        // showdialog use jLabelHeader directly. The 590-pixel-wide panel at x=5 fits inside the
        // 610-pixel collapsed width. frameLayout toggles its visibility.
        if (jPanelLogbucheintrag == null) {
            jLabelHeader = new JLabel();
            jLabelHeader.setBounds(new Rectangle(135, 190, 321, 20));
            jLabelHeader.setFont(new Font("Dialog", Font.PLAIN, 14));
            jLabelHeader.setEnabled(false);
            jLabelKennung = new JLabel();
            jLabelKennung.setBounds(new Rectangle(362, 6, 123, 20));

            // Es darf nur eine Kenung gelten ...
            jLabelKennung.setText("Logbook ID:");
            jLabelKennung.setFont(new Font("Dialog", Font.PLAIN, 14));
            jLabelAutor = new JLabel();
            jLabelAutor.setBounds(new Rectangle(10, 6, 50, 20));
            jLabelAutor.setFont(new Font("Dialog", Font.PLAIN, 14));
            jLabelAutor.setText("Author:");
            jLabelTitle = new JLabel();
            jLabelTitle.setBounds(new Rectangle(10, 26, 32, 20));
            jLabelTitle.setFont(new Font("Dialog", Font.PLAIN, 14));
            jLabelTitle.setText("Title:");
            jLabelKommentar = new JLabel();
            jLabelKommentar.setBounds(new Rectangle(10, 101, 34, 20));
            jLabelKommentar.setFont(new Font("Dialog", Font.PLAIN, 14));
            jLabelKommentar.setText("Text:");

            jPanelLogbucheintrag = new JPanel();
            jPanelLogbucheintrag.setLayout(null);
            jPanelLogbucheintrag.setBounds(new Rectangle(5, 10, 590, 260));
            jPanelLogbucheintrag.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION,
                    TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));

            jPanelLogbucheintrag.add(getJCheckBoxFeedback(), null);
            jPanelLogbucheintrag.add(jLabelKommentar, null);
            jPanelLogbucheintrag.add(jLabelTitle, null);
            jPanelLogbucheintrag.add(getJTextFieldTitle(), null);
            jPanelLogbucheintrag.add(jLabelAutor, null);
            jPanelLogbucheintrag.add(getJCheckBoxHeader(), null);
            jPanelLogbucheintrag.add(jLabelKennung, null);
            jPanelLogbucheintrag.add(getJTextFieldAutor(), null);
            jPanelLogbucheintrag.add(getJRadioButtonKennungInfo(), null);
            jPanelLogbucheintrag.add(getJRadioButtonKennungError(), null);
            jPanelLogbucheintrag.add(getJButtonPicture(), null);
            jPanelLogbucheintrag.add(jLabelHeader, null);
            jPanelLogbucheintrag.add(getJScrollPaneKommentar(), null);
        }
        return jPanelLogbucheintrag;
    }

    /**
     * This method initializes jButtonPicture
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonPicture() {
        // Toggles only the width, between normWidth and fullWidth, keeping the height. This
        // reveals or hides the preview pane placed at x=610.
        if (jButtonPicture == null) {
            jButtonPicture = new JButton();
            jButtonPicture.setBounds(new Rectangle(470, 192, 80, 20));
            jButtonPicture.setHorizontalAlignment(SwingConstants.LEFT);
            jButtonPicture.setHorizontalTextPosition(SwingConstants.LEFT);
            jButtonPicture.setMargin(new Insets(0, 0, 0, 0));
            jButtonPicture.setText("Preview");
            jButtonPicture.setIcon(getPicture);
            jButtonPicture.setFont(new Font("Dialog", Font.PLAIN, 12));
            jButtonPicture.addActionListener(new java.awt.event.ActionListener() {

                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {

                    if (!pictureVisible) {
                        pictureVisible = true;
                        jButtonPicture.setIcon(closePicture);
                        setSize(fullWidth, getHeight());
                    } else {
                        pictureVisible = false;
                        jButtonPicture.setIcon(getPicture);
                        setSize(normWidth, getHeight());
                    }
                }
            });
        }
        return jButtonPicture;
    }

    /**
     * This method initializes jScrollPaneKommentar
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPaneKommentar() {
        // Wraps the comment area so long text scrolls within a fixed 535×130 box.
        if (jScrollPaneKommentar == null) {
            jScrollPaneKommentar = new JScrollPane();
            jScrollPaneKommentar.setBounds(new Rectangle(60, 51, 535, 130));
            jScrollPaneKommentar.setViewportView(getJTextAreaKommentar());
        }
        return jScrollPaneKommentar;
    }

  
    /**
     * This is the default constructor
     */

    public PrintDialogForm(PrintCallback service) {
        // A dialog with no picture and no modality. The caller must set a picture before
        // showdialog, or no snapshot is produced.
        this(null, false, service);
    }

    /**
     * @param myPicture
     * @param modal
     * @param service
     */
    public PrintDialogForm(Component myPicture, boolean modal, PrintCallback service) {
        // The cast picks the JDialog(Dialog, boolean) overload for the null owner.
        super((Dialog) null, modal);
        // Assigned before initialize, because getLogbooks and every error handler call through it.
        this.service = service;
        setPicture(myPicture);
        initialize();
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {

        //Eingangsparamter muessen zuerst vorhanden sein...
        getLogbooks();

        // Keys are the ID radio-button texts, and values are the IDs returned by
        // getKennungForLogbook.
        kennung.put("Notification", "INFO");

        kennung.put("Error", "ERROR");

        this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/logbook/print.png")));

        // Default ...
        this.setSize(new Dimension(fullWidth, 485));

        // Every child uses a null layout with absolute bounds, so resizing would not rearrange
        // anything. The size changes only through the toggle buttons and showdialog.
        this.setResizable(false);

        //Normale Groesse vorgeben
        this.setSize(fullWidth, fullHeight);

        // Builds the whole component tree and sets fullHeight on the way.
        this.setContentPane(getJContentPane());

        this.setTitle("Print / Notify ...");

        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Must follow setContentPane, so the group receives the radio buttons already placed in
        // the Logbooks panel rather than new ones.
        getButtonGroupLogbooks();
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Every child is placed by its own setBounds, because the layout is null.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(null);

            jContentPane.add(getJButtonCancel(), null);
            jContentPane.add(getJScrollPaneWindow(), null);
            jContentPane.add(getJPanelLogbooks(), null);
            jContentPane.add(getJPanelButtons(), null);
            jContentPane.add(getJButtonOtherLogbooks(), null);
            jContentPane.add(getJButtonDefaultLogbook(), null);

            jContentPane.add(getJButtonOtherPrinters(), null);
            jContentPane.add(getJPanelLogbucheintrag(), null);

        }
        return jContentPane;
    }

    /**
     * This method initializes jButtonDefaultPrinter
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonDefaultPrinter() {

        // Prints the snapshot without a logbook entry (third argument false), on the print job's
        // default page and with its current copy count.
        if (jButtonDefaultPrinter == null) {

            try {

                jButtonDefaultPrinter = new JButton();
                jButtonDefaultPrinter.setBounds(new Rectangle(10, 20, 140, 20));
                jButtonDefaultPrinter.setFont(new Font("Dialog", Font.PLAIN, 12));
                jButtonDefaultPrinter.setText("Default Printer");
                jButtonDefaultPrinter.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {

                        MstPrintForm myPrinter = new MstPrintForm(service);

                        // Nur Defaultpapierdefinition nehmen
                        myPrinter.pageformat = myPrinter.pjob.defaultPage();

                        // default copies ...
                        myPrinter.pjob.setCopies(myPrinter.pjob.getCopies());

                        // myPrinter renders the pages itself, as the job's Printable.
                        myPrinter.pjob.setPrintable(myPrinter);

                        try {

                            myPrinter.printForm(myPicture, maschine, false, myImage);

                        } catch (PrinterException ex) {

                            service.reportException(ex, "There was an exception executing PrintDialogForm-JButtonDefaultPrinter-PrintAction");

                        }
                        // Disposes even after a printer error, so each click closes the dialog.
                        PrintDialogForm.this.dispose();

                    }

                });

            } catch (Throwable ex) {

                service.reportException(ex, "There was an exception executing PrintDialogForm.getJButtonDefaultPrinter()");

            }
        }
        return jButtonDefaultPrinter;
    }

    /**
     * This method initializes jButtonDefaultLogbook
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonDefaultLogbook() {
        // This is the OK button. It starts disabled, and checkForOkEnablement enables it only when
        // the header or feedback checkbox is ticked.
        if (jButtonDefaultLogbook == null) {

            try {

                jButtonDefaultLogbook = new JButton();
                jButtonDefaultLogbook.setBounds(new Rectangle(178, 283, 140, 20));
                jButtonDefaultLogbook.setFont(new Font("Dialog", Font.BOLD, 14));
                jButtonDefaultLogbook.setText("OK");
                jButtonDefaultLogbook.setMargin(new Insets(0, 0, 0, 0));
                jButtonDefaultLogbook.setEnabled(false);

                jButtonDefaultLogbook.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        MstPrintForm myPrinter = new MstPrintForm(service);
                        try {

                            // When true, the entry fields go to printForm: text, title, author,
                            // the ID from getKennungForLogbook (for example "ERROR"), and the
                            // header and feedback flags.
                            if (newPrinting) {
                                // Fukntion mit neuem Eintrag
                                myPrinter.printForm(myPicture, maschine, true, myImage, jTextAreaKommentar.getText(),
                                        jTextFieldTitle.getText(), jTextFieldAutor.getText(), getKennungForLogbook(),
                                        jCheckBoxHeader.isSelected(), jCheckBoxFeedback.isSelected());
                            } else {
                                //clevere Funktion ohne neuen Eintrag
                                myPrinter.printForm(myPicture, maschine, true, myImage);
                            }

                        } catch (PrinterException e1) {
                            service.reportException(e1, "There was an exception executing PrintDialogForm-JButtonDefaultLogbook-PrintAction");
                        } catch (IOException e1) {
                            service.reportException(e1, "There was an exception executing PrintDialogForm-JButtonDefaultLogbook-PrintAction");
                        } catch (Throwable e1) {
                            // Any other failure is also reported, so the dialog is still disposed
                            // below.
                            service.reportException(e1, "There was an exception executing PrintDialogForm-JButtonDefaultLogbook-PrintAction");
                        }
                        PrintDialogForm.this.dispose();

                    }

                });
            } catch (Throwable e) {
                service.reportException(e, "There was an exception executing PrintDialogForm.getJButtonDefaultLogbook()");
            }
        }
        return jButtonDefaultLogbook;
    }

    /**
     * This method initializes jButtonPrintDialog
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonPrintDialog() {
        // Runs page setup and then job options. Printing starts only if both return true; a false
        // from either skips printing.
        if (jButtonPrintDialog == null) {
            try {
                jButtonPrintDialog = new JButton();
                jButtonPrintDialog.setBounds(new Rectangle(10, 45, 140, 20));
                jButtonPrintDialog.setFont(new Font("Dialog", Font.PLAIN, 12));
                jButtonPrintDialog.setText("Drucker ...");
                jButtonPrintDialog.setMargin(new Insets(0, 0, 0, 0));
                jButtonPrintDialog.addActionListener(new java.awt.event.ActionListener() {

                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        MstPrintForm myPrinter = new MstPrintForm(service);

                        // Wichtig! Nur anfangen, wenn der user nicht abbricht
                        if (myPrinter.setupPageFormat()) {
                            if (myPrinter.setupJobOptions()) {
                                try {
                                    // check, ob auf das Logbuch of world oder ein Drucker private gedruckt werden soll.
                                    String name = myPrinter.pjob.getPrintService().getName();

                                    // A print service whose name ends in "log" is treated as a
                                    // logbook: an entry is always sent, with the header flag true,
                                    // to that chosen queue (Maschine.NA has no logbook of its own);
                                    // any other printer gets a plain print.
                                    if (name.endsWith("log")) {

                                        myPrinter.printForm(myPicture, Maschine.NA, true, myImage, jTextAreaKommentar.getText(),
                                                jTextFieldTitle.getText(), jTextFieldAutor.getText(), getKennungForLogbook(), true,
                                                jCheckBoxFeedback.isSelected());

                                    } else {

                                        // Any printer whose name does not end in "log" gets the
                                        // plain snapshot print for the current machine.
                                        myPrinter.printForm(myPicture, maschine, false, myImage);

                                    }
                                } catch (PrinterException | IOException e1) {
                                    service.reportException(e1, "There was an exception executing PrintDialogForm-JButtonPrintDialog-PrintAction");

                                }
                            }
                        }
                        // Reached also when the user cancels either setup dialog, so cancelling
                        // there closes this dialog too.
                        PrintDialogForm.this.dispose();
                    }
                });
            } catch (Throwable e) {

                service.reportException(e, "There was an exception executing PrintDialogForm.getJButtonPrintDialog()");
            }
        }
        return jButtonPrintDialog;
    }

    /**
     * This method initializes jButtonCancel
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            try {
                jButtonCancel = new JButton();
                jButtonCancel.setBounds(new Rectangle(335, 283, 140, 20));
                jButtonCancel.setFont(new Font("Dialog", Font.PLAIN, 12));
                jButtonCancel.setText("Cancel");
                jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        // Closes without printing. With DISPOSE_ON_CLOSE, the window's close box
                        // does the same.
                        PrintDialogForm.this.dispose();
                    }
                });
            } catch (Throwable e) {
                service.reportException(e, "There was an exception executing PrintDialogForm.getJButtonCancel()");

            }
        }
        return jButtonCancel;
    }

    /**
     * Returns the responsible person from the application info. It returns null when no info is
     * available or when reading it throws; the exception is reported.
     */
    private String getAuthor() {
        String s = null;
        try {

            final ApplicationInfo info = service.getApplicationInfo();
            if (info == null) {
                return s;
            }
            s = info.getResponsible();

        } catch (Throwable e) {
            service.reportException(e, "Name not found: " + e.getMessage());
        }
        return s;
    }

    /**
     * Returns the kennung value for the selected ID button's text, for example "INFO" when
     * Notification is selected. The result is null if no button is selected or the text is not a
     * key. Only one button in a ButtonGroup can be selected, so the loop finds at most one match.
     */
    private String getKennungForLogbook() {

        String s = null;
        final Enumeration<AbstractButton> e = buttonGroupKennung.getElements();
        while (e.hasMoreElements()) {
            final AbstractButton b = e.nextElement();
            if (b.isSelected()) {
                s = kennung.get(b.getText());
            }
        }

        return s;
    }

    private void frameLayout() {
        // The entry panel shows only while newPrinting is true.
        jPanelLogbucheintrag.setVisible(newPrinting);
    }

    /**
     * OK is enabled exactly when at least one of the header and feedback checkboxes is ticked.
     * With header off and feedback on, it is enabled; with both off, it is disabled.
     */
    private void checkForOkEnablement() {
        //wenigstens ein Element muss dabei sein ...
        if (!jCheckBoxFeedback.isSelected() && !jCheckBoxHeader.isSelected()) {
            jButtonDefaultLogbook.setEnabled(false);

        } else {

            jButtonDefaultLogbook.setEnabled(true);
        }

    }

}
