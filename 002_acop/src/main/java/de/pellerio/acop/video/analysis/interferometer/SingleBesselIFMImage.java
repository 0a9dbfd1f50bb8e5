/*
 * Single-axis Bessel variant of IFMImage that adds no fields of its own; every constructor passes
 * NAME up instead of IFMImage's name, so it carries just the Y fit values and the vertical flag.
 */
package de.pellerio.acop.video.analysis.interferometer;

import de.pellerio.tine.types.IMAGE;

public class SingleBesselIFMImage extends IFMImage
{
    private static final String NAME = "SBIFISr4";

    /**
     * Goes to IFMImage's protected name constructor, which registers the vertical field but does
     * not call initDone; all values stay 0.0 and the flag false.
     */
    public SingleBesselIFMImage()
    {
        super(NAME);
    }

    // copy constructor
    public SingleBesselIFMImage(SingleBesselIFMImage image)
    {
        // Copies the Y fit values and the vertical flag through the getters; the name is always
        // NAME.
        this(image.getImage(),

                image.getRoiX(), image.getRoiY(), image.getRoiW(),
                image.getRoiH(), image.getRoi2X(), image.getRoi2Y(),
                image.getRoi2W(), image.getRoi2H(),

                image.getThreshold(), image.getSideViewX(), image.getSideViewY(),

                image.getConstantY(), image.getAmplitudeY(),
                image.getAsincY(), image.getPsincY(),
                image.getVisY(),
                image.getAcosY(), image.getPcosY(),

                image.getThresholdPoints(), image.isCalculateThreshold(),
                image.isPerformFit(), image.isPerformSmoothing(), image.isVertical()

        );
    }

    public SingleBesselIFMImage(IMAGE image,

                                int        RoiX, int RoiY, int RoiW,      int RoiH,
                                int      Roi2X, int Roi2Y, int Roi2W,     int Roi2H,

                                double threshold, double[] sideViewX, double[] sideViewY,

                                double constantY, double amplitudeY,
                                double asincY,    double psincY,       double visY,
                                double acosY,     double pcosY,

                                int thrPnts, boolean calcThreshold, boolean performFit, boolean performSmoothing, boolean vertical

    )
    {
        // The protected IFMImage constructor stores the flag, registers it and calls initDone
        // after all fields are added.
        super(NAME, image,

                RoiX, RoiY, RoiW, RoiH, Roi2X, Roi2Y, Roi2W, Roi2H, threshold, sideViewX, sideViewY,

                constantY, amplitudeY, asincY, psincY, visY, acosY, pcosY,thrPnts, calcThreshold, performFit, performSmoothing, vertical
        );
    }

}
