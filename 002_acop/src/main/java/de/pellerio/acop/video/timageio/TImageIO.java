/*
 * Reads and writes video frames as image files whose V3 headers travel as PNG text entries. read
 * takes the first ImageIO reader for the file, reads image 0 and its metadata, and turns each
 * standard "Text" entry into a typed property through TImageMetadata.parseProperty. It then
 * rebuilds the image with those properties so that TImageMetadata can recover the headers. write
 * does the reverse: it turns each metadata property into a tEXt entry, merges them into the
 * writer's default PNG metadata and writes the image, so a file written here reads back with the
 * same header fields.
 */
package de.pellerio.acop.video.timageio;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

/**
 * Reads and writes video frames as PNG files that keep the frame's V3 headers: each header field
 * is a PNG text entry named as its {@link TImageMetadata} property.
 */
public class TImageIO {

	/**
	 * Name of the PNG writer's native metadata tree; tEXt entries are merged into this tree, not
	 * into the standard one.
	 */
	private static final String PNG_FORMAT = "javax_imageio_png_1.0";

	private TImageIO() {}

	/**
	 * Reads an image file (any format ImageIO reads); header text entries become the image's
	 * properties and its metadata.
	 */
	public static TBufferedImage read(File file) throws IOException {
		if (!file.canRead()) {
			throw new FileNotFoundException(file.getPath());
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				throw new IOException("no image reader for " + file);
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				BufferedImage bi = reader.read(0);
				IIOMetadata metadata = reader.getImageMetadata(0);
				Hashtable<String, Object> props = new Hashtable<String, Object>();
				if (metadata != null && metadata.isStandardMetadataFormatSupported()) {
					Node root = metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
					// In the standard metadata tree, text chunks sit under "Text" nodes, one
					// TextEntry child each with "keyword" and "value" attributes; all other nodes
					// are skipped.
					for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
						if (!"Text".equals(n.getNodeName())) {
							continue;
						}
						for (Node e = n.getFirstChild(); e != null; e = e.getNextSibling()) {
							IIOMetadataNode entry = (IIOMetadataNode) e;
							// Converts the text back to the header field's type, e.g. keyword
							// "VSv3.hdr.frm.sourceWidth" with value "640" gives Integer 640; keys
							// naming no header field, or unparsable numbers, give null and are
							// dropped.
							Object value = TImageMetadata.parseProperty(entry.getAttribute("keyword"), entry.getAttribute("value"));
							if (value != null) {
								props.put(entry.getAttribute("keyword"), value);
							}
						}
					}
				}
				// Properties can only be given when a BufferedImage is built, so a new image is
				// made over the same raster and color model.
				BufferedImage image = new BufferedImage(bi.getColorModel(), bi.getRaster(), bi.isAlphaPremultiplied(), props);
				// false: a file without header entries is still accepted, and its headers come
				// from the image's own size and pixel type.
				return new TBufferedImage(image, new TImageMetadata(image, false));
			} finally {
				// Released even when reading fails; the stream itself is closed by the enclosing
				// try.
				reader.dispose();
			}
		}
	}

	/**
	 * Writes the image as PNG with its metadata as text entries; an existing file is replaced.
	 */
	public static void write(TBufferedImage tbi, File file) throws IOException {
		BufferedImage bi = tbi.getBufferedImage();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		try {
			ImageWriteParam param = writer.getDefaultWriteParam();
			IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(bi), param);
			if (tbi.getMetadata() != null) {
				IIOMetadataNode text = new IIOMetadataNode("tEXt");
				for (Map.Entry<String, Object> p : tbi.getMetadata().getProperties().entrySet()) {
					IIOMetadataNode entry = new IIOMetadataNode("tEXtEntry");
					entry.setAttribute("keyword", p.getKey());
					// Values are stored as text, e.g. Integer 640 as "640"; read parses them back
					// by the field's type.
					entry.setAttribute("value", p.getValue().toString());
					text.appendChild(entry);
				}
				IIOMetadataNode root = new IIOMetadataNode(PNG_FORMAT);
				root.appendChild(text);
				metadata.mergeTree(PNG_FORMAT, root);
			}
			// Deleted first because a file output stream does not truncate, and bytes of a longer
			// old file would otherwise remain after the new PNG.
			if (file.exists() && !file.delete()) {
				throw new IOException("cannot replace " + file);
			}
			try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
				// ImageIO returns null when no stream provider can write to the file.
				if (out == null) {
					throw new IOException("cannot write " + file);
				}
				writer.setOutput(out);
				writer.write(null, new IIOImage(bi, null, metadata), param);
			}
		} finally {
			writer.dispose();
		}
	}
}
