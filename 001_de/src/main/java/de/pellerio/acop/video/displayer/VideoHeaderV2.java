package de.pellerio.acop.video.displayer;

import de.pellerio.tine.types.IMAGE;

import java.util.Date;

/**
 * Parses the 88-byte little-endian V2 video header and repackages a V2 blob as an IMAGE with a V3
 * header.
 */
public final class VideoHeaderV2 {
  public static final int HDRSIZE        = 88;
  public static final long HUFFYUV_FOURCC = 0x55594648L; //'H' 'F' 'Y' 'U' (LSB first)

  private int              len_data;         // Size of data in bytes
  private int              len_fmthdr;       // Size of format description
  private long             framenumber;      // sequential number
  private Date             timestamp = null; // timestamp
  private int              width;            // Image width in pixels
  private int              height;           // Image height in pixels
  private boolean          compressed;       // is compressed image
  private double           scale;
  private int              bypp;             // bytes per pixel
  private int              effective_bpp;
  
  /**
   * 287454020 is 0x11223344, so the first four buffer bytes must be 0x44 0x33 0x22 0x11.
   */
  private final long       KENNUNG    = 287454020L;
  /**
   * Fields are read as unsigned 32-bit values into longs; bounding them by this keeps the later
   * int casts non-negative.
   */
  private final long       MAX_INT    = 0x7fffffffL;

  public VideoHeaderV2() {
    init();
  }
  
  /**
   * Converting from VideoHeaderV2 and image data array to IMAGE type
   * 
   * @param aImageV2blob contains the V2 header and the V2 data array.
   * @param aDestImage contains returns the V3+ IMAGE type.
   * @return true if package was possible - image data is in the payload section
   */
  public boolean packageV2BlobIntoIMAGE(String aCamPort, byte [] aImageV2blob, IMAGE aDestImage) {
    
    // this uses the private of the imported header
    if (import_from_bytebuf(aImageV2blob) == false)
      return false;
    
    // Reached only after a successful import; otherwise aDestImage is untouched. Both headers are
    // filled in place, so each field written here replaces the previous frame's value.
    IMAGE.FrameHeader frameHeader  = aDestImage.getFrameHeader();
    IMAGE.SourceHeader sourceHeader = aDestImage.getSourceHeader();
    frameHeader.aoiHeight = -1;
    frameHeader.aoiWidth  = -1;
    frameHeader.bytesPerPixel     = bypp;
    frameHeader.sourceWidth       = width;
    frameHeader.sourceHeight      = height;
    frameHeader.effectiveBitsPerPixel = effective_bpp;
    // For example, 640 x 480 x 2 bytes = 614400. For compressed frames it is replaced by len_data
    // below.
    frameHeader.appendedFrameSize = frameHeader.sourceWidth * frameHeader.sourceHeight * frameHeader.bytesPerPixel;
    frameHeader.eventNumber       = -1;
    frameHeader.frameNumber       = (int)framenumber;
    frameHeader.fspare1           = -1.0f;
    frameHeader.fspare2           = -1.0f;
    frameHeader.fspare3           = -1.0f;
    frameHeader.horizontalBinning = 0;
    frameHeader.imageFlags        = ImageFlag.IMAGE_LOSSLESS.getId() | ImageFlag.LITTLE_ENDIAN_BYTE_ORDER.getId();  
    frameHeader.imageFormat       = ImageFormat.IMAGE_FORMAT_GRAY.getId();
    if (compressed == true) {
    	frameHeader.imageFormat       = ImageFormat.IMAGE_FORMAT_HUFFYUV.getId();
    	frameHeader.appendedFrameSize = len_data;
    }
    frameHeader.imageRotation     = 0.0f;
    frameHeader.ispare1           = -1;
    frameHeader.ispare2           = -1;
    frameHeader.ispare3           = -1;
    frameHeader.sourceFormat      = ImageFormat.IMAGE_FORMAT_GRAY.getId();
    frameHeader.verticalBinning   = 0;
    frameHeader.xScale            = (float)scale;
    frameHeader.xStart            = 0;
    frameHeader.yScale            = (float)scale;
    frameHeader.yStart            = 0;

    sourceHeader.baseTag             = 0x33565356;
    sourceHeader.cameraPortName      = aCamPort;
    sourceHeader.cameraPortId        = 0;
    // given time has millisecond "resolution"
    long temptime = timestamp.getTime();
    // For example, 1234567 ms gives 567 ms, stored as 567000 microseconds, and 1234 seconds.
    long temptime_msec = temptime % 1000;
    long temptime_sec  = temptime / 1000;
    sourceHeader.timestampMicroseconds = (int)temptime_msec * 1000;
    sourceHeader.timestampSeconds = (int)temptime_sec;
    // 188 is the V3 header size, e.g. 188 + 614400 = 614588.
    sourceHeader.totalLength      = IMAGE.HEADER_SIZE + frameHeader.appendedFrameSize;
    sourceHeader.versionTag       = 1;
    // done with header transcoding, now copy the remaining data into frame buffer
    byte [] destBuf   = aDestImage.getImageFrameBuffer();
    // Skips the 88-byte header and the format description, e.g. a 40-byte description puts the
    // data at offset 128. The import checks keep offset plus len_data within the source; destBuf
    // must hold len_data bytes or arraycopy throws.
    int srcOffset = HDRSIZE + len_fmthdr; // this uses the private of the imported header
    System.arraycopy(aImageV2blob, srcOffset, destBuf, 0, len_data);
    
    return true;
  }

  /**
   * These are defaults until a header is imported; a successful import overwrites every one of
   * them.
   */
  private void init() {
    
    len_data = 0;
    len_fmthdr = 0;
    framenumber = -1;
    timestamp = new Date(0);
    width = -1;
    height = -1;
    compressed = false;
    scale = 1.0f;
    bypp = 1;
    effective_bpp = 8;
  }
  
  /**
   * Read the _header_ portion data from a byte array.
   * @param buf which should be equal concatenation of the 88-byte header followed by format info and then maximum chunk of frame data.
   * @return true if import was possible and buffer is not shorter than header length.
   */
  public boolean import_from_bytebuf(byte[] buf) {

    // Header is a set of values in LSB first order.
    // All values are 32bit except Framerate and Scale which are 64bit (double).

    // 0000-0003  kennung (constant equals 287454020)
    // 0008-0011  total_length
    // 0012-0015  len_data          Size of data in bytes
    // 0016-0019  len_fmthdr        Size of format description
    // 0020-0023  framenumber:      sequential number
    // 0024-0027  timestamp_sec:    timestamp
    // 0028-0029  timestamp_msec:   timestamp
    // 0036-0039  cameraport:       0..x
    // 0040-0043  width:            Image width in pixels
    // 0044-0047  height:           Image height in pixels
    // 0048-0051  compressed:       is compressed image
    // 0056-0063  framerate:        Framrate
    // 0064-0071  scale:            Scale factor
    // 0072-0075  bits per pixel
    // 0076-0079  effective_bpp:    effective bits per pixel

    if (buf.length < HDRSIZE) {
      // Every field read below lies within the first 80 bytes, so this check covers all indexed
      // reads.
      return false;
    }
    
    int off = 0;
    // Each & 0xFFL stops sign extension, so 32-bit fields come out unsigned, from 0 to 4294967295.
    long l_kennung      = (((buf[off++] & 0xFFL))| 
        ((buf[off++] & 0xFFL) << 8) |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24));

    off = 8;
    long l_len_total     =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 12;
    long l_len_data      =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 16;
    long l_len_fmthdr    =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 20;
    long l_framenumber   =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 24;
    long l_timestamp_sec =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 28;
    // Milliseconds are a 16-bit field; e.g. 1000 s and 250 ms give 1000250 ms.
    long l_timestamp_msec = (buf[off++] & 0xFFL)  | ((buf[off++] & 0xFFL) << 8);
    long l_timestamp = l_timestamp_sec*1000L + l_timestamp_msec;

    off = 36;
    long l_cameraport    =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 40;
    long l_width         =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 44;
    long l_height        =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 48;
    long l_compressed    =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);

    off = 56;
    long l_framerate_long=  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24) |
        ((buf[off++] & 0xFFL) << 32) |
        ((buf[off++] & 0xFFL) << 40) |
        ((buf[off++] & 0xFFL) << 48) |
        ((buf[off++] & 0xFFL) << 56);
    // Framerate and scale are 64-bit IEEE doubles, rebuilt from their raw bits.
    double l_framerate = Double.longBitsToDouble(l_framerate_long);

    off = 64;
    long l_scale_long    =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24) |
        ((buf[off++] & 0xFFL) << 32) |
        ((buf[off++] & 0xFFL) << 40) |
        ((buf[off++] & 0xFFL) << 48) |
        ((buf[off++] & 0xFFL) << 56);
    double l_scale = Double.longBitsToDouble(l_scale_long);

    off = 72;
    long l_bypp          =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);
    // The header stores bits; integer division gives bytes, e.g. 16 gives 2 and 12 truncates to 1.
    l_bypp /= 8;

    off = 76;
    long l_effective_bpp =  ((buf[off++] & 0xFFL))  | 
        ((buf[off++] & 0xFFL) << 8)  |
        ((buf[off++] & 0xFFL) << 16) |
        ((buf[off++] & 0xFFL) << 24);


    // Clamps the effective depth to the container size, e.g. 12 with 1 byte per pixel becomes 8.
    if (l_effective_bpp >= (l_bypp * 8))
      l_effective_bpp = l_bypp * 8;

    // Checks just to make sure we have the correct values...

    if          ( l_kennung != KENNUNG ) 
      return false;
    else if     ( l_width <= 0 || l_width > MAX_INT )
      return false;
    else if     ( l_height <= 0 || l_height > MAX_INT )
      return false;
    else if     ( l_bypp != 1 && l_bypp != 2 && l_bypp != 4 )
      return false;
    else if     ( l_effective_bpp > l_bypp * 8 )
      return false;
    else if     ( l_len_total > buf.length )
      return false;
    else if     ( l_len_data > buf.length )
      return false;
    else if     ( l_len_fmthdr > buf.length )
      return false;
    else if     ( l_len_total != l_len_data + l_len_fmthdr + HDRSIZE )
      return false;
    else if     ( l_framenumber <= 0 )
      return false;
    else if     ( l_cameraport < 0 || l_cameraport > MAX_INT )
      return false;
    else if     ( l_timestamp <= 0 )
      return false;
    else if     ( l_compressed != 0  && l_compressed != 1 )
      return false;
    else if     ( l_scale <= 0.0 )
      return false;
    else if     ( l_framerate <= 0.0 )
      return false;
    else {
      // Fields change only when every check passed, so a rejected buffer leaves the previous
      // values. The checks also require total = data + format + 88, e.g. 614400 + 40 + 88 =
      // 614528.
      width			= (int)l_width;
      height		= (int)l_height;
      bypp			= (int)l_bypp;
      effective_bpp = (int)l_effective_bpp;
      len_data		= (int)l_len_data;
      len_fmthdr	= (int)l_len_fmthdr;
      framenumber	= l_framenumber;
      timestamp		= new Date(l_timestamp);
      scale			= l_scale;
      // Only 0 or 1 reaches here; 1 means compressed, which packaging maps to HUFFYUV.
      compressed	= false;
      if ( l_compressed == 1 )
        compressed	= true;
      return true;
    }
  }
}
