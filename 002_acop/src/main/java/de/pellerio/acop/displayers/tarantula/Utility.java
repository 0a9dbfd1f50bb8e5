/*
 * Chooses status icons for link and root nodes, builds the HTML info text shown for a
 * NodeConnection, creates console loggers with a compact format, and sets borders and centered
 * positions on Swing components. The methods are independent static helpers. Their only shared
 * state is the static icons, colour and font, plus DATE_FORMAT, which every formatter made by
 * getLogger uses. getInfo reads the node status first and looks at the node condition only for
 * non-failure statuses. It then passes the assembled fragment to TineConnection.includeHTMLTag.
 * Each icon getter switches on an enum, so a null status or condition throws NullPointerException.
 */
package de.pellerio.acop.displayers.tarantula;

import com.cosylab.gui.components.util.IconHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

/**
 * Helper methods for status icons, info texts, logging, borders and layout.
 *
 */
final class Utility
{
    /** Light blue color. */
    public static final Color LIGHT_BLUE = new Color(200, 220, 255);

    /** Font for the border title. */
    private static final Font FONT_BORDER_TITLE = new Font("Arial", Font.BOLD, 10);

    // ************************************************************************
    // **************************** color icons *******************************

    static final Icon ROOT_ICON_16 = IconHelper.createIcon("icons/tarantula/Root16.png");
    static final Icon ROOT_ICON_DISABLE_16 = IconHelper.createIcon("icons/tarantula/Root16.png");

    /**
     * Icons come in pairs: the plain name is for enabled components and the _DISABLE_ name is for
     * disabled ones. Every getter below returns one member of a pair depending on isEnabled. All
     * icons are created once, when the class is loaded.
     */
    static final Icon WAIT_ICON_16 = IconHelper.createIcon("icons/tarantula/Wait16.png");
    static final Icon WAIT_ICON_DISABLE_16 = IconHelper.createIcon("icons/tarantula/Wait16.png");

    static final Icon SUCCESS_NODE_ICON_16 = IconHelper.createIcon("icons/tarantula/SuccessNode16.png");
    static final Icon SUCCESS_NODE_ICON_DISABLE_16 = IconHelper.createIcon("icons/tarantula/SuccessNode16.png");

    /**
     * The three-argument getStatusIcon returns this for a SUCCESS link whose condition is
     * DEPTH_EXCEEDED.
     */
    static final Icon SUCCESS_IS_ASCENDING_NODE_ICON_16 = IconHelper
            .createIcon("icons/tarantula/SuccessIsAscendingNode16.png");
    static final Icon SUCCESS_IS_ASCENDING_NODE_ICON_DISABLE_16 = IconHelper
            .createIcon("icons/tarantula/SuccessIsAscendingNode16.png");

    static final Icon SUCCESS_IS_STOP_NODE_ICON_16 = IconHelper.createIcon("icons/tarantula/SuccessIsStopNode16.png");
    static final Icon SUCCESS_IS_STOP_NODE_ICON_DISABLE_16 = IconHelper
            .createIcon("icons/tarantula/SuccessIsStopNode16.png");

    static final Icon SUCCESS_IS_CYCLE_LOOP_ICON_16 = IconHelper
            .createIcon("icons/tarantula/SuccessIsCycleLoopNode16.png");
    static final Icon SUCCESS_IS_CYCLE_LOOP_ICON_DISABLE_16 = IconHelper
            .createIcon("icons/tarantula/SuccessIsCycleLoopNode16.png");

    /**
     * Returned by the three-argument getter for the four special failure statuses, unless the
     * condition is FAILURE_INTERNAL.
     */
    static final Icon SUCCESS_META_PROTOCOL_FAILURE_ICON_16 = IconHelper
            .createIcon("icons/tarantula/SuccessMetaProtocolFailureNode16.png");
    static final Icon SUCCESS_META_PROTOCOL_FAILURE_DISABLE_16 = IconHelper
            .createIcon("icons/tarantula/SuccessMetaProtocolFailureNode16.png");

    /**
     * Shown for a SUCCESS link whose condition is IGNORE_SERVER.
     */
    static final Icon SUCCESS_IGNORE_SERVER_ICON_16 = IconHelper
            .createIcon("icons/tarantula/SuccessButIgnoreServer16.png");
    static final Icon SUCCESS_IGNORE_SERVER_ICON_DISABLE_16 = IconHelper
            .createIcon("icons/tarantula/SuccessButIgnoreServer16.png");

    /**
     * Shown for a SUCCESS link whose condition is FAILURE_CONNECTION, so the condition overrides
     * the success status here.
     */
    static final Icon FAILURE_CONNECTION_ICON_16 = IconHelper
            .createIcon("icons/tarantula/FailureConnectionNode16.png");
    static final Icon FAILURE_CONNECTION_ICON_DISABLE_16 = IconHelper
            .createIcon("icons/tarantula/FailureConnectionNode16.png");

    static final Icon FAILURE_ICON_16 = IconHelper.createIcon("icons/tarantula/FailedLink16.png");
    static final Icon FAILURE_ICON_DISABLE_16 = IconHelper.createIcon("icons/tarantula/FailedLink16.png");

    static final Icon FAILURE_ICON_32 = IconHelper.createIcon("icons/tarantula/FailedLink32.png");
    static final Icon FAILURE_ICON_DISABLE_32 = IconHelper.createIcon("icons/tarantula/FailedLink32.png");

    static final Icon WARNING_ICON_16 = IconHelper.createIcon("icons/tarantula/WarningLink16.png");
    static final Icon WARNING_ICON_DISABLE_16 = IconHelper.createIcon("icons/tarantula/WarningLink16.png");

    static final Icon WARNING_ICON_32 = IconHelper.createIcon("icons/tarantula/WarningLink32.png");
    static final Icon WARNING_ICON_DISABLE_32 = IconHelper.createIcon("icons/tarantula/WarningLink32.png");

    /**
     * Used both for the TIME_EXCEEDED link condition and for the ROOT_TIME_EXCEEDED root status.
     */
    static final Icon TIME_EXCEEDED_16 = IconHelper.createIcon("icons/tarantula/TimeExceeded16.png");
    static final Icon TIME_EXCEEDED_DISABLE_16 = IconHelper.createIcon("icons/tarantula/TimeExceeded16.png");

    /**
     * Besides FAILURE_INTERNAL conditions, this pair is the fallback in the default branch of
     * every icon getter.
     */
    static final Icon INTERNAL_ERROR_ICON_16 = IconHelper.createIcon("icons/tarantula/InternalError16.png");
    static final Icon INTERNAL_ERROR_ICON_DISABLE_16 = IconHelper.createIcon("icons/tarantula/InternalError16.png");

    /**
     * Used for the four special failure statuses in the two-argument getter and for
     * ROOT_ONLY_FAILED_CONNECTIONS.
     */
    static final Icon SPECIAL_FAILURE_ICON_16 = IconHelper.createIcon("icons/tarantula/SpecialFailedLink16.png");
    static final Icon SPECIAL_FAILURE_ICON_DISABLE_16 = IconHelper.createIcon("icons/tarantula/SpecialFailedLink16.png");

    static final Icon SPECIAL_FAILURE_ICON_32 = IconHelper.createIcon("icons/tarantula/SpecialFailedLink32.png");
    static final Icon SPECIAL_FAILURE_ICON_DISABLE_32 = IconHelper.createIcon("icons/tarantula/SpecialFailedLink32.png");

    static final String EMPTY_STRING = "";

    /**
     * Picks an icon from the status alone and ignores the node condition. FAILURE gets the plain
     * failure icon, and the four special failures share the special failure icon.
     * ASCENDING_WARNING, INTERNAL_ERROR, STATUS_UNKNOWN and PENDING share the warning icon, and
     * any other status falls through to the internal error icon.
     */
    static Icon getStatusIcon(final EStatusLink status, final boolean isEnabled)
    {
        switch (status)
        {
            case SUCCESS:
                return (isEnabled == true) ? SUCCESS_NODE_ICON_16 : SUCCESS_NODE_ICON_DISABLE_16;
            case FAILURE:
                return (isEnabled == true) ? FAILURE_ICON_16 : FAILURE_ICON_DISABLE_16;

            case FAILURE_BLACKLISTED:
            case FAILURE_UNRESOLVED_ADDRESS:
            case FAILURE_ILLEGAL_PROPERTY:
            case FAILURE_INVALID_DATA_REFERENCE:
                return isEnabled == true ? SPECIAL_FAILURE_ICON_16 : SPECIAL_FAILURE_ICON_DISABLE_16;

            case ASCENDING_WARNING:
            case INTERNAL_ERROR:
            case STATUS_UNKNOWN:
            case PENDING:
                return (isEnabled == true) ? WARNING_ICON_16 : WARNING_ICON_DISABLE_16;
            default:
                return (isEnabled == true) ? INTERNAL_ERROR_ICON_16 : INTERNAL_ERROR_ICON_DISABLE_16;

        }
    }

    /**
     * Refines the choice by condition for SUCCESS and the failure statuses. For example, SUCCESS
     * with DEPTH_EXCEEDED gives the ascending icon, and FAILURE with FAILURE_INTERNAL gives the
     * internal error icon. Every inner switch returns in each branch, so control never falls
     * through into the next outer case.
     */
    static Icon getStatusIcon(final EStatusLink status, final ENodeCondition condition, final boolean isEnabled)
    {
        switch (status)
        {
            case SUCCESS:
                // Under SUCCESS, each listed condition has its own icon. A condition not listed
                // falls back to the plain success icon, which is the same one ORDINARY_NODE gets.
                switch (condition)
                {
                    case STOP_NODE:
                        return (isEnabled == true) ? SUCCESS_IS_STOP_NODE_ICON_16 : SUCCESS_IS_STOP_NODE_ICON_DISABLE_16;
                    case CYCLE_LOOP_NODE:
                        return (isEnabled == true) ? SUCCESS_IS_CYCLE_LOOP_ICON_16 : SUCCESS_IS_CYCLE_LOOP_ICON_DISABLE_16;                        
                    case DEPTH_EXCEEDED:
                        return (isEnabled == true) ? SUCCESS_IS_ASCENDING_NODE_ICON_16 : SUCCESS_IS_ASCENDING_NODE_ICON_DISABLE_16;                        
                    case TIME_EXCEEDED:
                        return (isEnabled == true) ? TIME_EXCEEDED_16 : TIME_EXCEEDED_DISABLE_16;
                    case ORDINARY_NODE:
                        return (isEnabled == true) ? SUCCESS_NODE_ICON_16 : SUCCESS_NODE_ICON_DISABLE_16;
                    case IGNORE_SERVER:
                        return (isEnabled == true) ? SUCCESS_IGNORE_SERVER_ICON_16 : SUCCESS_IGNORE_SERVER_ICON_DISABLE_16;
                    case FAILURE_CONNECTION:
                        return (isEnabled == true) ? FAILURE_CONNECTION_ICON_16 : FAILURE_CONNECTION_ICON_DISABLE_16;
                    default:
                        return (isEnabled == true) ? SUCCESS_NODE_ICON_16 : SUCCESS_NODE_ICON_DISABLE_16;
                }
            case FAILURE:
                switch (condition)
                {
                    case FAILURE_INTERNAL:
                        return (isEnabled == true) ? INTERNAL_ERROR_ICON_16 : INTERNAL_ERROR_ICON_DISABLE_16;
                    default:
                        return (isEnabled == true) ? FAILURE_ICON_16 : FAILURE_ICON_DISABLE_16;

                }

            // For the four special failure statuses this getter returns the meta-protocol failure
            // icon, not the special failure icon that the two-argument version returns. Only
            // FAILURE_INTERNAL switches to the internal error icon.
            case FAILURE_BLACKLISTED:
                switch (condition)
                {
                    case FAILURE_INTERNAL:
                        return (isEnabled == true) ? INTERNAL_ERROR_ICON_16 : INTERNAL_ERROR_ICON_DISABLE_16;
                    default:
                        return isEnabled == true ? SUCCESS_META_PROTOCOL_FAILURE_ICON_16 : SUCCESS_META_PROTOCOL_FAILURE_DISABLE_16;
                }
            
            case FAILURE_UNRESOLVED_ADDRESS:
                switch (condition)
                {
                    case FAILURE_INTERNAL:
                        return (isEnabled == true) ? INTERNAL_ERROR_ICON_16 : INTERNAL_ERROR_ICON_DISABLE_16;
                    default:
                        return isEnabled == true ? SUCCESS_META_PROTOCOL_FAILURE_ICON_16 : SUCCESS_META_PROTOCOL_FAILURE_DISABLE_16;
                }

            case FAILURE_ILLEGAL_PROPERTY:
                switch (condition)
                {
                    case FAILURE_INTERNAL:
                        return (isEnabled == true) ? INTERNAL_ERROR_ICON_16 : INTERNAL_ERROR_ICON_DISABLE_16;
                    default:
                        return isEnabled == true ? SUCCESS_META_PROTOCOL_FAILURE_ICON_16 : SUCCESS_META_PROTOCOL_FAILURE_DISABLE_16;
                }
         
            case FAILURE_INVALID_DATA_REFERENCE:
                switch (condition)
                {
                    case FAILURE_INTERNAL:
                        return (isEnabled == true) ? INTERNAL_ERROR_ICON_16 : INTERNAL_ERROR_ICON_DISABLE_16;
                    default:
                        return isEnabled == true ? SUCCESS_META_PROTOCOL_FAILURE_ICON_16 : SUCCESS_META_PROTOCOL_FAILURE_DISABLE_16;
                }

            // The same warning grouping as the two-argument getter; the condition is not consulted
            // for these statuses.
            case ASCENDING_WARNING:
            case INTERNAL_ERROR:
            case STATUS_UNKNOWN:
            case PENDING:
                return (isEnabled == true) ? WARNING_ICON_16 : WARNING_ICON_DISABLE_16;
            default:
                return (isEnabled == true) ? INTERNAL_ERROR_ICON_16 : INTERNAL_ERROR_ICON_DISABLE_16;

        }
    }

    /**
     * Maps a root status to an icon. ROOT and ROOT_REFRESH_FINISHED share the root icon, the three
     * refresh-waiting states share the wait icon, and any unlisted status gets the internal error
     * icon.
     */
    static Icon getRootIcon(final EStatusRoot status, final boolean isEnabled)
    {
        switch (status)
        {
            case ROOT:
            case ROOT_REFRESH_FINISHED:
                return (isEnabled == true) ? ROOT_ICON_16 : ROOT_ICON_DISABLE_16;

            case ROOT_REFRESH_CONNECTIONS:
            case ROOT_REFRESH_PRESS_BUTTON_TO_REFRESH:
            case ROOT_REFRESH_WAIT_FOR_REFRESH:
                return (isEnabled == true) ? WAIT_ICON_16 : WAIT_ICON_DISABLE_16;
            case ROOT_TIME_EXCEEDED:
                return (isEnabled == true) ? TIME_EXCEEDED_16 : TIME_EXCEEDED_DISABLE_16;
                
            // A root with only failed connections shows the special failure icon, while a
            // non-connection failure shows the warning icon.
            case ROOT_ONLY_FAILED_CONNECTIONS:
                return (isEnabled == true) ? SPECIAL_FAILURE_ICON_16 : SPECIAL_FAILURE_ICON_DISABLE_16;

            case ROOT_NON_CONNECTION_FAILED:
                return (isEnabled == true) ? WARNING_ICON_16 : WARNING_ICON_DISABLE_16;

            default:
                return (isEnabled == true) ? INTERNAL_ERROR_ICON_16 : INTERNAL_ERROR_ICON_DISABLE_16;
        }
    }

    /**
     * Builds an HTML fragment consisting of an optional centered paragraph about the status,
     * followed by the node's info string. Failure statuses add the paragraph only for a nonzero
     * link code, while every other status picks its paragraph from the node condition.
     */
    static String getInfo(final NodeConnection node)
    {
        final StringBuilder builder = new StringBuilder();

        // if the status is not ok, show the tine error
        switch (node.getStatus())
        {
            case FAILURE:
            case FAILURE_BLACKLISTED:
            case FAILURE_UNRESOLVED_ADDRESS:
            case FAILURE_ILLEGAL_PROPERTY:
            case FAILURE_INVALID_DATA_REFERENCE:
                // A zero link code adds no error paragraph, so the node's info string is the only
                // text shown for that failure.
                if (node.getStatusLinkCode() != 0)
                {
                    builder.append("<p><center>");
                    builder.append("The following error occurs on this connection:<br>").append(node.getStatusLink());
                    
                    // Link codes 36 and 113 append an extra note about older protocol releases
                    // that cannot supply meta information for server links.
                    if (node.getStatusLinkCode() == 36 || node.getStatusLinkCode() == 113)
                    {
                        builder.append("<br><br>This error can happen on older TINE releases,<br>for example version 3.31. In this case the TINE<br>protocol don't allow to fetch meta information<br>for connected server links.");
                    }
                    builder.append("</center></p><br>");
                }
                break;
            default:
                // Statuses outside the five failures, including SUCCESS, PENDING and the warning
                // statuses, reach this inner switch.
                switch (node.getCondition())
                {
                    case STOP_NODE:
                        builder.append("<p><center>");
                        builder.append("This is the final end link! There are no<br>more links underneath this connection.");
                        builder.append("</center></p><br>");
                        break;
                    case CYCLE_LOOP_NODE:
                        builder.append("<p><center>");
                        builder.append("Cycle loop of connections exists!");
                        builder.append("</center></p><br>");
                        break;
                    case DEPTH_EXCEEDED:
                        builder.append("<p><center>");
                        // The text quotes the 'Structure Depth' label so that the reader can find
                        // which setting to enlarge.
                        builder.append("There exists more child links underneath this connection!<br>").append("Enlarge behind the label of '").append("Structure Depth").append("' the measurement<br>of the tree level depth.");
                        builder.append("</center></p><br>");
                        break;

                    case TIME_EXCEEDED:
                        builder.append("<p><center>");
                        builder.append("Time has exceeded! Enlarge the maximum loop time<br>").append("behind the label '").append("Max Loop Time").append("'.");
                        builder.append("</center></p><br>");
                        break;
                    case ORDINARY_NODE:
                        // Like the failure branch, this shows the error only for a nonzero code,
                        // but without the note about older releases.
                        if (node.getStatusLinkCode() != 0)
                        {
                            builder.append("<p><center>");
                            builder.append("The following error occurs on this connection:<br>").append(node.getStatusLink());
                            builder.append("</center></p><br>");
                        }
                        break;
                    
                    case IGNORE_SERVER:
                        builder.append("<p><center>");
                        builder.append("The special server of '").append(node.getServer()).append("' is ignored!");
                        builder.append("</center></p><br>");
                        break;
                        
                    // Mirrors the outer failure branch, including the extra note for codes 36 and
                    // 113.
                    case FAILURE_CONNECTION:
                        if (node.getStatusLinkCode() != 0)
                        {
                            builder.append("<p><center>");
                            builder.append("The following error occurs on this connection:<br>").append(node.getStatusLink());
                            
                            if (node.getStatusLinkCode() == 36 || node.getStatusLinkCode() == 113)
                            {
                                builder.append("<br><br>This error can happen on older TINE releases,<br>for example version 3.31. In this case the TINE<br>protocol don't allow to fetch meta information<br>for connected server links.");
                            }
                            builder.append("</center></p><br>");
                        }
                        break;
                    case FAILURE_INTERNAL:
                        builder.append("<p><center>");
                        builder.append("An internal error occurred! Connection parameters:<br>").append("Address: ").append(node.getFullAddress()).append("<br>").append("Status: ").append(node.getStatusLink()).append("<br>").append("Status flag: ").append(node.getStatus());
                        // When a Version is available, developers() and phones() must each hold at
                        // least one entry, because index 0 of each is read.
                        if (TarantulaPanel.getVersion() != null)
                        {
                            final Version version = TarantulaPanel.getVersion();
                            builder.append("<br><br>Contact the developer ").append(version.developers()[0]).append(" (").append(version.group()).append("), phone ").append(version.phones()[0]).append(" at Example Lab, Germany!");
                        }
                        else
                        {
                            builder.append("<br><br>Contact a developer from Team1 at Example Lab, Germany!");
                        }
                        builder.append("</center></p><br>");
                        break;
                    // Any condition without its own case lists the address, status text and status
                    // flag under a DEFAULT! marker.
                    default:
                        builder.append("<p><center>");
                        builder.append("DEFAULT! Connection parameters:<br>").append("Address: ").append(node.getFullAddress()).append("<br>").append("Status: ").append(node.getStatusLink()).append("<br>").append("Status flag: ").append(node.getStatus());
                        builder.append("</center></p><br>");
                        break;
                }
                break;
        }
        // The info string is always appended last, after any status paragraph.
        builder.append("<center>").append(node.getInfoString()).append("</center>");

        return TineConnection.includeHTMLTag(builder.toString());
    }

    /**
     * The date-time format uses a short date and a medium time in German style, and every logger
     * formatter made by getLogger shares it.
     */
    static final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.GERMAN);

    /**
     * Return a Java logger.
     * 
     * @param clazz
     *            The class to create a logger.
     * @return The java logger.
     */
    static Logger getLogger(final Class<?> clazz)
    {
        // Logger.getLogger returns the same logger for the same name, so each call for one class
        // adds another ConsoleHandler to that logger.
        final Logger log = Logger.getLogger(clazz.getName());
        // Turning off parent handlers keeps records from also reaching the root console handler in
        // its default format.
        log.setUseParentHandlers(false);
        final Handler handler = new ConsoleHandler();
        handler.setFormatter(new Formatter()
        {
            @Override
            public String format(final LogRecord record)
            {

                // When a throwable is attached, the output is the header line, then one line per
                // exception in the cause chain, then a stack trace.
                if (record.getThrown() != null)
                {
                    final StringBuilder builder = new StringBuilder();

                    // The source class name is cut to the text after its last dot. For example,
                    // de.pellerio.acop.displayers.tarantula.Utility becomes Utility. With no dot,
                    // lastIndexOf returns -1, so the substring starts at 0 and the name is kept
                    // whole.
                    builder.append('[').append(record.getLevel()).append("] ").append(DATE_FORMAT.format(new Date(record.getMillis()))).append(", ").append(record.getSourceClassName().substring(record.getSourceClassName().lastIndexOf('.') + 1)).append('.').append(record.getSourceMethodName()).append(": ").append(record.getMessage()).append('\n');

                    Throwable cause = record.getThrown();
                    builder.append("exception ").append(cause.getClass().getName()).append(": ").append(cause.getMessage()).append('\n');
                    // Walks to the innermost cause and writes one line for each cause passed on
                    // the way.
                    while (cause.getCause() != null)
                    {
                        cause = cause.getCause();
                        builder.append("cause by ").append(cause.getClass().getName()).append(": ").append(cause.getMessage()).append('\n');
                    }

                    // Because the loop above has advanced cause, only the innermost cause's stack
                    // trace is printed.
                    for (StackTraceElement trace : cause.getStackTrace())
                    {
                        builder.append(trace.getClassName()).append('.').append(trace.getMethodName()).append(" (").append(trace.getLineNumber()).append(")\n");
                    }
                    return builder.toString();
                }
                else
                {
                    // Without a throwable the record is written as the single header line alone.
                    return "[" + record.getLevel() + "] " + DATE_FORMAT.format(new Date(record.getMillis())) + ", " + record.getSourceClassName().substring(record.getSourceClassName().lastIndexOf('.') + 1) + '.' + record.getSourceMethodName() + ": " + record.getMessage() + '\n';
                }
            }
        });

        // The handler itself passes every level, so the logger's own effective level decides what
        // is printed; unless set, that level is inherited from the parent.
        handler.setLevel(Level.FINEST);
        log.addHandler(handler);
        return log;
    }

    /**
     * Sets the border to the component.
     * 
     * @param title
     *            The border title.
     * @param component
     *            The component where the border should be set.
     */
    static void addBorder(final String title, final JComponent component)
    {
        // A null component is rejected with IllegalArgumentException. A null or empty title falls
        // back to the untitled light blue line border.
        if (component == null)
        {
            throw new IllegalArgumentException("Component is null -> cannot set the border.");
        }
        else if (title == null || title.isEmpty())
        {
            addBorder(component);
        }
        else
        {
            // The titled border draws a light blue line with the title in bold 10-point Arial,
            // black, at the default justification and position.
            component.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(LIGHT_BLUE), title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, FONT_BORDER_TITLE, Color.BLACK));
        }

    }

    /**
     * Set a thin line border.
     * 
     * @param component
     *            The component.
     */
    public static void addBorder(final JComponent component)
    {
        // This overload does not check for null, so a null component throws NullPointerException
        // when setBorder is called.
        component.setBorder(BorderFactory.createLineBorder(LIGHT_BLUE));
    }

    /**
     * Calculates the center location.
     * 
     * @param parent
     *            The parent dimension.
     * @param child
     *            The child component to center.
     */
    static void centerComponent(final Rectangle parent, final Component child)
    {
        // Places the child at the parent origin plus half the leftover space, clamped at 0 on each
        // axis. With parent x 100 and width 400 and a child 200 wide, x = 100 + 200 / 2 = 150. A
        // child wider than its parent at x 0 gets a negative result, which is clamped to 0. The
        // child's current size is used, so it must be sized first. A null argument does nothing.
        if (parent != null && child != null)
        {
            child.setLocation(Math.max(0, (int) (parent.getX() + (parent.getWidth() - child.getSize().width) / 2.0)), Math.max(0, (int) (parent.getY() + (parent.getHeight() - child.getSize().height) / 2.0)));
        }
    }

    /**
     * Calculates the center location.
     * 
     * @param dim
     *            The parent dimension.
     * @param child
     *            The child component to center.
     */
    static void centerComponent(final Dimension dim, final Component child)
    {
        if (dim != null && child != null)
        {
            // A Rectangle built from a Dimension has origin 0,0, so the child is centered within
            // an area that starts at the top left.
            Utility.centerComponent(new Rectangle(dim), child);
        }
    }

}
