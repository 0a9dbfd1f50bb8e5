/*
 * Maps rectangles between image coordinates and component pixels for the video display, and holds
 * the inputs the mapping needs: full image size, area of interest (AOI), component size,
 * aspect-ratio flag, AOI-zoom flag and zoom mode. Every setter fires a property change and, when
 * an AOI is present, recomputes the active rectangle, the place where the AOI lands in the
 * component. imageToComponent scales by that placement, and componentToImage inverts it using the
 * stored active rectangle. State access is synchronized, except getImageDimension, getImageAoi and
 * listener registration.
 */
package de.pellerio.acop.video;

import de.pellerio.acop.video.displayer.ImageZoom;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ScaleHelper {

	public static final String PROPERTY_IMAGE_AOI = "imageAoi";
	public static final String PROPERTY_IMAGE_DIMENSION = "imageDimension";
	public static final String PROPERTY_COMPONENT_DIMENSION = "componentDimension";
	public static final String PROPERTY_ACTIVE_RECTANGLE = "activeRectangle";
	public static final String PROPERTY_KEEP_ASPECT_RATIO = "keepAspectRatio";
	public static final String PROPERTY_AOI_ZOOM = "aoiZoom";
	public static final String PROPERTY_IMAGE_ZOOM = "imageZoom";
	
	private PropertyChangeSupport pcSupport;
	
	private Rectangle imageAoi = null;
	private Dimension imageDimension = null;
	private Dimension componentDimension = null;
	private Rectangle2D activeRectangle = null;
	
	private boolean keepAspectRatio;
	private boolean aoiZoom;
	private ImageZoom imageZoom;
	
	public ScaleHelper(boolean keepAspectRatio, boolean aoiZoom, ImageZoom imageZoom) {
		this.keepAspectRatio = keepAspectRatio;
		this.aoiZoom = aoiZoom;
		this.imageZoom = imageZoom;
	}
	
	/**
	 * Returns null until both an AOI and an active rectangle exist. The result is relative to the
	 * AOI origin: with the active rectangle at x=100 and width 400 and an AOI width of 200,
	 * component x=300 gives (300-100)/400*200 = 100.
	 */
	public synchronized Rectangle componentToImage(Rectangle2D componentRect) {
		if ((imageAoi == null)||(activeRectangle == null)) {
			return null;
		}
		
		
		// calculating roi
		int roiX = (int)Math.round(
				((componentRect.getX() - activeRectangle.getX()) / activeRectangle.getWidth()) * imageAoi.width);
		int roiY = (int)Math.round(
				((componentRect.getY() - activeRectangle.getY()) / activeRectangle.getHeight()) * imageAoi.height);
		int roiW = (int)Math.round((componentRect.getWidth() / activeRectangle.getWidth()) * imageAoi.width);
		int roiH = (int)Math.round((componentRect.getHeight() / activeRectangle.getHeight()) * imageAoi.height);
		
		return new Rectangle(roiX, roiY, roiW, roiH);
	}
	
	public synchronized Rectangle2D imageToComponent(Rectangle2D rectangle) {
		return internalImageToComponent(rectangle);
	}
	
	/**
	 * Returns null without an AOI or a component size; imageDimension is set or cleared together
	 * with the AOI, so it is present here.
	 */
	private Rectangle2D internalImageToComponent(Rectangle2D rectangle) {
		if ((imageAoi == null)||(componentDimension == null)) {
			// no data...
			return null;
		}
		
		// keep aspect ratio ?
		boolean isAspectKeeped = false;
		Dimension size = null;
		// In AUTO mode with the aspect ratio kept, the whole image is fitted into the component;
		// otherwise the size comes from the zoom mode.
		if (imageZoom == ImageZoom.AUTO && keepAspectRatio) {
			isAspectKeeped = true;
			size = getKeepedRatioSize(new Dimension(imageDimension.width, imageDimension.height));
		} else {
			size = getZoomedSize();
		}
		
		// Centers the drawn area: size 400x300 in an 800x600 component starts at (200,150). Zooms
		// larger than the component give negative offsets.
		Rectangle rectDst = new Rectangle((componentDimension.width - size.width)/2,
				(componentDimension.height - size.height)/2, size.width, size.height);
		
		// Without AOI zoom the whole image fills rectDst and the AOI takes its proportional part.
		// For an image 1000 wide drawn 500 wide, an AOI at x=200 with width 400 lands 100 px in
		// and 200 px wide; offsets are truncated, sizes rounded.
		if (!aoiZoom) {
			double wscale_full = (double)rectDst.width / imageDimension.width;
			double hscale_full = (double)rectDst.height / imageDimension.height;
			rectDst.width = (int)Math.round(imageAoi.width * wscale_full);
			rectDst.height = (int)Math.round(imageAoi.height * hscale_full);
			rectDst.x +=(int)(imageAoi.x * wscale_full);
			rectDst.y +=(int)(imageAoi.y * hscale_full);
		} else {
			// With AOI zoom in AUTO mode with the ratio kept, the AOI alone is fitted and
			// centered; in the other modes it stretches over the full zoomed size.
			if (imageZoom == ImageZoom.AUTO && keepAspectRatio) {
				size = getKeepedRatioSize(imageAoi.getSize());
				rectDst = new Rectangle((componentDimension.width - size.width)/2,
						(componentDimension.height - size.height)/2, size.width, size.height);
			}
		}
		
		// Input rectangles are taken relative to the AOI origin, so a rectangle of the AOI's size
		// at (0,0) maps to the AOI's own placement, which is how the active rectangle is derived.
		double rh = (double)rectDst.width / imageAoi.width;
		double rv = (double)rectDst.height / imageAoi.height;
		
		double x = rectangle.getX() * rh + rectDst.x;
		double y = rectangle.getY() * rv + rectDst.y;
		double w = rectangle.getWidth() * rh;
		double h = rectangle.getHeight() * rv;
		
		return new Rectangle2D.Double(x, y, w, h);
	}
	
	/**
	 * HALF rounds each side, so a width of 101 becomes 51.
	 */
	private Dimension getZoomedSize() {
		switch (imageZoom) {
		case AUTO:
			return new Dimension(componentDimension);
		case HALF:
			return new Dimension(Math.round(imageDimension.width / 2f), Math.round(imageDimension.height / 2f));
		case NORMAL:
			return new Dimension(imageDimension);
		case DOUBLE:
			return new Dimension(imageDimension.width * 2, imageDimension.height * 2);
		}
		throw new IllegalStateException("unsupported image zoom: " + imageZoom);
	}

	/**
	 * Fits src into the component while keeping its ratio. For src 400x300 in 800x500, width
	 * exceeds height, so the width is round(1.333*500) = 667, which fits, giving 667x500.
	 */
	private Dimension getKeepedRatioSize(Dimension src) {
		float ratio = (float)src.width/src.height;
		int width = componentDimension.width;
		int height = componentDimension.height;
		if (width > height) {
			int tmp = Math.round(ratio * height);
			if (tmp > width) return new Dimension(width, Math.round(width / ratio));
			return new Dimension(tmp, height);
		} else {
			int tmp = Math.round(width / ratio);
			if (tmp > height) return new Dimension(Math.round(ratio * height), height);
			return new Dimension(width, tmp);
		}
			
	}
	
	public Dimension getImageDimension() {
		return imageDimension;
	}

	public Rectangle getImageAoi() {
		return imageAoi;
	}
	
	/**
	 * If either argument is null, both are cleared, keeping dimension and AOI set or unset
	 * together. The AOI change fires before the dimension change, and the active rectangle is then
	 * recomputed or cleared.
	 */
	public synchronized void setImageData(Dimension imageDimension, Rectangle imageAoi) {
		Dimension oldDim = this.imageDimension;
		Rectangle oldAoi = this.imageAoi;
		
		if ((imageDimension == null)||(imageAoi == null)) {
			imageDimension = null;
			imageAoi = null;
		}
		
		this.imageDimension = imageDimension;
		this.imageAoi = imageAoi;
		
		getPcSupport().firePropertyChange(PROPERTY_IMAGE_AOI, oldAoi, imageAoi);
		getPcSupport().firePropertyChange(PROPERTY_IMAGE_DIMENSION, oldDim, imageDimension);
		
		if (imageAoi == null) {
			setActiveRectangle(null);
			return;
		}
		
		setActiveRectangle(internalImageToComponent(new Rectangle(imageAoi.getSize())));
		
	}

	public synchronized Dimension getComponentDimension() {
		return componentDimension;
	}

	/**
	 * An equal non-null size returns early with no event or recompute; null sizes always pass
	 * through.
	 */
	public synchronized void setComponentDimesnion(Dimension componentDimension) {
		if ((this.componentDimension != null)&&(componentDimension != null) && 
				(this.componentDimension.width == componentDimension.width)&&
				(this.componentDimension.height == componentDimension.height)) {
			return;
		}
		Dimension old = this.componentDimension;
		this.componentDimension = componentDimension;
		getPcSupport().firePropertyChange(PROPERTY_COMPONENT_DIMENSION, old, componentDimension);
		if (imageAoi == null) {
			return;
		}
		setActiveRectangle(internalImageToComponent(new Rectangle(imageAoi.getSize())));
	}

	public synchronized Rectangle2D getActiveRectangle() {
		return activeRectangle;
	}

	/**
	 * Called only from synchronized methods, so listeners run while the lock is held.
	 */
	private void setActiveRectangle(Rectangle2D activeRectangle) {
		Rectangle2D old = this.activeRectangle;
		this.activeRectangle = activeRectangle;
		getPcSupport().firePropertyChange(PROPERTY_ACTIVE_RECTANGLE, old, activeRectangle);
	}

	public synchronized boolean isKeepAspectRatio() {
		return keepAspectRatio;
	}

	/**
	 * The change is fired before the placement is recomputed, so listeners see the new flag while
	 * the old active rectangle is still stored.
	 */
	public synchronized void setKeepAspectRatio(boolean keepAspectRatio) {
		boolean old = this.keepAspectRatio;
		this.keepAspectRatio = keepAspectRatio;
		getPcSupport().firePropertyChange(PROPERTY_KEEP_ASPECT_RATIO, old, keepAspectRatio);
		if (imageAoi == null) {
			return;
		}
		setActiveRectangle(internalImageToComponent(new Rectangle(imageAoi.getSize())));
	}

	public synchronized boolean isAoiZoom() {
		return aoiZoom;
	}

	/**
	 * Changes whether the AOI alone or the whole image fills the drawn area.
	 */
	public synchronized void setAoiZoom(boolean aoiZoom) {
		boolean old = this.aoiZoom;
		this.aoiZoom = aoiZoom;
		getPcSupport().firePropertyChange(PROPERTY_AOI_ZOOM, old, aoiZoom);
		if (imageAoi == null) {
			return;
		}
		setActiveRectangle(internalImageToComponent(new Rectangle(imageAoi.getSize())));
	}

	public synchronized ImageZoom getImageZoom() {
		return imageZoom;
	}

	/**
	 * A zoom value not handled in getZoomedSize makes the recompute throw IllegalStateException.
	 */
	public synchronized void setImageZoom(ImageZoom imageZoom) {
		ImageZoom old = this.imageZoom;
		this.imageZoom = imageZoom;
		getPcSupport().firePropertyChange(PROPERTY_IMAGE_ZOOM, old, imageZoom);
		if (imageAoi == null) {
			return;
		}
		setActiveRectangle(internalImageToComponent(new Rectangle(imageAoi.getSize())));
	}
	
	/**
	 * Created on first use, so no support object exists until an event or listener needs one.
	 */
	private PropertyChangeSupport getPcSupport() {
		if (pcSupport == null) {
			pcSupport = new PropertyChangeSupport(this);
		}
		return pcSupport;
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPcSupport().addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPcSupport().removePropertyChangeListener(propertyName, listener);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getPcSupport().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getPcSupport().removePropertyChangeListener(listener);
	}

}
