/*
 * Shows a text field and a label that hold an AcopMetaInfo and support drag and drop between them.
 * Dragging from the label exports its info both as an AcopMetaInfo object and as its toString
 * text. Dropping onto the label either replaces the whole info with a dropped AcopMetaInfo or, for
 * dropped text such as a selection dragged from the field, replaces only the property and keeps
 * the device, access mode and rate.
 */
package debugTest;

import de.pellerio.acop.transport.AccessMode;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

public class DnDPanel extends JPanel {

    /**
     * Device, property, access mode and rate of one data link; toString gives the label text and
     * the exported text form.
     */
    public class AcopMetaInfo implements Serializable {
        public String device;
        public String property;
        public AccessMode accessMode;
        public int accessRate;
        public AcopMetaInfo() {}
        public AcopMetaInfo(String device, String property, AccessMode accessMode, int accessRate) {
            this.device=device;
            this.property=property;
            this.accessMode=accessMode;
            this.accessRate=accessRate;
        }
        public String toString() {
            return "AcopMetaInfo={d='"+device+"',p='"+property+"',am='"+accessMode+"',ar='"+accessRate+"'}";
        }
    }
    /**
     * Built from the class, so it is a serialized-object flavor whose representation class is
     * AcopMetaInfo; the import and export checks test for exactly that.
     */
    DataFlavor flavor = new DataFlavor(AcopMetaInfo.class, "Acop Meta Info Flavor");

    class AcopInfoLabel extends JLabel {
        AcopMetaInfo info;

        public AcopInfoLabel() {
			setTransferHandler(new TransferHandler() {
                // The object flavor is tried before text, so a drag that offers both replaces the
                // whole info.
                public boolean importData(JComponent comp, Transferable transferable) {
                    try {
                        if (transferable.isDataFlavorSupported(flavor)) {
							Object data=transferable.getTransferData(flavor);
							setInfo ((AcopMetaInfo) data);
							return true;
                        }
                        else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                            // Dropped text replaces the property.
                            String propertyName = transferable.getTransferData(DataFlavor.stringFlavor).toString();
                            // For example, with DEV01, ORB.X, READ, 1000 shown, dropping the text
                            // ORB.Y gives DEV01, ORB.Y, READ, 1000. With no info set, the null
                            // dereference is caught and the drop returns false.
                            setInfo(new AcopMetaInfo(getInfo().device, propertyName, getInfo().accessMode, getInfo().accessRate));
                            return true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                // The returned transferable calls getInfo when data is requested, so it hands over
                // whatever info the label holds at that moment.
                protected Transferable createTransferable(JComponent comp) {
                    return new Transferable() {
                        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                            if (flavor.isFlavorSerializedObjectType() &&
                                    flavor.getRepresentationClass().equals(AcopMetaInfo.class)) {
                                return getInfo();
                            }
                            // stringFlavor is itself a serialized-object flavor, but its
                            // representation class is String, so it fails the first test and is
                            // served here as text.
                            if (flavor.isFlavorTextType()) {
                                return getInfo().toString();
                            }
                            throw new UnsupportedFlavorException(flavor);
                        }

                        public boolean isDataFlavorSupported(DataFlavor flavor) {
                            // && binds tighter than ||, so this reads (serialized and
                            // AcopMetaInfo) or any text flavor, the same test as canImport.
                            if (flavor.isFlavorSerializedObjectType() &&
                                    flavor.getRepresentationClass().equals(AcopMetaInfo.class) ||
                                    flavor.isFlavorTextType()) {
                                return true;
                            }
                            return false;
                        }

                        public DataFlavor[] getTransferDataFlavors() {
                            return new DataFlavor[] {flavor, DataFlavor.stringFlavor};
                        }
                    };
                }

                // True when the drag offers an AcopMetaInfo object or text.
                public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
                    for (int i = 0; i < transferFlavors.length; i++) {
                        if (transferFlavors[i].isFlavorSerializedObjectType() &&
                                transferFlavors[i].getRepresentationClass().equals(AcopMetaInfo.class) ||
                                transferFlavors[i].isFlavorTextType()) {
                            return true;
                        }
                    }
                    return false;
                }

                // Only copying is offered, so a drag never removes the label's info.
                public int getSourceActions(JComponent comp) {
                    return COPY;
                }

            });

            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
					// Every press starts a drag at once, with no movement threshold.
					getTransferHandler().exportAsDrag(AcopInfoLabel.this, e, TransferHandler.COPY);
                }
            });
        }

		public AcopMetaInfo getInfo() {
			return info;
		}

		/**
		 * info must not be null, because its toString becomes the label text.
		 */
		public void setInfo(AcopMetaInfo info) {
			this.info=info;
			setText(info.toString());
		}
		
    }

    private JTextField field;
    private AcopInfoLabel label;


    /**
      * Initializes the class.
      */
    public DnDPanel() {
        super();
        initialize();
    }
/**
  * Lays out the text field and the info label.
  */
    private void initialize() {

        // The field is drag-enabled, so its text can be dropped on the label. The label starts
        // with full info so that a text drop has a device, mode and rate to keep. The field sits
        // in grid row 0 and the label in row 1, both stretched horizontally.
        setLayout(new GridBagLayout());
        field = new JTextField();

        field.setText("Some text.");
        field.setDragEnabled(true);

        label = new AcopInfoLabel();
        label.setInfo(new AcopMetaInfo("DEV01", "ORB.X", AccessMode.READ, 1000));
        add(field, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        add(label, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

    }

    public static void main(String args[]) {
        try {
            javax.swing.JFrame frame = new javax.swing.JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setContentPane(new DnDPanel());
            frame.setSize(500, 100);
            frame.setVisible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
