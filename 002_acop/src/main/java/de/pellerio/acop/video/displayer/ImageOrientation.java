package de.pellerio.acop.video.displayer;

/**
 * How the displayed image is turned against the camera frame.
 */
public enum ImageOrientation {
	/**
	 * valueOf and name() depend on these exact names; renaming one changes both.
	 */
	NoChange,
	RotationBy90CW,
	RotationBy90CCW,
	RotationBy180
}
