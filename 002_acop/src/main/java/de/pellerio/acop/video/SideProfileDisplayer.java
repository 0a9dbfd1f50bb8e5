/*
 * Plots a one-dimensional intensity profile as a line along one panel axis, with optional model
 * curves drawn over its region of interest. setData takes the profile and ROI bounds from an
 * analysis result, then evaluates either a Gaussian (plus an optional fitted Gaussian with a
 * linear slope) or a squared-sinc-times-cosine fit over the ROI, and records the value range of
 * everything to be plotted. paintComponent fills the canvas area, scales each curve between that
 * minimum and maximum, and draws the ROI bounds and a pair of selection lines. canvasStart and
 * canvasSize place sample indices in pixels along the axis, and vertical mode swaps the x and y
 * coordinates. The profile and model arrays are assigned inside the same lock that drawProfile
 * holds while it builds its paths.
 */
package de.pellerio.acop.video;

import de.pellerio.acop.video.analysis.AnalysisData;
import de.pellerio.acop.video.analysis.BesselJ;
import de.pellerio.acop.video.analysis.gaussian.GaussianAnalysisData;
import de.pellerio.acop.video.analysis.interferometer.InterferometerAnalysisData;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * A GUI component which displays a side {@code double[]} profile, fitted profile and statistical profile.
 */
public class SideProfileDisplayer extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * When true, samples run left to right and values rise upward; when false, samples run top to
     * bottom and values are plotted along x.
     */
    private boolean horizontalOrientation = true;

    private double[] profile = null;
    /**
     * Both model arrays cover only the ROI: entry 0 belongs to sample roiStart, and each holds
     * roiLength entries.
     */
    private double[] statisticalProfile = null;
    private double[] fittedProfile = null;
    /**
     * Value range shared by all curves, so raw data and models are drawn on one vertical scale.
     */
    private double max;
    private double min;

    /**
     * canvasStart is the pixel position of sample 0 along the sample axis; canvasSize is the pixel
     * distance from the first sample to the last.
     */
    private double canvasStart = 0.0;
    private double canvasSize = 0.0;

    /**
     * -1 means no ROI, as set by clearData.
     */
    private int roiStart = -1;
    private int roiLength = -1;

    /**
     * Pixel offsets from canvasStart for the two selection lines; NaN hides them.
     */
    private double roi1 = Double.NaN;
    private double roi2 = Double.NaN;

    private boolean displayStatistics = true;

    private Object mutex = new Object();

    /**
     * Creates the side profile displayer.
     * @param horizontalOrientation if {@code true} the side profile will be horizontal, otherwise vertical.
     */
    public SideProfileDisplayer(boolean horizontalOrientation) {
        this.horizontalOrientation = horizontalOrientation;
        this.setBackground(Definitions.getBackgroundColor());
    }

    /**
     * Sets the data to be displayed.
     * @param data the data
     * @exception IllegalStateException if the illegal region of interest is specified
     */
    public void setData(AnalysisData data) {
        synchronized (mutex) {
            profile = data.profile;
            roiStart = data.roiStart;
            roiLength = data.roiLength;
        }

        // The ROI must fit inside the profile: with 100 samples, roiStart 90 and roiLength 10
        // pass, while roiLength 11 throws.
        if (roiStart < 0 || roiLength < 0 || (roiStart + roiLength) > profile.length) {
            throw new IllegalStateException("Illegal region of interest!");
        }

        // For any other subtype, only the profile and ROI change; the model arrays and min/max
        // keep their earlier values.
        if (data instanceof GaussianAnalysisData) {
            setGaussian((GaussianAnalysisData) data);
        } else if (data instanceof InterferometerAnalysisData){
            setInterferometer((InterferometerAnalysisData) data);
        }
        repaint();
    }

    /**
     * Sets the Gaussian algorithm results.
     */
    private void setGaussian(GaussianAnalysisData data) {
        // Models are evaluated at the absolute sample position roiStart + i, so mean and meanFit
        // are indices into the whole profile.
        double[] statProfile = new double[roiLength];
        double[] fitProfile = null;
        double amplitude = data.amplitude;
        double std = data.std;
        double mean = data.mean;
        double constant = data.constant;

        if (data.drawFit) {
            double amplitudeFit = data.amplitudeFit;
            double stdFit = data.stdFit;
            double meanFit = data.meanFit;
            double constantFit = data.constantFit;
            double slopeFit = data.slopeFit;

            fitProfile = new double[roiLength];

            for (int i = 0; i < roiLength; ++i) {
                // Example: amplitude 10, mean 50, std 5, constant 2, position 55 gives
                // 10*exp(-25/50)+2 ≈ 8.07.
                statProfile[i] = amplitude * Math.exp((-(roiStart + i - mean) * (roiStart + i - mean) / (2 * std * std))) + constant;

                // The fitted model also adds a straight line, slopeFit times the absolute
                // position.
                fitProfile[i] = amplitudeFit * Math.exp((-(roiStart + i - meanFit) * (roiStart + i - meanFit) / (2 * stdFit * stdFit)))
                        + constantFit + (roiStart + i) * slopeFit;
            }
        } else {
            for (int i = 0; i < roiLength; ++i) {
                statProfile[i] = amplitude * Math.exp((-(roiStart + i - mean) * (roiStart + i - mean) / (2 * std * std))) + constant;
            }
        }

        // Extreme starting values make sure the first sample replaces both bounds; the range then
        // grows to cover the raw profile and every model point.
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;

        for (int i = 0; i < profile.length; ++i) {
            if (profile[i] < min) {
                min = profile[i];
            }
            if (profile[i] > max) {
                max = profile[i];
            }
        }

        if (data.drawFit) {
            for (int i = 0; i < roiLength; ++i) {
                if (statProfile[i] < min) {
                    min = statProfile[i];
                }
                if (statProfile[i] > max) {
                    max = statProfile[i];
                }
                if (fitProfile[i] < min) {
                    min = fitProfile[i];
                }
                if (fitProfile[i] > max) {
                    max = fitProfile[i];
                }
            }
        } else {
            for (int i = 0; i < roiLength; ++i) {
                if (statProfile[i] < min) {
                    min = statProfile[i];
                }
                if (statProfile[i] > max) {
                    max = statProfile[i];
                }
            }
        }

        // New arrays are built first and then published together under the lock, so a paint never
        // sees a fit from one result beside statistics from another.
        synchronized (mutex) {
            if (data.drawFit) {
                fittedProfile = fitProfile;
                statisticalProfile = statProfile;
            } else {
                statisticalProfile = statProfile;
                fittedProfile = null;
            }
        }
    }

    /**
     * Returns true only when no argument is NaN; an empty argument list also gives true.
     */
    private static boolean isNotNaN(double... values) {
        for (double value: values) {
            if (Double.isNaN(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the interferometer algorithm results.
     */
    private void setInterferometer(InterferometerAnalysisData data) {
        double[] fitProfile = null;

        if (data.drawFit) {
            // If the orientation check or the NaN check below fails, this array keeps its zero
            // entries, which are still drawn and pull min down to 0 or lower.
            fitProfile = new double[roiLength];
            if ((data.isVertical == data.isInterferometerVertical)) {
                // the fit is only computed when the ROI direction matches
                // the interferometer orientation

                double bg = data.constant;
                double amp = data.amplitude;
                double asinc = data.asinc;
                double psinc = data.psinc;
                double acos = data.acos;
                double pcos = data.pcos;
                double vis = data.vis;

                // A single NaN parameter would make every point NaN, so the whole fit is skipped
                // instead.
                if (isNotNaN(bg, amp, asinc, psinc, acos, pcos, vis)) {
                    if (data.useBesselFunction) {
                        for (int i = 0; i < roiLength; ++i) {
                            // calculate function
                            try {
                                // Here i counts from the ROI start, not from sample 0, so psinc
                                // and pcos are ROI-relative. This variant uses J1(x)/x in place of
                                // sin(x)/x, and a failed evaluation leaves that entry at 0.
                                double sinc = BesselJ.valueAny(1.0, asinc * (i - psinc)) / (asinc * (i - psinc));
                                fitProfile[i] = bg + amp * sinc * sinc * (1.0 + vis * Math.cos(acos * (i - pcos)));
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        for (int i = 0; i < roiLength; ++i) {
                            // calculate function
                            double sinc = Math.sin(asinc * (i - psinc)) / (asinc * (i - psinc));
                            // Model value is bg + amp * sinc² * (1 + vis * cos(acos * (i -
                            // pcos))); for example, at i = pcos with vis 0.5, the interference
                            // factor is 1.5.
                            fitProfile[i] = bg + amp * sinc * sinc * (1.0 + vis * Math.cos(acos * (i - pcos)));
                        }
                    }
                }
            }
        }

        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;

        for (int i = 0; i < profile.length; ++i) {
            if (profile[i] < min) {
                min = profile[i];
            }
            if (profile[i] > max) {
                max = profile[i];
            }
        }

        if (data.drawFit) {
            for (int i = 0; i < roiLength; ++i) {
                if (fitProfile[i] < min) {
                    min = fitProfile[i];
                }
                if (fitProfile[i] > max) {
                    max = fitProfile[i];
                }
            }
        }

        synchronized (mutex) {
            // Interferometer results never have a statistical curve, so any Gaussian one from an
            // earlier result is dropped.
            statisticalProfile = null;
            if (data.drawFit) {
                fittedProfile = fitProfile;
            } else {
                fittedProfile = null;
            }
        }
    }

    /**
     * Clears the displayed data.
     */
    public void clearData() {
        // After this reset drawProfile returns at once because profile is null, so only the
        // background is painted.
        profile = null;
        statisticalProfile = null;
        fittedProfile = null;

        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;

        canvasStart = 0.0;
        canvasSize = 0.0;

        roiStart = -1;
        roiLength = -1;

        roi1 = Double.NaN;
        roi2 = Double.NaN;

        repaint();
    }

    /**
     * Sets region of interests.
     *
     * @param roi1 the first ROI data point
     * @param roi2 the second ROI data point
     */
    public void setRoi(double roi1, double roi2) {
        // Both values must be non-NaN for drawRoi to draw anything.
        this.roi1 = roi1;
        this.roi2 = roi2;
        repaint();
    }

    /**
     * Sets canvas size.
     *
     * @param canvasStart the start position
     * @param canvasSize  the canvas size
     * @param repaintAtOnce if {@code true} repainting will occur immediately
     */
    public void setCanvasSize(double canvasStart, double canvasSize, boolean repaintAtOnce) {
        this.canvasSize = canvasSize;
        this.canvasStart = canvasStart;
        // Passing false lets a caller change the geometry without an extra repaint, for example
        // when another change will trigger one.
        if (repaintAtOnce) {
            repaint();
        }
    }

    /**
     * Sets canvas start.
     *
     * @param canvasStart the start position
     */
    public void setCanvasStart(double canvasStart) {
        // Repaints only on a real change, so repeated calls with the same start cost nothing.
        if (this.canvasStart != canvasStart) {
            this.canvasStart = canvasStart;
            repaint();
        }
    }

    /**
     * Clears region of interests.
     */
    public void clearRoi() {
        this.roi1 = Double.NaN;
        this.roi2 = Double.NaN;
        repaint();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void paintComponent(Graphics g) {
        // The profile and its canvas are drawn first, so the selection lines stay on top.
        super.paintComponent(g);
        drawProfile((Graphics2D) g);
        drawRoi((Graphics2D) g);
    }

    /**
     * Hides only the statistical curve; the data, fit and ROI bounds are still drawn.
     */
    void setDisplayStatistics(boolean display) {
        displayStatistics = display;
        repaint();
    }

    /**
     * Draw a profile on a graphics context.
     *
     * @param g the graphics context
     */
    private void drawProfile(Graphics2D g) {
        GeneralPath dataPath = new GeneralPath();
        GeneralPath statisticsPath = new GeneralPath();
        GeneralPath fitPath = new GeneralPath();

        double x, y;
        double delta;

        synchronized (mutex) {

            // Returning here skips everything, including the canvas fill and the ROI bounds.
            if (profile == null || profile.length == 0) {
                return;
            }

            int i = 0;
            int length = profile.length;

            // Pixels per value unit across the panel height (or width when vertical), so min lands
            // on one edge and max on the other.
            double coeff = (horizontalOrientation ? getHeight() : getWidth()) / (max - min);

            // Sample spacing in pixels: canvasSize 400 with 101 samples gives 4, so sample i sits
            // at canvasStart + 4i.
            delta = canvasSize / (length - 1);

            if (horizontalOrientation) {
                for (i = 0; i < length; ++i) {
                    x = canvasStart + i * delta;
                    // Screen y grows downward, so min is drawn at the bottom and max at the top:
                    // with height 200, min 0, max 100, coeff 2, a value of 25 gives y = 150.
                    y = getHeight() - (profile[i] - min) * coeff;

                    if (i == 0) {
                        dataPath.moveTo(x, y);
                    } else {
                        dataPath.lineTo(x, y);
                    }
                }

                if (statisticalProfile != null) {
                    for (i = 0; i < roiLength; ++i) {
                        // Offsetting by roiStart places each model point over the raw sample it
                        // models.
                        x = canvasStart + (roiStart + i) * delta;
                        y = getHeight() - (statisticalProfile[i] - min) * coeff;

                        if (i == 0) {
                            statisticsPath.moveTo(x, y);
                        } else {
                            statisticsPath.lineTo(x, y);
                        }
                    }
                }

                if (fittedProfile != null) {
                    for (i = 0; i < roiLength; ++i) {
                        x = canvasStart + (roiStart + i) * delta;
                        y = getHeight() - (fittedProfile[i] - min) * coeff;

                        if (i == 0) {
                            fitPath.moveTo(x, y);
                        } else {
                            fitPath.lineTo(x, y);
                        }
                    }
                }

            } else { // vertical orientation
                // The same mapping is used with the width; moveTo(y, x) swaps the axes so samples
                // run downward and min sits at the right edge.
                for (i = 0; i < length; ++i) {
                    x = canvasStart + i * delta;
                    y = getWidth() - (profile[i] - min) * coeff;

                    if (i == 0) {
                        dataPath.moveTo(y, x);
                    } else {
                        dataPath.lineTo(y, x);
                    }
                }

                if (statisticalProfile != null) {
                    for (i = 0; i < roiLength; ++i) {
                        x = canvasStart + (roiStart + i) * delta;
                        y = getWidth() - (statisticalProfile[i] - min) * coeff;

                        if (i == 0) {
                            statisticsPath.moveTo(y, x);
                        } else {
                            statisticsPath.lineTo(y, x);
                        }
                    }
                }

                if (fittedProfile != null) {
                    for (i = 0; i < roiLength; ++i) {
                        x = canvasStart + (roiStart + i) * delta;
                        y = getWidth() - (fittedProfile[i] - min) * coeff;

                        if (i == 0) {
                            fitPath.moveTo(y, x);
                        } else {
                            fitPath.lineTo(y, x);
                        }
                    }
                }

            }
        }

        // Rectangle2D.Double takes x, y, width and height, so x2 and y2 act as sizes: horizontally
        // the canvas spans canvasSize pixels from canvasStart across the full height.
        double x1 = horizontalOrientation ? canvasStart : 0;
        double y1 = horizontalOrientation ? 0 : canvasStart;
        double x2 = horizontalOrientation ? canvasSize : getWidth();
        double y2 = horizontalOrientation ? getHeight() : canvasSize;

        Rectangle2D r = new Rectangle2D.Double(x1, y1, x2, y2);
        g.setPaint(Definitions.getCanvasColor());
        g.fill(r);

        g.setPaint(Definitions.getDataColor());
        g.draw(dataPath);

        if (fittedProfile != null) {
            g.setPaint(Definitions.getFitColor());
            g.draw(fitPath);
        }

        // The statistics path is empty when there is no statistical profile, so drawing it then
        // adds nothing.
        if (displayStatistics) {
            g.setPaint(Definitions.getStatisticsColor());
            g.draw(statisticsPath);
        }

        // Bound lines go through the first and last ROI samples: canvasStart 10, delta 4, roiStart
        // 20, roiLength 11 give p1 = 90 and p2 = 130.
        double p1 = canvasStart + roiStart * delta;
        double p2 = canvasStart + (roiStart + roiLength - 1) * delta;

        // Each bound runs across the whole panel, perpendicular to the sample axis.
        x1 = horizontalOrientation ? p1 : 0;
        y1 = horizontalOrientation ? 0 : p1;
        x2 = horizontalOrientation ? p1 : getWidth();
        y2 = horizontalOrientation ? getHeight() : p1;

        Line2D l1 = new Line2D.Double(x1, y1, x2, y2);

        x1 = horizontalOrientation ? p2 : 0;
        y1 = horizontalOrientation ? 0 : p2;
        x2 = horizontalOrientation ? p2 : getWidth();
        y2 = horizontalOrientation ? getHeight() : p2;

        Line2D l2 = new Line2D.Double(x1, y1, x2, y2);

        g.setPaint(Definitions.getRoiColor());
        g.draw(l1);
        g.draw(l2);
    }

    /**
     * Draws region of interest on a graphics context.
     *
     * @param g the graphics context
     */
    private void drawRoi(Graphics2D g) {
        // Both selection values are needed; one alone draws nothing.
        if (!Double.isNaN(roi1) && !Double.isNaN(roi2)) {
            // Unlike the ROI bounds, selections are plain pixel offsets from canvasStart and are
            // not scaled by the sample spacing.
            double x1 = horizontalOrientation ? canvasStart + roi1 : 0;
            double y1 = horizontalOrientation ? 0 : canvasStart + roi1;
            double x2 = horizontalOrientation ? canvasStart + roi1 : getWidth();
            double y2 = horizontalOrientation ? getHeight() : canvasStart + roi1;

            Line2D l1 = new Line2D.Double(x1, y1, x2, y2);

            x1 = horizontalOrientation ? canvasStart + roi2 : 0;
            y1 = horizontalOrientation ? 0 : canvasStart + roi2;
            x2 = horizontalOrientation ? canvasStart + roi2 : getWidth();
            y2 = horizontalOrientation ? getHeight() : canvasStart + roi2;

            Line2D l2 = new Line2D.Double(x1, y1, x2, y2);

            // draw the pair of ROI lines
            g.setPaint(Definitions.getRoiSelectingColor());

            g.draw(l1);
            g.draw(l2);
        }
    }
}
