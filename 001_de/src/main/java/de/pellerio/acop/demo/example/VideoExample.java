package de.pellerio.acop.demo.example;

import com.cosylab.util.CommonException;

import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.ConnectionParameters;
import de.pellerio.acop.video.AcopVideo;
import de.pellerio.acop.video.displayer.ColorMap;
import de.pellerio.acop.video.displayer.OverlayState;

import java.beans.PropertyVetoException;

/**
 * This class is an example on how to use AcopVideo. 
 * Some settings are made here and then checked.
 */
public class VideoExample {
    /**
     * Runs the AcopVideo example.
     */
    public static void main(String[] args) {
        // The video is created without connection parameters; they are applied in the try block
        // below.
        AcopVideo my_video = new AcopVideo();
        // define some context, server, device and property for use
        ConnectionParameters params = new ConnectionParameters("TINE", "context", "server", "device", "property", AccessMode.POLL, 1000);
        try {
            // If setting the parameters throws, only the stack trace is printed and the example
            // goes on with the video as it is.
            my_video.setConnectionParameters(params);
        } catch (CommonException ex) {
            ex.printStackTrace();
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        
        // now lets start the video display
        my_video.start();
        
        // show that we can do something
        my_video.setOverlayState(OverlayState.ON);
        my_video.setColorMap(ColorMap.JET);
        my_video.setAOIZoom(true);
        my_video.setHistogramEqualisation(true);
        my_video.setKeepAspectRatio(true);
        
        // Each check reads back a setting made just above, so a message appears only if that
        // setter did not take effect.
        if (my_video.isHistogramEqualisation() == false) {
            System.out.println("Histogram equalisation is not activated.");
        }
        
        if (my_video.isKeepAspectRatio() == false) {
            System.out.println("Source scene aspect ratio is not maintained.");
        }
        
        if (my_video.isAOIZoom() == false) {
            System.out.println("AOI is not zoomed. If there is an AOI, it should be seen as black frame surrounding the image.");
        }

        // show my state
        System.out.println("On-Screen-Display state is: " + my_video.getOverlayState());

        // test color map setting
        if (my_video.getColorMap() == ColorMap.JET) {
            System.out.println("MATLAB JET False Colour is used on greyscale displaying.");
        }
        
        // and stop the display
        my_video.stop();

        // test writing a picture
        if (my_video.saveAsPNGImage("test.png") == false) {
            // saveAsPNGImage returns false when saving fails; the message names both the image
            // file and the metadata text file.
            System.out.println("Could not save image (plus metadata) to test.png and test.txt");
        }
    }
}
