package de.pellerio.acop.video.displayer;

/**
 * Counts dropped frames from gaps in the frame numbers: after frame 7, frame 10 means 8 and 9
 * were dropped. A repeated or smaller number starts a new sequence and counts nothing.
 */
public class ImageCounter {

	private long received;
	private long dropped;
	private int lastFrameNumber;
	/**
	 * While first is set, lastFrameNumber holds no frame yet and is not compared.
	 */
	private boolean first = true;

	public void reset() {
		received = 0;
		dropped = 0;
		first = true;
	}

	public void calculate(int frameNumber) {
		if (!first && frameNumber > lastFrameNumber) {
			// After 7, frame 10 adds 10 - 7 - 1 = 2. The long arithmetic keeps wide gaps from
			// overflowing int.
			dropped += (long) frameNumber - lastFrameNumber - 1;
		}
		first = false;
		lastFrameNumber = frameNumber;
		received++;
	}

	public long getDroppedFrames() {
		return dropped;
	}

	/**
	 * @return the dropped frames as a fraction of all frames sent, 0 before the first frame
	 */
	public double getDroppedPercent() {
		long all = received + dropped;
		return all == 0 ? 0.0 : (double) dropped / all;
	}
}
