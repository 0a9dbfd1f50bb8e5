/*
 * Builds a frame holding two Acop charts, a label and a Test button, placed by absolute bounds,
 * with both charts showing random data at first. The constructor creates the static chart, chart1,
 * button and label-side state, so main must construct the frame before it positions or configures
 * them. A button click switches both charts to polling TINE links that write into the shared float
 * arrays y and z. One AAcop listener routes chart mouse events and transport data events to the
 * chart_ and chart1_ handlers, which redraw from those arrays. Closing the window closes a link on
 * chart's transport and exits.
 */
package debugTest;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.chart.AcopEvent;
import de.pellerio.acop.chart.AcopListener;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.AcopTransport;
import de.pellerio.acop.transport.AcopTransportEvent;
import de.pellerio.acop.transport.AcopTransportListener;
import de.pellerio.acop.transport.tine.AcopTransportTine;

import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Random;

import javax.swing.JFrame;

public class AcopDebug extends JFrame {
    static AcopDebug frame;
    AWindow windowListener;
    static Button button;
    AMouse mouseListener;
    public static void main(String[] args){
        try{
			frame=new AcopDebug("ACOP Test Frame");
			frame.getContentPane().setLayout(null);
            frame.setSize(600,500);
            // Each chart is inset 20 from the frame's position and sized to width-50 by
            // height/2-50; for the 600x500 frame that is 550x200, and chart1 starts height/2
            // lower, at y+270.
            chart.setBounds(frame.getBounds().x+20,frame.getBounds().y+20,
                            frame.getBounds().width-50,frame.getBounds().height/2-50);

            chart1.setBounds(frame.getBounds().x+20,frame.getBounds().y+frame.getBounds().height/2+20,
                            frame.getBounds().width-50,frame.getBounds().height/2-50);
            chart.setVisible(true);
            chart.setRandomData(true);
            chart.setYMax(1000);
            chart.setXMax(150);
            chart1.setVisible(true);
            chart1.setRandomData(true);
            chart1.setYMax(1000);
            chart1.setXMax(150);

            acopLabel=new Label("This is just a label on the frame");
            // The label shares chart's top-left corner but is only 10 high; the button sits 420 to
            // the right of the same corner.
            acopLabel.setBounds(frame.getBounds().x+20,frame.getBounds().y+20,400,10);
            button.setBounds(frame.getBounds().x+420,frame.getBounds().y+20,60,20);

            frame.getContentPane().add(acopLabel);
            frame.getContentPane().add(button);
            frame.getContentPane().add(chart);
            frame.getContentPane().add(chart1);
			frame.setVisible(true);
			frame.show();

		}catch(Exception e){
			System.out.println(">>> Exception in main");
			e.printStackTrace();
		}
    }
    /**
     * Creates the components that main later positions. Each chart gets its own TINE transport
     * protocol, and both register the same chartListener for chart events and for transport data
     * events.
     */
    public AcopDebug(String title){
        super(title);
        windowListener=new AWindow();
        mouseListener=new AMouse();
        button=new Button("Test");
        button.addMouseListener(mouseListener);
        chart=new Acop();
        chart1=new Acop();
        chartListener=new AAcop();
        chartListener1=new AAcop();
        chart.addAcopListener(chartListener);
        chart.getAcopTransport().addAcopTransportProtocol(new AcopTransportTine());
        chart.getAcopTransport().addAcopTransportListener(chartListener);
        addWindowListener(windowListener);
        chart1.addAcopListener(chartListener);
        chart1.getAcopTransport().addAcopTransportProtocol(new AcopTransportTine());
        chart1.getAcopTransport().addAcopTransportListener(chartListener);
    }
    AAcop chartListener;
    AAcop chartListener1;
    class AMouse extends java.awt.event.MouseAdapter{
        public void mouseClicked(java.awt.event.MouseEvent evt){
            Object object=evt.getSource();
            // Compared by identity with the static button, so only that button's clicks reach
            // button_mouseClicked.
            if(object==button)
                button_mouseClicked(evt);
        }
    }
    /**
     * Fills x with the indexes 0 to 140 as the horizontal axis and replaces random data with live
     * polled links. Both charts use a Y range of -50 to 50.
     */
    void button_mouseClicked(java.awt.event.MouseEvent evt){
        System.out.println("Button pressed");
        for(int i=0;i<141;i++)
            x[i]=i;
        AcopTransport at=chart.getAcopTransport();
        chart.setYMax(50);
        chart.setYMin(-50);
        at.setAccessProtocol("TINE");
        at.setAccessRate("1000");
        at.setDeviceContext("HERA");
        at.setDeviceGroup("HEPBPM");
        at.setDeviceName("WL197 MX");
        at.setDeviceProperty("ORBIT.X");
        chart.setForeground(Color.BLUE);
        at.setAccessMode(AccessMode.POLL);
        chart.setDisplayMode(4);
        chart.setRandomData(false);
        // The first link polls ORBIT.X of WL197 MX into y, 141 elements, matching the array
        // length.
        int id=at.attachLink(y,141,null,0);

        // The same transport object is reconfigured, so the next attachLink targets ORBIT.Y of
        // WL164 MY and writes into z.
        at.setDeviceProperty("ORBIT.Y");
        at.setDeviceName("WL164 MY");
        id=at.attachLink(z,141,null,0);

        at=chart1.getAcopTransport();
        chart1.setYMax(50);
        chart1.setYMin(-50);
        at.setAccessProtocol("TINE");
        at.setAccessRate("1000");
        at.setDeviceContext("HERA");
        at.setDeviceGroup("HEPBPM");
        at.setDeviceProperty("ORBIT.Y");
        at.setDeviceName("WL164 MY");
        chart1.setForeground(Color.GREEN);
        at.setAccessMode(AccessMode.POLL);
        chart1.setDisplayMode(4);
        // chart1 links the same device and property into the same z array that chart's second link
        // fills.
        id=at.attachLink(z,141,null,0);
        chart1.setRandomData(false);
    }

    class AButton extends Button{
        AButton(String s){
            super(s);
        }
        public synchronized void addMouseListener(MouseListener l){
            super.addMouseListener(l);
        }

    }
    class AWindow extends java.awt.event.WindowAdapter{
        public void windowClosing(WindowEvent evt){
            Object object=evt.getSource();
            // Only a closing event from the static frame hides it, closes the link and ends the
            // process.
            if(object==frame){
                frame_WindowClosing(evt);
                System.exit(0);
            }
        }
    }
    void frame_WindowClosing(WindowEvent evt){
        setVisible(false);
        chart.getAcopTransport().closeLink(-1);
    }
    /**
     * One instance serves both charts: mouse events are forwarded only when their source is chart,
     * and data events are told apart by comparing the source with each chart's transport.
     */
    class AAcop implements AcopListener, AcopTransportListener{
        public void acopMouseExit(AcopEvent evt){
            Object object=evt.getSource();
            if(object==chart)
                chart_AcopMouseExit(evt);
        }
        public void acopMouseMove(AcopEvent evt){
            Object object=evt.getSource();
            if(object==chart)
                chart_AcopMouseMove(evt);
        }

        public void acopMouseZoom(AcopEvent evt){
            Object object=evt.getSource();
            if(object==chart)
                chart_AcopMouseZoom(evt);
        }

        public void acopMouseEnter(AcopEvent evt){
            Object object=evt.getSource();
            if(object==chart)
                chart_AcopMouseEnter(evt);
        }
        public void acopReceive(AcopEvent receive) {
        }
        public void dataEventReceived(AcopTransportEvent event){
            Object object=event.getSource();
            // The two checks are independent, so an event is handled by whichever chart owns the
            // transport that sent it.
            if(object==chart.getAcopTransport())
                chart_AcopReceive(event);
            if(object==chart1.getAcopTransport())
                chart1_AcopReceive(event);

        }
        public void acopMouseClick(AcopEvent evt){
            Object object=evt.getSource();
            if(object==chart){
                chart_AcopMouseClick(evt);
            }
        }
        public void acopMouseDoubleClick(AcopEvent doubleClick){}
        public void acopMousePressed(AcopEvent pressed) {}
    }
    static Label acopLabel;
    void chart_AcopMouseEnter(AcopEvent evt){}
    void chart_AcopMouseExit(AcopEvent evt){}
    /**
     * Each array holds 141 values, the count passed to every attachLink, execute and draw call.
     */
    float[] x=new float[141];
    float[] y=new float[141];
    float[] z=new float[141];
    Random r=new Random();
    /**
     * Clicking chart makes a one-off READ of the SINE property of SINEDEV_0 into y, then redraws y
     * against the index axis x in red.
     */
    void chart_AcopMouseClick(AcopEvent evt){
        AcopTransport at=chart.getAcopTransport();
        at.setAccessProtocol("TINE");
        at.setAccessMode(AccessMode.READ);
        at.setAccessRate("1000");
        at.setDeviceContext("TEST");
        at.setDeviceGroup("SINE");
        at.setDeviceName("SINEDEV_0");
        at.setDeviceProperty("SINE");
        at.execute(y,141,null,0);
        chart.setRandomData(false);
        chart.setForeground(Color.RED);
        for(int i=0;i<141;i++)
            x[i]=i;
        chart.clearScreen(-1,0);
        chart.draw(y,x,(double[])null,null,141,100);

    }
    static Acop chart;
    static Acop chart1;
    void chart_AcopMouseMove(AcopEvent evt){}
    void chart_AcopMouseZoom(AcopEvent evt){}
    /**
     * Clears chart, then draws y in red and z in blue; the color is set before each draw so each
     * trace gets its own color.
     */
    void chart_AcopReceive(AcopTransportEvent evt){
        chart.clearScreen(-1,0);
        chart.setForeground(Color.RED);
        chart.draw(y);
        chart.setForeground(Color.BLUE);
        chart.draw(z);
    }
    /**
     * Redraws z against x in blue, then shows the transport's status, data size and time stamp in
     * the label.
     */
    void chart1_AcopReceive(AcopTransportEvent evt){
        chart1.clearScreen(-1,1);
        chart1.setForeground(Color.BLUE);
        chart1.draw(z,x,(double[])null,null,141,100);

        AcopTransport at=chart1.getAcopTransport();
        acopLabel.setText(at.getStatus()+" "+at.getDataSize(-1)+" elements "+at.getTimeStamp().toString());
    }
}
