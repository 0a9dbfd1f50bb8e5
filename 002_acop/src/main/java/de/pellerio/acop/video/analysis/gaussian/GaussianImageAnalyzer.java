/*
 * Reduces one frame of image intensities to the parameters of a Gaussian spot and of its
 * horizontal and vertical profiles. doAnalysis first sums the whole image into column and row
 * profiles. From the region of interest it then derives an intensity centroid, the covariance
 * eigenvalues and tilt angle, and moment estimates for each profile. When fitting is requested,
 * each profile goes through FittingUtilities.lmLinear, and accepted fit vectors stay in two fields
 * so that a failed fit on the next frame can restart from them. clear() drops that memory, and
 * every result is packed into one AImage.
 */
package de.pellerio.acop.video.analysis.gaussian;

import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.acop.video.analysis.AnalysisType;
import de.pellerio.acop.video.analysis.FittingUtilities;
import de.pellerio.acop.video.analysis.ImageAnalyzer;
import de.pellerio.tine.types.IMAGE;

public class GaussianImageAnalyzer extends ImageAnalyzer {

  /**
   * Last accepted horizontal fit vector, held across calls as a restart point; null means there is
   * nothing to retry from.
   */
  private double previousStartValuesX[] = null;
  private double previousStartValuesY[] = null;

  @Override
  public void clear() {
    // Forgets both stored fits, so the next failed fit goes straight to NaN instead of retrying.
    previousStartValuesX = null;
    previousStartValuesY = null;
  }

  /**
   * Pixel (x, y) sits at values[x + y * iW]; rX, rY, rW and rH select the region of interest, and
   * r2X to r2H are only passed on to the result.
   */
  @Override
  protected AnalysisImage doAnalysis(IMAGE newImage, double values[], int iW, int iH, int rX, int rY, int rW, int rH, int r2X, int r2Y,
      int r2W, int r2H, int thresholdPointsCount, double threshold, boolean calculateThreshold, boolean performFit, boolean smoothing) {
    // Column sums over the full image height and row sums over the full width; later steps slice
    // or detrend these.
    double[] sideviewX = new double[iW];
    double[] sideviewY = new double[iH];
    double maxValue = -Double.MAX_VALUE;
    double minValue = Double.MAX_VALUE;
    double value;
    // Example without threshold: iW=3, iH=2 and values 1..6 give sideviewX [5,7,9] and sideviewY
    // [6,15]. With threshold 2, only the excess above 2 counts, giving sideviewX [2,3,5] and
    // sideviewY [1,9].
    if (Double.isNaN(threshold)) {
      for (int x = 0; x < iW; x++) {
        for (int j = 0; j < iH; j++) {
          value = values[x + j * iW];
          if (minValue > value) {
            minValue = value;
          }
          if (maxValue < value) {
            maxValue = value;
          }
          sideviewX[x] += value;
          sideviewY[j] += value;
        }
      }
    } else {
      for (int i = 0; i < iW; i++) {
        for (int j = 0; j < iH; j++) {
          value = values[i + j * iW];
          // The minimum is taken before the threshold test, so it can come from a skipped pixel;
          // the maximum comes only from kept pixels.
          if (minValue > value) {
            minValue = value;
          }
          if (value < threshold) { // values below the threshold don't contribute
            continue;
          }
          if (maxValue < value) {
            maxValue = value;
          }
          sideviewX[i] += value - threshold;
          sideviewY[j] += value - threshold;
        }
      }
    }
    if (smoothing) {
      sideviewX = FittingUtilities.smooth(sideviewX);
      sideviewY = FittingUtilities.smooth(sideviewY);
    }
    double[] internalSideViewX;
    double[] internalSideViewY;
    // The region-of-interest slices of the profiles; the subarray offsets rX and rY become index
    // 0.
    internalSideViewX = new double[rW];
    System.arraycopy(sideviewX, rX, internalSideViewX, 0, rW);
    internalSideViewY = new double[rH];
    System.arraycopy(sideviewY, rY, internalSideViewY, 0, rH);
    // This writes into the caller's values array in place, so every later sum here sees no
    // negative pixels.
    try {
      // clamp negative values to zero; the loop ends when the index runs past the array
      for (int i = 0;; i++) {
        if (values[i] < 0) {
          values[i] = 0;
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
    }
    double sum = 0;
    double sumX = 0;
    double sumY = 0;
    double sumXX = 0;
    double sumYY = 0;
    double sumXY = 0;
    double A = 0;
    double B = 0;
    int j;
    int i;
    double atan = 0;
    // The intensity-weighted centroid uses absolute image coordinates, so centerX and centerY need
    // no rX or rY offset. If the region holds no weight, sum is 0 and both become NaN.
    if (Double.isNaN(threshold)) {
      for (int y = 0; y < rH; y++) {
        for (int x = 0; x < rW; x++) {
          value = values[x + rX + iW * (y + rY)];
          sum += value;
          sumX += value * (x + rX);
          sumY += value * (y + rY);
        }
      }
    } else {
      for (j = 0; j < rH; j++) {
        for (i = 0; i < rW; i++) {
          value = values[i + rX + iW * (j + rY)];
          if (threshold < value) {
            value -= threshold;
            sum += value;
            sumX += value * (i + rX);
            sumY += value * (j + rY);
          }
        }
      }
    }
    double centerY = sumY / sum;
    double centerX = sumX / sum;
    // These are second moments about the centroid, weighted the same way as the centroid sums, so
    // that dividing by sum yields covariances.
    if (Double.isNaN(threshold)) {
      for (j = 0; j < rH; j++) { // 2D Gaussian
        for (i = 0; i < rW; i++) {
          value = values[i + rX + iW * (j + rY)];
          double argx = i + rX - centerX;
          double argy = j + rY - centerY;
          sumXX += value * argx * argx;
          sumXY += value * argx * argy;
          sumYY += value * argy * argy;
        }
      }
    } else {
      for (j = 0; j < rH; j++) { // 2D Gaussian
        for (i = 0; i < rW; i++) {
          value = values[i + rX + iW * (j + rY)];
          if (threshold < value) {
            value -= threshold;
            double argx = i + rX - centerX;
            double argy = j + rY - centerY;
            sumXX += value * argx * argx;
            sumXY += value * argx * argy;
            sumYY += value * argy * argy;
          }
        }
      }
    }
    // A and B are the eigenvalues of the covariance matrix, the roots of x^2 + b x + c. Example:
    // sigmaX2=4, sigmaY2=1, sigmaXY=0 gives b=-5, c=4, D1=3, A=1, B=4.
    double sigmaX2 = sumXX / sum;
    double sigmaXY = sumXY / sum;
    double sigmaY2 = sumYY / sum;
    double b = -(sigmaX2 + sigmaY2);
    double c = sigmaX2 * sigmaY2 - sigmaXY * sigmaXY;
    double D1 = Math.sqrt(b * b - 4.0 * c);
    A = (-b - D1) / 2.0;
    B = (-b + D1) / 2.0;
    // The angle of the main axis in degrees, half the angle of (sigmaX2 - sigmaY2, 2 sigmaXY); a
    // round or axis-aligned spot gives 0.
    atan = Math.atan2(2 * sigmaXY, sigmaX2 - sigmaY2);
    // Converts radians to degrees and halves the angle in one step. For example, sigmaX2=sigmaY2=2
    // and sigmaXY=1 give atan2(2,0)=pi/2, which becomes 45 degrees.
    atan *= 90.0 / Math.PI;
    double[] roiMinMax = findMinMax(internalSideViewX, 0, internalSideViewX.length);
    double[] roiMinMaxY = findMinMax(internalSideViewY, 0, internalSideViewY.length);
    double xM = 0.0;
    double yM = 0.0;
    double xSTD = 0.0;
    double ySTD = 0.0;
    double suma = 0.0;
    // By how they are used, entry 0 of each findMinMax result is the baseline subtracted from
    // every bin, and entry 1 minus it is the amplitude.
    double constY = roiMinMaxY[0];
    double constX = roiMinMax[0];
    // Example: a slice [1,3,3,1] with baseline 1 becomes [0,2,2,0]. That gives suma=4,
    // xM=(2+4)/4=1.5 and xSTD=sqrt(10/4-2.25)=0.5, both in slice coordinates.
    for (i = 0; i < internalSideViewX.length; i++) {
      value = internalSideViewX[i] - constX;
      if (value < 0)
        value = 0;
      xM += i * value;
      xSTD += i * i * value;
      suma += value;
    }
    xM = xM / suma;
    xSTD = Math.sqrt((xSTD / suma) - (xM * xM));
    suma = 0.0;
    for (i = 0; i < internalSideViewY.length; i++) {
      value = internalSideViewY[i] - constY;
      if (value < 0)
        value = 0;
      yM += i * value;
      ySTD += i * i * value;
      suma += value;
    }
    yM = yM / suma;
    ySTD = Math.sqrt((ySTD / suma) - (yM * yM));
    // Start vectors in the order the fit uses them: amplitude, width, center, baseline and a
    // linear slope starting at 0.
    double[] startX = {roiMinMax[1] - constX, xSTD, xM, constX, 0d};
    double[] startY = {roiMinMaxY[1] - constY, ySTD, yM, constY, 0d};
    int iter = 0;
    if (performFit) {
      int l = internalSideViewX.length;
      double[] steps = new double[l];
      double[] weights = new double[l];
      for (i = 0; i < l; i++) {
        steps[i] = i;
        weights[i] = 1.0;
      }
      try {
        startX = FittingUtilities.lmLinear(steps, internalSideViewX, weights, startX);
        // A fit is rejected when element 0 is above 7e6 or at most 1, or when element 1 is at most
        // 1. The same test recurs for every fit below.
        if (startX[0] > 7e6 || startX[0] <= 1 || startX[1] <= 1) {
          if (previousStartValuesX != null) {
            iter = 0;
            // Restarts from the last accepted vector, with at most three attempts, and shifts an
            // accepted center by rX into image coordinates before storing it.
            startX = previousStartValuesX;
            do {
              startX = FittingUtilities.lmLinear(steps, internalSideViewX, weights, startX);
              iter++;
            }
            while ((startX[0] > 7e6 || startX[0] <= 1 || startX[1] <= 1) && iter < 3);
            if (startX[0] > 7e6 || startX[0] <= 1 || startX[1] <= 1) {
              startX = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
              previousStartValuesX = null;
            } else {
              startX[2] += rX;
              previousStartValuesX = startX;
            }
          } else {
            startX = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
            previousStartValuesX = null;
          }
        } else { // fit has been good
          // When the region is narrower than the image, the slope from the slice fit is used to
          // detrend the full-width profile. The fit is then repeated over every column, starting
          // from the moment estimates moved into image coordinates.
          if (rW < iW) {
            double rate = startX[4];
            startX = new double[] { roiMinMax[1] - constX, xSTD, rX + xM, constX, 0d };
            internalSideViewX = new double[iW];
            for (i = 0; i < iW; i++) {
              // Example: with rate 0.5, column 4 is lowered by 2; the removed slope is added back
              // to element 4 after the refit.
              internalSideViewX[i] = sideviewX[i] - rate * i;
            }
            steps = new double[iW];
            weights = new double[iW];
            for (i = 0; i < iW; i++) {
              steps[i] = i;
              weights[i] = 1.0;
            }

            startX = FittingUtilities.lmLinear(steps, internalSideViewX, weights, startX);
            j = 0;
            if (startX[0] > 7e6 || startX[0] <= 1 || startX[1] <= 1) { // try to use previous values
              if (previousStartValuesX != null) {
                startX = previousStartValuesX;
                do {
                  startX = FittingUtilities.lmLinear(steps, internalSideViewX, weights, startX);
                  j++;
                }
                while ((startX[0] > 7e6 || startX[0] <= 1 || startX[1] <= 1) && j < 3);
              }
            }
            startX[4] += rate;
            if (startX[0] > 7e6 || startX[0] <= 1 || startX[1] <= 1) {
              startX = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
              previousStartValuesX = null;
            } else {
              previousStartValuesX = startX;
            }
          } else { // full spectrum
            // With a full-width slice, the fitted vector is stored as it is.
            previousStartValuesX = startX;
          }
        }
      } catch (Exception e) {
        // Any exception from the fit leaves NaN and clears the stored vector, so the next frame
        // gets no retry from it.
        startX = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
        previousStartValuesX = null;
      }
      // Fit Y
      try {
        // The vertical profile follows the same path as the horizontal one, using rY, rH and iH.
        l = internalSideViewY.length;
        steps = new double[l];
        weights = new double[l];

        for (i = 0; i < l; i++) {
          steps[i] = i;
          weights[i] = 1.0;
        }
        startY = FittingUtilities.lmLinear(steps, internalSideViewY, weights, startY);
        if (startY[0] > 7e6 || startY[0] <= 1 || startY[1] <= 1) {
          if (previousStartValuesY != null) {
            iter = 0;
            startY = previousStartValuesY;
            do {
              startY = FittingUtilities.lmLinear(steps, internalSideViewY, weights, startY);
              iter++;
            }
            while ((startY[0] > 7e6 || startY[0] <= 1 || startY[1] <= 1) && iter < 3);
            if (startY[0] > 7e6 || startY[0] <= 1 || startY[1] <= 1) {
              startY = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
              previousStartValuesY = null;
            } else {
              startY[2] += rY;
              previousStartValuesY = startY;
            }
          } else {
            startY = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
            previousStartValuesY = null;
          }
        } else { // fit has been good
          if (rH < iH) {
            double rate = startY[4];
            startY = new double[] { roiMinMaxY[1] - constY, ySTD, rY + yM, constY, 0d };
            internalSideViewY = new double[iH];
            for (i = 0; i < iH; i++) {
              internalSideViewY[i] = sideviewY[i] - rate * i;
            }

            steps = new double[iH];
            weights = new double[iH];
            for (i = 0; i < iH; i++) {
              steps[i] = i;
              weights[i] = 1.0;
            }
            iter = 0;
            startY = FittingUtilities.lmLinear(steps, internalSideViewY, weights, startY);
            if (startY[0] > 7e6 || startY[0] <= 1 || startY[1] <= 1) { // try to use previous values
              if (previousStartValuesY != null) {
                startY = previousStartValuesY;
                do {
                  startY = FittingUtilities.lmLinear(steps, internalSideViewY, weights, startY);
                  iter++;
                }
                while ((startY[0] > 7e6 || startY[0] <= 1 || startY[1] <= 1) && iter < 3);
              }
            }
            startY[4] += rate;
            if (startY[0] > 7e6 || startY[0] <= 1 || startY[1] <= 1) {
              startY = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
              previousStartValuesY = null;
            } else {
              previousStartValuesY = startY;
            }
          } else { // full spectrum
            previousStartValuesY = startY;
          }
        }

      } catch (Exception e) {
        startY = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
        previousStartValuesY = null;
      }
      // When the fit ends up unusable, the result falls back to the moment estimates in image
      // coordinates, so fit fields are NaN only when fitting was switched off.
      if (FittingUtilities.isNaN(startY)) {
        startY = new double[] { roiMinMaxY[1] - constY, ySTD, rY + yM, constY, 0d };
      }
      if (FittingUtilities.isNaN(startX)) {
        startX = new double[] { roiMinMax[1] - constX, xSTD, rX + xM, constX, 0d };
      }
    } else {
      // Without fitting, the stored vectors are also cleared, so a later fitting run cannot
      // restart from older frames.
      startX = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
      startY = new double[] { Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN };
      previousStartValuesX = null;
      previousStartValuesY = null;
    }
 try {
      // Makes the reported maximum an excess over the threshold, matching the thresholded
      // profiles.
      if (!Double.isNaN(threshold)) {
        maxValue -= threshold;
      }
      // The region centers are reported in image coordinates by adding rX and rY. The square roots
      // of the eigenvalues are reported as the minor and major widths, A being the smaller.
      return new AImage(newImage, rX, rY, rW, rH, r2X, r2Y, r2W, r2H, threshold, sideviewX, rX + xM, xSTD, roiMinMax[1] - constX,
          constX, startX[2], startX[1], startX[0], startX[3], startX[4], sideviewY, rY + yM, ySTD, roiMinMaxY[1] - constY, constY, startY[2],
          startY[1], startY[0], startY[3], startY[4], Math.sqrt(A), Math.sqrt(B), atan, maxValue, minValue, thresholdPointsCount, calculateThreshold,
          performFit, smoothing);
    } catch (Exception e) {
      // A failure while building the result is printed, and the method then returns null.
      e.printStackTrace();
    }  
    return null;
  }

  @Override
  public AnalysisType getAnalysisType() {
    return AnalysisType.GAUSSIAN;
  } 
}
