package de.pellerio.acop.video.displayer;

import de.pellerio.tine.types.IMAGE;

/**
 * Receives the frames of a video link. The IMAGE handed over is the link's own buffer, which the
 * next frame overwrites: a receiver that keeps it must copy it.
 */
public interface TineImageReceiver {

	/**
	 * Called once before the first frame of a new link.
	 */
	public void resetForReceiving();

	/**
	 * The same ownership rule applies here: copy the image before the next frame arrives.
	 */
	public void updateValue(IMAGE image);

	public void updateValue(IMAGE image, LinkData linkData);
}
