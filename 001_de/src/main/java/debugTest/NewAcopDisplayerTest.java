/*
 * Shows one AcopChart with two consumers whose data comes from links on one shared transport using
 * the Simulate protocol. Each link writes into the data array of its own DisplayerData. A single
 * transport listener finds the entry whose link handle matches the event's link id and passes that
 * array, with a time stamp, to its consumer. The listener is registered before either link is
 * attached.
 */
package debugTest;

import com.cosylab.util.CommonException;

import de.pellerio.acop.displayers.AcopChart;
import de.pellerio.acop.displayers.tools.AcopChartConsumer;
import de.pellerio.acop.transport.AccessMode;
import de.pellerio.acop.transport.AcopTransport;
import de.pellerio.acop.transport.AcopTransportEvent;
import de.pellerio.acop.transport.AcopTransportListener;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class NewAcopDisplayerTest {

	static class DisplayerData {
		
		AcopChartConsumer consumer;
		/**
		 * -1 means no link handle has been recorded; it is replaced only by a non-negative id from
		 * attachLink.
		 */
		int linkHandle = -1;
		double[] data = new double[100];
		
		public double[] getData() {
			return data;
		}

		public int getLinkHandle() {
			return linkHandle;
		}
		
		public AcopChartConsumer getAcopDataConsumer() {
			return consumer;
		}
		
		public void setLinkHandle(int handle) {
			linkHandle = handle;
		}
		
		public DisplayerData(AcopChartConsumer consumer) {
			this.consumer = consumer;
		}
	}
	
	/**
	 * Entries 0 and 1 are filled in main as the links are attached; the listener searches them in
	 * order and stops at the first handle match.
	 */
	static DisplayerData[] dataSets = new DisplayerData[2];

	public static void main(String[] args) {
		try {

			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());

			AcopChart chart = new AcopChart();
			chart.setYMin(-10);
			chart.setYMax(110);
			panel.add(chart, new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(4, 4, 4, 4), 0, 0));

			frame.setContentPane(panel);
			frame.setSize(500, 300);
			frame.setVisible(true);

			AcopChartConsumer consumer = chart.getConsumer("A", AcopChartConsumer.class);
			consumer.setColor(Color.RED);
			AcopTransport transport = consumer.getAcop().getAcopTransport();
			transport.addAcopTransportListener(new AcopTransportListener() {
				public void dataEventReceived(AcopTransportEvent e) {
					
					int id = e.getLinkId();
					for(int i=0; i<dataSets.length; i++)
						if (id == dataSets[i].getLinkHandle()) {
							// The transport's data time stamp is multiplied by 1000 and truncated
							// to a long; for example, 1.2345 becomes 1234.
							double ts = dataSets[i].getAcopDataConsumer().getAcop().getAcopTransport().getDataTimeStamp();
							try {
								dataSets[i].getAcopDataConsumer().updateValue((long) (ts*1000), dataSets[i].getData());
							} catch (CommonException e1) {
								e1.printStackTrace();
							}
							break;
						}
				}
			});
			transport.setAccessProtocol("Simulate");
			transport.setDeviceContext("TEST");
			transport.setDeviceGroup("TEST");
			transport.setDeviceName("Test1");
			transport.setDeviceProperty("RandomData");
			transport.setAccessMode(AccessMode.POLL);
			transport.setAccessRate("1000");
			dataSets[0] = new DisplayerData(consumer); 
			// The transport writes polled values into this entry's own array, which the listener
			// later hands to the consumer.
			int id = transport.attachLink(dataSets[0].getData());
			if (id >= 0)
				dataSets[0].setLinkHandle(id);

			consumer = chart.getConsumer("B", AcopChartConsumer.class);
			consumer.setColor(Color.BLUE);
			// Only the rate and the device name change, so the second link keeps the Simulate
			// protocol, TEST context and group, RandomData property and POLL mode, and refreshes
			// every 3000 instead of every 1000.
			transport.setAccessRate("3000");
			transport.setDeviceName("Test2");
			dataSets[1] = new DisplayerData(consumer); 
			id = transport.attachLink(dataSets[1].getData());
			if (id >= 0)
				dataSets[1].setLinkHandle(id);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
