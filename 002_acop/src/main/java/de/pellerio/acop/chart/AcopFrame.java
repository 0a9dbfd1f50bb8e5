/*
 * Holds frame drawing settings for a histogram chart and computes where the histogram goes
 * horizontally inside histRect. getOxleftright fits the span to a whole number of pixels per scale
 * unit in rastering mode and aligns it by histogramPosition, storing the results in xleft, xright,
 * dxwidth and absxleft.
 */
package de.pellerio.acop.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public class AcopFrame 
{
	protected Color frameForeColor;
	protected Font frameFont;
	protected boolean leftTimeLabel;
	protected boolean absTimeDisplay;
	protected int histogramPosition;
	protected Rectangle histRect = new Rectangle();
	protected boolean drawFlag;

	protected int ZoomExtent;
	protected Rectangle zoomIcon = new Rectangle();
	protected int xleft, xright;
	protected int dxwidth, absxleft;
	
	public AcopFrame() {
		ZoomExtent=36;
	}
	
    // Computes the horizontal drawing bounds of the histogram within histRect.
    protected void getOxleftright(AcopHisto pHisto, AcopScale pScale) {
    
    	if (pHisto.dismode == AcopConst.mode_histogram_rastoring)
        {
  	      // Example: width 100 and scale range 30 give dxwidth 30, 3 pixels per unit, Offset 1 and
  	      // Rest 9, so 90 pixels are used: 0..90 flush left, 10..100 flush right, 4..94 centered.
  	      dxwidth = Math.min(histRect.width,
                                         (int)(pScale.max - pScale.min));
          // A range under 2 units falls back to one unit per gap between points, at least 1, which
          // keeps the divisions below nonzero.
          if(dxwidth < 2)
                         dxwidth = (pHisto.npoints > 2) ?
                                         pHisto.npoints-1 : 1;
          // If the width is smaller than that fallback, xleft and xright keep their previous
          // values.
          if (histRect.width >= dxwidth)
          {
  	        int Wpixel = histRect.width / dxwidth;
  	        int Offset = histRect.width % Wpixel;
  	        int Rest = (histRect.width - Offset) % dxwidth;
  	        // Anything but flush left or right centers.
  	        if(histogramPosition==AcopHistogramPositionEnum.FlushLeft.ordinal())
  	        {
                                        xleft=0;
  	          xright = histRect.width-Rest-Offset;
  	        }
  	        else if (histogramPosition == AcopHistogramPositionEnum.FlushRight.ordinal())
  	        {
                                        xleft = Rest+Offset;
  	          xright = histRect.width;
  	        }
  	        else
  	        {
                                        xleft = Rest/2;
  	          xright = histRect.width-(Rest-Rest/2)-Offset;
  	        }
          }
        }
        else
        {
  	      xleft = 0;     xright = histRect.width;
        }
        // absxleft moves the left edge from histRect-relative into frame coordinates.
        dxwidth = xright - xleft;   absxleft = xleft+histRect.x;
    }
	
}
