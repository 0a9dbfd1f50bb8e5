/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.types;

import de.pellerio.tine.dataUtils.DataCopy;

/**
 * A video frame: a 188-byte header (source header and frame header) followed by the pixels.
 */
public class IMAGE implements Cloneable {
	public static final int HEADER_SIZE = 188;

	public static class SourceHeader {
		public int baseTag;
		public int cameraPortId;
		public String cameraPortName = "";
		public int timestampSeconds;
		public int timestampMicroseconds;
		public int totalLength;
		public int versionTag;
	}

	/**
	 * A new header has no area of interest (aoiWidth and aoiHeight -1) and format 0 (gray).
	 */
	public static class FrameHeader {
		public int sourceWidth;
		public int sourceHeight;
		public int aoiWidth = -1;
		public int aoiHeight = -1;
		public int xStart;
		public int yStart;
		public int bytesPerPixel;
		public int effectiveBitsPerPixel;
		public int horizontalBinning;
		public int verticalBinning;
		public int sourceFormat;
		public int imageFormat;
		public int frameNumber;
		public int eventNumber;
		public float xScale;
		public float yScale;
		public float imageRotation;
		public float fspare1;
		public float fspare2;
		public float fspare3;
		public int imageFlags;
		public int appendedFrameSize;
		public int ispare1;
		public int ispare2;
		public int ispare3;
	}

	private SourceHeader sourceHeader = new SourceHeader();
	private FrameHeader frameHeader = new FrameHeader();
	private byte[] imageFrameBuffer;

	public IMAGE() {
		this(0);
	}

	/**
	 * @param bufferSize initial length of the frame buffer
	 */
	public IMAGE(int bufferSize) {
		imageFrameBuffer = new byte[bufferSize];
	}

	public SourceHeader getSourceHeader() {
		return sourceHeader;
	}

	public FrameHeader getFrameHeader() {
		return frameHeader;
	}

	public byte[] getImageFrameBuffer() {
		return imageFrameBuffer;
	}

	public void setImageFrameBuffer(byte[] imageFrameBuffer) {
		this.imageFrameBuffer = imageFrameBuffer;
	}

	/**
	 * A deep copy: new headers and a new frame buffer.
	 */
	@Override
	public IMAGE clone() {
		IMAGE copy = new IMAGE(0);
		DataCopy.copyFields(sourceHeader, copy.sourceHeader);
		DataCopy.copyFields(frameHeader, copy.frameHeader);
		copy.imageFrameBuffer = imageFrameBuffer.clone();
		return copy;
	}
}
