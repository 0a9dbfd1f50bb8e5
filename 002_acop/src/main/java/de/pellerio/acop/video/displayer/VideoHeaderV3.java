package de.pellerio.acop.video.displayer;

import de.pellerio.tine.types.IMAGE;

import java.util.Date;

/**
 * A video frame in the V3 format: an IMAGE with its source and frame header at hand.
 * <code>sourceHeader</code> and <code>frameHeader</code> are the IMAGE's own header objects.
 */
public class VideoHeaderV3 implements Cloneable {

	public final IMAGE.SourceHeader sourceHeader;
	public final IMAGE.FrameHeader frameHeader;

	private final IMAGE image;

	public VideoHeaderV3(IMAGE image) {
		this.image = image;
		this.sourceHeader = image.getSourceHeader();
		this.frameHeader = image.getFrameHeader();
	}

	public IMAGE getImage() {
		return image;
	}

	/**
	 * A deep copy of both headers and of the frame data. The new buffer holds at least the
	 * unpacked frame (width * height * bytes per pixel), so a compressed frame can be unpacked into
	 * it.
	 */
	@Override
	public VideoHeaderV3 clone() {
		IMAGE copy = new IMAGE(0);
		IMAGE.SourceHeader sh = copy.getSourceHeader();
		sh.baseTag = sourceHeader.baseTag;
		sh.cameraPortId = sourceHeader.cameraPortId;
		sh.cameraPortName = sourceHeader.cameraPortName;
		sh.timestampSeconds = sourceHeader.timestampSeconds;
		sh.timestampMicroseconds = sourceHeader.timestampMicroseconds;
		sh.totalLength = sourceHeader.totalLength;
		sh.versionTag = sourceHeader.versionTag;

		IMAGE.FrameHeader fh = copy.getFrameHeader();
		fh.sourceWidth = frameHeader.sourceWidth;
		fh.sourceHeight = frameHeader.sourceHeight;
		fh.aoiWidth = frameHeader.aoiWidth;
		fh.aoiHeight = frameHeader.aoiHeight;
		fh.xStart = frameHeader.xStart;
		fh.yStart = frameHeader.yStart;
		fh.bytesPerPixel = frameHeader.bytesPerPixel;
		fh.effectiveBitsPerPixel = frameHeader.effectiveBitsPerPixel;
		fh.horizontalBinning = frameHeader.horizontalBinning;
		fh.verticalBinning = frameHeader.verticalBinning;
		fh.sourceFormat = frameHeader.sourceFormat;
		fh.imageFormat = frameHeader.imageFormat;
		fh.frameNumber = frameHeader.frameNumber;
		fh.eventNumber = frameHeader.eventNumber;
		fh.xScale = frameHeader.xScale;
		fh.yScale = frameHeader.yScale;
		fh.imageRotation = frameHeader.imageRotation;
		fh.fspare1 = frameHeader.fspare1;
		fh.fspare2 = frameHeader.fspare2;
		fh.fspare3 = frameHeader.fspare3;
		fh.imageFlags = frameHeader.imageFlags;
		fh.appendedFrameSize = frameHeader.appendedFrameSize;
		fh.ispare1 = frameHeader.ispare1;
		fh.ispare2 = frameHeader.ispare2;
		fh.ispare3 = frameHeader.ispare3;

		byte[] src = image.getImageFrameBuffer();
		// AOI 100 x 50 at 2 bytes per pixel gives 10000 bytes. Math.max(0, ...) stops a negative
		// product from becoming an array length.
		int unpacked = Math.max(0, getAppendedWidth() * getAppendedHeight() * frameHeader.bytesPerPixel);
		// Only appendedFrameSize bytes are copied, capped by the source array; a negative size
		// copies nothing.
		int length = Math.min(src.length, Math.max(0, frameHeader.appendedFrameSize));
		// A 3000-byte JPEG of a 640 x 480, 1-byte frame gets a 307200-byte buffer: its first 3000
		// bytes are copied and the rest stays zero.
		byte[] buf = new byte[Math.max(length, unpacked)];
		System.arraycopy(src, 0, buf, 0, length);
		copy.setImageFrameBuffer(buf);
		return new VideoHeaderV3(copy);
	}

	/**
	 * @return the AOI width, or the source width when there is no AOI (-1)
	 */
	public int getAppendedWidth() {
		// Only -1 marks a missing AOI; any other value is used as it stands.
		return frameHeader.aoiWidth == -1 ? frameHeader.sourceWidth : frameHeader.aoiWidth;
	}

	/**
	 * @return the AOI height, or the source height when there is no AOI (-1)
	 */
	public int getAppendedHeight() {
		return frameHeader.aoiHeight == -1 ? frameHeader.sourceHeight : frameHeader.aoiHeight;
	}

	public Date getTimestampAsDate() {
		// The 1000L keeps the product in long. Microseconds are cut to whole milliseconds, so 1999
		// gives 1.
		return new Date(sourceHeader.timestampSeconds * 1000L + sourceHeader.timestampMicroseconds / 1000);
	}
}
