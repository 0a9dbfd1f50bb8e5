package de.pellerio.acop.displayers.tarantula;

import de.pellerio.tine.addrUtils.FECInfo;
import de.pellerio.tine.addrUtils.TSrvEntry;
import de.pellerio.tine.client.TLink;
import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.definitions.TErrorList;
import de.pellerio.tine.exceptions.BoundToInactiveLinkException;
import de.pellerio.tine.exceptions.InvalidDataReferenceException;
import de.pellerio.tine.exceptions.UnresolvedAddressException;
import de.pellerio.tine.queryUtils.TQuery;
import de.pellerio.tine.server.connections.TConnectionStruct;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Represents a helper class to allow some functionality with respect to TINE connections. It allows the access to
 * connection information, checking the validity etc.
 *
 */
final class TineConnection {
  /**
   * Shared logger for every static helper in this class; the class is never instantiated.
   */
  private static final Logger log = Utility.getLogger(TineConnection.class);

  /**
   * Selects which connections count as special and are dropped from getConnections.
   */
  enum ETINEMode {
    ASYNC_LINKS("Asynchronous"),
    SYNC_AND_ASYNC_LINKS("Synchronous and Asynchronous");

    private final String title;

    private ETINEMode(final String title) {
      this.title = title;
    }

    String getTitle() {
      return this.title;
    }
  }

  // by default only asynchronous links are taken into account
  private static ETINEMode useTINEMode = ETINEMode.ASYNC_LINKS;

  static final int IDX_CONTEXT = 0;
  static final int IDX_SERVER = 1;
  static final int IDX_DEVICE = 2;
  static final int IDX_PROPERTY = 3;

  /**
   * Global switch read by isSpecialConnection on each call, so a change affects all later
   * filtering.
   */
  static void setTINEMode(final ETINEMode tineMode) {
    useTINEMode = tineMode;
  }

  /**
   * Server names compared case-sensitively and exactly; the set is unmodifiable.
   */
  protected static final Set<String> IGNORE_SERVER = Collections.unmodifiableSet(
      new HashSet<String>(Arrays.asList("ALARMSTATE", "ALMSTATE", "ARCHIVER", "CAS", "CSSPY", "EVENTS", "EVENTSTORE",
          "FECSTATS", "HISTORY", "ENS", "GENS", "CLOG", "TIMESRV")));

  /**
   * Filled once in the static block and stays empty, so containsSpecialAddress returns false for
   * every address.
   */
  private static final Set<String> SPECIAL_CONTEXTS = new HashSet<>();

  /**
   * Context names known when the class loaded; hasErroneousContexts uses them to detect bad
   * replies.
   */
  private static final Set<String> VALID_CONTEXTS = new HashSet<>();

  static {
    // If the query fails or returns nothing, both sets stay empty and every nonempty reply is
    // treated as erroneous.
    final String[] tmpContexts = TQuery.getContexts();
    if (tmpContexts == null || tmpContexts.length == 0) {
      log.severe("Cannot find any TINE contexts -> return immediately with an empty set");
    } else {
      // to remove occasional duplicates
      VALID_CONTEXTS.addAll(Arrays.asList(tmpContexts));
      SPECIAL_CONTEXTS.addAll(Arrays.asList());
    }
  }

  /**
   * Returns UNKNOWN_CONNECTION_INFO for a null, empty or slash-free address, and for an address
   * with a leading slash but no server part.
   */
  static ConnectionInfo getConnectionInfo(final String fullAddress) {
    final String[] address = parseFullAddress(fullAddress);
    if (address == null || address.length <= IDX_SERVER) {
      return ConnectionInfo.UNKNOWN_CONNECTION_INFO;
    }
    return getConnectionInfo(address[IDX_CONTEXT], address[IDX_SERVER]);
  }

  /**
   * Any runtime failure of the lookup, such as a null FEC info, is logged and turned into
   * UNKNOWN_CONNECTION_INFO instead of being thrown.
   */
  static ConnectionInfo getConnectionInfo(final String context, final String server) {
    try {
      final TSrvEntry srvEntry = TQuery.getModuleAddress(server, context);
      if (srvEntry != null) {
        final FECInfo info = TQuery.getServerInformation(srvEntry.fecName);
        final InetAddress ipAddress = srvEntry.fecAddr.fecHost;
        return new ConnectionInfo(srvEntry.fecName, srvEntry.eqmName, info.getOs(), info.getResponsible(),
            info.getLocation(), info.getVersion(), info.getHardware(), info.getDescription(), ipAddress.getHostName(),
            ipAddress.getHostAddress(), srvEntry.fecAddr.fecPortOffset);
      }
    } catch (final RuntimeException exception) {
      log.severe("error - server=/" + context + '/' + server + ", exception=" + exception.getClass().getSimpleName());
    }
    return ConnectionInfo.UNKNOWN_CONNECTION_INFO;
  }

  /**
   * Fetches at most 50 connections in a single synchronous call; more are never returned.
   */
  static Collection<TConnectionStruct> getConnections(final String context, final String server)
      throws TineException {
    // Each slot is preallocated so the link has structures to fill; only the first
    // completionLength entries hold data.
    final TConnectionStruct[] connections = new TConnectionStruct[50];
    for (int i = 0; i < connections.length; i++) {
      connections[i] = new TConnectionStruct();
    }
    int completionLength = 0;
    final Collection<TConnectionStruct> result = new ArrayList<TConnectionStruct>();
    final String serverName = '/' + context + '/' + server;
    try {
      final TDataType outputType = new TDataType(connections);
      final TLink lnk = new TLink('/' + context + '/' + server, "CONNECTIONS", outputType, null, (short) 1);
      // Waits up to 1000 ms. The link is closed right away because it is only used once.
      final int rc = lnk.execute(1000, true);
      lnk.close();
      if (rc != 0) {
        log.warning(TErrorList.getErrorString(rc) + " - " + serverName);
        // Only codes 36 and 113 are raised to the caller; other nonzero codes are logged and give
        // an empty result.
        if (rc == 36 || rc == 113) {
          throw new TineException(rc, '/' + context + '/' + server);
        }
      } else {
        // A nonzero length whose first entry has an unknown context is treated as a corrupt reply
        // and reported as error 36.
        if (outputType.getCompletionLength() != 0 && hasErroneousContexts(connections)) {
          // faulty TINE versions return a correct length, but erroneous content
          // we check this by the length and if we have an invalid context
          final int predefinedError = 36;
          log.warning("Faulty TINE version which fetches erroneous connections on server " + serverName
              + " -> throw a TINE exception with the error " + TErrorList.getErrorString(predefinedError));
          throw new TineException(predefinedError, '/' + context + '/' + server);
        } else {
          // Set only on success, so the finally block copies nothing after any error or exception.
          completionLength = outputType.getCompletionLength();
        }
      }
    } catch (final UnresolvedAddressException exception) {
      log.warning(TErrorList.getErrorString(53) + " - " + serverName);
    } catch (final InvalidDataReferenceException exception) {
      log.warning(TErrorList.getErrorString(166) + " - " + serverName);
    } catch (final BoundToInactiveLinkException exception) {
      log.warning(TErrorList.getErrorString(114) + " - link is bound to an inactive link - "
          + serverName);
    } catch (final RuntimeException exception) {
      // Unexpected runtime errors are logged and give an empty collection rather than propagating.
      log.severe("error - server=/" + context + '/' + server + ", exception=" + exception.getClass().getSimpleName());
    } finally {
      // Runs even when a TineException is thrown, but completionLength is still 0 then, so nothing
      // is added.
      for (int i = 0; i < completionLength; i++) {
        if (!isSpecialConnection(connections[i])) {
          result.add(connections[i]);
        }
      }
    }
    return Collections.unmodifiableCollection(result);
  }

  /**
   * Check if some connections (especially the first one) are unknown, faulty. Is normally used only to check if the
   * server is an old faulty TINE version.
   *
   * @param connections
   *          the connections to check
   *
   * @return true, if contains some faulty schemas
   */
  private static boolean hasErroneousContexts(final TConnectionStruct[] connections) {
    // Only the first entry is checked; a null or empty array counts as erroneous.
    if (connections == null || connections.length <= 0 || connections[0] == null) {
      return true;
    }
    return !VALID_CONTEXTS.contains(connections[0].getContext());
  }

  /**
   * Checks if the connection is of a special type, i.e. it has a special context or it is a link which is not taken
   * into account in the current TINE mode.
   *
   * @param connection
   *          the connection to be checked
   *
   * @return true, if is a special connection
   */
  static boolean isSpecialConnection(final TConnectionStruct connection) {
    return isSpecialConnection(connection.getContext(), connection.getMode());
  }

  /**
   * A link without a subscription is treated as mode 3, which means it is not a single link.
   */
  static boolean isSpecialConnection(final TLink lnk) {
    return isSpecialConnection(lnk.getContext(),
        lnk.getSubscription() == null ? 3 : (int) lnk.getSubscription().mode);
  }

  private static boolean isSpecialConnection(final String context, final int mode) {
    if (containsSpecialAddress(context)) {
      return true;
    }
    if (isIgnoredSingleLink(mode, useTINEMode)) {
      return true;
    }
    return false;
  }

  private static boolean isIgnoredSingleLink(final int mode, final ETINEMode useTINEModes) {
    // Only single links (mode 1) are special, and only in ASYNC_LINKS mode.
    return useTINEModes == ETINEMode.ASYNC_LINKS && mode == 1;
  }

  static boolean isNodeFailure(final NodeConnection node) {
    return isNodeFailure(node.getStatus());
  }

  /**
   * Checks if a link version is failure.
   *
   * @param status
   *          the link version status to check
   *
   * @return true, if this is failure
   */
  static boolean isNodeFailure(final EStatusLink status) {
    // PENDING counts as a failure, so links that have not answered yet show as failed.
    if (status == EStatusLink.FAILURE || status == EStatusLink.FAILURE_BLACKLISTED
        || status == EStatusLink.FAILURE_ILLEGAL_PROPERTY || status == EStatusLink.FAILURE_INVALID_DATA_REFERENCE
        || status == EStatusLink.FAILURE_UNRESOLVED_ADDRESS || status == EStatusLink.PENDING) {
      return true;
    }
    return false;
  }

  /**
   * Checks the full address for a special address (special context).
   *
   * @param fullAddress
   *          the full address to be checked, e.g., /CAN/XYZ/DEV1/POS
   *
   * @return true, if the address context is special
   */
  static boolean containsSpecialAddress(final String fullAddress) {
    // The context is upper-cased, so this only matches entries stored in upper case.
    return SPECIAL_CONTEXTS.contains(getContext(fullAddress).toUpperCase());
  }

  private static String[] parseFullAddress(final String address) {
    if (address == null || address.isEmpty()) {
      return null;
    }
    // The copy is only used to find the first slash; the returned parts keep the original case.
    final String upperServerAddress = address.toUpperCase();
    final int startDelimiter = upperServerAddress.indexOf('/');
    if (startDelimiter != -1) {
      // Everything after the first slash is split, e.g. "/CAN/XYZ/DEV1/POS" gives [CAN, XYZ, DEV1,
      // POS].
      return address.substring(startDelimiter + 1).split("/");
    }
    return null;
  }

  /**
   * Extract the context from a full qualified address, e.g., for /CAN/XYZ/DEV1/POS, it is CAN.
   *
   * @param fullAddress
   *          the full address used for the extraction
   *
   * @return the context
   */
  private static String getContext(final String fullAddress) {
    if (fullAddress == null || fullAddress.isEmpty()) {
      return "";
    }
    final int startDelimiter = fullAddress.indexOf('/');
    if (startDelimiter == -1) {
      // Without a slash, the whole string is taken as the context.
      return fullAddress;
    }
    final int endDelimiter = fullAddress.indexOf('/', startDelimiter + 1);
    if (endDelimiter == -1) {
      return fullAddress.substring(startDelimiter + 1);
    }
    return fullAddress.substring(startDelimiter + 1, endDelimiter);
  }

  static String getFullAddress(final TLink lnk) {
    if (lnk == null) {
      return "";
    }
    return getFullAddress(lnk.getContext(), lnk.getDeviceServer(), lnk.getDeviceName(), lnk.getProperty());
  }

  static String getFullAddress(final TConnectionStruct connection) {
    if (connection == null) {
      return "";
    }
    return getFullAddress(connection.getContext(), connection.getExpName(), connection.getDevName(),
        connection.getPrpName());
  }

  static String getFullAddress(final String context, final String server, final String deviceName,
      final String propertyName) {
    if (deviceName == null || deviceName.isEmpty()) {
      // A missing device is written as "#0", e.g. "/CAN/XYZ/#0/POS".
      return '/' + context + '/' + server + "/#0" + '/' + propertyName;
    }
    return '/' + context + '/' + server + '/' + deviceName + '/' + propertyName;
  }

  static boolean ignoreServer(final String server) {
    return IGNORE_SERVER.contains(server);
  }

  static String includeHTMLTag(final String html) {
    return "<html>" + html + "</html>";
  }

  /**
   * Convert a TLink status to the corresponding internal status.
   *
   * @param lnkStatus
   *          the TLink status to convert
   *
   * @return the corresponding enumerated link status
   */
  static EStatusLink convertToStatus(final int lnkStatus) {
    // Maps TINE return codes to link states; 0 is success and -1 is still pending. Any code not
    // listed becomes the generic FAILURE.
    switch (lnkStatus) {
      case 0:
        return EStatusLink.SUCCESS;
      case -1:
        return EStatusLink.PENDING;
      case 113:
        return EStatusLink.FAILURE_BLACKLISTED;
      case 53:
        return EStatusLink.FAILURE_UNRESOLVED_ADDRESS;
      case 166:
        return EStatusLink.FAILURE_INVALID_DATA_REFERENCE;
      case 66:
        return EStatusLink.INTERNAL_ERROR;
      case 36:
        return EStatusLink.FAILURE_ILLEGAL_PROPERTY;
      default:
        return EStatusLink.FAILURE;
    }
  }
}
