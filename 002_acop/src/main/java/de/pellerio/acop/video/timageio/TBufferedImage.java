/*
 * Converts between IMAGE frames and java.awt BufferedImage in both directions, and an instance
 * simply pairs one BufferedImage with its TImageMetadata. Decoding in toBufferedImage reads the
 * frame header, picks the AOI or full source size, checks sizes, and builds one property table. It
 * then unpacks the frame bytes by format (8 or 16 bit gray, RGB or RGBA packed into ints, HuffYUV
 * decompressed, JPEG through ImageIO), can normalize intensities in place, and wraps the result in
 * a gray, indexed or RGB image, optionally pasted into a full-size canvas. Encoding in toIMAGE
 * writes metadata taken from the image and flattens its pixels through getData into R,G,B triples,
 * gray bytes or little-endian 16-bit pairs.
 */
package de.pellerio.acop.video.timageio;

import de.pellerio.acop.video.displayer.ColorMap;
import de.pellerio.acop.video.displayer.HuffmanDecompression;
import de.pellerio.acop.video.displayer.ImageFormat;
import de.pellerio.tine.types.IMAGE;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Container for BufferedImage
 */
public class TBufferedImage {
    /**
     * Never null after construction, but the setter below can replace it with null.
     */
    private BufferedImage bufferedImage;
    /**
     * Not checked for null; toIMAGE() rebuilds metadata from the image instead of reading this
     * field.
     */
    private TImageMetadata tiMetadata;

    /**
     * Only the image is checked; a null metadata object is stored as given.
     */
    public TBufferedImage(final BufferedImage bufferedImage,
                          final TImageMetadata tiMetadata) {

        if(bufferedImage == null)
            throw new NullPointerException("bufferedImage == null!");

        this.bufferedImage = bufferedImage;
        this.tiMetadata    = tiMetadata;
    }

    /**
     * Decodes with no color map, no normalization and no AOI expansion, then builds the metadata
     * from the same frame.
     */
    public TBufferedImage(final IMAGE ti) {
        this(toBufferedImage(ti), new TImageMetadata(ti));
    }

    /**
     * With aoiExpansion set and an AOI present, the stored image has the full source size, while
     * the metadata is still built from ti.
     */
    public TBufferedImage(final IMAGE ti, final ColorMap colorMap,
                          final boolean normalize, final boolean aoiExpansion) {
        this(toBufferedImage(ti, colorMap, normalize, aoiExpansion),
             new TImageMetadata(ti));
    }

    /** @return Held BufferedImage */
    public BufferedImage getBufferedImage() { return bufferedImage; }

    /**
     * No null check here, unlike the constructor.
     */
    public void setBufferedImage(BufferedImage image) { bufferedImage=image;}

    /** @return Held TiImageMetadata */
    public TImageMetadata getMetadata() { return tiMetadata; }

    public void setMetadata(TImageMetadata metadata) { tiMetadata=metadata;}

    /**
     * Convert TI IMAGE to BufferedImage
     * @param ti non-null IMAGE
     * @return BufferedImage
     */
    public static BufferedImage toBufferedImage(final IMAGE ti) {
        // Same defaults as the one-argument constructor.
        return toBufferedImage(ti, null, false, false);
    }

    public static BufferedImage toBufferedImage(final IMAGE ti,
                                                final ColorMap colorMap,
                                                final boolean normalize,
                                                final boolean aoiExpansion) {
        // Passing -1 for min and max selects the default window for each format: 0 to 255 for
        // 8-bit data and 0 to 65535 for 16-bit gray.
        return toBufferedImage(ti, colorMap, normalize, -1, -1, aoiExpansion);
    }

    public static BufferedImage toBufferedImage(final IMAGE ti,
                                                final ColorMap colorMap,
                                                final boolean normalize,
                                                final int min,
                                                final int max,
                                                final boolean aoiExpansion) {
        // Checked before the header is read, because getFrameHeader is called on ti.
        if(ti == null)
            throw new NullPointerException("ti == null!");

        BufferedImage destImage = null;
        IMAGE.FrameHeader frmHdr = ti.getFrameHeader();

        // AOI width and height must both be -1 (no AOI) or both be set; a half-set pair is
        // rejected here.
        if((frmHdr.aoiWidth == -1 && frmHdr.aoiHeight != -1) ||
           (frmHdr.aoiWidth != -1 && frmHdr.aoiHeight == -1))
            throw new IllegalArgumentException("aoiWidth=" +
                                               frmHdr.aoiWidth +
                                               ", aoiHeight=" +
                                               frmHdr.aoiHeight);

        // Only the width is tested, which is enough once the check above has passed.
        boolean isAOI = (frmHdr.aoiWidth != -1);

        ImageFormat format = ImageFormat.valueOf(frmHdr.imageFormat);
        // The decoded frame holds only the AOI pixels when an AOI is set, so its size comes from
        // the AOI fields.
        int w      = isAOI ? frmHdr.aoiWidth    : frmHdr.sourceWidth;
        int h      = isAOI ? frmHdr.aoiHeight   : frmHdr.sourceHeight;
        int bpp    = frmHdr.bytesPerPixel;
        int bits   = frmHdr.effectiveBitsPerPixel;
        int appendedSize = frmHdr.appendedFrameSize;
        // Computed as long so that huge frames are caught rather than wrapping; for example 70000
        // x 70000 gives 4.9e9, above Integer.MAX_VALUE.
        long pixelCount = (long) w * h;

        // The product with bpp is also done in long, so every later int product wh * bpp stays in
        // range.
        if(w < 0 || h < 0 || bpp < 0 ||
           pixelCount > Integer.MAX_VALUE ||
           pixelCount * bpp > Integer.MAX_VALUE)
            throw new IllegalArgumentException("w=" + w +
                                               ", h=" + h +
                                               ", bpp=" + bpp);

        // Safe as int because of the checks above.
        int wh  = w * h;
        int[] intArray;
        // All format branches read from this array; branches that do not copy it wrap it directly
        // in a DataBuffer, so the image can share ti's storage.
        byte[] byteArray = ti.getImageFrameBuffer();

        // Any format needs at least 8 effective bits per pixel.
        if(bits < 8)
            throw new IllegalArgumentException("bits=" + bits);

        // The frame buffer may be longer than appendedSize but never shorter.
        if(byteArray.length < appendedSize)
            throw new IllegalArgumentException("format=" + format +
                                               ", size=" + appendedSize +
                                               ", w=" + w +
                                               ", h=" + h +
                                               ", bpp=" + bpp +
                                               ", data.size=" + byteArray.length);

        // One table serves every image built below and is also where expanseAOI reads the source
        // size and AOI offset.
        Hashtable<?, ?> props = TImageMetadata.createProperties(ti);
        
        switch(format) {
            case IMAGE_FORMAT_GRAY:
                // Uncompressed gray must match exactly; for example 640 x 480 at 2 bytes per pixel
                // needs an appendedSize of 614400.
                if(appendedSize != wh * bpp)
                    throw new IllegalArgumentException("format=" + format +
                                                       ", size=" + appendedSize +
                                                       ", w=" + w +
                                                       ", h=" + h +
                                                       ", bpp=" + bpp);

                switch(bpp) {
                    // A 1-byte gray pixel must use all 8 bits.
                    case 1: // 8 bits per pixel gray-scale
                        if(bits != 8)
                            throw new IllegalArgumentException("format=" + format +
                                                               ", bits=" + bits);
                        
                        // Normalization works on a copy of the first wh bytes, so ti's own buffer
                        // is left unchanged; without normalization the DataBufferByte wraps ti's
                        // buffer itself.
                        if(normalize) byteArray = normalizeGray(Arrays.copyOf(byteArray,
                                                                              wh),
                                                                (min==-1)?0:min,
                                                                (max==-1)?255: max);
                        // Any color map other than NONE, GRAYSCALE included, turns the pixels into
                        // indices of that map's LUT.
                        if(colorMap != null && !colorMap.equals(ColorMap.NONE)) {
                            destImage = createImageIndexed(colorMap.getLUT(bits),
                                                           w, h,
                                                           new DataBufferByte(byteArray, wh),
                                                           props);
                        } else {
                            destImage = createImageGray(w, h, bits,
                                                        new DataBufferByte(byteArray, wh),
                                                        props);
                        }

                        break;

                    case 2: // up to 16 bits per pixel gray-scale
                    {
                        short[] shortArray;

                        // bits from 9 to 16 are accepted; 8 reaches here as well since only bits <
                        // 8 was rejected earlier.
                        if(bits > 16)
                            throw new IllegalArgumentException("format=" + format +
                                                               ", bits=" + bits);

                        // Always builds a new array from little-endian byte pairs, so ti's buffer
                        // is never changed in this branch.
                        shortArray = createShortArray(byteArray, wh, bits);

                        // The colors argument is the all-ones value for bits; for bits = 12 it is
                        // 4095, which also caps the default max of 65535.
                        if(normalize) normalizeGray(shortArray, (1<<bits)-1,
                                                    (min==-1)?0:min,(max==-1)?65535:max);

                        // Unlike the 8-bit branch, GRAYSCALE here also leads to a plain gray image
                        // rather than an indexed one.
                        if((colorMap != null && !ColorMap.NONE.equals(colorMap) &&
                                !ColorMap.GRAYSCALE.equals(colorMap))) {
                            destImage = createImageIndexed(colorMap.getLUT(bits),
                                                           w, h,
                                                           new DataBufferUShort(shortArray, wh),
                                                           props);

                        } else {
                            destImage = createImageGray(w, h, bits,
                                                        new DataBufferUShort(shortArray, wh),
                                                        props);
                        }
                        // Leaves the inner switch; the outer break after it then leaves the format
                        // switch.
                        break;
                    }

                    default:
                        throw new IllegalArgumentException("format=" + format +
                                                           ", bpp=" + bpp);
                }
                break;

            case IMAGE_FORMAT_RGB:
                // Packed RGB must be exactly 3 bytes and 24 bits per pixel.
                if((bpp != 3) || (bits != 24))
                    throw new IllegalArgumentException("format=" + format +
                                                       ", bpp=" + bpp +
                                                       ", bits=" + bits);

                if(appendedSize != wh * bpp)
                    throw new IllegalArgumentException("format=" + format +
                                                       ", size=" + appendedSize +
                                                       ", w=" + w +
                                                       ", h=" + h +
                                                       ", bpp=" + bpp);

                // Reads 3 bytes per pixel into opaque 0xFFRRGGBB ints in a new array.
                intArray = createIntArray(byteArray, wh, bpp);

                // Scales the new int array in place; ti's buffer is not touched.
                if(normalize) normalizeRGB(intArray, (min==-1)?0:min,(max==-1)?255:max);

                // The 24-bit DirectColorModel ignores the top byte of each int.
                destImage = createImageRGB(w, h, new DataBufferInt(intArray, wh), props);
                break;

            case IMAGE_FORMAT_RGBA:
                // RGBA must be exactly 4 bytes and 32 bits per pixel.
                if((bpp != 4) || (bits != 32))
                    throw new IllegalArgumentException("format=" + format +
                                                       ", bpp=" + bpp +
                                                       ", bits=" + bits);

                if(appendedSize != wh * bpp)
                    throw new IllegalArgumentException("format=" + format +
                                                       ", size=" + appendedSize +
                                                       ", w=" + w +
                                                       ", h=" + h +
                                                       ", bpp=" + bpp);

                // Stepping by 4 skips the fourth byte of each pixel, and createIntArray sets alpha
                // to 0xFF, so the result is an opaque RGB image.
                intArray = createIntArray(byteArray, wh, bpp);

                if(normalize) normalizeRGB(intArray, (min==-1)?0:min,(max==-1)?255:max);

                destImage = createImageRGB(w, h, new DataBufferInt(intArray, wh), props);
                break;

            case IMAGE_FORMAT_HUFFYUV:
                // HuffYUV is accepted only as 1 byte and 8 bits per pixel.
                if((bpp != 1) || (bits != 8))
                    throw new IllegalArgumentException("format=" + format +
                                                       ", bpp=" + bpp +
                                                       ", bits=" + bits);

                // only gray source frames are supported
                if(frmHdr.sourceFormat != 0)
                    throw new IllegalArgumentException("format=" + format +
                                                       ", srcFormat=" + ImageFormat.valueOf(frmHdr.sourceFormat));

                // Only the first appendedSize bytes are the compressed stream.
                byte[] compressed = Arrays.copyOf(byteArray, appendedSize);
                // The output size is wh bytes, since bpp is 1 here.
                byte[] uncompressed = new byte[wh * bpp];

                // Fills uncompressed from offset 0 for its full length.
                HuffmanDecompression.decompressHuffYUV(compressed, 0,
                                                       uncompressed, 0, uncompressed.length);

                // Normalizes the fresh output array, so no copy is needed here.
                if(normalize) normalizeGray(uncompressed, (min==-1)?0:min, (max==-1)?255:max);

                // Same color map rule as the 8-bit gray branch.
                if(colorMap != null && !colorMap.equals(ColorMap.NONE)) {
                    destImage = createImageIndexed(colorMap.getLUT(bits),
                                                   w, h,
                                                   new DataBufferByte(uncompressed, wh),
                                                   props);
                } else {
                    destImage = createImageGray(w, h, bits,
                                                new DataBufferByte(uncompressed, wh),
                                                props);
                }
                break;

            case IMAGE_FORMAT_JPEG:
                // JPEG is accepted only as 1 byte with 8 bits (gray) or 3 bytes with 24 bits
                // (color).
                if(((bpp != 3)  && (bpp != 1)) ||
                    ((bpp == 1) && (bits != 8)) ||
                    ((bpp == 3) && (bits != 24)))
                    throw new IllegalArgumentException("format=" + format +
                                                       ", bpp=" + bpp +
                                                       ", bits=" + bits);

                // decompress with ImageIO
                BufferedImage bi = createImageJPEG(Arrays.copyOf(byteArray, appendedSize), props);

                // BufferedImage type
                switch(bi.getType()) {
                    // Gray JPEG: the raster's own byte array is normalized in place.
                    case BufferedImage.TYPE_BYTE_GRAY:
                        byteArray = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();

                        if(normalize) normalizeGray(byteArray, (min==-1)?0:min,(max==-1)?255:max);

                        // Reuses the decoded raster under the LUT color model, so no pixel data is
                        // copied.
                        if(colorMap!=null && !colorMap.equals(ColorMap.NONE)) {
                            // GRAYSCALE color map feature
                            destImage = new BufferedImage(colorMap.getLUT(bits),
                                                          bi.getRaster(),
                                                          false,
                                                          props);
                        } else {
                            destImage = bi;
                        }
                        break;

                    // Each of these decoded types is rejected with its BufferedImage type number.
                    case BufferedImage.TYPE_BYTE_INDEXED:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());

                    case BufferedImage.TYPE_INT_ARGB:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());

                    case BufferedImage.TYPE_INT_ARGB_PRE:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());

                    case BufferedImage.TYPE_INT_BGR:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());
                    case BufferedImage.TYPE_INT_RGB:
                        // Color JPEG decoded to packed ints is normalized in place on the raster's
                        // array and returned as is.
                        intArray = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
                        if(normalize) normalizeRGB(intArray, (min==-1)?0:min,(max==-1)?255:max);

                        destImage = bi;
                        break;

                    case BufferedImage.TYPE_USHORT_555_RGB:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());
                    case BufferedImage.TYPE_USHORT_565_RGB:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());
                    case BufferedImage.TYPE_USHORT_GRAY:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());

                    case BufferedImage.TYPE_3BYTE_BGR:
                        // In TYPE_3BYTE_BGR each pixel is stored as B, G, R, which is why the BGR
                        // variant of the normalizer is used.
                        byteArray = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
                        if(normalize) normalizeBGR(byteArray, (min==-1)?0:min,(max==-1)?255:max);

                        destImage = bi;
                        break;

                    case BufferedImage.TYPE_4BYTE_ABGR:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());

                    case BufferedImage.TYPE_4BYTE_ABGR_PRE:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());

                    // Any other decoded type, including TYPE_CUSTOM, is rejected as well.
                    default:
                        throw new IllegalArgumentException("Unsupported image format: " +
                                                            bi.getType());
                }

                break;

            default:
                throw new IllegalArgumentException("tiFormat=" + format);
        }

        // Expansion happens only when it was requested and the frame actually carries an AOI;
        // otherwise the AOI-sized image is returned.
        return (aoiExpansion && isAOI) ?
               expanseAOI(destImage, props) : destImage;
    }

    /**
     * Convert BufferedImage to TI IMAGE
     * @param bi non-null BufferedImage
     * @return TI IMAGE
     */
    public static IMAGE toIMAGE(BufferedImage bi) {
        return toIMAGE(bi, false);
    }

    public static IMAGE toIMAGE(BufferedImage bi, boolean rejectNonArchival) {
        // The metadata is derived from the image; rejectNonArchival is passed on unchanged.
        TImageMetadata tiMetadata = new TImageMetadata(bi, rejectNonArchival);

        if(tiMetadata == null)
            throw new NullPointerException("tiMetadata == null!");

        // Starts from an empty IMAGE that the next two steps fill.
        IMAGE ti = new IMAGE(0);

        // Header fields are written first, then the pixel body is attached.
        tiMetadata.write(ti);
        // For TYPE_BYTE_GRAY the frame buffer is the raster's own array; every other type gets a
        // new array.
        ti.setImageFrameBuffer(getData(bi));

        return ti;
    }

    /** @return non-null IMAGE, body with pixels */
    public IMAGE toIMAGE() {
        // Works on the held image; metadata is rebuilt from it and the held TImageMetadata is not
        // used.
        return toIMAGE(bufferedImage);
    }

    public IMAGE toIMAGE(final boolean rejectNonArchival) {
        return toIMAGE(bufferedImage, rejectNonArchival);
    }

    /**
     * Indicates if an image format is supported.
     * @param format image format id
     */
    public static boolean isSupported(int format) {
        // Looks up the id in ImageFormat and reports that constant's own support flag.
        return ImageFormat.valueOf(format).isSupported();
    }

    /**
     * @return true if this IMAGE contains an Area of Interest
     */
    public static boolean containsAOI(IMAGE ti) {
        // True when either AOI dimension is set, while toBufferedImage requires both to be set.
        return ((ti.getFrameHeader().aoiHeight != -1) ||
                (ti.getFrameHeader().aoiWidth  != -1));
    }

    /**
     * @param bi non null BufferedImage
     * @return Hashtable of BufferedImage properties
     */
    public static Hashtable<String, Object> getProperties(BufferedImage bi) {
        // getPropertyNames returns null when the image has no properties.
        String[] propertyNames = bi.getPropertyNames();

        // A null result, not an empty table, means the image has no properties.
        if(propertyNames == null) return null;

        Hashtable<String, Object> properties = new Hashtable<String, Object>(32);

        for(int i = 0; i < propertyNames.length; i++) {
            String name = propertyNames[i];
            // Hashtable rejects null values, so every listed name must map to a non-null property.
            properties.put(name, bi.getProperty(name));
        }

        return properties;
    }

    // PRIVATE ******************************************
    /**
     * Create a gray 8 or 16 bits per pixel image
     *
     * @param w width
     * @param h height
     * @param bits bits per pixel
     * @param db image data
     *
     * @return BufferedImage gray scale image
     */
    private static BufferedImage createImageGray(int w, int h,  int bits,
                        DataBuffer db, Hashtable<?, ?> props) {
        // One band, pixel stride 1 and scanline stride w, so the buffer holds wh samples row by
        // row.
        WritableRaster raster =
            Raster.createInterleavedRaster(db, w, h, w, 1, new int[] { 0 }, null);

        // bits sets how many bits of each sample are significant, for example 12 in a 16-bit
        // buffer; the data type is taken from db so this serves both byte and ushort buffers.
        ColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY),
                                                new int[] { bits },
                                                false, // last image component is not alpha
                                                true, // alpha is pre-multiplied
                                                Transparency.OPAQUE,
                                                db.getDataType());

        // The properties are attached to the image and can be read back with getProperty.
        return new BufferedImage(cm, raster, false, props);
    }

    /**
     * Create an indexed image with a specific ColorModel attribute
     * @param cm IndexColorModel or derived class
     * @param w image width
     * @param h image height
     * @param db image data
     */
    private static BufferedImage createImageIndexed(ColorModel cm,
                                                    int w, int h, DataBuffer db,
                                                    Hashtable<?, ?> props) {
        // Same one-band layout as the gray image; each sample is used as an index into cm.
        WritableRaster raster =
            Raster.createInterleavedRaster(db, w, h, w, 1, new int[] { 0 }, null);

        return new BufferedImage(cm, raster, false, props);
    }

    /**
     * Create a RGB 24 bits per pixel image, possibly with AOI
     *
     * @param w width
     * @param h height
     * @param db image data
     */
    private static BufferedImage createImageRGB(int w, int h, DataBuffer db,
                                                Hashtable<?, ?> props) {
        // The masks take R, G and B from the low 24 bits of each int; with a zero alpha mask the
        // image is opaque.
        ColorModel cm = new DirectColorModel(24,
                                            0x00ff0000, // Red
                                            0x0000ff00, // Green
                                            0x000000ff, // Blue
                                            0x0 // Alpha
                                           );

        // Gives a packed sample model of w x h with one int per pixel, matching the arrays built
        // by createIntArray.
        SampleModel sm = cm.createCompatibleSampleModel(w, h);

        // Wraps db directly, so the image and the int array share storage.
        WritableRaster raster = WritableRaster.createWritableRaster(sm, db, null);

        return new BufferedImage(cm, raster, false, props);
    }

    /**
     * Expand an AOI image into a full source size RGB image
     *
     * @param srcImage source image BufferedImage
     * @param props Hashtable of BufferedImage properties
     */
    private static BufferedImage expanseAOI(BufferedImage srcImage,
                                            Hashtable<?, ?> props) {
        // Checked first, since the image is drawn below.
        if(srcImage == null)
            throw new NullPointerException("srcImage == null!");

        // These entries come from the table built by createProperties; a missing or non-Integer
        // value fails on the cast or on unboxing.
        int srcWidth  = (Integer) props.get("VSv3.hdr.frm.sourceWidth");
        int srcHeight = (Integer) props.get("VSv3.hdr.frm.sourceHeight");
        int xStart    = (Integer) props.get("VSv3.hdr.frm.xStart");
        int yStart    = (Integer) props.get("VSv3.hdr.frm.yStart");

        // suppose RGB buffer only

        ColorModel cm = new DirectColorModel(24,
                                             0x00ff0000, // Red
                                             0x0000ff00, // Green
                                             0x000000ff, // Blue
                                             0x0 // Alpha
                                             );

        // The full-size canvas starts with every pixel zero, which is black around the AOI.
        WritableRaster raster = cm.createCompatibleWritableRaster(srcWidth, srcHeight);

        BufferedImage bi = new BufferedImage(cm, raster, false, props);

        // draw the AOI at its offset in the source frame
        Graphics2D g2d = bi.createGraphics();
        // Draws the AOI at its offset; for example a 100 x 50 AOI at (20, 30) covers x 20 to 119
        // and y 30 to 79 of the canvas, and gray or indexed sources are converted to RGB by
        // drawing.
        g2d.drawImage(srcImage, xStart, yStart, null);

        // Releases cached resources of the AOI image after it has been drawn.
        srcImage.flush();
        g2d.dispose();

        return bi;
    }

    /**
     * JPEG decompression with Java ImageIO
     *
     * @param dataArray array of a compressed jpeg image
     * @param properties Hashtable of BufferedImage properties
     */
    private static BufferedImage createImageJPEG(byte[] dataArray,
                                                 Hashtable<?, ?> properties) {
        // disable the ImageIO disk cache
        ImageIO.setUseCache(false);

        // Takes the first registered JPEG reader; next() throws NoSuchElementException if there is
        // none.
        ImageReader reader = ImageIO.getImageReadersByFormatName("JPG").next();
        BufferedImage bi;
        ImageInputStream iis = null;

        try {
            // Reads from memory, so with the cache off no temporary file is involved.
            iis = ImageIO.createImageInputStream(new ByteArrayInputStream(dataArray));

            // Forward-only input is enough because only the first image is read.
            reader.setInput(iis, true /* seekForwardOnly */);

            // Reads only image index 0 of the stream.
            bi = reader.read(0);
        } catch(IOException ioe) {
            // Every failure, I/O or otherwise, reaches the caller as IllegalArgumentException.
            throw new IllegalArgumentException(ioe);
        } catch(Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            try {
                // Closing errors are ignored because the image has already been read or the error
                // is already being thrown.
                if(iis != null) iis.close();
            } catch(IOException ex) {}
        }

        // The decoded color model and raster are reused as they are.
        ColorModel cm = bi.getColorModel();

        // Rebuilt only to attach the properties; the pixel data is shared with the decoded image.
        return new BufferedImage(cm, bi.getRaster(), cm.isAlphaPremultiplied(), properties);
    }

    /**
     * Build 16 bits gray values from little endian byte pairs.
     */
    private static short[] createShortArray(byte[] byteArray,
                                            int wh,
                                            int bits) {
        // One short per pixel; byteArray must hold at least 2 * wh bytes.
        short[] shortArray = new short[wh];

        for(int i = 0, j = 0; i < wh; i++) {
            int gray0 = byteArray[j++] & 0xFF;
            // The second byte of each pair is the high byte.
            int gray1 = (byteArray[j++] & 0xFF);

            // Little Endian
            int pixel = gray1 << 8 | gray0; // 16 bits gray scale

            // Values are not masked to bits; for example bytes 0x34, 0x12 give 0x1234.
            shortArray[i] = (short) pixel; // 16 bits gray scale
        }

        return shortArray;
    }

    /**
     * Pack R, G, B bytes of each pixel into an int.
     * Pixels are in the form <0xFF><R><G><B>.
     */
    private static int[] createIntArray(byte[] byteArray,
                                        int wh,
                                        int bpp) {
        // The caller's size check guarantees bpp * wh bytes, and bpp is 3 or 4 here.
        int[] intArray = new int[wh];

        for(int i = 0, j = 0; i < wh; i++) {
            int red   = byteArray[j]   & 0xFF;
            int green = byteArray[j + 1] & 0xFF;
            int blue  = byteArray[j + 2] & 0xFF;

            // For example R = 0x10, G = 0x20, B = 0x30 gives 0xFF102030.
            intArray[i] = 0xFF << 24 | red << 16 | green << 8 | blue;
            // Steps by bpp, so any bytes after the third in a pixel are skipped.
            j += bpp;
        }

        return intArray;
    }

    /**
     * Look for extrema values in a 8 bits per pixel gray scale image
     *
     * @param array an image pixels data
     * @return the minimum and maximum pixel values in this image.
     */
    private static int[] getExtrema(byte[] array) {
        // Starts at the opposite extremes so the first pixel sets both; an empty array returns
        // {255, 0}.
        int max = 0;
        int min = 255;

        for(int i : array) {
            // Masks the sign-extended byte so values are 0 to 255.
            i &= 0xFF; // byte stored in a int
            max = (max >= i) ? max : i;
            min = (min <= i) ? min : i;
        }

        return new int[] { min, max };
    }

    /**
     * Look for extrema values in a 16 bits per pixel gray scale image
     *
     * @param array an image pixels data
     * @return the minimum and maximum pixel values in this image.
     */
    private static int[] getExtrema(short[] array) {
        int max = 0;
        // Starts above any 16-bit value; an empty array returns {0xFFFFF, 0}.
        int min = 0xFFFFF; // max in 20 bits

        for(int i : array) {
            // Masks the sign-extended short so values are 0 to 65535.
            i &= 0xFFFF; // short value stored in a int
            max = (max >= i) ? max : i;
            min = (min <= i) ? min : i;
        }

        return new int[] { min, max };
    }

    /**
     * Look for extrema values in a 24 bits per pixel color image
     *
     * @param array an image pixels data, Red, Green and Blue
     *          are packed in a 3 bytes value.
     * @return the minimum and maximum pixel values in this image.
     */
    private static int[] getExtrema(int[] array) {
        int max = 0;
        int min = 255;

        // Extrema are of luminance, not of single channels; for example pure red (255, 0, 0) gives
        // 76.
        for(int pixel : array) {
            // luminance
            pixel = (int) (0.299d * ((pixel >> 16) & 0xFF) +
                           0.587d * ((pixel >>  8) & 0xFF) +
                           0.114d * (pixel & 0xFF));

            // The luminance is at most 255, so starting min at 255 is enough.
            max = (max >= pixel) ? max : pixel;
            min = (min <= pixel) ? min : pixel;
        }

        return new int[] { min, max };
    }

    /** Normalize intensity values in an 8 bits per pixel gray scale image */
    private static byte[] normalizeGray(byte[] dataArray,
                                        int lowest, int highest) {
        // An empty or inverted window is rejected before any pixel changes.
        if(highest <= lowest)
            throw new IllegalArgumentException(highest + " <= " + lowest);

        int[] extrema = getExtrema(dataArray);

        // A flat image is returned unchanged, which also avoids dividing by zero below.
        if(extrema[0] == extrema[1]) return dataArray;

        // The working window is the overlap of the image range and the requested range.
        int min = Math.max(extrema[0], lowest);
        int max = Math.min(extrema[1], highest);

        // Maps min to 0 and max to 255; for example min 50 and max 200 give constant 1.7 and
        // offset 85, so 50 goes to 0, 125 to 127 and 200 to 255.
        double constant = 255.0 / (max - min);
        double offset = constant * min;
        int pixel;

        for(int i = 0, size = dataArray.length; i < size; i++) {
            pixel = dataArray[i] & 0xFF;

            // Pixels outside the window are first clamped to its edges.
            if(pixel < min) pixel = min;
            if(pixel > max) pixel = max;

            // The cast keeps the low 8 bits, so 255 is stored as byte -1, which reads back as
            // 0xFF.
            dataArray[i] = (byte) (constant * pixel - offset);
        }

        return dataArray;
    }

    /** Normalize intensity values in a 16 bits per pixel gray scale image */
    private static short[] normalizeGray(short[] dataArray,
                                         int colors,
                                         int lowest, int highest) {
        if(highest <= lowest)
            throw new IllegalArgumentException(highest + " <= " + lowest);

        // Uses the short overload, which masks each value to 16 bits.
        int[] extrema = getExtrema(dataArray);

        // As in the 8-bit version, a flat image is returned unchanged.
        if(extrema[0] == extrema[1]) return dataArray;

        int min = Math.max(extrema[0], lowest);
        // The upper edge is also capped at colors, the largest value for the given bits.
        int max = Math.min(extrema[1], Math.min(colors, highest));

        // Scales to 0 to colors; for example bits 12 gives colors 4095, and with min 100 and max
        // 1100 the constant is 4.095, so 600 goes to 2047.
        double constant = 1.0 * colors / (max - min);
        double offset = constant * min;
        int pixel;

        for(int i = 0, size = dataArray.length; i < size; i++) {
            // colors is an all-ones mask, so any bits above the bit depth are dropped before
            // clamping.
            pixel = dataArray[i] & colors;

            if(pixel < min) pixel = min;
            if(pixel > max) pixel = max;

            // Results stay within 0 to colors, which fits the 16-bit sample.
            dataArray[i] = (short) (constant * pixel - offset); // 2 bytes pixel intensity
        }

        return dataArray;
    }

    /** Normalize intensity values in an 8 bits per pixel color image */
    private static int[] normalizeRGB(int[] dataArray,
                                      int lowest, int highest) {
        // The window is found on luminance, as computed by the int overload of getExtrema.
        int[] extrema = getExtrema(dataArray);
        int min = Math.max(extrema[0], lowest);
        int max = Math.min(extrema[1], highest);

        // Same linear map as the gray version, applied to luminance.
        double constant = 255.0 / (max - min);
        double offset = constant * min;
        int pixel, r, g, b;
        double dY;

        for(int i = 0, size = dataArray.length; i < size; i++) {
            // assume RGB scheme, ignore Alpha

            pixel = dataArray[i];

            // Channels are taken from the low 24 bits; any alpha byte is ignored.
            r = (pixel >> 16) & 0xFF;
            g = (pixel >> 8) & 0xFF;
            b = pixel & 0xFF;

            // after normalization, Red, Green and Blue are in 0 - 255 range

            // luminance based scaling
            dY = constant -
                 offset / (0.299d * r + 0.587d * g + 0.114d * b);

            // The factor constant - offset / Y scales each channel so that luminance Y maps to
            // constant * Y - offset while channel ratios stay the same; for min 50 and max 200 a
            // gray 125 gets 1.02 and becomes 127. For black Y is 0, the product is NaN, and the
            // int cast gives 0.
            r *= dY; if(r < 0) r = 0; if(r > 255) r = 255;
            g *= dY; if(g < 0) g = 0; if(g > 255) g = 255;
            b *= dY; if(b < 0) b = 0; if(b > 255) b = 255;

            // The result is always written with alpha 0xFF.
            dataArray[i] = (0xFF << 24 | r << 16 | g << 8 | b);
        }

        return dataArray;
    }

    /** Normalize intensity values in an image */
    private static byte[] normalizeBGR(byte[] dataArray,
                                       int lowest, int highest) {
        // Uses the byte overload, so the window comes from the single B, G and R bytes, not from
        // luminance.
        int[] extrema = getExtrema(dataArray);
        int min = Math.max(extrema[0], lowest);
        int max = Math.min(extrema[1], highest);

        double constant = 255.0 / (max - min);
        double offset = constant * min;
        int r, g, b;
        double dY;

        // Steps one pixel of 3 bytes at a time, so the length must be a multiple of 3.
        for(int i = 0, size = dataArray.length; i < size; i += 3) {
            // assume BGR scheme
            r = dataArray[i + 2] & 0xFF;
            g = dataArray[i + 1] & 0xFF;
            // The first byte of each BGR triple is blue.
            b = dataArray[i    ] & 0xFF;

            // after normalization, Red, Green and Blue are in 0 - 255 range

            // luminance based scaling
            dY = constant -
                 offset / (0.299d * r + 0.587d * g + 0.114d * b);

            r *= dY; if(r < 0) r = 0; if(r > 255) r = 255;
            g *= dY; if(g < 0) g = 0; if(g > 255) g = 255;
            b *= dY; if(b < 0) b = 0; if(b > 255) b = 255;

            // Results are written back in the same B, G, R order.
            dataArray[i + 2] = (byte) r;
            dataArray[i + 1] = (byte) g;
            dataArray[i    ] = (byte) b;
        }

        return dataArray;
    }

    /** Get image data from BufferedImage */
    private static byte[] getData(BufferedImage bi) {
        // Each case returns R, G, B triples except the two gray cases.
        int imageType   = bi.getType();
        int[] intArray;
        byte[] byteArray, data;
        int length;

        switch(imageType) {
            // Alpha is dropped; each (byte) cast keeps only the low 8 bits of the shifted value.
            case BufferedImage.TYPE_INT_ARGB: {
                intArray = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
                length   = intArray.length;
                data     = new byte[3 * length];

                // Writes 3 bytes per int in R, G, B order.
                for(int i = 0, pos = 0; i < length; i++) {
                    data[pos++] = (byte) (intArray[i] >>> 16);  // R
                    data[pos++] = (byte) (intArray[i] >>> 8);   // G
                    data[pos++] = (byte) (intArray[i] & 0xFF);  // B
                }
                return data;
            }

            // Same packing as the ARGB case.
            case BufferedImage.TYPE_INT_RGB: {
                intArray = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
                length   = intArray.length;
                data     = new byte[3 * length];

                for(int i = 0, pos = 0; i < length; i++) {
                    data[pos++] = (byte) (intArray[i] >>> 16);  // R
                    data[pos++] = (byte) (intArray[i] >>> 8);   // G
                    data[pos++] = (byte) (intArray[i] & 0xFF);  // B
                }
                return data;
            }

            // TYPE_INT_BGR keeps red in the low byte and blue in bits 16 to 23, so taking the low
            // byte first still gives R, G, B order.
            case BufferedImage.TYPE_INT_BGR: {
                intArray = ((DataBufferInt) bi.getRaster().getDataBuffer()).getData();
                length   = intArray.length;
                data     = new byte[3 * length];

                for(int i = 0, pos = 0; i < length; i++) {
                    data[pos++] = (byte) (intArray[i] & 0xFF);  // B
                    data[pos++] = (byte) (intArray[i] >>> 8);   // G
                    data[pos++] = (byte) (intArray[i] >>> 16);  // R
                }
                return data;
            }

            case BufferedImage.TYPE_BYTE_GRAY:
                // Returns the raster's own array without copying, so the IMAGE buffer shares
                // storage with the image.
                return ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();

            // Written low byte first, the same order that createShortArray reads back.
            case BufferedImage.TYPE_USHORT_GRAY: {
                short[] shortArray = ((DataBufferUShort) bi.getRaster().getDataBuffer()).getData();
                length = shortArray.length;
                data   = new byte[2 * length];

                for(int i = 0, pos = 0; i < length; i++) {
                    data[pos++] = (byte) (shortArray[i]);       // gray, low byte
                    data[pos++] = (byte) (shortArray[i] >>> 8); // gray, high byte
                }
                return data;
            }

            // Each B, G, R triple is reordered into R, G, B.
            case BufferedImage.TYPE_3BYTE_BGR: {
                byteArray = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
                length   = byteArray.length;
                data     = new byte[length];

                for(int i = 0, pos = 0; pos < length;) {
                    data[pos++] = byteArray[i + 2]; // R
                    data[pos++] = byteArray[i + 1]; // G
                    data[pos++] = byteArray[i];     // B
                    i += 3;
                }
                return data;
            }

            // Each pixel is A, B, G, R; the alpha byte is skipped, so n input bytes give 3 * (n /
            // 4) output bytes.
            case BufferedImage.TYPE_4BYTE_ABGR: {
                byteArray = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
                length   = 3 * (byteArray.length / 4);
                data     = new byte[length];

                for(int i = 0, pos = 0; pos < length;) {
                    data[pos++] = byteArray[i + 3]; // R
                    data[pos++] = byteArray[i + 2]; // G
                    data[pos++] = byteArray[i + 1]; // B
                    i += 4;
                }
                return data;
            }

            // getRGB converts any other type to default ARGB ints, which are then packed like
            // TYPE_INT_RGB.
            default: { // support other BufferedImage types
                // Scan size equals the width, so the array holds the whole image row by row.
                intArray = bi.getRGB(0, 0, bi.getWidth(), bi.getHeight(), null, 0, bi.getWidth());
                length   = intArray.length;
                data     = new byte[3 * length];

                for(int i = 0, pos = 0; i < length; i++) {
                    data[pos++] = (byte) (intArray[i] >>> 16);  // R
                    data[pos++] = (byte) (intArray[i] >>> 8);   // G
                    data[pos++] = (byte) (intArray[i] & 0xFF);  // B
                }

                return data;
            }
        }
    }

    /** Convert a BufferedImage to a TYPE_INT_RGB image */
    public static BufferedImage toImageRGB(BufferedImage src) {
        // Only the type is checked; an image that is already TYPE_INT_RGB comes back as the same
        // instance.
        int type = src.getType();

        if(type == BufferedImage.TYPE_INT_RGB) return src;

        // The new image has the same size as the source.
        BufferedImage dest = new BufferedImage(src.getWidth(), src.getHeight(),
                                               BufferedImage.TYPE_INT_RGB);

        // Drawing converts the source pixels into the packed RGB format.
        dest.getGraphics().drawImage(src, 0, 0, null);
        // flush releases the source's cached resources; the source stays usable afterwards.
        src.flush();

        return dest;
    }

}
