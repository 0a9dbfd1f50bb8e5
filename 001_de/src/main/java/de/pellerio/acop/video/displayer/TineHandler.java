package de.pellerio.acop.video.displayer;

import com.cosylab.gui.components.util.RunnerHelper;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionFailed;
import de.pellerio.tine.client.TLink;
import de.pellerio.tine.client.TLinkCallback;
import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.queryUtils.TPropertyQuery;
import de.pellerio.tine.queryUtils.TQuery;
import de.pellerio.tine.types.IMAGE;

import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;

/**
 * <p>Handler for DESY TINE video data in commonframe format.</p>
 */
public final class TineHandler implements TLinkCallback {

  /**
   * The video viewer's log; records go to the console as "[date] message".
   */
  public static final Logger logger = Logger.getLogger(TineHandler.class.getName());
  static {
    ConsoleHandler handler = new ConsoleHandler();
    handler.setFormatter(new LogFormatter());
    logger.addHandler(handler);
    logger.setUseParentHandlers(false);
  }

  private TineImageReceiver[] receivers;
  private IMAGE          srcImage;
  private byte[]         srcBufV2;
  private byte[]         srcBufV3;
  private TLink          tlink;
  private boolean        isTransfering;
  private boolean        isResetDisplayer;
  /**
   * This is only a default; openLink replaces it with the probe result before any link is
   * attached.
   */
  private boolean        isTransferV3 = true;
  /**
   * Overwritten with the FRAME.GET property size when the probe falls back to V2.
   */
  private int            transportLengthV2 = 440920; // default - will be set by probing
  /**
   * 6291456 bytes = 6 * 1024 * 1024. The buffer is allocated once and reused by every later
   * openLink, and V2 frames are copied into it too.
   */
  private final int      transportLengthV3 = 6291456; // size of the V3 frame buffer

  /**
   * @param aReceivers the receivers every frame is handed to, e.g. an ImageDisplayer.
   */
  public TineHandler(TineImageReceiver... aReceivers) {
    receivers = aReceivers;
  }

  /**
   * {@inheritDoc}
   */
  public void callback(TLink aTlink) {

    // Callbacks arriving while no transfer is active, e.g. after closeLink, are dropped.
    if (isTransfering == false) {
      return;
    }

    if (isTransferV3) {
      // Status 516 is dropped silently in V3 mode and 607 in V2 mode; any other nonzero status is
      // logged and the frame skipped.
      if (aTlink.getLinkStatus() == 516) {
        return;
      }
      else if (aTlink.getLinkStatus() != 0) {
        System.out.println("Link Error : code="+aTlink.getLinkStatus()+" msg="+aTlink.getLastError());
        return;
      }
    }
    else {
      if (aTlink.getLinkStatus() == 607) {
        return;
      }
      else if (aTlink.getLinkStatus() != 0) {
        System.out.println("Link Error : code="+aTlink.getLinkStatus()+" msg="+aTlink.getLastError());
        return;
      }
      
      // provide conversion for V2 type to V3
      VideoHeaderV2 vidH2 = new VideoHeaderV2();
      // Becomes the camera port name, e.g. context TEST and server SGP_IMM1 give
      // 'V2:/TEST/SGP_IMM1'.
      String vidFrom = "'V2:/"+aTlink.getContext()+"/"+aTlink.getDeviceServer()+"'";
      boolean    ret = vidH2.packageV2BlobIntoIMAGE(vidFrom, srcBufV2, srcImage);
      if (!ret) {
        System.out.println("TINE Callback: Videotype V2 conversion unsuccessful");
        return;
      }
    }

    // Runs once, on the first good frame after openLink.
    if (isResetDisplayer) {
      for (TineImageReceiver receiver : receivers) {
        receiver.resetForReceiving();
      }
      isResetDisplayer = false;
    }
    // Every receiver gets the shared srcImage, whose buffer the next frame overwrites.
    LinkData linkData = new LinkData("/" + aTlink.getContext() + "/" + aTlink.getDeviceServer() + "/"
        + aTlink.getDeviceName() + "/" + aTlink.getProperty(), aTlink.getLastTimeStamp(), 0, 0);
    for (TineImageReceiver receiver : receivers) {
      receiver.updateValue(srcImage, linkData);
    }
  }

  /**
   * Establish a connection to a TINE server. Call {@link #closeLink} method afterward to release
   * resources assigned to the connection.
   * @param aAddress path.
   * @param mode {@link AccessMode}.
   * @param accessRate Server access rate.
   * @throws Exception
   */
  public void openLink(String aAddress, AccessMode mode, int accessRate) throws Exception {

    String possiblyIncompleteTineDeviceName = aAddress;

    //
    // probe for version 3 of videotype and fallback to version 2 if necessary.
    isTransferV3 = probeTineV3andV2(possiblyIncompleteTineDeviceName);

    if (srcBufV3 == null) {
      srcBufV3 = new byte[transportLengthV3];
    }
    srcImage = new IMAGE();
    srcImage.setImageFrameBuffer(srcBufV3);

    isResetDisplayer = true;
    if (isTransferV3) {
      String  tineAddress = getFullQualifiedV3Address (possiblyIncompleteTineDeviceName);
      TDataType img_dout = new TDataType(srcImage);

      tlink = new TLink(tineAddress, img_dout, null, (short) 1);
    } else {
      String  tineAddress = getFullQualifiedV2Address (possiblyIncompleteTineDeviceName);
      //
      // the V2 buffer is one byte larger than the transport length
      //
      int     v2Size = transportLengthV2 + 1;
      if ( srcBufV2 == null || srcBufV2.length != (v2Size) ) {
        srcBufV2 = new byte[v2Size];
      }
      TDataType img_dout = new TDataType(srcBufV2);
      tlink = new TLink(tineAddress, img_dout, null, (short) 1);
    }

    short tMode;
    switch (mode) {
    case READ:
      tMode = 1;
      break;
    case POLL:
      tMode = 3;
      break;
    case POLL_NETWORK:
      tMode = 515;
      break;
    default:
      throw new ConnectionFailed("Cannot establish a connection. AccessMode should be POLL or READ.", null);
    }
    // On failure the link is cancelled and cleared, and isTransfering is left as it was.
    if (tlink.attach(tMode, this, accessRate) < 0) {
      String lastError = tlink.getLastError();
      tlink.cancel();
      tlink = null;
      throw new ConnectionFailed("No permanent connection to server (\"" + lastError + "\".", null);
    }
    isTransfering = true;
  }

  /**
   * Must be called to end a connection attempt.
   */
  public void closeLink() {
    if (tlink != null) {
      tlink.cancel();
      tlink = null;
    }
    isTransfering = false;
  }

  /**
   * Convenient for internal usage
   */
  private String getFullQualifiedV2Address(String aPartialAddress) {
    // "/TEST/SGP_IMM1/" becomes "/TEST/SGP_IMM1/device_0/FRAME.GET", while "/TEST/SGP_IMM1"
    // becomes "/TEST/SGP_IMM1/FRAME.GET".
    String retval = aPartialAddress;
    if (retval.endsWith("/")) {
      retval += "device_0";
    }
    retval += "/FRAME.GET";
    return retval;
  }

  /**
   * Convenient for internal usage
   */
  private String getFullQualifiedV3Address(String aPartialAddress) {
    String retval = aPartialAddress;
    if (retval.endsWith("/")) {
      retval += "Output";
    }
    retval += "/Frame.Sched";
    return retval;
  }

  /**
   * Convenient for internal usage
   */
  private boolean probeTineV3andV2(String aPartialAddress) throws Exception {

    // V3 is detected by reading the 188-byte CF_IMAGE header;
    // otherwise the FRAME.GET property info is queried for the V2 transport size
    byte[] framebits3  = new byte[IMAGE.HEADER_SIZE];
    // Returns true for V3 and false for V2, and throws if neither can be read.
    TDataType  dout3 = new TDataType( framebits3 );
    
    // Built before "Output" is appended below, so the V2 address keeps device_0.
    String addressVSV2 = getFullQualifiedV2Address (aPartialAddress);
    if (aPartialAddress.endsWith("/")) {
      aPartialAddress += "Output";
    }
    TLink ref = new TLink (aPartialAddress, "Header", dout3, null, (short) 1);
    try {
      int cc = ref.execute();
      if (cc == 0) {
        if (dout3.dCompletionLength != IMAGE.HEADER_SIZE)
          throw new ImageException("CF_IMAGE header is not 188 bytes in size. Transfer was cancelled.");
      } else {
        /* looks like it is non-TINE V3 camera */
        String context = "DEFAULT";
        String server  = "";
        String device  = "device_0";
        String property= "FRAME.GET";
        // "/TEST/SGP_IMM1" yields context TEST and server SGP_IMM1; "SGP_IMM1/CAM" yields server
        // SGP_IMM1 with context DEFAULT. The device queried is always device_0.
        String[] list = aPartialAddress.split("/");
        if (list.length > 0) {
          // if we split "/CONTEXT/SERVER" with "/" => [0]="" [1]="CONTEXT" [2]="SERVER"
          if (list[0].compareTo("") == 0) {
            if (list.length > 1 && list[1].compareTo("") != 0) {
              context = list[1];
            }
            if (list.length > 2 && list[2].compareTo("") != 0) {
              server = list[2];
            }
          } else {
            // if we split "SERVER/DEVICE" with "/" => [0]="SERVER" [1]="DEVICE"
            server = list[0];
          }
        }
        TPropertyQuery [] propList = TQuery.getPropertyInformation(context,server,device,property);
        if (propList == null || propList.length < 1) 
          throw new ConnectionFailed("Probing Address did not succeed. Transfer was cancelled, reason: list of property query information is " + (propList==null?"NULL":"empty"), null);

        // Kept in the field so that openLink sizes the V2 buffer to this plus one.
        transportLengthV2 = propList[0].prpSize;
        byte[] framebits2 = new byte[transportLengthV2 + 1];
        TDataType  dout2 = new TDataType( framebits2 );
        TLink ref1 = new TLink(addressVSV2, dout2, null, (short) 1);
        try {
          cc = ref1.execute();
          // 607 counts as success here, matching the callback, which drops 607 without logging.
          if (cc == 0 || cc == 607) 
            return false;	// we can read directly to FRAME.GET, so it IS V2 !
        } finally {
          framebits2  = null;
          ref1.cancel();
        }

        throw new ConnectionFailed("Probing Address did not succeed. Transfer was cancelled.", null);
      }
    } finally {
      // Runs on every exit, including thrown exceptions, so the probe link is always cancelled.
      framebits3  = null;
      ref.cancel();
    }

    // the V3 header could be read, so it has to be V3
    return true;
  }

  public static void main(String[] args) throws Exception {

    ImageDisplayer    imageDisplayer = new ImageDisplayer();
    TineHandler  tineHandler   = new TineHandler(imageDisplayer);
    tineHandler.openLink((args.length == 0 ? "/TEST/SGP_IMM1" : args[0]),
        AccessMode.POLL, 1000);

    RunnerHelper.runComponent(imageDisplayer, 800, 600);
  }
}
