/*
 * Keeps a live subscription to a video analysis server's "Analysis" property and passes each
 * update on to listeners as a property change event. It also does one-shot blocking reads and
 * writes of the background, the precise background, the analysis parameters and the interferometer
 * image count. connect() opens the link through a lazily built AnalysisHandler, which picks the
 * image class that matches the analysis type. Each link callback first compares the server's
 * background id with the cached one, and on a change reloads both backgrounds and fires their
 * events. It then builds aImage from the shared receive buffer and fires it. Changing the type or
 * the access rate closes the link and reopens it. The type has to be set before the first
 * connect(), because switching on a null enum throws NullPointerException.
 */
package de.pellerio.acop.video;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionFailed;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.acop.video.analysis.AnalysisType;
import de.pellerio.acop.video.analysis.gaussian.AImage;
import de.pellerio.acop.video.analysis.interferometer.BesselIFMImage;
import de.pellerio.acop.video.analysis.interferometer.DIFMImage;
import de.pellerio.acop.video.analysis.interferometer.IFMImage;
import de.pellerio.acop.video.analysis.interferometer.SingleBesselIFMImage;
import de.pellerio.acop.video.displayer.TineHandler;
import de.pellerio.tine.client.TCallback;
import de.pellerio.tine.client.TLink;
import de.pellerio.tine.client.TLinkCallback;
import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.definitions.TErrorList;
import de.pellerio.tine.types.IMAGE;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;

/**
 * Connects and communicates with the video analysis server.
 */
public class VideoServerConnection {

	/**
	 * Registered listeners are notified when a new analysis image arrives.
	 */
	public static final String PROPERTY_A_IMAGE = "aImage";
	
	/**
	 * Registered listeners are notified when a new background image arrives.
	 */
	public static final String PROPERTY_BACKGROUND = "background";
	/**
	 * Fired from the link callback together with PROPERTY_BACKGROUND whenever the server's
	 * background id changes; the new values are the cached array and width.
	 */
	public static final String PROPERTY_PRECISE_BACKGROUND = "preciseBackground";
	public static final String PROPERTY_PRECISE_BACKGROUND_WIDTH = "preciseBackgroundWidth";

	/**
	 * Server property names; each one is addressed under server + "/" + device.
	 */
	private static final String ANALYSIS_PROPERTY = "Analysis";
	private static final String BACKGROUND_PROPERTY = "Background";
	private static final String PRECISE_BACKGROUND_PROPERTY = "PreciseBackground";
	private static final String BACKGROUND_ID_PROPERTY = "BackgroundId";
	private static final String ANALYSIS_PARAMETERS_PROPERTY = "AnalysisParameters";
	private static final String INTERFEROMETER_NUM_OF_IMAGES_PROPERTY = "InterferometerNumImages";

	/**
	 * Owns the subscription link and the receive buffer. TINE writes every update into
	 * analysisImage, and its pixel data goes into image, so both objects are reused for every
	 * update.
	 */
	private class AnalysisHandler implements TLinkCallback {

		private TLink tlink;
		private boolean isTransfering;

		private IMAGE image = new IMAGE();
		private AnalysisImage analysisImage;
		private final AnalysisType type;

		/**
		 * Builds a zero-filled template of the class for the given type, with profile arrays of
		 * MAX_WIDTH and MAX_HEIGHT so that received data fits. For every type except GAUSSIAN, the
		 * outer aImage is also seeded with a copy, so getAImage() returns an image of the right
		 * class before the first update arrives.
		 */
		public AnalysisHandler(AnalysisType type) {
			this.type = type;
			switch (type) {
			case GAUSSIAN:
				analysisImage = new AImage(image, 0, 0, 0, 0, 0, 0, 0, 0, 0.0,
						new double[Definitions.MAX_WIDTH], 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
						0.0, new double[Definitions.MAX_HEIGHT], 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, true, false,
						true);
				break;
			case INTERFEROMETER_BESSEL:
				analysisImage = new BesselIFMImage(image, 0, 0, 0, 0, 0, 0, 0,
						0, 0.0, new double[Definitions.MAX_WIDTH], new double[Definitions.MAX_HEIGHT], 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
						0, false, true, false);
				aImage = new BesselIFMImage((BesselIFMImage) analysisImage);
				break;
			case INTERFEROMETER_BESSEL_H:
				analysisImage = new SingleBesselIFMImage(image, 0, 0, 0, 0, 0,
						0, 0, 0, 0.0, new double[Definitions.MAX_WIDTH], new double[Definitions.MAX_HEIGHT], 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0, false, true, false, false);
				aImage = new SingleBesselIFMImage(
						(SingleBesselIFMImage) analysisImage);
				break;
			case INTERFEROMETER_BESSEL_V:
				analysisImage = new SingleBesselIFMImage(image, 0, 0, 0, 0, 0,
						0, 0, 0, 0.0, new double[Definitions.MAX_WIDTH], new double[Definitions.MAX_HEIGHT], 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0, false, true, false, false);
				aImage = new SingleBesselIFMImage(
						(SingleBesselIFMImage) analysisImage);
				break;
			case INTERFEROMETER_BOTH:
				analysisImage = new DIFMImage(image, 0, 0, 0, 0, 0, 0, 0, 0,
						0.0, new double[Definitions.MAX_WIDTH], new double[Definitions.MAX_HEIGHT], 0.0, 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0,
						false, true, false);
				aImage = new DIFMImage((DIFMImage) analysisImage);
				break;
			case INTERFEROMETER_H:
				analysisImage = new IFMImage(image, 0, 0, 0, 0, 0, 0, 0, 0,
						0.0, new double[Definitions.MAX_WIDTH], new double[Definitions.MAX_HEIGHT], 0.0, 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0, false, true, false, false);
				aImage = new IFMImage((IFMImage) analysisImage);
				break;
			case INTERFEROMETER_V:
				// Same as INTERFEROMETER_H except for the last boolean argument.
				analysisImage = new IFMImage(image, 0, 0, 0, 0, 0, 0, 0, 0,
						0.0, new double[Definitions.MAX_WIDTH], new double[Definitions.MAX_HEIGHT], 0.0, 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0, false, true, false, true);
				aImage = new IFMImage((IFMImage) analysisImage);
				break;
			}
		}

		/**
		 * Runs for each link update. Updates are ignored unless openLink() has completed and
		 * closeLink() has not yet run.
		 */
		public void callback(TLink link) {
			// Drops callbacks that arrive after closeLink().
			if (!isTransfering) return;
			// A non-zero status is only printed; aImage keeps its previous value and no event is
			// fired.
			if (link.getLinkStatus() != 0) {
				System.out.println("Link Error : code=" + link.getLinkStatus()
						+ " msg=" + link.getLastError());
				return;
			}

			// Does a blocking read of BackgroundId on every update. Because backgroundId starts at
			// -1, the first update that reports any other id triggers a load.
			int id = getBackgroundId();
			// Both backgrounds are loaded before any event is fired, so listeners see fresh data.
			// Exceptions are caught here so the image event below still fires.
			if (backgroundId != id) {
				try {
					backgroundId = id;
					loadBackground();
					loadPreciseBackground();
					// Passing null as the old value makes PropertyChangeSupport fire even when the
					// same cached object is sent again.
					getPcSupport().firePropertyChange(PROPERTY_BACKGROUND,
							null, background);
					getPcSupport().firePropertyChange(
							PROPERTY_PRECISE_BACKGROUND, null,
							preciseBackground);
					getPcSupport().firePropertyChange(
							PROPERTY_PRECISE_BACKGROUND_WIDTH, null,
							preciseBackgroundWidth);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Listeners get a new object built from the buffer, not the buffer itself, which the
			// link overwrites on the next update.
			switch (type) {
			case GAUSSIAN:
				aImage = new AImage((AImage) analysisImage);
				break;
			case INTERFEROMETER_BESSEL:
				aImage = new BesselIFMImage((BesselIFMImage) analysisImage);
				break;
			case INTERFEROMETER_BESSEL_H:
			case INTERFEROMETER_BESSEL_V:
				aImage = new SingleBesselIFMImage(
						(SingleBesselIFMImage) analysisImage);
				break;
			case INTERFEROMETER_BOTH:
				aImage = new DIFMImage((DIFMImage) analysisImage);
				break;
			case INTERFEROMETER_H:
			case INTERFEROMETER_V:
				aImage = new IFMImage((IFMImage) analysisImage);
				break;
			}
			getPcSupport().firePropertyChange(PROPERTY_A_IMAGE, null, aImage);

		}

		/**
		 * Closes any earlier link first. The template is wrapped as the output data, so updates
		 * land in analysisImage. If the type matches no case, the method returns without
		 * attaching.
		 */
		public void openLink(int accessRate) throws ConnectionFailed {
			if (tlink != null) tlink.close();
			TDataType dataOut;
			switch (type) {
			case GAUSSIAN:
				dataOut = new TDataType(new AImage[] { (AImage) analysisImage });
				break;
			case INTERFEROMETER_BESSEL:
				dataOut = new TDataType(
						new BesselIFMImage[] { (BesselIFMImage) analysisImage });
				break;
			case INTERFEROMETER_BESSEL_H:
			case INTERFEROMETER_BESSEL_V:
				dataOut = new TDataType(
						new SingleBesselIFMImage[] { (SingleBesselIFMImage) analysisImage });
				break;
			case INTERFEROMETER_BOTH:
				dataOut = new TDataType(
						new DIFMImage[] { (DIFMImage) analysisImage });
				break;
			case INTERFEROMETER_H:
			case INTERFEROMETER_V:
				dataOut = new TDataType(
						new IFMImage[] { (IFMImage) analysisImage });
				break;
			default:
				return;
			}
			// Uses access 1 here and in the loaders; the setters use 2 and pass their data as
			// input instead of output.
			tlink = new TLink(server + "/" + device, ANALYSIS_PROPERTY,
					dataOut, null, (short) 1);

			// TINE link modes for the configured access mode
			short tMode = 3;
			switch (accessMode) {
			case POLL:
				tMode = 3;
				break;
			case POLL_NETWORK:
				tMode = 515;
				break;
			case POLL_CONNECT:
				tMode = 8195;
				break;
			case READ:
				tMode = 1;
				break;
			default:
				tMode = 3;
				break;
			}

			// A negative result means the attach failed. The link is closed, connected is cleared
			// and ConnectionFailed carries the link's last error text; isTransfering is left
			// untouched.
			if (tlink.attach(tMode, this, accessRate) < 0) {
				String lastError = tlink.getLastError();
				tlink.close();
				tlink = null;
				connected = false;
				throw new ConnectionFailed(
						"No permanent connection to server (\""
								+ lastError + "\".", null);
			}
			if (tMode == 1) {
				connected = false;
			}
			// Set last, so callbacks are accepted only after the attach has succeeded.
			isTransfering = true;
		}

		public void closeLink() {
			if (tlink != null) {
				tlink.close();
				tlink = null;
			}
			// Cleared even when no link was open, so any callback still in flight is dropped.
			isTransfering = false;
		}
	}

	/**
	 * Default address parts, replaced by setConnectionParameters().
	 */
	private String server = "VideoAnalysis-EQM";

	private String device = "Device";

	/**
	 * Id of the cached background. -1 means none has been loaded yet.
	 */
	private int backgroundId = -1;

	private AnalysisHandler analysisHandler;

	private AnalysisType analysisType;

	private AnalysisImage aImage;

	private IMAGE background;

	private double[] preciseBackground;
	/**
	 * Only setPreciseBackground() sets this; loading from the server does not. So the width event
	 * carries the last locally set value, or -1.
	 */
	private int preciseBackgroundWidth = -1;

	/**
	 * Passed to TLink.attach() as the rate; timeout is passed to every blocking execute().
	 */
	private int accessRate = 1000;

	private AccessMode accessMode = AccessMode.POLL;

	private int timeout = 1000;

	/**
	 * Guards connect() and disconnect() so repeated calls do nothing.
	 */
	private boolean connected = false;

	private PropertyChangeSupport pcSupport;

	/**
	 * Sends the threshold, the two regions of interest and the analysis
	 * flags to the server.
	 */
	public void setAnalysisParameters(double threshold, int roiX,
			int roiY, int roiW, int roiH, int roi2X, int roi2Y, int roi2W,
			int roi2H, boolean calculateThreshold, boolean performFit) {
		// Packs eleven doubles in a fixed order, with each flag sent as 1.0 or 0.0. For example,
		// threshold 0.5, first ROI (10,20,100,50), second ROI (0,0,0,0), calculateThreshold true
		// and performFit false give {0.5,10,20,100,50,0,0,0,0,1.0,0.0}.
		TDataType tdt = new TDataType(new double[] { threshold, roiX,
				roiY, roiW, roiH, roi2X, roi2Y, roi2W, roi2H,
				calculateThreshold ? 1. : 0., performFit ? 1. : 0. });
		TLink tl = new TLink(server + "/" + device, ANALYSIS_PARAMETERS_PROPERTY,
				null, tdt, (short) 2);
		// Blocks for up to timeout. A failure is only printed and never thrown, and the link is
		// closed either way.
		int cc = tl.execute(timeout, true);
		if (cc != 0) {
			System.out.println("Set analysis parameters Error : code=" + cc
					+ " msg=" + TErrorList.toString(cc));
		}
		tl.close();
	}

	/**
	 * Sets the background image on the server.
	 */
	public void setBackground(IMAGE background) {
		// A null argument is still sent, as an IMAGE built with 0.
		if (background == null) background = new IMAGE(0);
		TDataType tdt = new TDataType(new IMAGE[] { background });
		TLink tl = new TLink(server + "/" + device, BACKGROUND_PROPERTY, null,
				tdt, (short) 2);
		int cc = tl.execute(timeout, true);
		if (cc != 0) {
			System.out.println("Set background Error : code=" + cc + " msg="
					+ TErrorList.toString(cc));
		}
		tl.close();
	}

	/**
	 * Cached copy, null until the callback first detects a background id change. Later loads
	 * refill this same object.
	 */
	public IMAGE getBackground() {
		return background;
	}

	/**
	 * Reads into the existing cached instance. On failure the old contents are kept, but the event
	 * is still fired by the caller.
	 */
	private void loadBackground() {
		if (background == null) background = new IMAGE();
		TDataType tdt = new TDataType(new IMAGE[] { background });
		TLink tl = new TLink(server + "/" + device, BACKGROUND_PROPERTY, tdt,
				null, (short) 1);
		int cc = tl.execute(timeout, true);
		if (cc == 0) {
			tdt.getData(background);
		} else {
			System.out.println("Load background Error : code=" + cc + " msg="
					+ TErrorList.toString(cc));
		}
		tl.close();
	}

	private void loadPreciseBackground() {
		// Starts from a buffer of the largest image size when nothing has been loaded yet.
		if (preciseBackground == null) preciseBackground = new double[Definitions.MAX_WIDTH * Definitions.MAX_HEIGHT];
		TDataType tdt = new TDataType(preciseBackground);
		TLink tl = new TLink(server + "/" + device, PRECISE_BACKGROUND_PROPERTY,
				tdt, null, (short) 1);
		int cc = tl.execute(timeout, true);
		if (cc == 0) {
			tdt.getData(preciseBackground);
		} else {
			System.out.println("Load precise background Error : code=" + cc
					+ " msg=" + TErrorList.toString(cc));
		}
		tl.close();
	}

	/**
	 * Sends the precise background to the server.
	 */
	public void setPreciseBackground(double[] background, int width) {
		if (background == null) background = new double[0];
		// Stored before sending, so the local width changes even if the write fails.
		preciseBackgroundWidth = width;
		TDataType tdt = new TDataType(background);
		TLink tl = new TLink(server + "/" + device, PRECISE_BACKGROUND_PROPERTY,
				null, tdt, (short) 2);
		int cc = tl.execute(timeout, true);
		if (cc != 0) {
			System.out.println("Set background Error : code=" + cc + " msg="
					+ TErrorList.toString(cc));
		}
		tl.close();
	}
	
	public void setInterferometerNumOfImages(int numOfImages) {
		TDataType tdt = new TDataType(new int[] { numOfImages });
		TLink tl = new TLink(server + "/" + device, INTERFEROMETER_NUM_OF_IMAGES_PROPERTY,
				null, tdt, (short) 2);
		// executeAndClose() does the blocking write and releases the link in one call.
		int cc = tl.executeAndClose(timeout);
		if (cc != 0) {
			System.out.println("Set interferometer number of images error : code=" + cc
					+ " msg=" + TErrorList.toString(cc));
		}
	}

	/**
	 * @return the width of the precise background.
	 */
	public int getPreciseBackgroundWidth() {
		return preciseBackgroundWidth;
	}

	/**
	 * @return the precise background array.
	 */
	public double[] getPreciseBackground() {
		return preciseBackground;
	}

	/**
	 * Blocking read on each call. result starts at -1, so -1 is returned unless the read fills it.
	 */
	public int getBackgroundId() {
		int[] result = new int[] { -1 };
		TDataType tdt = new TDataType(result);
		TLink tl = new TLink(server + "/" + device, BACKGROUND_ID_PROPERTY,
				tdt, null, (short) 1);
		int cc = tl.execute(timeout, true);
		if (cc != 0) {
			System.out.println("Get background ID Error : code=" + cc + " msg="
					+ TErrorList.toString(cc));
		}
		tl.close();
		return result[0];
	}

	public void connect() throws ConnectionFailed {
		// connected is set only after openLink() returns without throwing, so a failed attempt can
		// be retried.
		if (connected) return;
		getAnalysisHandler().openLink(accessRate);
		connected = true;
	}

	public void disconnect() {
		if (!connected) return;
		TineHandler.logger.log(Level.INFO, "Stop analysis.");
		getAnalysisHandler().closeLink();
		connected = false;
	}

	public void setConnectionParameters(ConnectionParameters cp) {
		// Only disconnects. The new address and mode take effect at the next connect(), since
		// openLink() reads these fields each time.
		disconnect();

		server = cp.getDeviceGroup();
		device = cp.getDeviceName();
		accessRate = cp.getAccessRate();
		accessMode = cp.getAccessMode();

	}

	public int getAccessRate() {
		return accessRate;
	}

	public void setAccessRate(int accessRate) {
		// An unchanged rate returns early. When connected, the link is reopened with the new rate;
		// a failure there is printed and leaves the object disconnected.
		if (this.accessRate == accessRate) return;
		this.accessRate = accessRate;
		if (connected) {
			disconnect();
			try {
				connect();
			} catch (ConnectionFailed e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The handler is rebuilt because each handler is tied to one type. ConnectionFailed from the
	 * reconnect is passed on to the caller after analysisType has already been updated.
	 */
	public void setAnalysisType(AnalysisType type) throws ConnectionFailed {
		if (analysisType == type) return;
		analysisType = type;
		boolean conn = connected;
		if (conn) disconnect();
		analysisHandler = new AnalysisHandler(analysisType);
		if (conn) connect();
	}

	public AnalysisImage getAImage() {
		return aImage;
	}

	/**
	 * Built on first use from the current analysisType.
	 */
	private AnalysisHandler getAnalysisHandler() {
		if (analysisHandler == null) {
			analysisHandler = new AnalysisHandler(analysisType);
		}
		return analysisHandler;
	}

	/**
	 * @return The property change support for the object of this class.
	 */
	private PropertyChangeSupport getPcSupport() {
		if (pcSupport == null) {
			pcSupport = new PropertyChangeSupport(this);
		}
		return pcSupport;
	}

	/**
	 * propertyName is one of the PROPERTY_ constants above.
	 */
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		getPcSupport().addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		getPcSupport().removePropertyChangeListener(propertyName, listener);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getPcSupport().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getPcSupport().removePropertyChangeListener(listener);
	}

	/**
	 * Stand-alone probe. It attaches to a fixed address in mode 3 with a 1000 rate, prints the
	 * attach result, and prints the status and image for each callback.
	 */
	public static void main(String[] args) {
		IMAGE image = new IMAGE();
		AImage aImage = new AImage(image, 0, 0, 0, 0, 0, 0, 0, 0, 0.0,
				new double[0], 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				new double[0], 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 0.0, 0.0, 0.0, 0.0, 0, true, false, true);
		TDataType dataOut = new TDataType(aImage);
		TLink tlink = new TLink("/TEST/VideoAnalysis-EQM/Device", "Analysis",
				dataOut, null, (short) 1);
		int c = tlink.attach((short) 3, new TCallback() {

			public void callback(int LinkIndex, int LinkStatus) {
				System.out.println(LinkIndex + " "
						+ TErrorList.toString(LinkStatus));
				System.out.println(aImage);
			}

		}, 1000);
		System.out.println(c);
	}

}
