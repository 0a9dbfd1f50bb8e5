package de.pellerio.acop.transport;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.displayers.tools.ConnectionParametersReceiver;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * General transport connection implementation class.
 */
public class AcopTransport implements ConnectionParametersReceiver {

    /**
     * Stays null until setConnectionParameters or one of the device setters runs. Most methods
     * dereference it and throw NullPointerException before that.
     */
    private ConnectionParameters connectionParameters = null;


	public String getConnectionInformation(String deviceContext, String deviceGroup, String deviceName,
			String deviceProperty) {
		AcopTransportPlug atp;
		// Returns null, with Status set, when the protocol of connectionParameters is not
		// registered with the factory.
		if ((atp = atf.getProtocol(connectionParameters.getAccessProtocol())) == null) {
			Status = "Protocol not available";
			return null;
		}
	
		return atp.getTargetInformation(deviceContext,deviceGroup,deviceName,deviceProperty);
	}

	public String getConnectionInformation(int hLink) {
		// Returns null for a negative or unknown identifier.
		if (hLink >= 0) {
			for (int i = 0; i < acopLinkTable.size(); i++) {
				AcopTransportRequest request = acopLinkTable.elementAt(i);
				if (request.getLinkIdentifier() == hLink) {
					return request.getDeviceInfo();
				}
			}
		}
	
		return null;
	}
    protected String acopConfig;


    protected int ReceiveQueueDepth;
    protected double TimeStamp;
    protected int systemStamp;
    protected int userStamp;
    protected Date dateStamp;

	/**
	 * get the size of the receive queue
	 * @return receive queue depth
	 */
    public int getReceiveQueueDepth() {
        return ReceiveQueueDepth;
    }


	
	public int getUserStamp() {
	    return userStamp;
	  }

	  public int getSystemStamp() {
	    return systemStamp;
	  }
	
    /**
     * Return the timestamp of the underlying control system implementation
     * as number of seconds since the epoch
     * @return the last timestamp
     */
    public double getDataTimeStamp() {
        return TimeStamp;
    }
    
    /**
     * Return the timestamp of the underlying control system implementation for a specific link
     * as number of seconds since the epoch
     * @param hLink: handle of the link in the transport's link table
     * @return the last timestamp
     */
    public double getDataTimeStamp(int hLink) {
        // Milliseconds become fractional seconds, so 1500 ms gives 1.5. If the link is unknown and
        // no transfer has set dateStamp, getTime() throws NullPointerException.
        return getDateStamp(hLink).getTime()/1000.;
    }
    
    /**
     * get the systemtime stamp of the last transfer
     * @return date stamp
     */
    public Date getDateStamp() {
      return dateStamp;
    }

    /**
     * get the systemtime stamp of the last transfer
     * @param hLink: handle of the link in the transport's link table
     * @return the last timestamp
     */
    public Date getDateStamp(int hLink) {
    	// A negative or unknown identifier falls back to the transport-wide stamp of the last
    	// transfer.
    	if (hLink >= 0) {
    		for (int i = 0; i < acopLinkTable.size(); i++) {
    			AcopTransportRequest request = acopLinkTable.elementAt(i);
    			if (request.getLinkIdentifier() == hLink) {
    				return request.getDataTimeStamp();
    			}
    		}
    	}
    	return dateStamp;
    }
      
    public boolean isGrouped;
    protected AcopTransportFactory atf;
    protected int GroupIndex;
    protected String Status;

    /**
     * get an iterated tableof links to be updated on data changes
     *
     * @return vector of //AcopTransportRequest//
     */
    public Vector<AcopTransportRequest> getAcopLinkTable() {
        // This is the live table that the callback and all lookups use, so changing it changes
        // what later callbacks find.
        return acopLinkTable;
    }

    /**
     * Each entry carries two keys, the caller-facing link identifier and the plug's link handle.
     * Lookups by identifier and by handle both take the first match.
     */
    protected final Vector<AcopTransportRequest> acopLinkTable = new Vector<AcopTransportRequest>();

    /**
     * -1 until getData has run at least once.
     */
    protected int lastUpdatedLink = -1;
    protected int lastUpdatedDataSize = 0;
    protected int lastUpdatedDataSizeEx = 0;
    protected EventListenerList listeners = new EventListenerList();

    public boolean verbose = false;
    /**
     * Receives completions from protocol plugs for links opened by attachLink and openLink, and
     * turns them into AcopTransportEvents for the registered listeners.
     */
    public class AcopCallback implements AcopTransportCallback {
        /**
         * linkHandle is the plug's own link handle, not the caller-facing link identifier, so the
         * entry is looked up by handle. Listeners receive the identifier.
         */
        public void callback(int linkHandle, int statusCode) {

            AcopTransportRequest request;
            int linkTableId;

            // A callback for a handle that is not in the table is dropped without an event. Output
            // appears only when verbose is on.
            if ((linkTableId = getAcopLinkTableIdFromCallbackId(linkHandle)) < 0) {
                if (verbose)
                      System.out.println("Link " + linkHandle + " not allocated");
                return;
            }
            if ((request = acopLinkTable.elementAt(linkTableId)) == null) {
            	if (verbose)
            		System.out.println("Link " + linkHandle +
                    " no entry in link table!");
            	return;
            }
            boolean pending = false;
            // Data is read into the objects stored on the table entry, which are the ones the
            // caller passed to attachLink or openLink. The transport-wide stamps and sizes are
            // also updated here.
            getData(request.getData(), request.getDataEx(),
            		request.getLinkIdentifier());
    
            int identifier = request.getLinkIdentifier();
            // In grouped mode this entry's flag is cleared, and the event is held back while any
            // other entry in the table is still pending. Listeners then get one event per round,
            // once every link has reported.
            if (isGrouped) {
            	for (int i = 0; i < acopLinkTable.size(); i++) {
            		if (i == linkTableId)
            			acopLinkTable.elementAt(i).pending = false;
            		if (acopLinkTable.elementAt(i).pending)
            			pending = true;
            	}
            	if (pending)
            		return;  // still busy
            }else{
            	request.pending = false;
            }
            // Only the identifier of the link that completed the round is reported, even in
            // grouped mode.
            fireAcopTransportEvent(identifier,statusCode);
            // Re-arm after firing. Grouped mode marks every entry pending again so the next round
            // waits for all of them, and ungrouped mode re-arms only this entry.
            if (isGrouped) {
                for (int i = 0; i < acopLinkTable.size(); i++) {
                   acopLinkTable.elementAt(i).pending = true;
                }
            } else {
                request.pending = true;
            }
    
            if (!request.accessMode.isReadMode() && request.accessMode.isWriteMode()) {}
    
        }

		/**
		 * EventListenerList.getListeners returns an array built at call time. A listener added or
		 * removed while events are being sent takes effect from the next event.
		 */
		private void fireAcopTransportEvent(int identifier, int statusCode) {
		    // acquire listener list
		    AcopTransportEvent ev = new AcopTransportEvent(AcopTransport.this,identifier,statusCode);
		    AcopTransportListener[] receivers =
		        listeners.getListeners(AcopTransportListener.class);
		    for (int i = 0; i < receivers.length; i++) {
		      // A listener that throws is only logged, so the remaining listeners still receive
		      // the event.
		      try{
		    	  receivers[i].dataEventReceived(ev);
		      }catch(Exception e){
		    	  e.printStackTrace();
		      }
		    }
		  }

    }
    /**
     * One callback object is handed to every request this transport opens. That is how completions
     * from all links arrive in the same table.
     */
    protected AcopTransportCallback atc = new AcopCallback();
    
    /**
     * add a protocol plugin specifying what to do on the different requests
     * @param atp
     * @return result of registering the protocol with the factory
     */
    public int addAcopTransportProtocol(AcopTransportPlug atp) {
    	// The plug is registered with the factory from the constructor, so it becomes available to
    	// every lookup this transport makes.
    	return this.atf.addProtocol(atp);
    }

    /**
     * creates an empty transport object
     */
    public AcopTransport() {
        // STANDARD config, empty status, queue depth 100 and ungrouped are the defaults. The
        // factory reference is taken once and used for every protocol lookup.
        acopConfig = "STANDARD";
        Status = "";
        ReceiveQueueDepth = 100;
        TimeStamp = 0.0;
        isGrouped = false;
        GroupIndex = 0;
        atf = AcopTransportFactory.getInstance();
    }

    /**
     * store an AcopTransportRequest in acopLinkTable if not there already
     *
     * @param atr: current access request to store
     * @return the currently valid acopLinkTable entry
     */
    protected AcopTransportRequest getAcopTransportRequest(
        AcopTransportRequest atr) {
        AcopTransportRequest request;

        for (int i = 0; i < acopLinkTable.size(); i++) {
            request = acopLinkTable.elementAt(i);
            // compareTo here is a boolean match test. The first matching entry is returned and
            // nothing new is stored.
            if (request.compareTo(atr)) {
                return request;
            }
        }

        // Only when no entry matches is the request's clone appended, so one request never gets
        // two table entries.
        AcopTransportRequest newRequest = atr.cloneTransportRequest();

        acopLinkTable.addElement(newRequest);

        return newRequest;
    }

    /**
     * get the AcopTransportRequest object in acopLinkTable if there already
     *
     * @param hLink: integer link handle
     * @return the currently valid acopLinkTable entry
     */
    protected AcopTransportRequest getAcopTransportRequest(int hLink) {
        AcopTransportRequest request;

        if (hLink < 0) {
              return null;
        }
        for (int i = 0; i < acopLinkTable.size(); i++) {
            request = acopLinkTable.elementAt(i);
            if (request.getLinkIdentifier() == hLink) {
                return request;
            }
        }
        return null;
    }

    /**
     * get the acopLinkTable entry index in acopLinkTable if there already
     *
     * @param atr: access request to look up
     * @return index of the matching acopLinkTable entry, -1 if none
     */
    public int getAcopLinkTableId(AcopTransportRequest atr) {
        AcopTransportRequest request;

        for (int i = 0; i < acopLinkTable.size(); i++) {
            request = acopLinkTable.elementAt(i);
            if (request.compareTo(atr)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * get the acopLinkTable entry index in acopLinkTable if there already
     *
     * @param hLink: integer link handle
     * @return index of the matching acopLinkTable entry, -1 if none
     */
    public int getAcopLinkTableId(int hLink) {
        AcopTransportRequest request;

        for (int i = 0; i < acopLinkTable.size(); i++) {
            request = acopLinkTable.elementAt(i);
            if (request.getLinkIdentifier() == hLink) {
                return i;
            }
        }

        return -1;
    }

    /**
     * get the acopLinkTable entry index in acopLinkTable if there already
     * opened by the callback
     *
     * @param hLinkCallback: integer link callback handle
     * @return index of the matching acopLinkTable entry, -1 if none
     */
    public int getAcopLinkTableIdFromCallbackId(int hLinkCallback) {
        AcopTransportRequest request;

        for (int i = 0; i < acopLinkTable.size(); i++) {
            request = acopLinkTable.elementAt(i);
            if (request.getLinkHandle() == hLinkCallback) {
                return i;
            }
        }

        return -1;
    }

    /**
     * get an unused link identifier
     * @return free identifier
     */
    protected int getFreeIdentifier() {
        AcopTransportRequest request;
        // Each entry equal to the current candidate bumps it by one and starts the pass again, so
        // the lowest identifier no entry holds is returned. An empty table gives 0.
        int identifier = 0;
        for (int i = 0; i < acopLinkTable.size(); i++) {
            request = acopLinkTable.elementAt(i);
            if (request.getLinkIdentifier() == identifier) {
                identifier++;
                i = -1;
            }
        }
        return identifier;
    }

    /**
     * halts the transport factory
     */
    public void halt() {
        // Halts the factory obtained in the constructor. Table entries are not closed or removed
        // here.
        atf.halt();
    }

    /**
     * execute a simple read request on the transport device specified by the properties.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array for double[]
     * @param DataEx additional data variable
     * @param ArraySizeEx allocated size of DataEx
     *
     * @return status of the transfer
     */
    public int execute(Object Data, int ArraySize,
    		Object DataEx, int ArraySizeEx) {

        // getObjectSize returns -1 when the protocol is missing, so for any non-negative size this
        // check fails first, and its message replaces "Protocol not available" in Status.
        if((getObjectSize(Data)< ArraySize)||(getObjectSize(DataEx)< ArraySizeEx)){
        	Status = "Data object smaller than size given";
               return -1;
        }

        // accessMethod values used in this class are 1 for execute and the listing queries, 2 for
        // attachLink and openLink, 3 for closeLink and 4 for getData.
        AcopTransportRequest atr = new AcopTransportRequest();
        atr.accessMethod = 1;
        atr.setFromParameters(connectionParameters);
        atr.setData(Data);
        atr.setArraySize(ArraySize);
        atr.setDataEx(DataEx);
        atr.setArraySizeEx(ArraySizeEx);
        atr.isUnboundToData = false;

        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(connectionParameters.getAccessProtocol())) == null) {
        	Status = "Protocol not available";
            return -1;
        }

        int rc = atp.handleRequest(atr);

        // execute is not entered in the table. Only the transport-wide last-transfer sizes and
        // stamps record it.
        lastUpdatedDataSize = atr.getDataSize();
        lastUpdatedDataSizeEx = atr.getDataSizeEx();
        setTimeStamp(atr.getDataTimeStamp());
        setUserStamp(atr.getUserStamp());
        setSystemStamp(atr.getSystemStamp());
        Status = atr.status;

        return rc;
    }

    /**
     * execute a simple read request and write operation on the transport device specified by the properties.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param DataEx additional data variable
     *
     * @return status of the transfer
     */
    public int execute(Object Data, Object DataEx) {
        return execute(Data,getObjectSize(Data),DataEx,getObjectSize(DataEx));
    }

    /**
     * execute a simple read request and write operation on the transport device specified by the properties.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     *
     * @return status of the transfer
     */
    public int execute(Object Data) {
        // A null DataEx with size 0 passes the size check only if the plug's getObjectSize(null)
        // is not negative.
        return execute(Data,getObjectSize(Data),null,0);
    }

    /**
     * execute a simple read request and write operation on the transport device specified by the properties.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array
     *
     * @return status of the transfer
     */
    public int execute(Object Data, int ArraySize) {
        return execute(Data,ArraySize,null,0);
    }

    /**
     * request access of a device specified by the device properties,
     * bound to data.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array
     * @param DataEx additional data variable
     * @param ArraySizeEx allocated size of DataEx
     * @param identifier requested link identifier, -1 = assign free number
     *
     * @return link identifier for opened link
     */
    public int attachLink(Object Data, int ArraySize, Object DataEx,
    		int ArraySizeEx, int identifier) {

        if((getObjectSize(Data)< ArraySize)||(getObjectSize(DataEx)< ArraySizeEx)){
        	Status = "Data object smaller than size given";
            return -1;
        }

        AcopTransportRequest atr = new AcopTransportRequest();
        atr.accessMethod = 2;
        atr.setFromParameters(connectionParameters);
        atr.setData(Data);
        atr.setArraySize(ArraySize);
        atr.setDataEx(DataEx);
        atr.setArraySizeEx(ArraySizeEx);
        atr.atc = atc;
        atr.isUnboundToData = false;


        if (atr.accessMode == null) {
        	Status = "access mode not set";
            return -1;
        }

        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(connectionParameters.getAccessProtocol())) == null) {
        	Status = "Protocol not available";
            return -1;
        }
          // Read or write modes always open a new link. Any other mode reuses a matching table
          // entry, and its existing identifier is returned without contacting the protocol.
          boolean isSingleLink =
            atr.accessMode.isReadMode() || atr.accessMode.isWriteMode();

        if (!isSingleLink) {
            int id;
            if ((id = getAcopLinkTableId(atr)) >= 0) {
                return acopLinkTable.elementAt(id).getLinkIdentifier(); // already allocated
            }
        }

        // On failure the identifier is not assigned and nothing is added to the table. Status
        // carries the plug's message.
        if (atp.handleRequest(atr) < 0) {
            Status = atr.status;
            return -1;
        }
        // -1 asks for the first free identifier. Any other value is used as given.
        if (identifier == -1)
          identifier = getFreeIdentifier();
        atr.setLinkIdentifier(identifier);
        // atr is replaced by the entry that is actually stored in the table, so the pending flag
        // below is set on the object the callback inspects.
        atr = getAcopTransportRequest(atr);
        // A new link starts pending. In grouped mode the callback withholds events until it has
        // been cleared.
        atr.pending = true;
        Status = atr.status;
         return identifier;
    }
    /**
     * request newly updated data.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array
     * @param DataEx DataEx additional data variable
     * @param ArraySizeEx allocated size of the DataEx array
     *
     *
     * @return link identifier, -1 if error
     */
    public int attachLink(Object Data, int ArraySize, Object DataEx,
    		int ArraySizeEx) {
       return attachLink(Data, ArraySize, DataEx, ArraySizeEx, -1);
    }
    /**
     * request newly updated data.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     *  @param DataEx DataEx additional data variable
     *
     *
     * @return link identifier, -1 if error
     */
    public int attachLink(Object Data, Object DataEx) {
       return attachLink(Data, getObjectSize(Data),
    		   DataEx, getObjectSize(DataEx),-1);
    }
    /**
     * request newly updated data.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).

     *
     *
     * @return link identifier, -1 if error
     */
    public int attachLink(Object Data) {
       return attachLink(Data, getObjectSize(Data), null, 0,-1);
    }
    /**
     * request newly updated data.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array for doubles
     *
     *
     * @return link identifier, -1 if error
     */
    public int attachLink(Object Data, int ArraySize) {
       return attachLink(Data, ArraySize, null, 0,-1);
    }
    /**
     * request newly updated data.
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array for doubles
     * @param identifier to use for this link, -1 i fnot defined previously
     *
     *
     * @return link identifier, -1 if error
     */
    public int attachLink(Object Data, int ArraySize, int identifier) {
       return attachLink(Data, ArraySize,  null, 0,identifier);
    }

    /**
     * open a link unbound to data to the property defined,
     * and get a link identifier to be used with getData(), getDataSize(), closeLink().
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array for doubles
     * @param DataEx additional data variable
     * @param ArraySizeEx allocated size of the DataEx array
     * @param identifier to use for this link
     *
     * @return link identifier, -1 if error
     */
    public int openLink(Object Data, int ArraySize, Object DataEx,
    		int ArraySizeEx, int identifier) {

        if((getObjectSize(Data)< ArraySize)||(getObjectSize(DataEx)< ArraySizeEx)){
        	Status = "Data object smaller than size given";
            return -1;
        }

        AcopTransportRequest atr = new AcopTransportRequest();
        atr.accessMethod = 2;
        atr.setFromParameters(connectionParameters);
        atr.setData(Data);
        atr.setArraySize(ArraySize);
        atr.setDataEx(DataEx);
        atr.setArraySizeEx(ArraySizeEx);
        atr.atc = atc;
        // Unlike attachLink, the link is marked as not bound to the data objects, and duplicates
        // are checked for every access mode.
        atr.isUnboundToData = true;

        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(connectionParameters.getAccessProtocol())) == null) {
        	Status = "Protocol not available";
             return -1;
        }

        // A request matching an open link returns that link's identifier. The identifier argument
        // is ignored and the plug is not called.
        int id = getAcopLinkTableId(atr); /* opened already ? */

        if (id >= 0) {
            return acopLinkTable.elementAt(id).getLinkIdentifier();
        }

        if (atp.handleRequest(atr) < 0) {
        	Status = atr.status;
            return -1;
        }
        if (identifier == -1)
          identifier = getFreeIdentifier();
        atr.setLinkIdentifier(identifier);
        atr = getAcopTransportRequest(atr);
        atr.pending = true;

        Status = atr.status;
        id = getAcopLinkTableId(atr.getLinkIdentifier());
       return identifier;
    }

    /**
     * open a link unbound to data to the property defined,
     * and get a link identifier to be used with getData(), getDataSize(), closeLink().
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array for doubles
     * @param ArraySizeEx allocated size of the DataEx array
     * @param DataEx additional data variable
     *
     * @return link identifier, -1 if error
     */
    public int openLink(Object Data, int ArraySize, Object DataEx, int ArraySizeEx) {
       return openLink(Data, ArraySize,  DataEx, ArraySizeEx,-1);
    }
    /**
     * open a link unbound to data to the property defined,
     * and get a link identifier to be used with getData(), getDataSize(), closeLink().
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param DataEx additional data variable
     *
     * @return link identifier, -1 if error
     */
    public int openLink(Object Data, Object DataEx) {
       return openLink(Data, getObjectSize(Data), DataEx, getObjectSize(DataEx),-1);
    }
    /**
     * open a link unbound to data to the property defined,
     * and get a link identifier to be used with getData(), getDataSize(), closeLink().
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     *
     *
     * @return link identifier, -1 if error
     */
    public int openLink(Object Data) {
       return openLink(Data, getObjectSize(Data), null, 0,-1);
    }
    /**
     * open a link unbound to data to the property defined,
     * and get a link identifier to be used with getData(), getDataSize(), closeLink().
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array for doubles
     *
     *
     * @return link identifier, -1 if error
     */
    public int openLink(Object Data, int ArraySize) {
       return openLink(Data, ArraySize, null, 0,-1);
    }
    /**
     * open a link unbound to data to the property defined,
     * and get a link identifier to be used with getData(), getDataSize(), closeLink().
     *
     * @param Data returns receiving data object, has to be of the same class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param ArraySize allocated size of the Data array for doubles
     * @param identifier to use for this link
     *
     *
     * @return link identifier, -1 if error
     */
    public int openLink(Object Data, int ArraySize, int identifier) {
       return openLink(Data, ArraySize,  null,0,identifier);
    }

    /**
     * get status from link
     *
     * @param hLink link identifier
     * @return Status string
     */
    public String getStatus(int hLink) {
        AcopTransportRequest request;
        request = getAcopTransportRequest(hLink);
        return (request != null) ?
            request.getStatus() : "link " + hLink + " not active";
    }

    /**
     * get status from link
     *
     * @param hLink link identifier
     * @return Status code
     */
    public int getStatusCode(int hLink) {
        AcopTransportRequest request;
        request = getAcopTransportRequest(hLink);
        return (request != null) ? request.getStatusCode() : -1;
    }

    /**
     * close a link
     *
     * @param hLink handle to be closed, if negative then all active links are closed
     *
     * @return 0 if ok, -1 if the protocol is not available
     */
    public int closeLink(int hLink) {
        AcopTransportRequest atr = new AcopTransportRequest();
        atr.accessMethod = 3;

        // Every entry with this identifier is closed, not only the first. If the protocol is
        // missing, -1 is returned at once and this entry and any later ones stay in the table.
        if (hLink >= 0) {
            for (int i = 0; i < acopLinkTable.size(); i++) {
            	AcopTransportRequest request = acopLinkTable.elementAt(i);
                if (request.getLinkIdentifier() == hLink) {
                    atr.setLinkHandle(request.getLinkHandle());
                    atr.accessProtocol = request.accessProtocol;
                    AcopTransportPlug atp;
                    if ((atp = atf.getProtocol(atr.accessProtocol)) == null) {
                     Status = "Protocol not available";
                        return -1;
                    }
                    atp.handleRequest(atr);
                    // remove shifts later entries down one slot, so i is stepped back to avoid
                    // skipping the next entry.
                    acopLinkTable.remove(i--); // and remove entry for current process
                }
            }
        } else {
            // A negative handle closes every link. An entry whose protocol is missing is not sent
            // a close request, but it is still dropped by removeAllElements, and the method still
            // returns 0.
            for (int i = 0; i < acopLinkTable.size(); i++) {
            	AcopTransportRequest request = acopLinkTable.elementAt(i);
                atr.setLinkHandle(request.getLinkHandle());
                atr.accessProtocol = request.accessProtocol;
                AcopTransportPlug atp;
                if ((atp = atf.getProtocol(atr.accessProtocol)) == null) {
                  Status = "Protocol not available";
                }
                else{
              atp.handleRequest(atr);
                }
            }
          acopLinkTable.removeAllElements();

        }
        // One request object is reused for every close, so Status reflects the last one handled.
        // It is left unchanged by entries whose protocol was missing.
        Status = atr.status;
          return 0;
    }

    /**
     * get data for a certain values of the iterated open links table
     *
     * @param Data returns receiving data object, has to be of the same
     *             class as the respective basic item
     *             defined before (e.g. deviceData).
     * @param DataEx returns additional data variable
     * @param hLink specifies handle to be used from openLink.
     *                 a negative value selects link 0.
     * @return status of the transfer, -1 if error
     */
    public int getData(Object Data, Object DataEx, int hLink) {

        AcopTransportRequest atr = new AcopTransportRequest();

        // A negative handle selects the link whose identifier is 0, not the first table slot.
        if (hLink < 0) {
            hLink = 0; // return first link or 0 
        }

        int i;
        if ((i = getAcopLinkTableId(hLink)) < 0) {
        	Status = "Link not allocated";
            return -1;
        }

        AcopTransportRequest request = acopLinkTable.elementAt(i);

        atr.accessMethod = 4;

        atr.setData(Data);
        // Sizes come from the caller's objects, measured with the protocol in
        // connectionParameters. The transfer uses the link's own protocol and plug handle.
        atr.setArraySize(this.getObjectSize(Data));
        atr.setDataEx(DataEx);
        atr.setArraySizeEx(this.getObjectSize(DataEx));
        atr.setLinkHandle(request.getLinkHandle());
        atr.accessProtocol = request.accessProtocol;
        atr.isUnboundToData = request.isUnboundToData;


        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(atr.accessProtocol)) == null) {
        	Status = "Protocol not available";
            return -1;
        }
        int rc = atp.handleRequest(atr);

        // Sizes and stamps from this transfer become the "last transfer" values read by
        // getDataSize(-1), getDataTimeStamp() and getDateStamp().
        lastUpdatedLink = hLink;
        lastUpdatedDataSize = atr.getDataSize();
        lastUpdatedDataSizeEx = atr.getDataSizeEx();
        setTimeStamp(atr.getDataTimeStamp());
        setSystemStamp(atr.getSystemStamp());
        setUserStamp(atr.getUserStamp());

        // The sizes and stamps are also stored on the entry so getDataSize(hLink) and
        // getDateStamp(hLink) can answer per link.
        request.setDataSize(atr.getDataSize());
        request.setDataSizeEx(atr.getDataSizeEx());
        request.setDataTimeStamp(atr.getDataTimeStamp());
        request.setSystemStamp(atr.getSystemStamp());
        request.setUserStamp(atr.getUserStamp());
        Status = atr.status;
        return rc;
    }

    /**
     * get data for the Display Data Panel
     * @param acop: the viewer
     * @param deviceContext: context hint
     * @param deviceGroup: group hint
     * @param deviceName: device name hint
     * @param deviceProperty: property name hint
     *
     * @return 0 for success
     */
    public int acquireDisplayProperties(Acop acop, String deviceContext, String deviceGroup, String deviceName, String deviceProperty) {
        AcopTransportRequest atr = new AcopTransportRequest();
        AcopTransportPlug atp;
        // The protocol comes from the default accessProtocol of a freshly created request, not
        // from connectionParameters.
        if ((atp = atf.getProtocol(atr.accessProtocol)) == null) {
            Status = "Protocol not available";
           return -1;
        }
        return atp.acquireDisplayProperties(acop,deviceContext, deviceGroup, deviceName, deviceProperty);
    }
    /**
     * get an x axis data vector suited to the data
     *
     * @param data: data vector
     *
     * @return the x axis data for plots of the data vector
     */
    public double[] getXAxis(Object data){
        AcopTransportRequest atr = new AcopTransportRequest();
        AcopTransportPlug atp;
        // Same protocol lookup as acquireDisplayProperties: the default of a new request, not
        // connectionParameters.
        if ((atp = atf.getProtocol(atr.accessProtocol)) == null) {
            Status = "Protocol not available";
           return null;
        }
    	return atp.getXAxis(data);
    }

    /**
     * get a y axis data vector suited to the data
     *
     * @param data: data vector
     *
     * @return the y axis data for plots of the data vector
     */
    public double[] getYAxis(Object data){
        AcopTransportRequest atr = new AcopTransportRequest();
        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(atr.accessProtocol)) == null) {
            Status = "Protocol not available";
           return null;
        }
    	return atp.getYAxis(data);
    }

    /**
     * get the names for the shown device/channels
     *
     * @param data: data vector
     *
     * @return the channel names, or the device names if the protocol gives none
     */
    public String[] getXAxisChannelNames(Object data){
        AcopTransportRequest atr = new AcopTransportRequest();
        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(atr.accessProtocol)) == null) {
            Status = "Protocol not available";
           return null;
        }
        String[] names;
        // When the plug gives no channel names, the device names for the current parameters are
        // used. That fallback needs connectionParameters to be set.
        if((names = atp.getXAxisChannelNames(data)) == null)
                names = getDeviceNames();
    	return names;
    }

    /**
      * get the size of a data object as determined by the current protocol
      * @param data data object
      * @return object size, -1 if the protocol is not available
      */
    public int getObjectSize(Object data){
            AcopTransportPlug atp;
            if ((atp = atf.getProtocol(connectionParameters.getAccessProtocol())) == null) {
                Status = "Protocol not available";
               return -1;
            }
           return atp.getObjectSize(data);
    }

    /**
     * get size of valid data from the current link for multidim values
     *
     * @param DataSize: int[1] to receive size of valid data, or null
     * @param DataSizeEx: int[1] to receive size of valid additional data, or null
     * @param hLink: link handle, negative for the last transfer
     *
     * @return 0 if ok, -1 if error,
     */
    public int getDataSize(int[] DataSize, int[] DataSizeEx, int hLink) {
        // Both values are read into local arrays first so either output array may be null.
        int dsize[] = new int[1];
        int dsizeEx[] = new int[1];

        // A negative handle reports the sizes of the last transfer, whether that was execute or
        // getData.
        if (hLink < 0) {
            dsize[0] = lastUpdatedDataSize;
            dsizeEx[0] = lastUpdatedDataSizeEx;
        } else {
            int i;
            if ((i = getAcopLinkTableId(hLink)) < 0) {
            	Status = "Link not allocated";
                return -1;
            }
            AcopTransportRequest request = acopLinkTable.elementAt(i);
             dsize[0] = request.getDataSize();
             dsizeEx[0] = request.getDataSizeEx();
        }
        // Only the first element of each output array is written.
        if (DataSize != null) DataSize[0] = dsize[0];
        if (DataSizeEx != null) DataSizeEx[0] = dsizeEx[0];

        return 0;
    }

    /**
     * get all the DeviceContexts available
     *
     * @return a String array of the different contexts
     */
    public String[] getDeviceContexts() {
        AcopTransportRequest atr = new AcopTransportRequest();
        atr.accessMethod = 1;
        atr.setFromParameters(connectionParameters);

        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(atr.accessProtocol)) == null) { 
            Status = "Protocol not available";
           return null;
        }

        return atp.getDeviceContexts();

    }

    /**
     * get all the DeviceGroups available
     *
     * @param deviceContext: contextname defined before
     * @param deviceGroup: Group name defined before
     * @param deviceName: Device name defined before
     * @param deviceProperty: Property name defined before
     *
     * @return null or a String array of the different groups
     */
    public String[] getDeviceGroups(String deviceContext, String deviceGroup,
    		String deviceName, String deviceProperty) {
        AcopTransportRequest atr = new AcopTransportRequest();
        atr.accessMethod = 1;
        atr.setFromParameters(connectionParameters);

        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(atr.accessProtocol)) == null) {
        	Status = "Protocol not available";
           return null;
        }

        return atp.getDeviceGroups(deviceContext, deviceGroup,
        		deviceName, deviceProperty);

    }
    
    /**
     * get all the DeviceGroups available from the device specification
     * set before
     * @return null or a String array of the different groups
     */
    public String[] getDeviceGroups() {
        return getDeviceGroups(getDeviceContext(),getDeviceGroup(),getDeviceName(),getDeviceProperty());

    }

    /**
     * get all the DeviceNames available
     *
     * @param deviceContext: contextname defined before
     * @param deviceGroup: Group name defined before
     * @param deviceName: Device name defined before
     * @param deviceProperty: Property name defined before
     *
     * @return a String array of the different device names or null
     */
    public String[] getDeviceNames(String deviceContext, String deviceGroup, String deviceName, String deviceProperty) {
        AcopTransportRequest atr = new AcopTransportRequest();
        atr.accessMethod = 1;
        atr.setFromParameters(connectionParameters);

        AcopTransportPlug atp;
        if ((atp = atf.getProtocol(atr.accessProtocol)) == null) { 
         Status = "Protocol not available";
           return null;
        }

        return atp.getDeviceNames(deviceContext, deviceGroup, deviceName, deviceProperty);

    }
	
    /**
     * get all the DeviceNames available from the device specification
     * set before
     * @return a String array of the different device names or null
     */
   public String[] getDeviceNames() {
       return getDeviceNames(getDeviceContext(),getDeviceGroup(),getDeviceName(),getDeviceProperty());

   }
    
    public String toTimeString(int TimeStamp) {
        // The 1000L literal makes the multiplication long. 3,000,000 s gives 3,000,000,000 ms,
        // which does not fit in an int.
        Date date = new Date(TimeStamp * 1000L);
        return date.toString();
    }

    public String toTimeString(double TimeStamp) {
        Date date = new Date((long) (TimeStamp * 1000.0));
        return date.toString();
    }
    
    /**
     * Automatically displays a time string value for the time stamp
     * @param TimeStamp in date object
     */
    public String toTimeString(Date TimeStamp) {
        return TimeStamp.toString();
    }

    /**
     * change the size of the receive queue
     * @param ReceiveQueueDepth
     */
    public void setReceiveQueueDepth(int ReceiveQueueDepth) {
        this.ReceiveQueueDepth = ReceiveQueueDepth;
    }

    public void setTimeStamp(int TimeStamp) {
        this.TimeStamp = TimeStamp;
        // Long arithmetic as in toTimeString(int), so large second counts do not wrap around.
        this.dateStamp = new Date(TimeStamp * 1000L);
    }
    public void setTimeStamp(Date TimeStamp) {
    	this.dateStamp = TimeStamp;
        // A null Date clears dateStamp but leaves the numeric TimeStamp at its previous value.
        if (TimeStamp != null)this.TimeStamp = TimeStamp.getTime()/1000.;
    }
    
    public void setTimeStamp(double TimeStamp) {
        this.TimeStamp = TimeStamp;
        // The cast truncates toward zero. 1.2345 s becomes 1234 ms.
        this.dateStamp = new Date((long)(TimeStamp*1000.));
    }
    public void setSystemStamp(int stamp) {
    	systemStamp = stamp;
    }
    public void setUserStamp(int stamp) {
        userStamp = stamp;
    }
    public String getStatus() {
        return Status;
    }
    /**
     * get the GroupIndex for multidim responses 
     * @return the group index, -1 if not grouped
     */
    public int getGroupIndex() {
        // -1 signals ungrouped, so GroupIndex is only meaningful while isGrouped is true.
        return (isGrouped ? GroupIndex : -1);
    }

    /**
     * switch grouping on or off for generationof consecutive monitor requests.
     * By default it is off.
     * @param Grouped
     */
    public void setGrouped(boolean Grouped) {
        isGrouped = Grouped;
    }
    
    public void setDeviceContext(String deviceContext) { 
    	// With no parameters yet, a new set is built with only this field filled and an access
    	// rate of 1000. The other device setters follow the same pattern.
    	if(connectionParameters!=null) setConnectionParameters(connectionParameters.deriveWithDeviceContext(deviceContext));
    	else setConnectionParameters(new ConnectionParameters(null, deviceContext,
            		null, null, null, null, 1000));
    }

    public String getDeviceContext() {
        return connectionParameters.getDeviceContext();
    }

    public void setDeviceGroup(String deviceGroup) {
    	if(connectionParameters!=null) setConnectionParameters(connectionParameters.deriveWithDeviceGroup(deviceGroup));
    	else setConnectionParameters(new ConnectionParameters(null, null,
        		deviceGroup, null, null, null, 1000));
    }

    public String getDeviceGroup() {
        return connectionParameters.getDeviceGroup();
    }

    public void setDeviceName(String deviceName) {
    	if(connectionParameters!=null) setConnectionParameters(connectionParameters.deriveWithDeviceName(deviceName));
    	else setConnectionParameters(new ConnectionParameters(null, null,
    			null, deviceName, null, null, 1000));
    }

    public String getDeviceName() {
        return connectionParameters.getDeviceName();
    }

    public void setDeviceProperty(String deviceProperty) {
    	if(connectionParameters!=null) setConnectionParameters(connectionParameters.deriveWithDeviceProperty(deviceProperty));
    	else setConnectionParameters(new ConnectionParameters(null, null,
    			null, null, deviceProperty, null, 1000));
    }

    public String getDeviceProperty() {
        return connectionParameters.getDeviceProperty();
    }

    public void setAccessMode(AccessMode am) {	
    	if(connectionParameters!=null) setConnectionParameters(connectionParameters.deriveWith(am));
    	else setConnectionParameters(new ConnectionParameters(null, null,
        		null, null, null, am, 1000));
    }

    public AccessMode getAccessMode() {
        return connectionParameters.getAccessMode();
    }

    public void setAccessProtocol(String accessProtocol) {
    	if(connectionParameters!=null) setConnectionParameters(connectionParameters.deriveWithAccessProtocol(accessProtocol));
    	else setConnectionParameters(new ConnectionParameters(accessProtocol, null,
            		null, null, null, null, 1000));
    }

    public String getAccessProtocol() {
        return connectionParameters.getAccessProtocol();
    }
    /**
     * define the access rate of the device specified by this
     * @param accessRate access rate as a number string
     */
    public void setAccessRate(String accessRate) {
    	// Integer.parseInt throws NumberFormatException on a non-numeric string, and the
    	// parameters are then left unchanged.
    	if(connectionParameters!=null) setConnectionParameters(connectionParameters.deriveWithAccessRate(Integer.parseInt(accessRate)));
    	else setConnectionParameters(new ConnectionParameters(null, null,
            		null, null, null, null, Integer.parseInt(accessRate)));
    }
    /**
     * request the access rate for the device specification
     * @return access rate as a string
     */
    public String getAccessRate() {
        // Throws NullPointerException while connectionParameters is null, as do the other getters
        // that read it.
        return Integer.toString(connectionParameters.getAccessRate());
    }
    /**
     * define the property array size of the data value 
     * of the device specified by this
     * @param propertySize property array size as a number string
     */
    public void setPropertySize(String propertySize) {
    	// With no parameters yet, the eight-argument constructor is used so the size can be set
    	// along with the 1000 default rate.
    	if(connectionParameters!=null) setConnectionParameters(connectionParameters.deriveWithPropertySize(Integer.parseInt(propertySize)));
    	else setConnectionParameters(new ConnectionParameters(null, null,
            		null, null, null, null, 1000, Integer.parseInt(propertySize)));
    }
    /**
     * request the property array size of the data value 
     * of the device specification
     * @return property array size
     */
    public String getPropertySize() {
        return Integer.toString(connectionParameters.getPropertySize());
    }
 
    /**
     * defines the acop config
     * 
     */
    public void setAcopConfig(String AcopConfig) {
        acopConfig = AcopConfig;
    }

    /**
     * request the acop config
     * @return the acop config string
     */
    public String getAcopConfig() {
        return acopConfig;
    }

    /**
     * defines an exchange of the link identifier after opening a link. 
     * @param currentLinkIdentifier ist the current set link identifier
     * @param linkIdentifier  identifier to be set instead
     * @return new identifier returned
     */
    public int setLinkIdentifier(int currentLinkIdentifier, int linkIdentifier) {
    	// Every entry holding currentLinkIdentifier is renamed. If none matches,
    	// currentLinkIdentifier is returned unchanged.
    	AcopTransportRequest request; 
    	int identifier = currentLinkIdentifier; 
        Vector<AcopTransportRequest> lnkTbl = getAcopLinkTable();
        for (int i = 0; i < lnkTbl.size(); i++) {
            if((request = lnkTbl.elementAt(i)) != null){
              if(request.getLinkIdentifier() == currentLinkIdentifier){
              request.setLinkIdentifier(linkIdentifier);
              identifier = linkIdentifier;
              }
            }
        }
        return identifier;
    }

    /**
     * Retrieves the data size of the device links.
     * @param identifier specifies link to be used
     *	 identifier = -1 indicates last successful return.
     */
    public int getDataSize(int identifier) {
        int dsize[] = new int[1];

        // -1 means the link is not in the table. A link can also report a valid size of 0.
        int rc = getDataSize(dsize,null,identifier);
        if(rc < 0) return rc;
        return dsize[0];
    }
	/**
	 * Retrieves the data size of the device.
	 * the last successful return will be used.
	 */
	public int getDataSize() {
	    int dsize[] = new int[1];
	
	    int rc = getDataSize(dsize,null,-1);
	    if(rc < 0) return rc;
	    return dsize[0];
	}
	   
	/**
	 * Retrieves the rectangular (2nd) data size
	 * of the device links DataEx.
	 * @param identifier specifies link to be used
	 *	 identifier = -1 indicates last successful return.
	 */
	public int getDataSizeEx(int identifier) {
	  int dsize[] = new int[1];
	
	  int rc = getDataSize(null, dsize,identifier);
	  if(rc < 0) return rc;
	  return dsize[0];
	}

	/**
	 * Retrieves the rectangular (2nd) data size of the device DataEx.
	 * the last successful return will be used.
	 */
	public int getDataSizeEx() {
	    int dsize[] = new int[1];
	
	    int rc = getDataSize(null,dsize,-1);
	    if(rc < 0) return rc;
	    return dsize[0];
	}

	/**
	 * returns the last time stamp of update
	 * @return the time stamp as a Date object
	 */
	public Date getTimeStamp() {
	  return this.getDateStamp();
	}

	/**
	 * @return true if object is grouped
	 */
	public boolean getGrouped() {
	    return isGrouped;
	}

    /**
     * get all the propertyNames available
     * @return a String array of the different property names
     */
    public String[] getDeviceProperties() {
    	return getDeviceProperties(getDeviceContext(),getDeviceGroup(),getDeviceName(),getDeviceProperty());
    }

    /**
     * get all the property names available
     * @param deviceContext: contextname defined before
     * @param deviceGroup: Group name defined before
     * @param deviceName: Device name defined before
     * @param deviceProperty: Property name defined before
     *
     * @return a String array of the different property names
     */
    public String[] getDeviceProperties(String deviceContext, String deviceGroup, String deviceName, String deviceProperty) {
    	AcopTransportRequest atr = new AcopTransportRequest();
    	atr.accessMethod = 1;
    	atr.setFromParameters(connectionParameters);
    	AcopTransportPlug atp;
    	if ((atp = atf.getProtocol(atr.accessProtocol)) == null) { 
    		Status = "Protocol not available";
    		return null;
    	}
    	return atp.getDeviceProperties(deviceContext, deviceGroup, deviceName, deviceProperty);
    }

	  /**
	   * get Display Data Panel info, to be available for plots.
	   *
	   * @param deviceContext: specifies context to be used
	   * @param deviceGroup: specifies device group to be used
	   * @param deviceName: specifies device name to be used
	   * @param deviceProperty: specifies device property to be used
	   */
    public int acquireDisplayProperties(String deviceContext, String deviceGroup, String deviceName, String deviceProperty){
    	// A null viewer is passed on to the plug as given.
    	return acquireDisplayProperties(null, deviceContext, deviceGroup, deviceName, deviceProperty);
    }
	  
	  /**
	   *   get Display Data Panel info, to be available for plots.
	   * bound to deviceContext, deviceGroup, deviceName, deviceProperty
	   * set before
	   */
	  public int acquireDisplayProperties(){
	    return acquireDisplayProperties(null,getDeviceContext(), getDeviceGroup(),getDeviceName(),getDeviceProperty());
	  }
	
    /**
     * Adds the specified listener to receive data events
     * from this transport.
     *
     * @param l the listener to receive data events
     */
    public void addAcopTransportListener(AcopTransportListener l) {
      listeners.add(AcopTransportListener.class, l);
    }

    /**
     * Removes the specified listener so that it no longer
     * receives data events from this transport.
     *
     * @param l the listener to remove
     */
    public void removeAcopTransportListener(AcopTransportListener l) {
      listeners.remove(AcopTransportListener.class, l);
    }

	@Override
	public ConnectionParameters getConnectionParameters() {
		return connectionParameters;
	}

	@Override
	public void setConnectionParameters(ConnectionParameters connectionParameters) {
		// Setting equal parameters, or null when already null, is a no-op. Otherwise listeners
		// receive the old and new values under "connectionParameters".
		if ((this.connectionParameters!=null && this.connectionParameters.equals(connectionParameters))
				||this.connectionParameters==null&&connectionParameters==null) {
			return;
		}
		ConnectionParameters oldValue = this.connectionParameters;
		this.connectionParameters = connectionParameters;
		firePropertyChange("connectionParameters", oldValue, this.connectionParameters);
	}


	private PropertyChangeSupport propertyChangeSupport;
	/**
	 * The support object is created lazily by the first addPropertyChangeListener call. Until then
	 * nothing is fired.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if(propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if(propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		// Removing before any listener was added does nothing.
		if(propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if(propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}


}
