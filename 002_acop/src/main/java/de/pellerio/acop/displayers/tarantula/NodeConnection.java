/*
 * Models one TINE link address as a tree node, holding context, server, device and property
 * together with the server's ConnectionInfo and the link's latest status. The main constructor
 * builds the full address through TineConnection and renders the info once as an HTML table.
 * Status starts as STATUS_UNKNOWN and condition as ORDINARY_NODE until setStatusLinkCode and
 * setCondition change them. setStatusLinkCode keeps the numeric code, its EStatusLink and a
 * readable string in step, while setAscendingWarning marks this node and then walks up through
 * NodeConnection parents. Children are looked up by full address, ignoring case in getChildNode
 * and exactly in containsChild.
 */
package de.pellerio.acop.displayers.tarantula;

import de.pellerio.tine.client.TLink;
import de.pellerio.tine.definitions.TErrorList;

import java.util.Collection;
import java.util.logging.Logger;

final class NodeConnection extends ANode {

    private static final Logger log = Utility.getLogger (NodeConnection.class);

    private final static long serialVersionUID = 5436479509057431071L;

    private final String context;

    private final String server;

    private final String deviceName;

    private final String propertyName;

    private final String fullAddress;

    private final String strInfo;

    private final ConnectionInfo info;

    /**
     * linkStatus, status and strStatus are meant to change together through setStatusLinkCode;
     * until then they hold 0, STATUS_UNKNOWN and "UNKNOWN".
     */
    private int linkStatus = 0;

    /**
     * setAscendingWarning can overwrite status without touching linkStatus or strStatus, so status
     * may differ from what the stored code converts to.
     */
    protected EStatusLink status;

    private ENodeCondition condition;

    private String strStatus = "UNKNOWN"; // default

    /**
     * Set up a new connection node from a TINE link
     *
     * @param lnk contains all information about the link address
     */
    NodeConnection (final TLink lnk) {
        // Looks up the ConnectionInfo for the link's context and server before delegating, so
        // every node built from a TLink carries server details.
        this (lnk.getContext(), lnk.getDeviceServer(), lnk.getDeviceName(),
                lnk.getProperty(), 
                TineConnection.getConnectionInfo (lnk.getContext(), lnk.getDeviceServer()));
    }

    /**
     * Set up a new connection node as a copy of the given node
     *
     * @param node node whose address, info, status and condition are copied
     */
    NodeConnection (final NodeConnection node) {
        // The copy shares the source's ConnectionInfo reference and gets no children. Its status
        // is recomputed from the stored code, so an ASCENDING_WARNING on the source is not carried
        // over.
        this (node.getContext(), node.getServer(), node.getDeviceName(),
                node.getPropertyName(), node.getInfo());
        setStatusLinkCode (node.getStatusLinkCode());
        setCondition (node.getCondition());
    }

    NodeConnection (final String context, final String server, final String deviceName,
            final String propertyName, final ConnectionInfo info) {

        super();

        this.context = context;
        this.server = server;
        this.deviceName = deviceName;
        this.propertyName = propertyName;
        // The full address is computed once; all address parts are final, so it cannot fall out of
        // step with them.
        this.fullAddress = TineConnection.getFullAddress (context, server, deviceName, propertyName);
        this.status = EStatusLink.STATUS_UNKNOWN;
        this.info = info;
        // Requires info to be assigned first and to be non-null, because getInfo dereferences it
        // while building the HTML.
        this.strInfo = getInfo (this.info); 
        this.condition = ENodeCondition.ORDINARY_NODE;
    }

    private String getInfo (final ConnectionInfo info) {

        // Renders ten rows with alternating background colours, each with a caption from
        // EConnectionInfoMeta and the raw value; a null value shows as "null". Host name and IP
        // address share one row.
        final String strInfo =
                "<table border=\"0\" cellpadding=\"1\">" +
                "<tr bgcolor=\"#E0E0E0\"><td>" + EConnectionInfoMeta.DESCRIPTION.getDescription() + ":</td><td>" +
                info.getDescription() + "</td></tr>" + 
                "<tr bgcolor=\"#A0A0A0\"><td>" + EConnectionInfoMeta.RESPONSIBLE.getDescription() + ":</td><td>" +
                info.getResponsible() + "</td></tr>" +
                "<tr bgcolor=\"#E0E0E0\"><td>" + EConnectionInfoMeta.LOCATION.getDescription() + ":</td><td>" +
                info.getLocation() + "</td></tr>" +
                "<tr bgcolor=\"#A0A0A0\"><td>" + EConnectionInfoMeta.FEC_NAME.getDescription() + ":</td><td>" +
                info.getFecName() + "</td></tr>" +
                "<tr bgcolor=\"#E0E0E0\"><td>" + EConnectionInfoMeta.EQM_NAME.getDescription() + ":</td><td>" +
                info.getEqmName() + "</td></tr>" +
                "<tr bgcolor=\"#A0A0A0\"><td>" + EConnectionInfoMeta.OS.getDescription() + ":</td><td>" +
                info.getOs() + "</td></tr>" +
                "<tr bgcolor=\"#E0E0E0\"><td>" + EConnectionInfoMeta.VERSION.getDescription() + ":</td><td>" +
                info.getTineVersion() + "</td></tr>" +
                "<tr bgcolor=\"#A0A0A0\"><td>" + EConnectionInfoMeta.HARDWARE.getDescription() + ":</td><td>" +
                info.getHardware() + "</td></tr>" +
                "<tr bgcolor=\"#E0E0E0\"><td>" + EConnectionInfoMeta.HOST_NAME.getDescription() + ":</td><td>" +
                info.getHostName() + " (" + info.getIpAddress() + ")</td></tr>" +
                "<tr bgcolor=\"#A0A0A0\"><td>" + EConnectionInfoMeta.PORT_OFFSET.getDescription() + ":</td><td>" +
                info.getPortOffset() + "</td></tr>" +
                "</table>";

        return strInfo;
    }

    /**
     * Returns the child node with the given full address (compared ignoring case)
     *
     * @return the matching child node or null if none exists
     */
    final NodeConnection getChildNode (final String fullAddress) {

        // Linear scan of the children; the first match wins, and null is returned when none
        // matches.
        final Collection<NodeConnection> nodes = getChildNodes();
        for (final NodeConnection node : nodes) {

            // The comparison ignores case, unlike containsChild, so the two lookups can disagree
            // for addresses that differ only in case.
            if (node.getFullAddress().equalsIgnoreCase (fullAddress)) {
                return node;
            }
        }

        return null;
    }

    /**
     * @return the context
     */
    final String getContext() {
        return context;
    }

    /**
     * @return the server
     */
    final String getServer() {
        return server;
    }

    /**
     * @return the deviceName
     */
    final String getDeviceName() {
        return deviceName;
    }

    /**
     * @return the propertyName
     */
    final String getPropertyName() {
        return propertyName;
    }

    /**
     * @return the status
     */
    final EStatusLink getStatus() {
        return status;
    }

    /**
     * @return the condition
     */
    @Override
    final ENodeCondition getCondition() {
        return condition;
    }

    /**
     * @return the strInfo
     */
    @Override
    final String getInfoString() {
        return strInfo;
    }

    /**
     * @return the info
     */
    @Override
    final ConnectionInfo getInfo() {
        return info;
    }

    /**
     * Returns the full link address of this connection
     *
     * @return the internal full address
     */
    @Override
    final String getFullAddress() {
        return fullAddress;
    }

    @Override
    final String getStatusLink() {
        return strStatus;
    }

    @Override
    final int getStatusLinkCode() {
        return linkStatus;
    }

    @Override
    final void setCondition (final ENodeCondition condition) {
        this.condition = condition;
    }

    boolean containsChild (final String fullAddress) {

        final Collection<NodeConnection> nodes = getChildNodes();

        for (final NodeConnection node : nodes) {

            // The comparison is exact and case-sensitive, so "A" and "a" count as different
            // children here.
            if (node.getFullAddress().equals (fullAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the status link code and the belonging status
     *
     * @param code the corresponding link status, TINE should be ok
     */
    final void setStatusLinkCode (final int code) {
        // Stores the raw code, then derives the EStatusLink and the display text from it, so all
        // three fields match.
        this.linkStatus = code;
        this.status = TineConnection.convertToStatus (code);
        // The display text is TINE's error string followed by the code in brackets; for example,
        // code 0 gives the error string for 0 followed by " (0)".
        this.strStatus = TErrorList.getErrorString (code) + " (" + code + ")";
    }

    final void setAscendingWarning() {

        // The guard stops the upward walk at the first ancestor that is already marked, so
        // repeated calls from siblings do not climb the whole tree again.
        if (getStatus() != EStatusLink.ASCENDING_WARNING) {

            this.status = EStatusLink.ASCENDING_WARNING;

            // Propagation also stops at the first parent that is not a NodeConnection, for example
            // the tree root.
            if (super.getParent() instanceof NodeConnection) {
                ((NodeConnection)super.getParent()).setAscendingWarning();
            }
         }
    }

    @Override
    public String toString() {
        // Returning the full address means any default rendering or logging of the node shows its
        // TINE address.
        return getFullAddress();
    }
}
