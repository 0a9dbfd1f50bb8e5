package de.pellerio.acop.video.displayer;

/**
 * The ids are the numeric format codes carried in frame headers, running from 0x00 to 0x0c in
 * declaration order.
 */
public enum ImageFormat {
  IMAGE_FORMAT_GRAY        (0x00),
  IMAGE_FORMAT_RGB         (0x01),
  IMAGE_FORMAT_RGBA        (0x02),
  IMAGE_FORMAT_RGB15       (0x03),
  IMAGE_FORMAT_RGB16       (0x04),
  IMAGE_FORMAT_JPEG        (0x05),
  IMAGE_FORMAT_TIFF        (0x06),
  IMAGE_FORMAT_YUV411      (0x07),
  IMAGE_FORMAT_YUV422      (0x08),
  IMAGE_FORMAT_YUV444      (0x09),
  IMAGE_FORMAT_HUFFYUV     (0x0a),
  IMAGE_FORMAT_BMP         (0x0b),
  IMAGE_FORMAT_BAYER       (0x0c);
  
  private final int id;

  private ImageFormat(int id) {
    this.id = id;
  }
  
  public int getId() {
    return id;
  }
  
  /**
   * Checks the internal value of the enum element against the value of an
   * integer and returns <code>true</code> uppon a match and <code>false</code>
   * if there is no match.
   * 
   * @param  id the integer to compare with
   * 
   * @return <code>true</code> if the integer matched the internal value and
   * <code>false</code> if there is no match
   * 
   * @see ImageFormat#ImageFormat(int)
   */
  public boolean equals(int id) {
    if (this.id == id) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Imitates the standard <code>valueOf(String)</code> method but using an 
   * integer as argument instead of the name string used by the standard 
   * implementation. 
   * 
   * @param  id The integer to get the corresponding enum element for
   * 
   * @return The enum element that has the <code>id</code> as its internal 
   * value.
   * 
   * @throws IllegalArgumentException if there is no enum element in the 
   * enum class with that value
   * 
   * @see ImageFormat#ImageFormat(int)
   */
  public static ImageFormat valueOf(int id) {
    // This is a linear scan over all constants. An id with no match throws instead of returning
    // null, so callers converting header values must expect IllegalArgumentException.
    for (ImageFormat imageFormat : ImageFormat.values()) {
      if (imageFormat.id == id) {
        return imageFormat;
      }
    }
    
    throw new IllegalArgumentException("Illegal argument (value of image "
                                        + "format): " +id);
  }
  
  /**
   * Tells whether frames of this format can be converted to a BufferedImage
   * (gray, RGB, RGBA, HuffYUV and JPEG).
   * 
   * @return <code>true</code> for a supported format
   */
  public boolean isSupported() {
    switch (this) {
    case IMAGE_FORMAT_GRAY:
    case IMAGE_FORMAT_RGB:
    case IMAGE_FORMAT_RGBA:
    case IMAGE_FORMAT_HUFFYUV:
    case IMAGE_FORMAT_JPEG:
      return true;
    default:
      return false;
    }
  }
  
  /**
   * Returns the very first element of this enum class.
   * 
   * @return The very first enum element
   */
  public static ImageFormat getFirst() {
    // This is hard-coded and must be changed if a constant is added before IMAGE_FORMAT_GRAY.
    return IMAGE_FORMAT_GRAY;
  }
  
  /**
   * Returns the very last element of this enum class.
   * 
   * @return The very last enum element
   */
  public static ImageFormat getLast() {
    // This is hard-coded and must be changed if a constant is added after IMAGE_FORMAT_BAYER.
    return IMAGE_FORMAT_BAYER;
  }
}
