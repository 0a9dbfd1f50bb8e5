/*
 * Part of the stand-in for the outside control-system client library de.pellerio.tine (not
 * available here): the video analysis server of the table ("analysis" properties).
 */
package de.pellerio.tine.sim;

import de.pellerio.tine.dataUtils.TDataType;
import de.pellerio.tine.types.IMAGE;

import java.util.HashMap;
import java.util.Map;

/**
 * Analyses the current frame of a camera property: the Gaussian moments of its projections and
 * its 2D widths, over the regions and threshold last written to the server's AnalysisParameters
 * (threshold, ROI x y w h, threshold ROI x y w h, calculate threshold 0/1, fit 0/1; default: the
 * whole frame, no threshold), less the Background last written. The server does no fits: the fit
 * values are NaN.
 */
final class Analysis {
	private Analysis() {
	}

	/**
	 * @param frame address of the camera property, "/context/server/device/property"
	 * @return the result as named fields
	 */
	static Map<String, Object> of(Table.Server s, String device, String frame) {
		int cut = frame.lastIndexOf('/');
		IMAGE image = new IMAGE();
		if (Values.transfer(Table.get().resolve(frame.substring(0, cut), frame.substring(cut + 1)),
				new TDataType(new IMAGE[] { image }), null) != 0) {
			return null;
		}
		IMAGE.FrameHeader h = image.getFrameHeader();
		int w = h.aoiWidth == -1 ? h.sourceWidth : h.aoiWidth;
		int ht = h.aoiHeight == -1 ? h.sourceHeight : h.aoiHeight;
		double[] v = new double[w * ht];
		byte[] px = image.getImageFrameBuffer();
		Object bg = s.prop("Background").written.get(device);
		byte[] bpx = bg instanceof IMAGE && ((IMAGE) bg).getImageFrameBuffer().length >= v.length
				? ((IMAGE) bg).getImageFrameBuffer() : null;
		for (int i = 0; i < v.length; i++) {
			v[i] = (px[i] & 0xff) - (bpx != null ? bpx[i] & 0xff : 0);
		}
		Object written = s.prop("AnalysisParameters").written.get(device);
		double[] a = written instanceof double[] ? (double[]) written
				: new double[] { Double.NaN, 0, 0, w, ht, 0, 0, w, ht, 0, 0 };
		int[] roi = clip((int) a[1], (int) a[2], (int) a[3], (int) a[4], w, ht);
		int[] roi2 = clip((int) a[5], (int) a[6], (int) a[7], (int) a[8], w, ht);
		double threshold = a[0];
		int points = 0;
		if (a[9] != 0) {
			// the mean of the threshold ROI outside the ROI
			double sum = 0;
			for (int y = roi2[1]; y < roi2[1] + roi2[3]; y++) {
				for (int x = roi2[0]; x < roi2[0] + roi2[2]; x++) {
					if (!inside(roi, x, y)) {
						sum += v[x + y * w];
						points++;
					}
				}
			}
			threshold = points > 0 ? sum / points : Double.NaN;
		}
		double t = Double.isNaN(threshold) ? 0 : threshold;
		double[] sideX = new double[w];
		double[] sideY = new double[ht];
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		double n = 0, mx = 0, my = 0, sxx = 0, syy = 0, sxy = 0;
		for (int y = 0; y < ht; y++) {
			for (int x = 0; x < w; x++) {
				double p = v[x + y * w];
				min = Math.min(min, p);
				max = Math.max(max, p);
				if (p >= t) {
					sideX[x] += p - t;
					sideY[y] += p - t;
					if (inside(roi, x, y)) {
						n += p - t;
						mx += (p - t) * x;
						my += (p - t) * y;
						sxx += (p - t) * x * x;
						syy += (p - t) * y * y;
						sxy += (p - t) * x * y;
					}
				}
			}
		}
		mx /= n;
		my /= n;
		double cxx = sxx / n - mx * mx, cyy = syy / n - my * my, cxy = sxy / n - mx * my;
		double d = Math.sqrt((cxx - cyy) * (cxx - cyy) + 4 * cxy * cxy);
		double[] mX = moments(sideX, roi[0], roi[2]);
		double[] mY = moments(sideY, roi[1], roi[3]);
		Map<String, Object> r = new HashMap<String, Object>();
		r.put("image", image);
		r.put("roi", roi);
		r.put("roi2", roi2);
		r.put("threshold", new double[] { threshold });
		r.put("sideViewX", sideX);
		r.put("sideViewY", sideY);
		r.put("thresholdPoints", new int[] { points });
		r.put("flags", new byte[] { (byte) a[9], (byte) a[10], 0 });
		r.put("meanX", new double[] { mX[0] });
		r.put("stdX", new double[] { mX[1] });
		r.put("sideViewAmplitudeX", new double[] { mX[2] });
		r.put("sideViewConstX", new double[] { mX[3] });
		r.put("meanY", new double[] { mY[0] });
		r.put("stdY", new double[] { mY[1] });
		r.put("sideViewAmplitudeY", new double[] { mY[2] });
		r.put("sideViewConstY", new double[] { mY[3] });
		r.put("stdA", new double[] { Math.sqrt((cxx + cyy - d) / 2) });
		r.put("stdB", new double[] { Math.sqrt((cxx + cyy + d) / 2) });
		r.put("angle2D", new double[] { Math.toDegrees(Math.atan2(2 * cxy, cxx - cyy)) / 2 });
		r.put("amplitude2D", new double[] { max - t });
		r.put("const2D", new double[] { min });
		for (String fit : new String[] { "meanXFit", "stdXFit", "amplitudeXFit", "constXFit", "slopeXFit",
				"meanYFit", "stdYFit", "amplitudeYFit", "constYFit", "slopeYFit" }) {
			r.put(fit, new double[] { Double.NaN });
		}
		return r;
	}

	/**
	 * The region moved and cut to lie in the frame, at least 1 x 1.
	 */
	private static int[] clip(int x, int y, int rw, int rh, int w, int h) {
		x = Math.max(0, Math.min(x, w - 1));
		y = Math.max(0, Math.min(y, h - 1));
		return new int[] { x, y, Math.max(1, Math.min(rw, w - x)), Math.max(1, Math.min(rh, h - y)) };
	}

	private static boolean inside(int[] r, int x, int y) {
		return x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3];
	}

	/**
	 * Mean (in frame coordinates), width, height and baseline of a projection over [start,
	 * start + length), above the baseline (its minimum there).
	 */
	private static double[] moments(double[] p, int start, int length) {
		double base = Double.MAX_VALUE, top = -Double.MAX_VALUE;
		for (int i = start; i < start + length; i++) {
			base = Math.min(base, p[i]);
			top = Math.max(top, p[i]);
		}
		double s = 0, m = 0, m2 = 0;
		for (int i = start; i < start + length; i++) {
			s += p[i] - base;
			m += (p[i] - base) * i;
			m2 += (p[i] - base) * (double) i * i;
		}
		m /= s;
		return new double[] { m, Math.sqrt(m2 / s - m * m), top - base, base };
	}
}
