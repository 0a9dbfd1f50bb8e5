/*
 * Shows one AcopChart fed by two named consumers, A in red and B in blue. Each consumer has its
 * own Updater thread that pushes a fresh array of random values, with a time stamp, at its own
 * interval.
 */
package debugTest;

import de.pellerio.acop.displayers.AcopChart;
import de.pellerio.acop.displayers.tools.AcopChartConsumer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class AcopDisplayerTest {

    /**
     * Starts itself in the constructor, so creating an Updater is enough to begin feeding its
     * consumer.
     */
    static class Updater extends Thread {
    	
    	AcopChartConsumer consumer;
    	double[] data=new double[100];
    	int interval;
    	double offset=0;
    	
    	public Updater(AcopChartConsumer consumer, int interval, double offset) {
    		this.consumer=consumer;
    		this.interval=interval;
    		this.offset=offset;
    		this.start();
    	}
    	
    	/**
    	 * Loops forever; an exception from updateValue or sleep is printed and the loop goes on.
    	 */
    	public synchronized void run() {
    		while(true) {
    			try {
    				// generate random data
    				for (int i = 0; i < data.length; i++)
    					data[i]=offset+Math.random()*100;
    				// The same data array is refilled and passed on each pass, with values from
    				// offset up to offset+100. For consumer B, offset 20 gives 20 to 120, and the
    				// chart's Y range of -10 to 110 cuts off the top.
    				consumer.updateValue(System.currentTimeMillis(), data);
    				
    				sleep(interval);
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}

    	}
    	
    }
	
    public static void main(String[] args) {
        try {
        	
        	JFrame frame=new JFrame();
    		frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    		
    		JPanel panel=new JPanel();
    		panel.setLayout(new GridBagLayout());
    		
    		AcopChart chart=new AcopChart();
    		chart.setYMin(-10);
    		chart.setYMax(110);
    		panel.add(chart, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
    		
    		frame.setContentPane(panel);
    		frame.setSize(500, 300);
    		frame.setVisible(true);

    		AcopChartConsumer consumer=chart.getConsumer("A", AcopChartConsumer.class);
    		consumer.setColor(Color.RED);
    		// A refreshes every 1000 ms around 0 to 100; B every 3000 ms, 20 higher.
    		new Updater(consumer, 1000, 0);
    		
    		consumer=chart.getConsumer("B", AcopChartConsumer.class);
    		consumer.setColor(Color.BLUE);
    		new Updater(consumer, 3000, 20);
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
}
