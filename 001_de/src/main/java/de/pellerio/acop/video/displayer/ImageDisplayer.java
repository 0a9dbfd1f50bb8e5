package de.pellerio.acop.video.displayer;

import de.pellerio.acop.video.timageio.TImageUtil;
import de.pellerio.tine.types.IMAGE;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class ImageDisplayer extends JPanel implements TineImageReceiver {

	private static final long serialVersionUID = 310376L;

	public static final String PROPERTY_KEEP_ASPECT_RATIO = "keepAspectRatio";
	public static final String PROPERTY_AOI_ZOOM = "AOIZoom";
	public static final String PROPERTY_OVERLAY_STATE = "overlayState";
	public static final String PROPERTY_FALSE_COLOR_SWITCHING_ALLOWED = "falseColorSwitchingAllowed";
	public static final String PROPERTY_HISTOGRAM_EQUALISATION = "histogramEqualisation";
	public static final String PROPERTY_COLOR_MAP = "colorMap";
	public static final String PROPERTY_IMAGE_ZOOM = "imageZoom";

	private static final int TIMER_DELAY = 250; // ms

	static long rtime=0, rcnt=0;
	static long dtime=0, dcnt=0;

	private static final int MIN_X 	= 592;
	private static final int MIN_Y 	= 211;

	
	private boolean isLiveTransfer; // flag to enable/disable possibly heavy repaint operations during live transfer from CA server
	private OverlayState overlayState = OverlayState.AUTO; // overlay display=auto state
	private boolean aoiZoom;
	private boolean keepAspectRatio;
	private ImageZoom imageZoom = ImageZoom.AUTO;

	private boolean histogramEqualisation;
	private boolean falseColorSwitchingAllowed = true;
	private ColorMap colorMap = ColorMap.GRAYSCALE;

	private Object lockHeaderUpdate = new Object(); // synchronizes updates to the original header

	private boolean isMouseInCanvas; // flag to indicate if mouse pointer is in the displayers active display area
	private boolean isMousePressed; // allows to display pixel information depending on current display scaling

	private IMAGE errorScreen;
	private Image image;
	private VideoHeaderV3 originalHeader; // container to store the original V3 headers from the CA server
	private VideoHeaderV3 changeHeader; // container to store the transformed header, e.g. if compressed the decompressed image
	private ImageCounter imageCounter = new ImageCounter();
	private ImageBuffer imageBuffer;

	private long lastCameraPortId = -1; // camera port ID (ambigous, but assumed)

	private Timer timer; // buffer timer in live transfer mode for repaints

	private Rectangle lastImagePosition; // where the last paint drew the image



	public ImageDisplayer() {
		this.initialize();
	}


	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);	

		// Any paint makes a pending throttled repaint redundant, so the timer is stopped here.
		if (timer != null && timer.isRunning()) {
			timer.stop();
		}

		// The frame is drawn off-screen first and copied in one step, so the overlay never appears
		// half drawn.
		BufferedImage 	bi	= new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D 		g2	= bi.createGraphics();
		try {
			drawFrame(g2, this.getSize());
		} finally {
			// The graphics of the off-screen image is released even if drawing throws.
			g2.dispose();
		}
		g.drawImage(bi, 0, 0, null);
	}

	public void setColorMap(ColorMap newValue) {
		ColorMap oldValue = this.colorMap;
		this.colorMap = newValue;
		firePropertyChange(PROPERTY_COLOR_MAP, oldValue, newValue);
	}

	public ColorMap getColorMap() {
		return this.colorMap;
	}

	public void setOverlayState(OverlayState newValue) {
		OverlayState oldValue = this.overlayState;
		this.overlayState = newValue;
		firePropertyChange(PROPERTY_OVERLAY_STATE, oldValue, newValue);
	}

	public OverlayState getOverlayState() {
		return this.overlayState;
	}

	/** Sets whether the image is histogram equalized.
	 * Indirectly triggers a re-rendering of the displayed image.
	 * @param newValue <tt>true</tt> if image is histogram equalized
     */
	public void setHistogramEqualisation(boolean newValue) {
		boolean oldValue = this.histogramEqualisation;
		this.histogramEqualisation = newValue;
		firePropertyChange(PROPERTY_HISTOGRAM_EQUALISATION, oldValue, newValue);
	}

	public boolean isHistogramEqualisation() {
		return this.histogramEqualisation;
	}

	/** Sets whether image should be zoomed into AOI.
	 * Indirectly triggers a re-rendering of the overlay and repaints only the original image.
	 * @param newValue <tt>true</tt> if image is zoomed into AOI
     */
	public void setAOIZoom(boolean newValue) {
		boolean oldValue = this.aoiZoom;
		this.aoiZoom = newValue;
		firePropertyChange(PROPERTY_AOI_ZOOM, oldValue, newValue);
	}

	public boolean isAOIZoom() {
		return this.aoiZoom;
	}

	/** Sets whether the image keeps the aspect ratio.
	 * Indirectly triggers a re-rendering of the overlay and repaints only the original image.
	 * @param newValue <tt>true</tt> if image keeps the aspect ratio
	 */
	public void setKeepAspectRatio(boolean newValue) {
		boolean oldValue = this.keepAspectRatio;
		this.keepAspectRatio = newValue;
		firePropertyChange(PROPERTY_KEEP_ASPECT_RATIO, oldValue, newValue);
	}

	public boolean isKeepAspectRatio() {
		return this.keepAspectRatio;
	}

	/** Sets the image zoom: AUTO fits the image into the panel, the others scale the source size.
	 * Indirectly triggers a repaint.
	 * @param newValue the image zoom
	 */
	public void setImageZoom(ImageZoom newValue) {
		ImageZoom oldValue = this.imageZoom;
		this.imageZoom = newValue;
		firePropertyChange(PROPERTY_IMAGE_ZOOM, oldValue, newValue);
	}

	public ImageZoom getImageZoom() {
		return this.imageZoom;
	}

	/**
	 * @return the panel area the image (or its AOI) was last drawn into, <tt>null</tt> before the
	 * first paint
	 */
	public Rectangle getLastImagePositionOnCanvas() {
		Rectangle r = this.lastImagePosition;
		return r == null ? null : new Rectangle(r);
	}

	/** Sets whether the image color mode can be switched.
	 * Indirectly triggers a repaint.
	 * @param newValue <tt>true</tt> if image color can be switched
	 */
	public void setFalseColorSwitchingAllowed(boolean newValue) {
		boolean oldValue = this.falseColorSwitchingAllowed;
		this.falseColorSwitchingAllowed = newValue;
		firePropertyChange(PROPERTY_FALSE_COLOR_SWITCHING_ALLOWED, oldValue, newValue);
	}

	public boolean isFalseColorSwitchingAllowed() {
		return this.falseColorSwitchingAllowed;
	}

	public void setLiveTransfer(boolean aLive) {
		this.isLiveTransfer = aLive;
	}

	@Override
	public void resetForReceiving() {
		this.image = null;
		this.imageBuffer.reset();
		this.imageCounter.reset();
	}

	@Override
	public void updateValue(IMAGE aImage) {
		updateValue(new VideoHeaderV3(aImage));
	}

	@Override
	public void updateValue(IMAGE aImage, LinkData aLinkData) {
		updateValue(aImage);
	}

	/**
	 * Stores the new header under the lock, then renders on the event dispatch thread, because
	 * renderImage touches Swing state and repaints.
	 */
	public void updateValue(VideoHeaderV3 aHdr) {
		synchronized(this.lockHeaderUpdate) {
			this.originalHeader = aHdr; // store image header for later redraw

			// Reset image counter if changing camera port ID
			long cameraPortId = this.originalHeader.sourceHeader.cameraPortId;
			// A port ID of 0 is only warned about and never resets the counter; -1 is the value
			// before any frame arrived, so the first real ID does not reset it either.
			if (cameraPortId != this.lastCameraPortId) {
				if (cameraPortId != 0) {
					if (this.lastCameraPortId != -1L) { // -1 indicates initial set of port ID
						this.imageCounter.reset();
					}
				} else {
					System.out.println("WARN: value of camera port ID: " + cameraPortId);
				}
				this.lastCameraPortId = cameraPortId;
			}
			// Counted after a possible reset so the first frame from a new port starts a fresh
			// dropped-frame count.
			this.imageCounter.calculate(this.originalHeader.frameHeader.frameNumber);
		}

		// render on the event dispatch thread
		Runnable r = new Runnable() {
			@Override
			public void run() {
				renderImage();
			}
		};
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
        	SwingUtilities.invokeLater(r);
        }
	}

	public Image getSnapshotImage() {
		Image result = null;
		// Copies the image under the header lock so a concurrent render cannot swap it halfway
		// through.
		synchronized (this.lockHeaderUpdate) {
			if (this.image == null) {
				return null;
			}
			result = TImageUtil.toBufferedImage(this.image);
		}
		return result;
	}

	/** Writes the currently displayed original image to the specified path possibly including the file name.
	 * @param fileNamePath target path of the image file
	 * @return <tt>true</tt> if the image was written
     */
	public boolean saveAsPNGImage(String fileNamePath) {
		boolean success;
		// On store operation fetch actual values for generating an buffered image copy of those parts.
		synchronized(this.lockHeaderUpdate) {
			// Image and header are read together under the lock so the written file matches its
			// header.
			success = ImageParser.write(fileNamePath, this.image, this.changeHeader.getImage());
		}
		return success;
	}

	private void initialize() {
		this.setSize(565-6, 387);
		this.setMinimumSize(new Dimension(MIN_X, MIN_Y));
		this.setLayout(new BorderLayout());
		this.setBackground(java.awt.Color.darkGray);
		this.setBounds(5, 5, 200, 200); // size will be adapted by layout manager
		this.addMouseListener(new java.awt.event.MouseListener() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {}
			@Override
			public void mouseEntered(java.awt.event.MouseEvent e) {
				isMouseInCanvas = true;
				if (overlayState == OverlayState.AUTO) {
					repaintImage();
				}
			}
			@Override
			public void mouseExited(java.awt.event.MouseEvent e) {
				isMouseInCanvas = false;
				if (overlayState == OverlayState.AUTO) {
					repaintImage();
				}
			}
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				isMousePressed = true;
				if (overlayState == OverlayState.ON || overlayState == OverlayState.AUTO) {
					repaintImage();
				}
			}
			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
				isMousePressed = false;
				if (overlayState == OverlayState.ON || overlayState == OverlayState.AUTO) {
					repaintImage();
				}
			}
		});
		this.addMouseMotionListener(new java.awt.event.MouseMotionListener() {
			@Override
			public void mouseDragged(java.awt.event.MouseEvent e) {
				if (overlayState == OverlayState.ON || overlayState == OverlayState.AUTO) {
					repaintImage();
				}
			}
			@Override
			public void mouseMoved(java.awt.event.MouseEvent e) {}
		});
		this.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			@Override
			public void propertyChange(java.beans.PropertyChangeEvent e) {
				String propertyChanged = e.getPropertyName();
				if (propertyChanged.equals(PROPERTY_AOI_ZOOM)
						|| propertyChanged.equals(PROPERTY_KEEP_ASPECT_RATIO)
						|| propertyChanged.equals(PROPERTY_IMAGE_ZOOM)
						|| propertyChanged.equals(PROPERTY_OVERLAY_STATE)
						|| propertyChanged.equals(PROPERTY_FALSE_COLOR_SWITCHING_ALLOWED)) {
					repaintImage();
				} else if (propertyChanged.equals(PROPERTY_HISTOGRAM_EQUALISATION)) {
					renderImage();
				} else if (propertyChanged.equals(PROPERTY_COLOR_MAP)) {
					// Clearing the lookup table makes the buffer build a new one for the changed
					// color map before rendering.
					imageBuffer.setBufferColorLookupTable(null);
					renderImage();
				}
			}
		});

		this.imageBuffer = new ImageBuffer(this);

		IMAGE splashScreen = new IMAGE();
		createSplashScreen(splashScreen);
		this.originalHeader = new VideoHeaderV3(splashScreen);
		// Renders the splash screen once so changeHeader and image exist before the first paint;
		// drawFrame relies on changeHeader not being null.
		this.renderImage();
	}
	
	private void createSplashScreen(IMAGE aSplashScreen) {
		// Bundled splash files are tried first; the built-in black 768x576 gray frame is only used
		// when both fail.
		if (ImageParser.loadIMM("splash.imm", aSplashScreen)) {
			return;
		}
		if (ImageParser.loadImageFile("splash.png", aSplashScreen)) {
			return;
		}


		de.pellerio.tine.types.IMAGE.FrameHeader frameHeader = aSplashScreen.getFrameHeader();
		de.pellerio.tine.types.IMAGE.SourceHeader sourceHeader = aSplashScreen.getSourceHeader();
		frameHeader.aoiHeight = -1;
		frameHeader.aoiWidth = -1;
		frameHeader.bytesPerPixel = 1;
		// 768x576 pixels at one byte each gives 442368 bytes.
		frameHeader.appendedFrameSize = 768*576 * frameHeader.bytesPerPixel;
		frameHeader.effectiveBitsPerPixel = 8;
		frameHeader.eventNumber = 0;
		frameHeader.frameNumber = 0;
		frameHeader.fspare1 = -1;
		frameHeader.fspare2 = -1;
		frameHeader.fspare3 = -1;
		frameHeader.horizontalBinning = 0;
		frameHeader.imageFlags = ImageFlag.IMAGE_LOSSLESS.getId() | ImageFlag.LITTLE_ENDIAN_BYTE_ORDER.getId();
		frameHeader.imageFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
		frameHeader.imageRotation = 0f;
		frameHeader.ispare1 = -1;
		frameHeader.ispare2 = -1;
		frameHeader.ispare3 = -1;
		frameHeader.sourceFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
		frameHeader.sourceHeight = 576;
		frameHeader.sourceWidth = 768;
		frameHeader.verticalBinning = 0;
		frameHeader.xScale = 1;
		frameHeader.xStart = 0;
		frameHeader.yScale = 1;
		frameHeader.yStart = 0;
		sourceHeader.baseTag = 'V' | 'S'<<8 | 'V'<<16 | '3'<<24;
		sourceHeader.cameraPortName = "Internal Backup Splashscreen";
		sourceHeader.cameraPortId = 0;
		Calendar c = Calendar.getInstance();
		sourceHeader.timestampMicroseconds = (int) (c.getTimeInMillis() % 1000 * 1000);
		sourceHeader.timestampSeconds = (int) (c.getTimeInMillis() / 1000);
		// The 188 bytes are the header length added in front of the pixel data.
		sourceHeader.totalLength = IMAGE.HEADER_SIZE + frameHeader.appendedFrameSize;
		sourceHeader.versionTag = 1;


		byte[] buf = new byte[frameHeader.appendedFrameSize];
		int pos = 0;
		for (int i=0; i < frameHeader.sourceWidth * frameHeader.sourceHeight; i++) {
			buf[pos++] = (byte) 0x00;
		}

		aSplashScreen.setImageFrameBuffer(buf);
	}

	private void createErrorScreen(IMAGE aErrorScreen) {
		// Falls back to a 768x576 gray frame of random noise when no error image file can be
		// loaded.
		if (ImageParser.loadImageFile("error.png", aErrorScreen)) {
			return;
		}

		de.pellerio.tine.types.IMAGE.FrameHeader frameHeader = aErrorScreen.getFrameHeader();
		de.pellerio.tine.types.IMAGE.SourceHeader sourceHeader = aErrorScreen.getSourceHeader();
		frameHeader.aoiHeight = -1;
		frameHeader.aoiWidth = -1;
		frameHeader.appendedFrameSize = 768*576;
		frameHeader.bytesPerPixel = 1;
		frameHeader.effectiveBitsPerPixel = 8;
		frameHeader.eventNumber = 0;
		frameHeader.frameNumber = 0;
		frameHeader.fspare1 = -1;
		frameHeader.fspare2 = -1;
		frameHeader.fspare3 = -1;
		frameHeader.horizontalBinning = 0;
		frameHeader.imageFlags = ImageFlag.IMAGE_LOSSLESS.getId() | ImageFlag.LITTLE_ENDIAN_BYTE_ORDER.getId();
		frameHeader.imageFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
		frameHeader.imageRotation = 0f;
		frameHeader.ispare1 = -1;
		frameHeader.ispare2 = -1;
		frameHeader.ispare3 = -1;
		frameHeader.sourceFormat = ImageFormat.IMAGE_FORMAT_GRAY.getId();
		frameHeader.sourceHeight = 576;
		frameHeader.sourceWidth = 768;
		frameHeader.verticalBinning = 0;
		frameHeader.xScale = 1;
		frameHeader.xStart = 0;
		frameHeader.yScale = 1;
		frameHeader.yStart = 0;
		sourceHeader.baseTag = 'V' | 'S'<<8 | 'V'<<16 | '3'<<24;
		sourceHeader.cameraPortName = "Internal Backup Splashscreen";
		sourceHeader.cameraPortId = 0;
		Calendar c = Calendar.getInstance();
		sourceHeader.timestampMicroseconds = (int) (c.getTimeInMillis() % 1000 * 1000);
		sourceHeader.timestampSeconds = (int) (c.getTimeInMillis() / 1000);
		sourceHeader.totalLength = IMAGE.HEADER_SIZE + frameHeader.appendedFrameSize;
		sourceHeader.versionTag = 1;


		byte[] buf = new byte[frameHeader.appendedFrameSize];
		int pos = 0;
		for (int i=0; i < frameHeader.sourceWidth * frameHeader.sourceHeight; i++) {
			buf[pos++] = (byte)(Math.random() * 256);
		}

		aErrorScreen.setImageFrameBuffer(buf);
	}

	/** The displayer has the following screen layout:
	 *  <pre>
	 *    +--------------------------------------------------------------------------------------------+
	 *    | Source: NTSC video camera selectable (RGB)                     # 52 - 05.08.07 01:40:59.000 |
	 *    | Size: 736 px * 576 px * 32 of 32 bpp (AOI: L 45, T 23, W 320, H 240)     Drop: 0 (0.000%) |
	 *    |                                                                                            |
	 *    |                                                                                            |
	 *    |                                                                                            |
	 *    |                                                                                            |
	 *    | Format: RGBA  px(456,561) = (160/13/227)                                                   |
	 *    | Flags: transposed                                                      Rotation: 23.75° cw |
	 *    +--------------------------------------------------------------------------------------------+
	 *  </pre>
	 *  
	 *  The source <tt>frameHeader</tt> is contained in <tt>changeHeader</tt>.
	 *  The extended image info is set depending on:
	 *  mouse position, overlay state and aoi.
	 *  Additional image information is contained in <tt>originalHeader</tt>.
	 * @param g graphics to draw into
	 * @param size size of the drawing area
	 */
	private void drawFrame(Graphics g, Dimension size) {
		Graphics2D g2d=(Graphics2D)g;
		int width = size.width;
		int height = size.height;

		Rectangle 	imgR 		= new Rectangle();
		Rectangle 	srcR 		= new Rectangle();
		Rectangle 	dstR 		= new Rectangle();
		Rectangle   dstROrig    = new Rectangle();

		imgR.y = 0;
		imgR.x = 0;
		imgR.width  = this.changeHeader.frameHeader.sourceWidth;
		imgR.height = this.changeHeader.frameHeader.sourceHeight;

		srcR.x = this.changeHeader.frameHeader.xStart;
		srcR.y = this.changeHeader.frameHeader.yStart;
		srcR.width  = this.changeHeader.frameHeader.aoiWidth;
		srcR.height = this.changeHeader.frameHeader.aoiHeight;
		if (srcR.width == -1)	srcR.width  = imgR.width;
		if (srcR.height == -1)	srcR.height = imgR.height;

		dstR.y = 2;
		dstR.x = 2;
		dstROrig.y = 2;
		dstROrig.x = 2;
		dstROrig.width  = dstR.width = width-4;
		dstROrig.height = dstR.height = height-4;

		// A fixed zoom scales the source size and centers it; only AUTO fits the panel
		if (this.imageZoom != ImageZoom.AUTO) {
			double zoom = this.imageZoom == ImageZoom.HALF ? 0.5 : this.imageZoom == ImageZoom.DOUBLE ? 2.0 : 1.0;
			dstR.width = (int) Math.round(imgR.width * zoom);
			dstR.height = (int) Math.round(imgR.height * zoom);
			dstR.x = dstROrig.x + (dstROrig.width - dstR.width) / 2;
			dstR.y = dstROrig.y + (dstROrig.height - dstR.height) / 2;
		}
		// Modify image box to keep aspect ratio
		else if (this.keepAspectRatio) {
			double whratiovideo = 1;
			// A zero or negative height would divide by zero, so the ratio falls back to square.
			if (imgR.height > 0) {
				whratiovideo = (double) imgR.width / imgR.height;
			}
			// Shrinks the width one pixel at a time until the height derived from the video ratio
			// fits, then centers the box. For example, a 768x576 video (ratio 1.333) in a 600x400
			// area settles at about 533x400.
			while (true) {
				dstR.height = (int) Math.round(dstR.width / whratiovideo);
				if (dstR.height > dstROrig.height) {
					dstR.width--;
					continue;
				} else
					if (dstR.width > dstROrig.width) {
						// Guard against a width wider than the available area; the box is then
						// recomputed from one pixel narrower.
						dstR.width = dstROrig.width-1;
						continue;
					} else {
						dstR.x = dstROrig.x + (dstROrig.width - dstR.width) / 2;
						dstR.y = dstROrig.y + (dstROrig.height - dstR.height) / 2;
						break;
					}
			}
		}


		// image on full size, not zoomed in AOI
		if ( ! this.aoiZoom) {
			// When only an area of interest is sent, the frame outside it is filled black so stale
			// pixels never show around it.
			if (srcR.width != imgR.width || srcR.height != imgR.height) {
				g2d.setColor(java.awt.Color.black);
				g2d.fillRect(dstR.x, dstR.y, dstR.width, dstR.height);
			}
		}

		// image zoomed into AOI
		if (this.aoiZoom) {
			// Modify image box to keep aspect ratio
			if (this.keepAspectRatio && this.imageZoom == ImageZoom.AUTO) {
				double whratioaoi = 1;
				int widthaoi = srcR.width;
				int heightaoi = srcR.height;
				if (heightaoi > 0) {
					whratioaoi = (double) widthaoi / heightaoi;
				}
				// Same fitting as for the full frame, but using the ratio of the area of interest
				// and starting again from the full available width.
				widthaoi = dstROrig.width;
				while (true) {
					heightaoi = (int) Math.round(widthaoi / whratioaoi);
					if (heightaoi > dstROrig.height) {
						widthaoi--;
						continue;
					} else
						if (widthaoi > dstROrig.width) {
							widthaoi = dstROrig.width;
							continue;
						} else {
							dstR.width = widthaoi;
							dstR.height = heightaoi;
							break;
						}
				}
			}

			dstR.x = dstROrig.x + (dstROrig.width - dstR.width) / 2;
			dstR.y = dstROrig.y + (dstROrig.height - dstR.height) / 2;
		} else {
			// Without AOI zoom the area of interest is placed at its true position inside the
			// scaled full frame, e.g. xStart 45 at scale 0.5 lands 22 px in from the border.
			double wscale_full = (double) dstR.width / imgR.width;
			double hscale_full = (double) dstR.height / imgR.height;
			dstR.width  = (int) Math.round(srcR.width  * wscale_full);
			dstR.height = (int) Math.round(srcR.height * hscale_full);
			dstR.x += (int) (srcR.x * wscale_full);
			dstR.y += (int) (srcR.y * hscale_full);
		}



		// Paint the target image zoomed into AOI or on full size
		g2d.drawImage(this.image, dstR.x, dstR.y, dstR.width, dstR.height, null);
		this.lastImagePosition = new Rectangle(dstR);

		/* START: Paint error box ---------------------------------------------------------------------------------------------- */
		if (this.changeHeader.sourceHeader.cameraPortName == null) {
			String s1 = "Error: Video Frame could not be decoded or displayed properly.";
			String s2 = "# "+this.originalHeader.frameHeader.frameNumber;

			Font f=g2d.getFont();
			Font f1=f.deriveFont(Font.BOLD,12);
			g2d.setFont(f1);

			int fontHeight=g2d.getFontMetrics().getHeight();
			int maxHeight=fontHeight*2+20;
			int s1width=g2d.getFontMetrics().stringWidth(s1);
			int s2width=g2d.getFontMetrics().stringWidth(s2);
			int maxWidth=(s1width > s2width ? s1width : s2width) + 40;
			int y=(height-maxHeight)/2;
			g2d.setColor(java.awt.Color.black);
			g2d.fillRect((width-maxWidth)/2, y,maxWidth, maxHeight);
			g2d.setColor(java.awt.Color.red);
			g2d.drawString(s1, (width-s1width)/2, y+ 0+20);
			g2d.setColor(java.awt.Color.white);
			g2d.drawString(s2, (width-s2width)/2, y+fontHeight+5+20);

			g2d.setFont(f);
		}
		/* END: Paint error box ------------------------------------------------------------------------------------------------ */


		/* Paint overlay */

		StringBuilder sb = new StringBuilder();
		// The overlay is always shown in ON, and in AUTO only while the mouse is over the panel;
		// pixel values need the button held as well.
		if (this.overlayState == OverlayState.ON || (this.isMouseInCanvas && this.overlayState == OverlayState.AUTO)) {
			if (this.isMousePressed) {
				Point p = this.getMousePosition();
				if (p != null) {
					if (p.x >= dstR.x && p.x <= dstR.x + dstR.width && p.y >= dstR.y && p.y <= dstR.y + dstR.height) {
						// Maps the click from panel pixels back to source pixels of the shown
						// area, e.g. an area 320 wide drawn 640 wide gives 0.5, so a click 100 px
						// into the image is source column 50.
						double dst2srcWidthRelation = 1.0 * srcR.width / dstR.width;
						double dst2srcHeightRelation = 1.0 * srcR.height / dstR.height;

						int pxX = (int) (1.0 * (p.x - dstR.x) * dst2srcWidthRelation);
						int pxY = (int) (1.0 * (p.y - dstR.y) * dst2srcHeightRelation);
						// The click test above includes the right and bottom edges, so the scaled
						// index can equal the width or height; clamp it to the last valid pixel.
						if (pxX >= srcR.width) 	pxX = srcR.width - 1;
						if (pxY >= srcR.height)	pxY = srcR.height - 1;

						// Row-major index into the area buffer, assuming the buffer holds only the
						// srcR.width by srcR.height pixels.
						int pixelindex = (pxY * srcR.width) + pxX;

						// Shown coordinates are 1-based and relative to the full source frame, so
						// the area offset is added back.
						sb.append("  px(")
						.append(pxX + 1 + srcR.x)
						.append(",")
						.append(pxY + 1 + srcR.y)
						.append(") = ");

						ImageFormat imageFormat = ImageFormat.valueOf(this.changeHeader.frameHeader.imageFormat);
						switch (imageFormat) {
						case IMAGE_FORMAT_GRAY:
							byte[] rawBuffer = this.changeHeader.getImage().getImageFrameBuffer();
							// Gray samples are assembled little-endian from up to four bytes per
							// pixel; masking with 0xFF keeps each signed byte from sign-extending
							// into higher bits.
							long pxvalue = rawBuffer[pixelindex * this.changeHeader.frameHeader.bytesPerPixel] & 0xFFL;
							if (this.changeHeader.frameHeader.bytesPerPixel > 1) {
								pxvalue |= (rawBuffer[pixelindex * this.changeHeader.frameHeader.bytesPerPixel + 1] & 0xFFL) << 8;
							}
							if (this.changeHeader.frameHeader.bytesPerPixel > 2) {
								pxvalue |= (rawBuffer[pixelindex * this.changeHeader.frameHeader.bytesPerPixel + 2] & 0xFFL) << 16;
							}
							if (this.changeHeader.frameHeader.bytesPerPixel > 3) {
								pxvalue |= (rawBuffer[pixelindex * this.changeHeader.frameHeader.bytesPerPixel + 3] & 0xFFL) << 24;
							}

							// For example 12 effective bits give 4095, even when the sample is
							// stored in 2 bytes.
							int maxpxvalue = (1 << this.changeHeader.frameHeader.effectiveBitsPerPixel)-1;
							sb.append(pxvalue).append(" (out of ").append(maxpxvalue).append(")");
							break;
						case IMAGE_FORMAT_RGB:
						case IMAGE_FORMAT_RGBA:
						case IMAGE_FORMAT_JPEG:
							// Color formats are read from the converted ARGB int buffer, not the
							// raw frame, so JPEG data needs no decoding here.
							int pixel = this.imageBuffer.getBuffer()[pixelindex];
							long 	valR= ((long) pixel >> 16) & 0xFF,
									valG= ((long) pixel >>  8) & 0xFF,
									valB= pixel & 0xFF;
							sb.append("(").append(valR).append("/").append(valG).append("/").append(valB).append(")");
							break;
						default:
							sb.append("(unknown)");
							break;
						}
					} else {
						sb.append("  (out of dimension)");
					}
				}
			}

			Point inset = new Point(10, 16); // inset inside overlay area

			// Fade over image when mouse pointer moves or on extra information is pressed
			java.awt.Composite orgComposite = g2d.getComposite();
			g2d.setColor(java.awt.Color.lightGray);
			g2d.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.85f));
			g2d.fillRect(2, 2, width-4, 40);
			g2d.fillRect(2, height-42, width-4, 40);
			g2d.setComposite(orgComposite);
			g2d.setColor(java.awt.Color.black);

			de.pellerio.tine.types.IMAGE.FrameHeader frameHdr = this.originalHeader.frameHeader;
			FontMetrics fm = g2d.getFontMetrics();

			// string columns to be aligned left or right depending on the width of the overlay box
			String leftStr, rightStr;
			int leftStrWidth;

			// Top 1. row: camera info, frame number and timestamp
			leftStr =
					"Source: " + this.originalHeader.sourceHeader.cameraPortName
					+ " (" + ImageFormat.valueOf(frameHdr.sourceFormat) + ")";

			rightStr =
					"# "+frameHdr.frameNumber
					+" - " + formatDate(this.originalHeader.getTimestampAsDate());

			leftStrWidth = fm.stringWidth(leftStr) + inset.x;
			drawOverlayString(leftStr, size, g2d, fm, 0, 0, inset);
			// A negative x makes drawOverlayString right-align; passing the left text width keeps
			// the right column from overlapping it.
			drawOverlayString(rightStr, size, g2d, fm, -leftStrWidth, 0, inset);

			// Top 2. row: size, bpp, AOI and dropped frames
			leftStr = "Size: "+frameHdr.sourceWidth+" px * "+frameHdr.sourceHeight+" px * "+frameHdr.effectiveBitsPerPixel+" of "+frameHdr.bytesPerPixel*8+" bpp ";
			if (frameHdr.aoiWidth == -1 && frameHdr.aoiHeight == -1) {
				leftStr += "(AOI: none)";
			} else {
				leftStr += "(AOI: L "+frameHdr.xStart+", T "+frameHdr.yStart+", W "+frameHdr.aoiWidth+", H "+frameHdr.aoiHeight+")";
			}
			rightStr = "Drop: "+this.imageCounter.getDroppedFrames()+" (" + String.format("%4.3f", this.imageCounter.getDroppedPercent() * 100) + "%)";
			leftStrWidth = fm.stringWidth(leftStr) + inset.x;
			drawOverlayString(leftStr, size, g2d, fm, 0, 18, inset);
			drawOverlayString(rightStr, size, g2d, fm, -leftStrWidth, 18, inset);

			// Bottom 1. row: destination format
			leftStr = "Format: " + ImageFormat.valueOf(frameHdr.imageFormat) + sb.toString();
			leftStrWidth = fm.stringWidth(leftStr) + inset.x;
			drawOverlayString(leftStr, size, g2d, fm, 0, height - 42, inset);

			// Bottom 2. row: Rotation, info flags
			double rotation = frameHdr.imageRotation;
			rightStr = "Rotation: "+String.format("%4.2f", Math.abs(rotation)) + "\u00B0";
			if (rotation > 0.0) {
				rightStr += " cw";
			} else if (rotation < 0.0) {
				rightStr += " ccw";
			}

			leftStr = "Flags: "+ImageFlag.toString(frameHdr.imageFlags);
			leftStrWidth = fm.stringWidth(leftStr) + inset.x;
			drawOverlayString(leftStr, size, g2d, fm, 0, height - 24, inset);
			drawOverlayString(rightStr, size, g2d, fm, -leftStrWidth, height - 24, inset);
		}
	}

	private void drawOverlayString(String str, Dimension size, Graphics2D g2d, FontMetrics fm, int x, int y, Point inset) {
		if (str == null || str.length() == 0) {
			return;
		}
		boolean isRight = x < 0;
		if (isRight) {
			x = -x;
		}
		// The negated x is the width already taken by the left column, so the space left for this
		// string is the panel width minus it.
		int area = size.width - x;
		int strWidth = fm.stringWidth(str) + inset.x;
		// Too long strings are cut one character at a time and ended with "..." so they stay
		// inside the remaining area.
		if ((strWidth + inset.x) > area) {
			String suffix = "...";
			int suffixWidth = fm.stringWidth(suffix) + inset.x;
			strWidth = inset.x + suffixWidth;
			StringBuilder sb = new StringBuilder();
			int i = 0;
			// Stops at the first character that reaches the available width, so the result may end
			// up to one character past it.
			while (i < str.length() && strWidth < area) {
				sb.append(str.charAt(i));
				strWidth = inset.x + fm.stringWidth(sb.toString()) + suffixWidth;
				i++;
			}
			g2d.drawString(sb.append(suffix).toString(), x + inset.x, y + inset.y);
		} else {
			g2d.drawString(str, isRight ? size.width - strWidth : x + inset.x, y + inset.y);
		}
	}

	/** Decompresses the HuffYUV image in <tt>changeHeader</tt> in place and
	 * marks it as a gray image.
	 */
	private void uncompressImage() {
		// Decompressed size is the pixel count times bytes per pixel. The compressed bytes are
		// copied first because decompression writes back into the same frame buffer.
		int pixellength					= this.changeHeader.getAppendedWidth() * this.changeHeader.getAppendedHeight();
		int uncompressed_byte_length 	= pixellength * this.changeHeader.frameHeader.bytesPerPixel;

		byte[] compressedBuf = new byte[this.changeHeader.frameHeader.appendedFrameSize];
		System.arraycopy(
				this.changeHeader.getImage().getImageFrameBuffer(), 0,
				compressedBuf, 0, this.changeHeader.frameHeader.appendedFrameSize);
		HuffmanDecompression.decompressHuffYUV(
				compressedBuf, 0,
				this.changeHeader.getImage().getImageFrameBuffer(), 0, uncompressed_byte_length);
		compressedBuf = null;

		this.changeHeader.frameHeader.imageFormat 		= ImageFormat.IMAGE_FORMAT_GRAY.getId(); // image decompressed, changes to gray image
		// The header is updated to match the decompressed data so later steps treat it as a plain
		// gray frame.
		this.changeHeader.sourceHeader.totalLength 		= uncompressed_byte_length + IMAGE.HEADER_SIZE;
		this.changeHeader.frameHeader.appendedFrameSize	= uncompressed_byte_length;
	}

	private void renderImage() {
		synchronized(this.lockHeaderUpdate) {

			// Work is done on a clone, so decompression and error replacement never change
			// originalHeader, which later redraws reuse.
			this.changeHeader = this.originalHeader.clone();		// copy original header values for real time manipulation

			/*
			 * Special treatment of the HuffYUV image format.
			 */
			if (ImageFormat.IMAGE_FORMAT_HUFFYUV.equals(this.changeHeader.frameHeader.imageFormat)
					&& ImageFormat.IMAGE_FORMAT_GRAY.equals(this.changeHeader.frameHeader.sourceFormat))
				uncompressImage();

			// If the frame cannot be converted, the error screen is shown instead, and its null
			// port name tells drawFrame to add the error box.
			if (!this.imageBuffer.create(this.changeHeader)) { 		// display an error image in case the current image info cannot be converted
				this.changeHeader = new VideoHeaderV3(getErrorScreen());
				this.changeHeader.sourceHeader.cameraPortName = null; // set camera port name to null as to identify the error screen
				this.imageBuffer.create(this.changeHeader);
			}

			int w = this.changeHeader.getAppendedWidth();
			int h = this.changeHeader.getAppendedHeight();

			// check for resize or change in pixels
			if (this.imageBuffer.getMemorySource() == null
					|| this.imageBuffer.isResized(w, h)
					|| this.imageBuffer.isPixelFormatChanged(this.changeHeader.frameHeader.bytesPerPixel, this.changeHeader.frameHeader.effectiveBitsPerPixel)) {
				this.imageBuffer.createMemorySource(w, h, 0, w);
				this.image = null;
			}
			if (this.image == null) {
				this.image = Toolkit.getDefaultToolkit().createImage(this.imageBuffer.getMemorySource());
			}
			this.imageBuffer.getMemorySource().newPixels();
		}
		this.repaint();
	}

	private void repaintImage() {
		// In live mode repaints from mouse and property changes are held back: each call restarts
		// the 250 ms timer, so a burst of events gives only one repaint after it ends.
		if (this.isLiveTransfer) {
			if (this.timer == null) {
				this.timer = new Timer(TIMER_DELAY, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent evt) {
						repaint();
					}
				});
				this.timer.start();
			} else {
				this.timer.restart();
			}
		} else {
			this.repaint();
		}
	}

	private String formatDate(Date date) {
		Calendar tmp = Calendar.getInstance();
		int nowDay = tmp.get(Calendar.DAY_OF_YEAR);
		int nowYear = tmp.get(Calendar.YEAR);
		tmp.setTime(date);
		// Time only if date same as today
		boolean isSameDate = nowDay == tmp.get(Calendar.DAY_OF_YEAR) && nowYear == tmp.get(Calendar.YEAR);
		SimpleDateFormat formatter = new SimpleDateFormat(
				isSameDate ? "HH:mm:ss.SSS" : "dd.MM.yy HH:mm:ss.SSS");
		return formatter.format(date);
	}

	
	private IMAGE getErrorScreen() {
		// The error screen is built on first use and reused afterwards.
		if (this.errorScreen == null) {
			this.errorScreen = new IMAGE();
			createErrorScreen(this.errorScreen);
		}
		return this.errorScreen;
	}
}
