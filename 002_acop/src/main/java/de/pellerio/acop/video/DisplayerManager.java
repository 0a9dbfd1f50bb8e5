/*
 * Connects an image analysis engine's latest result to an image displayer and two side-profile
 * displayers, and turns mouse drags on the image into regions of interest. updateAImage is the
 * entry point for each new result: it recomputes the AOI, ROI, threshold and mean/std cross
 * rectangles in the displayed orientation, pushes the image to the displayer and builds horizontal
 * and vertical profile data. A lazily created ScaleHelper converts between image and component
 * coordinates for most methods, and listeners keep it in step with the displayer's size, zoom and
 * aspect settings. On release, a mouse drag either sends its rectangle to the engine, turned back
 * to the unrotated frame, or fires an onScreenRoi property change, depending on canChangeSettings.
 * The public getters return the resulting shapes in component coordinates for drawing.
 */
package de.pellerio.acop.video;

import de.pellerio.acop.video.analysis.AnalysisData;
import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.acop.video.analysis.ImageAnalysisEngine;
import de.pellerio.acop.video.analysis.gaussian.AImage;
import de.pellerio.acop.video.analysis.gaussian.GaussianAnalysisData;
import de.pellerio.acop.video.analysis.interferometer.BesselIFMImage;
import de.pellerio.acop.video.analysis.interferometer.DIFMImage;
import de.pellerio.acop.video.analysis.interferometer.IFMImage;
import de.pellerio.acop.video.analysis.interferometer.InterferometerAnalysisData;
import de.pellerio.acop.video.analysis.interferometer.SingleBesselIFMImage;
import de.pellerio.acop.video.displayer.ImageDisplayer;
import de.pellerio.acop.video.displayer.ImageOrientation;
import de.pellerio.acop.video.displayer.ImageZoom;
import de.pellerio.tine.types.IMAGE;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * Class to manage the displayers associated with the image analysis engine.
 *
 */
public class DisplayerManager extends MouseAdapter {

    /**
     * Property name fired when a selection or double-click reset cannot be applied to the engine
     * directly because canChangeSettings is false; the new value is the rectangle, or null when
     * there is no image.
     */
    public static final String PROPERTY_ON_SCREEN_ROI = "onScreenRoi";
    //data members
    private final ImageAnalysisEngine analysisEngine;
    //GUI
    private final ImageDisplayer imageDisp;
    /**
     * Profile displayer along the displayed x axis; it receives data from getXAnalysisData and the
     * x extent of a drag.
     */
    private final SideProfileDisplayer horizontalDisp;
    /**
     * Profile displayer along the displayed y axis; it receives data from getYAnalysisData and the
     * y extent of a drag.
     */
    private final SideProfileDisplayer verticalDisp;
    /**
     * Created on first use by getPcSupport, so it stays null until a listener is added or an event
     * is fired.
     */
    private PropertyChangeSupport pcSupport;
    /**
     * Created on first use by getScaleHelper; do not read the field directly, because it may still
     * be null.
     */
    private ScaleHelper scaleHelper;
    /**
     * Viewport listener built once by getViewPortListener and returned on every later call.
     */
    private ChangeListener viewPortListener;
    /**
     * Latest analysis result; null means nothing is shown. Replaced only through updateAImage,
     * which compares by reference.
     */
    private AnalysisImage aImage;
    /**
     * Engine ROI converted into the displayed orientation, in image pixels; null when the ROI
     * covers the whole image.
     */
    private Rectangle2D selectedRectangle;
    /**
     * Threshold ROI in displayed image pixels; non-null only while the current image has threshold
     * calculation enabled.
     */
    private Rectangle2D thresholdRectangle;
    /**
     * Rubber-band rectangle in component coordinates; it exists only between a drag event and the
     * button release.
     */
    private Rectangle2D draggingRectangle;
    /**
     * Box centred on the mean with one standard deviation per side, in displayed image pixels;
     * getCross turns it into two lines.
     */
    private Rectangle2D crossRect;
    /**
     * Same kind of box as crossRect but built from the fitted mean and width; null when no fit is
     * performed.
     */
    private Rectangle2D crossFitRect;
    /**
     * AOI placed inside the full source frame after orientation is applied; it is also handed to
     * the scale helper.
     */
    private Rectangle aoiRectangle;
    /**
     * Last rectangle chosen by the mouse; reported when no engine ROI exists.
     */
    private Rectangle2D localSelectedRectangle;
    /**
     * True from a left-button press until release, or until an image with a different size
     * arrives.
     */
    private boolean dragStarted = false;
    /**
     * Drag start corner, already clamped into the displayed image area in component coordinates.
     */
    private Point2D p1 = null;
    /**
     * Current drag corner; it stays null until the first drag event, so a plain click never
     * produces a selection.
     */
    private Point2D p2 = null;
    /**
     * Last seen viewport location shifted by one pixel; it is subtracted from drag coordinates
     * before they go to the side displayers.
     */
    private Point2D viewPoint = new Point2D.Double();
    /**
     * Chooses where a finished selection goes: true sends it to the engine, false only fires
     * PROPERTY_ON_SCREEN_ROI.
     */
    private boolean canChangeSettings = false;
    /**
     * Shown by both side displayers and also gates isCrossAvailable.
     */
    private boolean displayStatistics = true;
    //imageOrientation
    private ImageOrientation imageOrientation = ImageOrientation.NoChange;

    /**
     * Constructor.
     *
     * @param imageAnalysisEngine      object
     * @param imageDisplayer           object
     * @param horizontalDisplayer      object
     * @param verticalDisplayer        object
     */
    public DisplayerManager(ImageAnalysisEngine imageAnalysisEngine,
            ImageDisplayer imageDisplayer, SideProfileDisplayer horizontalDisplayer,
            SideProfileDisplayer verticalDisplayer) {
        // Only references are stored; the displayers stay owned by the caller, and this instance
        // attaches itself to imageDisp as mouse, motion, component and property listener.
        analysisEngine = imageAnalysisEngine;
        imageDisp = imageDisplayer;
        horizontalDisp = horizontalDisplayer;
        verticalDisp = verticalDisplayer;
        //add mouse listeners
        imageDisp.addMouseListener(this);
        // Motion events are needed so that mouseDragged can grow the selection while the button is
        // held.
        imageDisp.addMouseMotionListener(this);
        // Every resize of the displayer gives its new size to the scale helper; if that size event
        // reports componentDimension, the side profiles are resized.
        imageDisp.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                // Goes through getScaleHelper, so the helper is created here if no earlier call
                // has built it.
                getScaleHelper().setComponentDimesnion(imageDisp.getSize());
            }
        });
        // Mirrors three displayer settings into the scale helper so that coordinate conversion
        // matches what is drawn; the casts expect Boolean values for the first two and an
        // ImageZoom for the third.
        imageDisp.addPropertyChangeListener((PropertyChangeEvent e) -> {
            String name = e.getPropertyName();
            if ("keepAspectRatio".equals(name)) {
                getScaleHelper().setKeepAspectRatio((Boolean) e.getNewValue());
            } else if ("AOIZoom".equals(name)) {
                getScaleHelper().setAoiZoom((Boolean) e.getNewValue());
            } else if ("imageZoom".equals(name)) {
                getScaleHelper().setImageZoom((ImageZoom) e.getNewValue());
            }
        });
    }

    //DISPLAY STATISTICS
    /**
     * Set whether statistics should be displayed.
     *
     * @param display boolean
     */
    public void setDisplayStatistics(boolean display) {
        // The flag is kept locally as well because isCrossAvailable reads it, while the profile
        // displayers keep their own copies.
        displayStatistics = display;
        horizontalDisp.setDisplayStatistics(display);
        verticalDisp.setDisplayStatistics(display);
    }

    /**
     * Return true if statistics will be displayed.
     *
     * @return boolean
     */
    public boolean isDisplayStatistics() {
        return displayStatistics;
    }

    //UPDATE DIMENSIONS
    /**
     * Update the dimensions of the image displayer component.
     */
    public void updateImageDisplayerSize(Dimension size) {
        // Same effect as the resize listener, for callers that know the size before the component
        // reports it.
        getScaleHelper().setComponentDimesnion(size);
    }

    public void setImageOrientation(ImageOrientation imageOrientation) {
        // After the new orientation is stored, the current image is cleared and passed in again.
        // updateAImage would return at once for the same reference, so this forces a full rebuild
        // of rectangles and profiles for the new orientation. With no image, old is null and the
        // call returns at once.
        this.imageOrientation = imageOrientation;
        synchronized (this) {
            AnalysisImage old = this.aImage;
            this.aImage = null;
            updateAImage(old);
        }
    }

    /**
     * Synchronized so that rectangle recalculation does not overlap with the synchronized getters
     * used for drawing.
     */
    public synchronized void updateAImage(AnalysisImage aImage) {
        // Identity check: a result that is already shown is ignored, even if its contents changed.
        if (this.aImage == aImage) {
            return;
        }

        // An active drag is aborted only when the image size changes or when either image is null.
        // Example: 640x480 followed by 640x480 keeps the drag; 640x480 followed by 480x640 drops
        // it.
        boolean clean = true;
        if (this.aImage != null && aImage != null) {
            clean = this.aImage.getImageW() != aImage.getImageW()
                    || this.aImage.getImageH() != aImage.getImageH();
        }
        // Stored before anything else, because rotate and updateRectangles read the field rather
        // than the argument.
        this.aImage = aImage;
        if (dragStarted && clean) {
            p1 = null;
            p2 = null;
            dragStarted = false;
            draggingRectangle = null;
            horizontalDisp.clearRoi();
            verticalDisp.clearRoi();
        }
        // With no image, all geometry that depends on the image is dropped and both displayers are
        // reset, so nothing stale can be drawn.
        if (this.aImage == null) {
            crossRect = null;
            selectedRectangle = null;
            getScaleHelper().setImageData(null, null);
            imageDisp.resetForReceiving();
            horizontalDisp.clearData();
            verticalDisp.clearData();
            return;
        }
        // Runs first so the scale helper receives the new image size and AOI before the displayer
        // and side profiles use them.
        updateRectangles();
        imageDisp.updateValue(aImage.getImage());
        // false defers the repaint of the side displayers, because their data is replaced right
        // after.
        adjustSideProfileAspectRatio(false);
        // Both profiles are rebuilt for the current orientation; the result is null for image
        // types not handled there.
        horizontalDisp.setData(getXAnalysisData(aImage, imageOrientation));
        verticalDisp.setData(getYAnalysisData(aImage, imageOrientation));
    }

    //OTHERS
    /**
     * Calculate the rectandles from the image.
     */
    private void updateRectangles() {
        // The frame header gives the full source size and the AOI offset and size in the unrotated
        // sensor frame.
        IMAGE im = aImage.getImage();
        IMAGE.FrameHeader fh = im.getFrameHeader();
        int sizeX;
        int sizeY;
        int offsetX;
        int offsetY;
        int imageWidth;
        int imageHeight;
        // In each rotated case the width and height are swapped and the AOI offset is mirrored.
        // Example for 90 degrees clockwise: sourceHeight 480, aoiHeight 100 and yStart 50 give
        // sizeX 100 and offsetX 480-100-50 = 330.
        if (imageOrientation == ImageOrientation.RotationBy90CW) {
            // A negative AOI size means no AOI is set, so the full source dimension is used.
            sizeX = fh.aoiHeight >= 0 ? fh.aoiHeight : fh.sourceHeight;
            sizeY = fh.aoiWidth >= 0 ? fh.aoiWidth : fh.sourceWidth;
            offsetX = fh.sourceHeight - sizeX - fh.yStart;
            offsetY = fh.xStart;
            imageWidth = fh.sourceHeight;
            imageHeight = fh.sourceWidth;
        } else if (imageOrientation == ImageOrientation.RotationBy90CCW) {
            sizeX = fh.aoiHeight >= 0 ? fh.aoiHeight : fh.sourceHeight;
            sizeY = fh.aoiWidth >= 0 ? fh.aoiWidth : fh.sourceWidth;
            offsetX = fh.yStart;
            // Counterclockwise mirrors the y offset instead. Example: sourceWidth 640, aoiWidth
            // 200 and xStart 40 give offsetY 640-200-40 = 400.
            offsetY = fh.sourceWidth - sizeY - fh.xStart;
            imageWidth = fh.sourceHeight;
            imageHeight = fh.sourceWidth;
        } else if (imageOrientation == ImageOrientation.RotationBy180) {
            sizeX = fh.aoiWidth >= 0 ? fh.aoiWidth : fh.sourceWidth;
            sizeY = fh.aoiHeight >= 0 ? fh.aoiHeight : fh.sourceHeight;
            // A half turn mirrors both offsets and keeps the sizes. Example: sourceWidth 640,
            // aoiWidth 200 and xStart 40 give offsetX 400.
            offsetX = fh.sourceWidth - sizeX - fh.xStart;
            offsetY = fh.sourceHeight - sizeY - fh.yStart;
            imageWidth = fh.sourceWidth;
            imageHeight = fh.sourceHeight;
        } else {
            offsetX = fh.xStart;
            offsetY = fh.yStart;
            sizeX = fh.aoiWidth >= 0 ? fh.aoiWidth : fh.sourceWidth;
            sizeY = fh.aoiHeight >= 0 ? fh.aoiHeight : fh.sourceHeight;
            imageWidth = fh.sourceWidth;
            imageHeight = fh.sourceHeight;
        }
        // AOI in displayed coordinates; the scale helper uses it together with the displayed full
        // size for zoom and conversion.
        aoiRectangle = new Rectangle(offsetX, offsetY, sizeX, sizeY);
        getScaleHelper().setImageData(new Dimension(imageWidth, imageHeight), aoiRectangle);
        //calculate rectangles
        //selectedRectangle
        if (aImage.getRoiX() == 0 && aImage.getRoiY() == 0 && aImage.getRoiW() == aImage.getImageW()
                && aImage.getRoiH() == aImage.getImageH()) {
            selectedRectangle = null;
            setLocalSelectedRectangle(null);
        } else {
            Rectangle rect = new Rectangle(aImage.getRoiX(), aImage.getRoiY(), aImage.getRoiW(), aImage.getRoiH());
            // The engine ROI is in the unrotated frame; false converts it into the displayed
            // frame.
            rect = rotate(rect, false);
            selectedRectangle = new Rectangle2D.Double(rect.x, rect.y, rect.width, rect.height);
        }
        //thresholdROI
        if (aImage.isCalculateThreshold()) {
            Rectangle rect = new Rectangle(aImage.getRoi2X(), aImage.getRoi2Y(), aImage.getRoi2W(), aImage.getRoi2H());
            // Threshold ROI uses the same rotation as the main ROI, so both overlays line up on
            // screen.
            rect = rotate(rect, false);
            thresholdRectangle = new Rectangle2D.Double(rect.x, rect.y, rect.width, rect.height);
        } else {
            thresholdRectangle = null;
        }
        //cross
        if (aImage instanceof AImage) {
            AImage ai = (AImage) aImage;
            double meanX;
            double meanY;
            double stdX;
            double stdY;
            double meanFitX;
            double meanFitY;
            double stdFitX;
            double stdFitY;
            if (imageOrientation == ImageOrientation.RotationBy90CW) {
                // Clockwise rotation maps the original y mean onto displayed x, mirrored across
                // the displayed width, and swaps the stds. Example: displayed width 480 and meanY
                // 100 give meanX 380.
                meanX = imageWidth - ai.getMeanY();
                meanY = ai.getMeanX();
                stdX = ai.getStdY();
                stdY = ai.getStdX();
                meanFitX = imageWidth - ai.getMeanYFit();
                meanFitY = ai.getMeanXFit();
                stdFitX = ai.getStdYFit();
                stdFitY = ai.getStdXFit();
            } else if (imageOrientation == ImageOrientation.RotationBy180) {
                // A half turn mirrors both means and keeps the stds unchanged.
                meanX = imageWidth - ai.getMeanX();
                meanY = imageHeight - ai.getMeanY();
                stdX = ai.getStdX();
                stdY = ai.getStdY();
                meanFitX = imageWidth - ai.getMeanXFit();
                meanFitY = imageHeight - ai.getMeanYFit();
                stdFitX = ai.getStdXFit();
                stdFitY = ai.getStdYFit();
            } else if (imageOrientation == ImageOrientation.RotationBy90CCW) {
                // Counterclockwise maps the original x mean onto displayed y, mirrored across the
                // displayed height.
                meanX = ai.getMeanY();
                meanY = imageHeight - ai.getMeanX();
                stdX = ai.getStdY();
                stdY = ai.getStdX();
                meanFitX = ai.getMeanYFit();
                meanFitY = imageHeight - ai.getMeanXFit();
                stdFitX = ai.getStdYFit();
                stdFitY = ai.getStdXFit();
            } else {
                meanX = ai.getMeanX();
                meanY = ai.getMeanY();
                stdX = ai.getStdX();
                stdY = ai.getStdY();
                meanFitX = ai.getMeanXFit();
                meanFitY = ai.getMeanYFit();
                stdFitX = ai.getStdXFit();
                stdFitY = ai.getStdYFit();
            }
            // Box centred on the mean, one std wide and high. Example: meanX 380 and stdX 20 give
            // x 370 and width 20.
            crossRect = new Rectangle2D.Double(
                    meanX - stdX / 2.,
                    meanY - stdY / 2.,
                    stdX,
                    stdY);
            // The fitted cross exists only when the image says a fit was performed; otherwise it
            // is cleared so a stale fit is not drawn.
            if (aImage.isPerformFit()) {
                crossFitRect = new Rectangle2D.Double(
                        meanFitX - stdFitX / 2.,
                        meanFitY - stdFitY / 2.,
                        stdFitX,
                        stdFitY);
            } else {
                crossFitRect = null;
            }
        } else {
            crossRect = null;
            crossFitRect = null;
        }
    }

    private static double[] reverse(double[] input) {
        // Swaps ends toward the middle in place and returns the same array; the middle element of
        // an odd length stays put, and an empty array is returned as is. Callers therefore see
        // their array reversed.
        int length = input.length;
        for (int i = 0; i < length / 2; i++) {
            double temp = input[i];
            input[i] = input[length - 1 - i];
            input[length - 1 - i] = temp;
        }
        return input;
    }

    private static AnalysisData getXAnalysisData(AnalysisImage image, ImageOrientation orientation) {
        // Builds the data for the horizontal profile. Without rotation it is the x side view; a
        // quarter turn uses the y side view; rotations that mirror the axis reverse the samples
        // and mirror ROI start, mean and fit positions. It returns null for other orientations or
        // image types.
        if (orientation == ImageOrientation.NoChange) {
            if (image instanceof AImage) {
                AImage im = (AImage) image;
                return new GaussianAnalysisData(
                        im.getSideViewX(),
                        im.getRoiX(),
                        im.getRoiW(),
                        im.isPerformFit(),
                        im.getSideViewAmplitudeX(),
                        im.getMeanX(),
                        im.getStdX(),
                        im.getSideViewConstX(),
                        im.getAmplitudeXFit(),
                        im.getMeanXFit(),
                        im.getStdXFit(),
                        im.getConstXFit(),
                        im.getSlopeXFit()
                );
            } else if (image instanceof IFMImage) {
                // For IFMImage the fit values come from the Y-named getters in every branch of
                // both methods; the fit is shown here only when the image is not vertical.
                IFMImage im = (IFMImage) image;
                return new InterferometerAnalysisData(
                        im.getSideViewX(),
                        im.getRoiX(),
                        im.getRoiW(),
                        im.isPerformFit() && !im.isVertical(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getPsincY(),
                        im.getAcosY(),
                        im.getPcosY(),
                        im.getVisY(),
                        false,
                        im.isVertical(),
                        im instanceof SingleBesselIFMImage
                );
            } else if (image instanceof DIFMImage) {
                // DIFMImage has fits for both axes, so this branch takes the X values and the fit
                // flag unchanged.
                DIFMImage im = (DIFMImage) image;
                return new InterferometerAnalysisData(
                        im.getSideViewX(),
                        im.getRoiX(),
                        im.getRoiW(),
                        im.isPerformFit(),
                        im.getConstantX(),
                        im.getAmplitudeX(),
                        im.getAsincX(),
                        im.getPsincX(),
                        im.getAcosX(),
                        im.getPcosX(),
                        im.getVisX(),
                        false,
                        false,
                        im instanceof BesselIFMImage
                );
            }
        } else if (orientation == ImageOrientation.RotationBy90CW) {
            // Clockwise: the displayed x axis is the original y axis reversed. Example: image
            // height 480, roiY 100 and roiH 200 give a start of 480-100-200 = 180.
            if (image instanceof AImage) {
                AImage im = (AImage) image;
                return new GaussianAnalysisData(
                        reverse(im.getSideViewY()),
                        im.getImageH() - im.getRoiY() - im.getRoiH(),
                        im.getRoiH(),
                        im.isPerformFit(),
                        im.getSideViewAmplitudeY(),
                        im.getImageH() - im.getMeanY(),
                        im.getStdY(),
                        im.getSideViewConstY(),
                        im.getAmplitudeYFit(),
                        im.getImageH() - im.getMeanYFit(),
                        im.getStdYFit(),
                        im.getConstYFit(),
                        im.getSlopeYFit()
                );
            } else if (image instanceof IFMImage) {
                // The reversed profile also mirrors the phase positions inside the ROI. Example:
                // roiH 200 and psinc 30 give 170.
                IFMImage im = (IFMImage) image;
                return new InterferometerAnalysisData(
                        reverse(im.getSideViewY()),
                        im.getImageH() - im.getRoiY() - im.getRoiH(),
                        im.getRoiH(),
                        im.isPerformFit() && im.isVertical(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getRoiH() - im.getPsincY(),
                        im.getAcosY(),
                        im.getRoiH() - im.getPcosY(),
                        im.getVisY(),
                        true,
                        im.isVertical(),
                        im instanceof SingleBesselIFMImage
                );
            } else if (image instanceof DIFMImage) {
                DIFMImage im = (DIFMImage) image;
                return new InterferometerAnalysisData(
                        reverse(im.getSideViewY()),
                        im.getImageH() - im.getRoiY() - im.getRoiH(),
                        im.getRoiH(),
                        im.isPerformFit(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getRoiH() - im.getPsincY(),
                        im.getAcosY(),
                        im.getRoiH() - im.getPcosY(),
                        im.getVisY(),
                        true,
                        true,
                        im instanceof BesselIFMImage
                );
            }
        } else if (orientation == ImageOrientation.RotationBy180) {
            // A half turn keeps the x profile but reverses it and mirrors start and means across
            // the image width.
            if (image instanceof AImage) {
                AImage im = (AImage) image;
                return new GaussianAnalysisData(
                        reverse(im.getSideViewX()),
                        im.getImageW() - im.getRoiX() - im.getRoiW(),
                        im.getRoiW(),
                        im.isPerformFit(),
                        im.getSideViewAmplitudeX(),
                        im.getImageW() - im.getMeanX(),
                        im.getStdX(),
                        im.getSideViewConstX(),
                        im.getAmplitudeXFit(),
                        im.getImageW() - im.getMeanXFit(),
                        im.getStdXFit(),
                        im.getConstXFit(),
                        im.getSlopeXFit()
                );
            } else if (image instanceof IFMImage) {
                // Mirrors the phases against the ROI width, since the profile runs along x.
                IFMImage im = (IFMImage) image;
                return new InterferometerAnalysisData(
                        reverse(im.getSideViewX()),
                        im.getImageW() - im.getRoiX() - im.getRoiW(),
                        im.getRoiW(),
                        im.isPerformFit() && !im.isVertical(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getRoiW() - im.getPsincY(),
                        im.getAcosY(),
                        im.getRoiW() - im.getPcosY(),
                        im.getVisY(),
                        false,
                        im.isVertical(),
                        im instanceof SingleBesselIFMImage
                );
            } else if (image instanceof DIFMImage) {
                DIFMImage im = (DIFMImage) image;
                return new InterferometerAnalysisData(
                        reverse(im.getSideViewX()),
                        im.getImageW() - im.getRoiX() - im.getRoiW(),
                        im.getRoiW(),
                        im.isPerformFit(),
                        im.getConstantX(),
                        im.getAmplitudeX(),
                        im.getAsincX(),
                        im.getRoiW() - im.getPsincX(),
                        im.getAcosX(),
                        im.getRoiW() - im.getPcosX(),
                        im.getVisX(),
                        false,
                        false,
                        im instanceof BesselIFMImage
                );
            }
        } else if (orientation == ImageOrientation.RotationBy90CCW) {
            // Counterclockwise: the displayed x axis is the original y axis without reversal, so
            // all values pass through unchanged.
            if (image instanceof AImage) {
                AImage im = (AImage) image;
                return new GaussianAnalysisData(
                        im.getSideViewY(),
                        im.getRoiY(),
                        im.getRoiH(),
                        im.isPerformFit(),
                        im.getSideViewAmplitudeY(),
                        im.getMeanY(),
                        im.getStdY(),
                        im.getSideViewConstY(),
                        im.getAmplitudeYFit(),
                        im.getMeanYFit(),
                        im.getStdYFit(),
                        im.getConstYFit(),
                        im.getSlopeYFit()
                );
            } else if (image instanceof IFMImage) {
                // In the twelfth argument, every branch of getYAnalysisData passes true, and this
                // method passes true only in the branches that take the y side view.
                IFMImage im = (IFMImage) image;
                return new InterferometerAnalysisData(
                        im.getSideViewY(),
                        im.getRoiY(),
                        im.getRoiH(),
                        im.isPerformFit() && im.isVertical(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getPsincY(),
                        im.getAcosY(),
                        im.getPcosY(),
                        im.getVisY(),
                        true,
                        im.isVertical(),
                        im instanceof SingleBesselIFMImage
                );
            } else if (image instanceof DIFMImage) {
                DIFMImage im = (DIFMImage) image;
                return new InterferometerAnalysisData(
                        im.getSideViewY(),
                        im.getRoiY(),
                        im.getRoiH(),
                        im.isPerformFit(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getPsincY(),
                        im.getAcosY(),
                        im.getPcosY(),
                        im.getVisY(),
                        true,
                        true,
                        im instanceof BesselIFMImage
                );
            }
        }
        // Reached for image types other than the three handled above; setData then receives null.
        return null;
    }

    private static AnalysisData getYAnalysisData(AnalysisImage image, ImageOrientation orientation) {
        // Builds the data for the vertical profile by the same pattern as getXAnalysisData. Here
        // the original x axis feeds the quarter-turn cases: unreversed for clockwise, and reversed
        // with mirrored start for counterclockwise.
        if (orientation == ImageOrientation.NoChange) {
            if (image instanceof AImage) {
                AImage im = (AImage) image;
                return new GaussianAnalysisData(
                        im.getSideViewY(),
                        im.getRoiY(),
                        im.getRoiH(),
                        im.isPerformFit(),
                        im.getSideViewAmplitudeY(),
                        im.getMeanY(),
                        im.getStdY(),
                        im.getSideViewConstY(),
                        im.getAmplitudeYFit(),
                        im.getMeanYFit(),
                        im.getStdYFit(),
                        im.getConstYFit(),
                        im.getSlopeYFit()
                );
            } else if (image instanceof IFMImage) {
                // The fit is shown on the vertical profile only for a vertical IFMImage, which
                // complements the horizontal condition.
                IFMImage im = (IFMImage) image;
                return new InterferometerAnalysisData(
                        im.getSideViewY(),
                        im.getRoiY(),
                        im.getRoiH(),
                        im.isPerformFit() && im.isVertical(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getPsincY(),
                        im.getAcosY(),
                        im.getPcosY(),
                        im.getVisY(),
                        true,
                        im.isVertical(),
                        im instanceof SingleBesselIFMImage
                );
            } else if (image instanceof DIFMImage) {
                DIFMImage im = (DIFMImage) image;
                return new InterferometerAnalysisData(
                        im.getSideViewY(),
                        im.getRoiY(),
                        im.getRoiH(),
                        im.isPerformFit(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getPsincY(),
                        im.getAcosY(),
                        im.getPcosY(),
                        im.getVisY(),
                        true,
                        true,
                        im instanceof BesselIFMImage
                );
            }
        } else if (orientation == ImageOrientation.RotationBy90CW) {
            // Clockwise: the displayed y axis is the original x axis in its own direction, so ROI
            // x and width pass through unchanged.
            if (image instanceof AImage) {
                AImage im = (AImage) image;
                return new GaussianAnalysisData(
                        im.getSideViewX(),
                        im.getRoiX(),
                        im.getRoiW(),
                        im.isPerformFit(),
                        im.getSideViewAmplitudeX(),
                        im.getMeanX(),
                        im.getStdX(),
                        im.getSideViewConstX(),
                        im.getAmplitudeXFit(),
                        im.getMeanXFit(),
                        im.getStdXFit(),
                        im.getConstXFit(),
                        im.getSlopeXFit()
                );
            } else if (image instanceof IFMImage) {
                IFMImage im = (IFMImage) image;
                return new InterferometerAnalysisData(
                        im.getSideViewX(),
                        im.getRoiX(),
                        im.getRoiW(),
                        im.isPerformFit() && im.isVertical(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getPsincY(),
                        im.getAcosY(),
                        im.getPcosY(),
                        im.getVisY(),
                        true,
                        im.isVertical(),
                        im instanceof SingleBesselIFMImage
                );
            } else if (image instanceof DIFMImage) {
                DIFMImage im = (DIFMImage) image;
                return new InterferometerAnalysisData(
                        im.getSideViewX(),
                        im.getRoiX(),
                        im.getRoiW(),
                        im.isPerformFit(),
                        im.getConstantX(),
                        im.getAmplitudeX(),
                        im.getAsincX(),
                        im.getPsincX(),
                        im.getAcosX(),
                        im.getPcosX(),
                        im.getVisX(),
                        true,
                        true,
                        im instanceof BesselIFMImage
                );
            }
        } else if (orientation == ImageOrientation.RotationBy180) {
            // A half turn reverses the y profile. Example: image height 480, roiY 100 and roiH 200
            // give a start of 180; a mean of 150 becomes 330.
            if (image instanceof AImage) {
                AImage im = (AImage) image;
                return new GaussianAnalysisData(
                        reverse(im.getSideViewY()),
                        im.getImageH() - im.getRoiY() - im.getRoiH(),
                        im.getRoiH(),
                        im.isPerformFit(),
                        im.getSideViewAmplitudeY(),
                        im.getImageH() - im.getMeanY(),
                        im.getStdY(),
                        im.getSideViewConstY(),
                        im.getAmplitudeYFit(),
                        im.getImageH() - im.getMeanYFit(),
                        im.getStdYFit(),
                        im.getConstYFit(),
                        im.getSlopeYFit()
                );
            } else if (image instanceof IFMImage) {
                IFMImage im = (IFMImage) image;
                return new InterferometerAnalysisData(
                        reverse(im.getSideViewY()),
                        im.getImageH() - im.getRoiY() - im.getRoiH(),
                        im.getRoiH(),
                        im.isPerformFit() && im.isVertical(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getRoiH() - im.getPsincY(),
                        im.getAcosY(),
                        im.getRoiH() - im.getPcosY(),
                        im.getVisY(),
                        true,
                        im.isVertical(),
                        im instanceof SingleBesselIFMImage
                );
            } else if (image instanceof DIFMImage) {
                DIFMImage im = (DIFMImage) image;
                return new InterferometerAnalysisData(
                        reverse(im.getSideViewY()),
                        im.getImageH() - im.getRoiY() - im.getRoiH(),
                        im.getRoiH(),
                        im.isPerformFit(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getRoiH() - im.getPsincY(),
                        im.getAcosY(),
                        im.getRoiH() - im.getPcosY(),
                        im.getVisY(),
                        true,
                        true,
                        im instanceof BesselIFMImage
                );
            }
        } else if (orientation == ImageOrientation.RotationBy90CCW) {
            // Counterclockwise: the displayed y axis is the original x axis reversed, so start and
            // means are mirrored across the image width.
            if (image instanceof AImage) {
                AImage im = (AImage) image;
                return new GaussianAnalysisData(
                        reverse(im.getSideViewX()),
                        im.getImageW() - im.getRoiX() - im.getRoiW(),
                        im.getRoiW(),
                        im.isPerformFit(),
                        im.getSideViewAmplitudeX(),
                        im.getImageW() - im.getMeanX(),
                        im.getStdX(),
                        im.getSideViewConstX(),
                        im.getAmplitudeXFit(),
                        im.getImageW() - im.getMeanXFit(),
                        im.getStdXFit(),
                        im.getConstXFit(),
                        im.getSlopeXFit()
                );
            } else if (image instanceof IFMImage) {
                IFMImage im = (IFMImage) image;
                return new InterferometerAnalysisData(
                        reverse(im.getSideViewX()),
                        im.getImageW() - im.getRoiX() - im.getRoiW(),
                        im.getRoiW(),
                        im.isPerformFit() && im.isVertical(),
                        im.getConstantY(),
                        im.getAmplitudeY(),
                        im.getAsincY(),
                        im.getRoiW() - im.getPsincY(),
                        im.getAcosY(),
                        im.getRoiW() - im.getPcosY(),
                        im.getVisY(),
                        true,
                        im.isVertical(),
                        im instanceof SingleBesselIFMImage
                );
            } else if (image instanceof DIFMImage) {
                // DIFMImage switches to the X fit values here, because the profile is built from
                // the x side view.
                DIFMImage im = (DIFMImage) image;
                return new InterferometerAnalysisData(
                        reverse(im.getSideViewX()),
                        im.getImageW() - im.getRoiX() - im.getRoiW(),
                        im.getRoiW(),
                        im.isPerformFit(),
                        im.getConstantX(),
                        im.getAmplitudeX(),
                        im.getAsincX(),
                        im.getRoiW() - im.getPsincX(),
                        im.getAcosX(),
                        im.getRoiW() - im.getPcosX(),
                        im.getVisX(),
                        true,
                        true,
                        im instanceof BesselIFMImage
                );
            }
        }
        // Reached for image types other than the three handled above.
        return null;
    }

    /**
     * A double click resets the selection to the whole AOI: it goes to the engine when allowed,
     * otherwise it is announced. With no image it clears the local selection and fires null.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Remove ROI if double click
        if (e.getClickCount() == 2) {
            if (aImage != null) {
                // Taken from the scale helper in displayed coordinates; only its size matters
                // below, because the origin is forced to 0,0.
                Rectangle r = getScaleHelper().getImageAoi();
                if (canChangeSettings) {
                    // Turning back to the unrotated frame swaps width and height for quarter
                    // turns, which matters because only the size is used.
                    r = rotate(r, true);
                    analysisEngine.setRoi(0, 0, r.width, r.height);
                } else {

                    // The displayed AOI is announced as is; localSelectedRectangle is not changed
                    // in this case.
                    getPcSupport().firePropertyChange(PROPERTY_ON_SCREEN_ROI, null, r);
                }
            } else {
                localSelectedRectangle = null;
                getPcSupport().firePropertyChange(PROPERTY_ON_SCREEN_ROI, null, null);
            }
        }
    }

    /**
     * Called for motion with any button down, but it only acts after a left-button press has set
     * dragStarted and p1.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        if (dragStarted) {
            // The new corner is clamped to the drawn image the same way as p1, so the selection
            // cannot leave the image.
            p2 = transformPoint(e.getPoint(), e.getComponent().getSize());
            //refresh the side profile displayers
            horizontalDisp.setRoi(p1.getX() - viewPoint.getX(), p2.getX() - viewPoint.getX());
            verticalDisp.setRoi(p1.getY() - viewPoint.getY(), p2.getY() - viewPoint.getY());
            //update the selected Rectangle for displaying
            draggingRectangle = calculateRectangle();
            //refresh the graphics
            imageDisp.repaint();
        }
    }

    /**
     * Only the primary button starts a selection; other buttons leave the state untouched.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            // Begin tracking the mouse
            this.dragStarted = true;
            //for now store the click point on the canvas
            p1 = transformPoint(e.getPoint(), e.getComponent().getSize());
        }
    }

    /**
     * Finishes a left-button drag. If the mouse moved, the rectangle is turned into image pixels
     * and applied or announced. All drag state is then cleared in every case.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        // Stop tracking the mouse
        if (e.getButton() == MouseEvent.BUTTON1) {
            if (dragStarted) {
                if (p1 != null && p2 != null) {
                    // Normalised component rectangle; componentToImage returns null when no
                    // conversion is possible, and the integer bounds of the screen rectangle are
                    // used instead.
                    Rectangle2D rr = calculateRectangle();
                    // Transform the rectangle into image AOI
                    Rectangle r = getScaleHelper().componentToImage(rr);
                    if (r == null) {
                        r = rr.getBounds();
                    }
                    // update selected region
                    localSelectedRectangle = r;
                    // Display region of interests
                    if (canChangeSettings) {
                        // The temporary drag marks on the profiles are removed, because the
                        // engine's new ROI comes back through the next image.
                        horizontalDisp.clearRoi();
                        verticalDisp.clearRoi();
                        // The engine expects the unrotated frame, so the displayed selection is
                        // turned back before setRoi.
                        r = rotate(r, true);
                        analysisEngine.setRoi(r.x, r.y, r.width, r.height);
                    } else {
                        getPcSupport().firePropertyChange(PROPERTY_ON_SCREEN_ROI, null, localSelectedRectangle);
                    }
                }
                // Reset even when p2 is null, so a click without movement leaves no half-finished
                // drag behind.
                dragStarted = false;
                p1 = null;
                p2 = null;
                draggingRectangle = null;
            }
        }
    }

    /**
     * Maps a rectangle between the displayed and the unrotated frame; toOrg true means displayed
     * to original. Needs aImage non-null except for NoChange. A quarter turn in one direction is
     * the inverse of the other, so clockwise-to-original shares a branch with
     * counterclockwise-from-original.
     */
    Rectangle rotate(Rectangle r, boolean toOrg) {
        if (imageOrientation == ImageOrientation.NoChange) {
            return r;
        } else if (imageOrientation == ImageOrientation.RotationBy90CW
                && toOrg
                || imageOrientation == ImageOrientation.RotationBy90CCW
                && !toOrg) {
            //swap x and y, swap w and h, recalculate y
            int x = r.y;
            // The mirrored axis uses the full extent of that axis in the frame being produced.
            // Example, clockwise to original with image height 50: r = (10,20,5,8) becomes (20,
            // 50-10-5 = 35, 8, 5).
            int y = (toOrg ? aImage.getImageH() : aImage.getImageW()) - r.x - r.width;
            return new Rectangle(x, y, r.height, r.width);
        } else if (imageOrientation == ImageOrientation.RotationBy180) {
            //recalculate x and y, keep w and h
            int x = aImage.getImageW() - r.x - r.width;
            // A half turn is its own inverse. Example: image 100x50 and r = (10,5,30,20) give
            // (60,25,30,20).
            int y = aImage.getImageH() - r.y - r.height;
            return new Rectangle(x, y, r.width, r.height);
        } else if (imageOrientation == ImageOrientation.RotationBy90CCW
                && toOrg
                || imageOrientation == ImageOrientation.RotationBy90CW
                && !toOrg) {
            //swap x and y, swap w and h, recalculate x
            int x = (toOrg ? aImage.getImageW() : aImage.getImageH()) - r.y - r.height;
            // Example, clockwise from original with image height 50: r = (20,35,8,5) gives x =
            // 50-35-5 = 10 and y = 20, so (10,20,5,8), which inverts the branch above.
            int y = r.x;
            return new Rectangle(x, y, r.height, r.width);
        }
        // Fallback for an orientation that matches no branch; the rectangle is returned unchanged.
        return r;
    }

    /**
     * Calculate the rectangle dragged by the user.
     *
     * @return the dragging rectangle
     */
    private Rectangle2D calculateRectangle() {
        // Orders the two corners so the size is never negative, whichever way the mouse moved.
        // Example: p1 (50,40) and p2 (20,70) give x 20, w 30, y 40, h 30. Needs both points
        // non-null.
        double x;
        double w;
        if (p1.getX() < p2.getX()) {
            x = p1.getX();
            w = p2.getX() - p1.getX();
        } else {
            x = p2.getX();
            w = p1.getX() - p2.getX();
        }
        double y;
        double h;
        if (p1.getY() < p2.getY()) {
            y = p1.getY();
            h = p2.getY() - p1.getY();
        } else {
            y = p2.getY();
            h = p1.getY() - p2.getY();
        }
        return new Rectangle2D.Double(x, y, w, h);
    }

    /**
     * Clamp a point of the component to the area where the image is displayed.
     */
    private synchronized Point2D transformPoint(Point p, Dimension dim) {
        // The active area is converted to image pixels and back, so clamping stops at whole-pixel
        // edges of the image as drawn. If the conversion yields null, the point is returned
        // unclamped.
        Rectangle2D r = getScaleHelper().getActiveRectangle();
        r = getScaleHelper().imageToComponent(getScaleHelper().componentToImage(r));
        if (r != null) {
            double x = p.x;
            double y = p.y;
            // Each axis is clamped on its own. Example: bounds x 10 to 210 and p.x 250 give 210,
            // while y inside the bounds stays as is.
            if (p.x < r.getMinX()) {
                x = r.getMinX();
            } else if (p.x > r.getMaxX()) {
                x = r.getMaxX();
            }
            if (p.y < r.getMinY()) {
                y = r.getMinY();
            } else if (p.y > r.getMaxY()) {
                y = r.getMaxY();
            }
            // The caller's Point is changed in place and returned; for mouse events it is the
            // event's own point object.
            p.setLocation(x, y);
        }
        return p;
    }

    /**
     * Return the dragging rectangle (null if it does not exist).
     *
     * @return Rectangle.
     */
    public Rectangle2D getDraggingRectangle() {
        // Null whenever no drag is in progress, so a caller can draw it only when present.
        return draggingRectangle;
    }

    /**
     * Return the selected rectangle with respect to image size.
     *
     * @return Rectangle2D.
     */
    public Rectangle2D getLocalSelectedRectangle() {
        // Holds what the last drag produced, even when that selection was also sent to the engine.
        return localSelectedRectangle;
    }

    /**
     * Set the locally selected rectangle.
     */
    public void setLocalSelectedRectangle(Rectangle2D rect) {
        // Also called by updateRectangles with null when the engine ROI covers the whole image.
        localSelectedRectangle = rect;
    }

    /**
     * Return true if a ROI is selected; not necessary local rectangle.
     *
     * @return boolean.
     */
    public boolean isRoiSelected() {
        // An engine ROI counts first; otherwise any mouse selection that was not applied counts as
        // selected.
        if (selectedRectangle == null) {
            return localSelectedRectangle != null;
        }
        return true;
    }

    /**
     * Return the selected rectangle in component coordinates.
     *
     * @return Rectangle2D.
     */
    public synchronized Rectangle2D getScaledSelectedRectangle() {
        // Prefers the engine ROI converted to the screen; when there is none, the mouse selection
        // is returned without conversion.
        if (selectedRectangle == null) {
            return localSelectedRectangle;
        }
        return getScaleHelper().imageToComponent(selectedRectangle);
    }

    /**
     * Return true if thresholdROI is defined.
     *
     * @return boolean.
     */
    public boolean isThresholdROISelected() {
        return thresholdRectangle != null;
    }

    /**
     * Get thresholdROI in component coordinates.
     *
     * @return Rectangle2D.
     */
    public synchronized Rectangle2D getScaledThresholdROIRectangle() {
        // Null when no threshold ROI exists or the scale helper cannot convert it.
        if (thresholdRectangle == null) {
            return null;
        }
        Rectangle2D rect = getScaleHelper().imageToComponent(thresholdRectangle);
        if (rect == null) {
            return null;
        }
        //don't fill in the right boundary
        Rectangle bounds = rect.getBounds();
        if (rect.getMaxY() >= imageDisp.getHeight()) {
            bounds.height--;
        }
        if (rect.getMaxX() >= imageDisp.getWidth()) {
            bounds.width--;
        }
        rect.setRect(bounds.x, bounds.y, bounds.width, bounds.height);
        return rect;
    }

    /**
     * Return true if cross can be drawn.
     *
     * @return boolean.
     */
    public boolean isCrossAvailable() {
        // Needs both a computed cross and statistics display switched on.
        return crossRect != null && displayStatistics;
    }

    /**
     * Get the cross from the image shape in component coordinates.
     *
     * @return Shape.
     */
    public synchronized Shape getCross() {
        // Null when the image has no mean/std data or conversion fails.
        if (crossRect == null) {
            return null;
        }
        Rectangle2D r = getScaleHelper().imageToComponent(crossRect);
        if (r == null) {
            return null;
        }
        //cross mark in the screen coordinates of the component
        GeneralPath marker = new GeneralPath(new Line2D.Double(r.getCenterX() - r.getWidth() / 2, r.getCenterY(), r.getCenterX() + r.getWidth() / 2, r.getCenterY()));
        marker.append(new Line2D.Double(r.getCenterX(), r.getCenterY() - r.getHeight() / 2, r.getCenterX(), r.getCenterY() + r.getHeight() / 2), false);
        return marker;
    }

    /**
     * Return true if crossFit can be drawn.
     *
     * @return boolean.
     */
    public boolean isCrossFitAvailable() {
        // Depends only on fit data; unlike isCrossAvailable it does not consult displayStatistics.
        return crossFitRect != null;
    }

    /**
     * Get the crossFit from the image shape in component coordinates.
     *
     * @return Shape.
     */
    public synchronized Shape getCrossFit() {
        // Same drawing as getCross, built from the fitted mean and width box.
        if (crossFitRect == null) {
            return null;
        }
        Rectangle2D r = getScaleHelper().imageToComponent(crossFitRect);
        if (r == null) {
            return null;
        }
        //cross mark in the screen coordinates of the component
        GeneralPath marker = new GeneralPath(new Line2D.Double(r.getCenterX() - r.getWidth() / 2, r.getCenterY(), r.getCenterX() + r.getWidth() / 2, r.getCenterY()));
        marker.append(new Line2D.Double(r.getCenterX(), r.getCenterY() - r.getHeight() / 2, r.getCenterX(), r.getCenterY() + r.getHeight() / 2), false);
        return marker;
    }

    /**
     * Return the listener that follows the position of the view port.
     *
     * @return ChangeListener.
     */
    public ChangeListener getViewPortListener() {
        // Built once; the caller must register it on a JViewport, because the event source is cast
        // to that type.
        if (viewPortListener == null) {
            viewPortListener = new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    JViewport port = (JViewport) e.getSource();
                    Point p = port.getBounds().getLocation();
                    // The side displayers are told only when the reported location differs from
                    // the stored point.
                    if (p.getX() != viewPoint.getX() || p.getY() != viewPoint.getY()) {
                        //become a little bit larger to avoid precision error
                        viewPoint = new Point(p.x - 1, p.y - 1);
                        // Keeps the profile canvases scrolled in step with the image, and the
                        // shifted value is also used to offset drag coordinates.
                        horizontalDisp.setCanvasStart(viewPoint.getX());
                        verticalDisp.setCanvasStart(viewPoint.getY());
                    }
                }
            };
        }
        return viewPortListener;
    }

    private synchronized ScaleHelper getScaleHelper() {
        // Created lazily and synchronized so that the listener callbacks and drawing getters share
        // one instance, seeded with the displayer's current aspect, AOI zoom and zoom settings.
        if (scaleHelper == null) {
            scaleHelper = new ScaleHelper(imageDisp.isKeepAspectRatio(), imageDisp.isAOIZoom(), imageDisp.getImageZoom());
            scaleHelper.addPropertyChangeListener(new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    String name = evt.getPropertyName();
                    // Size and active-area changes both resize the side profiles with an immediate
                    // repaint, unlike the deferred repaint during updateAImage.
                    if (name == "componentDimension") {
                        adjustSideProfileAspectRatio(true);
                    } else if (name == "activeRectangle") {
                        adjustSideProfileAspectRatio(true);
                    }
                }
            });
        }
        return scaleHelper;
    }

    /**
     * Adjust the side profiles displayers on the preferred size of the image
     * displayer panel.
     */
    private void adjustSideProfileAspectRatio(boolean repaintAtOnce) {
        // Get the active rectangle in component coordinates
        Rectangle2D image = getScaleHelper().getActiveRectangle();
        // Nothing to align while no image area is known.
        if (image == null) {
            return;
        }
        // Round-trips through image pixels so the profile span matches whole-pixel edges of the
        // drawn image.
        image = getScaleHelper().imageToComponent(getScaleHelper().componentToImage(image));
        // Prefer the last image position on the canvas if available
        Rectangle r = imageDisp.getLastImagePositionOnCanvas();
        // The displayer's last drawn image position is preferred; the converted area's size with
        // the viewport offset is the fallback. The extra pixel in each size covers the last column
        // or row. Example: position (15,10,300,200) gives a horizontal canvas starting at 15 with
        // size 301.
        if (r == null) {
            // update the canvas offset and size taking into account the scale for horizontal displayer
            horizontalDisp.setCanvasSize(viewPoint.getX(), image.getWidth() + 1, repaintAtOnce);
            // update the canvas offset and size taking into account the scale for vertical displayer
            verticalDisp.setCanvasSize(viewPoint.getY(), image.getHeight() + 1, repaintAtOnce);
        } else {
            horizontalDisp.setCanvasSize(r.x, r.width + 1, repaintAtOnce);
            // update the canvas offset and size taking into account the scale for vertical displayer
            verticalDisp.setCanvasSize(r.y, r.height + 1, repaintAtOnce);
        }
    }

    /**
     * Return true if user is able to change settings.
     *
     * @return boolean.
     */
    public boolean isCanChangeSettings() {
        // Read by the mouse handlers when a selection or reset completes, not when it starts.
        return canChangeSettings;
    }

    /**
     * Set the property for changing settings.
     *
     * @param canChangeSettings boolean.
     */
    public void setCanChangeSettings(boolean canChangeSettings) {
        // Affects the next click or release only; selections that were already announced are not
        // resent.
        this.canChangeSettings = canChangeSettings;
    }

    /**
     * Return the PropertyChangeSupport bean.
     *
     * <b>Properties fired: <br>
     * onScreenRoi, the region selected on screen.
     * <br></b>
     *
     * @return PropertyChangeSupport.
     */
    private PropertyChangeSupport getPcSupport() {
        if (pcSupport == null) {
            // The source of every event is this manager, which listeners can use to tell it apart
            // from other senders.
            pcSupport = new PropertyChangeSupport(this);
        }
        return pcSupport;
    }

    /**
     * Add a property change listener for the given property.
     *
     * @param listener PropertyChangeListener.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // Only PROPERTY_ON_SCREEN_ROI is fired from this manager, so that is the name worth
        // listening for.
        getPcSupport().addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Remove the property change listener if attached.
     *
     * @param listener PropertyChangeListener.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPcSupport().removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Add a property change listener.
     *
     * @param listener PropertyChangeListener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Receives every property fired here, which at present is only PROPERTY_ON_SCREEN_ROI.
        getPcSupport().addPropertyChangeListener(listener);
    }

    /**
     * Remove the property change listener if attached.
     *
     * @param listener PropertyChangeListener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getPcSupport().removePropertyChangeListener(listener);
    }
}
