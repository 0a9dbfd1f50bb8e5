package de.pellerio.acop.video.displayer;

/**
 * A video frame or its header cannot be used.
 */
public class ImageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception: callers must catch it or declare it.
	 */
	public ImageException(String message) {
		super(message);
	}
}
