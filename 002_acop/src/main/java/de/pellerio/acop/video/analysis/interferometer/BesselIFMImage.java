/*
 * Bessel-fit variant of the two-axis interferometer image: it adds no fields and differs from
 * DIFMImage only in the name it hands up, NAME. Both data constructors go through DIFMImage's
 * protected name-taking constructors, so the X and Y fit fields are registered as in DIFMImage,
 * and for the full constructor initDone runs once all are in place.
 */
package de.pellerio.acop.video.analysis.interferometer;

import de.pellerio.tine.types.IMAGE;

public class BesselIFMImage extends DIFMImage
{
    /**
     * Passed as the name to every superclass constructor in place of DIFMImage's own name.
     */
    private static final String NAME = "BIFMISr4";

    public BesselIFMImage()
    {
        // Leaves all fit values at 0.0; this path does not call initDone.
        super(NAME);
    }

    // copy constructor
    public BesselIFMImage(BesselIFMImage image)
    {
        // Rebuilds the object from the source's getters; the name is not copied, it is always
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

                image.getConstantX(), image.getAmplitudeX(),
                image.getAsincX(), image.getPsincX(),
                image.getVisX(),
                image.getAcosX(), image.getPcosX(),

                image.getThresholdPoints(), image.isCalculateThreshold(),
                image.isPerformFit(), image.isPerformSmoothing()
        );
    }

    public BesselIFMImage(IMAGE image,

                          int        RoiX, int RoiY, int RoiW,      int RoiH,
                          int      Roi2X, int Roi2Y, int Roi2W,     int Roi2H,

                          double threshold, double[] sideViewX, double[] sideViewY,

                          double constantY, double amplitudeY,
                          double asincY,    double psincY,       double visY,
                          double acosY,     double pcosY,
                          double constantX, double amplitudeX,
                          double asincX,    double psincX,       double visX,
                          double acosX,     double pcosX,

                          int thrPnts, boolean calcThreshold, boolean performFit, boolean performSmoothing

    )
    {
        // Goes to DIFMImage's protected constructor, not its public one, which would set
        // DIFMImage's name instead.
        super(NAME, image,

                RoiX, RoiY, RoiW, RoiH, Roi2X, Roi2Y, Roi2W, Roi2H, threshold, sideViewX, sideViewY,

                constantY, amplitudeY, asincY, psincY, visY, acosY, pcosY,
                constantX, amplitudeX, asincX, psincX, visX, acosX, pcosX,

                thrPnts, calcThreshold, performFit, performSmoothing

        );
    }
}
