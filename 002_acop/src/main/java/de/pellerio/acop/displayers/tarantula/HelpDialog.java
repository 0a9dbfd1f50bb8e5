/*
 * Builds a non-modal, always-on-top help window that explains each link-status icon of the
 * Tarantula tree, together with version and contact details. The constructor installs the panel
 * from createHeader as the content pane, wires the Exit button in initialize, packs the window to
 * learn its preferred size and then positions it. createHeader stacks a title, the scrollable icon
 * legend built by createContent, the version and contact rows and the Exit button. The Exit button
 * is created lazily by getExit and reused, so the instance placed in the layout is the one that
 * gets the close listener.
 */
package de.pellerio.acop.displayers.tarantula;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

final class HelpDialog extends JDialog {

    private static final Logger log = Utility.getLogger (HelpDialog.class);

    private final static long serialVersionUID = 1127806564591171384L;

    /**
     * Exit button shared by the layout and the close listener; it stays null until the first
     * getExit call, so read it only through getExit.
     */
    private JButton btnExit;

    /**
     * Create a new instance of the help dialog
     *
     * @param parent parent component for calculation the position of the dialog
     */
    HelpDialog (Component parent) {

        // The null owner leaves the dialog ownerless, so the parent argument only affects
        // placement below; MODELESS keeps the rest of the application usable while help is open.
        super (null, "Tarantula Help", java.awt.Dialog.ModalityType.MODELESS);

        // The content must be installed before pack, because pack sizes the window from the
        // preferred sizes of these components.
        setContentPane (createHeader());

        setResizable (true);
        setAlwaysOnTop (true);
        // Because getExit creates the button on first use, the listener attaches to the same
        // button that createHeader already put in the layout.
        initialize();

        // now calculate the position depending on the position of the parent component
        pack();

        // pack has to come first: getBounds would otherwise still report an unsized window and the
        // centring arithmetic below would be off. getLocationOnScreen requires the parent to be
        // showing on screen, otherwise AWT throws IllegalComponentStateException.
        if (parent != null) {

            // create point to center the dialog on the same position as the parent component
            getToolkit().getScreenSize();
            // Centres over the parent: a parent at x=100 with width 800 and a dialog of width 600
            // gives 100 + (800 - 600) / 2 = 200. A dialog wider than a parent near the left edge
            // yields a negative x, which Math.max clamps to 0.
            final int x = Math.max (0, parent.getLocationOnScreen().x +
                    (parent.getBounds().width - getBounds().width) / 2);
            // The same centring applied vertically, clamped so the title bar never starts above
            // the top edge of the screen.
            final int y = Math.max (0, parent.getLocationOnScreen().y +
                    (parent.getBounds().height - getBounds().height) / 2);
            setLocation (x, y);
        }
        else {

            // Without a parent the dialog is centred on the whole screen instead.
            final Dimension screenSize = getToolkit().getScreenSize();

            // For a screen 1920 wide and a dialog 600 wide, x = (1920 - 600) / 2 = 660; a dialog
            // wider than the screen is pinned at 0.
            final int x = Math.max (0, (screenSize.width - getBounds().width) / 2);
            final int y = Math.max (0, (screenSize.height - getBounds().height) / 2);
            setLocation (x, y);
        }
    }

    private void initialize() {

        getExit().addActionListener (new ActionListener() {

            // The handler hides the dialog instead of disposing it, so whoever holds this instance
            // can show it again with setVisible(true) without rebuilding the content.
            @Override
            public void actionPerformed (final ActionEvent event) {

                // close dialog - just hide it and keep it in mind
                setVisible (false);
            }
        });
    }

    /**
     * Returns the top-level panel that becomes the content pane: title, legend in a scroll pane, a
     * two-column Version/Contact block and the Exit button, arranged with GroupLayout.
     */
    private JComponent createHeader() {

        // some labels which are needed
        final JLabel lblHeader =
                new JLabel ("<html><center><h1>Help about the Tarantula Icons</h1>The following content includes help information and description about the used icons and their<br>meanings.</center></html>");

        // These captions form the left column of the Version/Contact block; their values are
        // chosen below.
        final JLabel lblVersionHeader = new JLabel ("Version:");

        final JLabel lblContactHeader = new JLabel ("Contact:");

        final JLabel lblVersion;
        final JLabel lblContact;

        // The version may be null, in which case both value labels fall back to a placeholder
        // text.
        final Version version = TarantulaPanel.getVersion();

        if (version != null) {
            // The leading "" makes the whole expression String concatenation; without it the int
            // parts and the char '.' would be added numerically. For example, major 1, minor 2 and
            // build 3 give "1.2.3 from " followed by the release date.
            lblVersion = new JLabel ("" + version.major() + '.' + version.minor() + '.' + version.build() + " from " +
                    version.releaseDate());
            // Only the first developer, e-mail, phone and room entries are shown, so each of these
            // arrays must hold at least one element or an ArrayIndexOutOfBoundsException is
            // thrown. The html wrapper lets the br split the contact over two lines.
            lblContact = new JLabel ("<html>" + version.organization() + " - " + version.developers()[0] +
                    ", e-mail: " + version.emails()[0] + "<br>" + "(phone " + version.phones()[0] +
                    ", bldg " + version.building() + '/' + version.rooms()[0] + ')');
        }
        else {
            // Both value labels get the same placeholder so the two rows keep their shape without
            // version data.
            lblVersion = new JLabel("currently not accredited");
            lblContact = new JLabel("currently not accredited");
        }

        // the scrollable content area
        final JComponent contentScroll = new JScrollPane (createContent());

        // The header panel uses GroupLayout with automatic gaps between components and at the
        // container border.
        final JPanel header = new JPanel();
        final GroupLayout layout = new GroupLayout (header);
        layout.setAutoCreateContainerGaps (true);
        layout.setAutoCreateGaps (true);
        header.setLayout (layout);

        // the horizontal group aligns the components
        layout.setHorizontalGroup (layout.createParallelGroup (GroupLayout.Alignment.CENTER)
                    .addComponent (lblHeader)
                    .addComponent (contentScroll)
                    .addGroup (layout.createSequentialGroup()
                        .addGroup (layout.createParallelGroup (GroupLayout.Alignment.CENTER)
                                .addComponent (lblVersionHeader)
                                .addComponent (lblContactHeader))
                        .addGroup (layout.createParallelGroup()
                                .addComponent (lblVersion)
                                .addComponent (lblContact)))
                    .addComponent (getExit())
        );

        // Vertical order is title, a 10-pixel gap, the legend, the Version row, the Contact row,
        // another 10-pixel gap and Exit. BASELINE aligns each caption with its value text.
        // GroupLayout needs every component in both the horizontal and the vertical group, so a
        // label added to one group must also be added to the other.
        layout.setVerticalGroup (layout.createSequentialGroup()
                    .addComponent (lblHeader)
                    .addGap (10)
                    .addComponent (contentScroll)
                    .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                            .addComponent (lblVersionHeader)
                            .addComponent (lblVersion))
                    .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                            .addComponent (lblContactHeader)
                            .addComponent (lblContact))
                    .addGap (10)
                    .addComponent (getExit())
        );

        // The header panel is returned without any size of its own; the dialog gets its size from
        // pack.
        return header;
    }

    /**
     * Builds the legend panel: one row per status and condition pair, with the icon in a centred
     * left column and its HTML description in a left-aligned right column.
     */
    private JComponent createContent() {

        // Each icon comes from Utility.getStatusIcon for the EStatusLink and ENodeCondition pair
        // named in the label, so the legend shows the same pairs that a node can carry.
        final JLabel lblSuccessIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.SUCCESS, ENodeCondition.ORDINARY_NODE, true));

        final JLabel lblSuccess =
                new JLabel ("<html>Connection executes with success. There are more connections underneath this<br>link.</html>");

        final JLabel lblSuccessButStopNodeIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.SUCCESS, ENodeCondition.STOP_NODE, true));

        final JLabel lblSuccessButStopNode =
                new JLabel ("<html>Connection executes with success and reached a stop node. There are no more<br>connections underneath this one.</html>");

        final JLabel lblSuccessButDepthExceededIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.SUCCESS, ENodeCondition.DEPTH_EXCEEDED, true));

        final JLabel lblSuccessButDepthExceeded =
                new JLabel ("<html>Connection executes with success but reached the structure depth. There are more<br>" +
                        "connection below this entry. You can provide a deeper depth by setting the<br>" +
                        "structure depth to a new limit (can be found in the left bottom corner) or by<br>" +
                        "selecting one of two possibilities in the context menu for plunging deeper into<br> " +
                        "the structure (for example \"Fetch next connection\").</html>");

        final JLabel lblSuccessButCycleLoopIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.SUCCESS, ENodeCondition.CYCLE_LOOP_NODE, true));

        final JLabel lblSuccessButCycleLoop =
                new JLabel ("<html>Connection executes with success but detects a cycle loop. One of the descending<br>" +
                        "entries already includes the current TINE server address and therefore a cycle<br>" +
                        "loop is completed. Currently the user has to reflect on his own which of the<br> " +
                        "descending connection causes the cycle loop.</html>");

        // This row pairs FAILURE_ILLEGAL_PROPERTY with the FAILURE_CONNECTION condition; to change
        // the icon shown here, change this pair.
        final JLabel lblSuccessButMismatchTINEPropertyIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.FAILURE_ILLEGAL_PROPERTY, ENodeCondition.FAILURE_CONNECTION, true));

        final JLabel lblSuccessButMismatchTINEProperty =
                new JLabel ("<html>Connection executes with success but detects on the ascending connection a TINE<br>" +
                        "version mismatch. This can happen if the application tries to fetch information<br>" +
                        "about further connections but TINE doesn't delivers them because the server don't<br>" +
                        "provide a special property which is needed. Currently this occurs on TINE version<br>" +
                        "3.x, 4.0.x., or 4.1.4</html>");

        // The loop below joins the ignored server names with ", " and inserts a line break after
        // the running length passes 60 characters. The last name gets no separator. An empty
        // collection gives an empty string.
        final StringBuilder successButIgnoreServer = new StringBuilder();
        // Takes a snapshot of the collection, so the names appear in its iteration order as it
        // stood when the dialog was built.
        final String[] ignoreServers = TineConnection.IGNORE_SERVER.toArray (new String[0]);
        // Counts the characters, names plus separator, added since the last line break.
        int counter = 0;
        for (int i = 0; i < ignoreServers.length; i++) {
            if (i == ignoreServers.length - 1) {
                successButIgnoreServer.append (ignoreServers[i]);
            }
            else if (counter > 60) {
                successButIgnoreServer.append (ignoreServers[i]).append(",<br>");
                counter = 0;
            }
            else {
                successButIgnoreServer.append (ignoreServers[i]).append (", ");
                counter += ignoreServers[i].length() + 2;
            }
        }

        final JLabel lblSuccessButIgnoreServerIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.SUCCESS, ENodeCondition.IGNORE_SERVER, true));

        // The joined server list goes inside the html wrapper, so its br tags break the label into
        // lines.
        final JLabel lblSuccessButIgnoreServer =
                new JLabel ("<html>Connection executes with success but ascending servers are ignored. The<br>" +
                        "following servers are ignored:<br>" + successButIgnoreServer + "</html>");

        final JLabel lblSuccessButTimeExceededIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.SUCCESS, ENodeCondition.TIME_EXCEEDED, true));

        final JLabel lblSuccessButTimeExceeded =
                new JLabel ("<html>Connection executes with success but time exceeded. The application begins<br>" +
                        "with a refreshing time of 30 seconds. You can also set the maximum refreshing<br>" +
                        "time by selecting a different one in the left upper corner up to 240 seconds.</html>");

        final JLabel lblFailedIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.FAILURE, ENodeCondition.FAILURE_CONNECTION, true));

        final JLabel lblFailed =
                new JLabel ("<html>Connection fails because of an error returned by TINE. The concrete error message<br>" +
                        "and the corresponding number is provided at the end of the entry. In most cases<br>" +
                        "the TINE address is also published. Because the user effects refreshing the structure<br>" +
                        "(under some circumstances this can take a while) you can explicitly test the failed<br>" +
                        "connection with the context menu \"Verify the failed address...\"</html>");

        // This icon uses the getStatusIcon overload without a node condition; ASCENDING_WARNING is
        // set on a node independently of its condition.
        final JLabel lblAscendingWarningIcon = new JLabel (Utility.getStatusIcon (EStatusLink.ASCENDING_WARNING, true));

        final JLabel lblAscendingWarning =
                new JLabel ("<html>One of the ascending entries includes a connection failure.</html>");

        final JLabel lblFailureIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.FAILURE, ENodeCondition.FAILURE_INTERNAL, true));

        final JLabel lblFailure =
                new JLabel ("<html>The connection fails. In most cases this error occurs when the time exceeds<br>" +
                        "without requesting an answer from the server. The delay time for this periode<br>" +
                        "is 1 second.</html>");

        final JLabel lblFailedConnectionIcon =
                new JLabel (Utility.getStatusIcon (EStatusLink.SUCCESS, ENodeCondition.FAILURE_CONNECTION, true));

        final JLabel lblFailedConnection =
                new JLabel ("<html>The state of the connection cannot be mirrored on the running loop. Currently<br>" +
                        "this icon only occurs during the refreshing loop of all links but will disappear<br>" +
                        "when all links are prospected. So, this is only mentioned for completeness.</html>");

        // The legend uses its own GroupLayout. The scroll pane in createHeader handles overflow
        // when the rows are taller than the dialog.
        final JPanel content = new JPanel();
        final GroupLayout layout = new GroupLayout (content);
        layout.setAutoCreateContainerGaps (true);
        layout.setAutoCreateGaps (true);
        content.setLayout (layout);

        // the horizontal group aligns the components
        layout.setHorizontalGroup (layout.createParallelGroup (GroupLayout.Alignment.CENTER)
                .addGroup (layout.createSequentialGroup()
                    .addGroup (layout.createParallelGroup (GroupLayout.Alignment.CENTER)
                            .addComponent (lblSuccessIcon)
                            .addComponent (lblSuccessButStopNodeIcon)
                            .addComponent (lblSuccessButDepthExceededIcon)
                            .addComponent (lblSuccessButCycleLoopIcon)
                            .addComponent (lblSuccessButIgnoreServerIcon)
                            .addComponent (lblSuccessButMismatchTINEPropertyIcon)
                            .addComponent (lblSuccessButTimeExceededIcon)
                            .addComponent (lblFailedIcon)
                            .addComponent (lblAscendingWarningIcon)
                            .addComponent (lblFailureIcon)
                            .addComponent (lblFailedConnectionIcon))
                    .addGroup (layout.createParallelGroup()
                            .addComponent (lblSuccess)
                            .addComponent (lblSuccessButStopNode)
                            .addComponent (lblSuccessButDepthExceeded)
                            .addComponent (lblSuccessButCycleLoop)
                            .addComponent (lblSuccessButIgnoreServer)
                            .addComponent (lblSuccessButMismatchTINEProperty)
                            .addComponent (lblSuccessButTimeExceeded)
                            .addComponent (lblFailed)
                            .addComponent (lblAscendingWarning)
                            .addComponent (lblFailure)
                            .addComponent (lblFailedConnection)))
        );

        // The vertical groups decide which icon sits beside which text: each BASELINE group forms
        // one row. The horizontal groups only place all icons in one column and all texts in the
        // other, so a new entry needs a component in each horizontal column and a matching row
        // here.
        layout.setVerticalGroup (layout.createSequentialGroup()
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblSuccessIcon)
                        .addComponent (lblSuccess))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblSuccessButStopNodeIcon)
                        .addComponent (lblSuccessButStopNode))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblSuccessButDepthExceededIcon)
                        .addComponent (lblSuccessButDepthExceeded))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblSuccessButCycleLoopIcon)
                        .addComponent (lblSuccessButCycleLoop))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblSuccessButIgnoreServerIcon)
                        .addComponent (lblSuccessButIgnoreServer))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblSuccessButMismatchTINEPropertyIcon)
                        .addComponent (lblSuccessButMismatchTINEProperty))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblSuccessButTimeExceededIcon)
                        .addComponent (lblSuccessButTimeExceeded))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblFailedIcon)
                        .addComponent (lblFailed))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblAscendingWarningIcon)
                        .addComponent (lblAscendingWarning))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblFailureIcon)
                        .addComponent (lblFailure))
                .addGroup (layout.createParallelGroup (GroupLayout.Alignment.BASELINE)
                        .addComponent (lblFailedConnectionIcon)
                        .addComponent (lblFailedConnection))
        );

        // The caller wraps the panel in a JScrollPane.
        return content;
    }

    /**
     * Creates the button on the first call and returns the same instance afterwards, so the layout
     * and the listener always refer to one button.
     */
    private JButton getExit() {

        if (btnExit == null) {
            btnExit = new JButton ("Exit");
        }
        return btnExit;
    }
}
