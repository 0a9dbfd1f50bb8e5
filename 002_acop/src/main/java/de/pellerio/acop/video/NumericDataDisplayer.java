/*
 * Shows the numeric results of an analysed image as read-only Swing tables on a panel that holds
 * three stacked sub-panels: one for the AImage kind, one for IFMImage and one for DIFMImage. The
 * constructor builds all three panels and their table models once. Each later setData call first
 * shows only the panel matching the image's type, then writes the image's values into that panel's
 * models. The orientation set through setImageOrientation decides how X and Y values are swapped
 * or mirrored, so the table matches the rotated view. clearData blanks every value cell in all
 * models and keeps the label column.
 */
package de.pellerio.acop.video;

import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.acop.video.analysis.gaussian.AImage;
import de.pellerio.acop.video.analysis.interferometer.DIFMImage;
import de.pellerio.acop.video.analysis.interferometer.IFMImage;
import de.pellerio.acop.video.displayer.ImageOrientation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.stream.IntStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class NumericDataDisplayer extends JPanel {

	/**
	 * Table model whose cells all refuse editing, so users can read the numbers and labels but
	 * cannot change them.
	 */
	private static class TableModel extends DefaultTableModel {

		private static final long serialVersionUID = 1161377304568263895L;

		public TableModel(int rowCount, int columnCount) {
			super(rowCount, columnCount);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}

	}

	/**
	 * Formatter with one decimal and at least one integer digit and no grouping, so 3.14159
	 * becomes "3.1" and 0.04 becomes "0.0".
	 */
	private final DecimalFormat df = new DecimalFormat("#0.0");
	/**
	 * Four-decimal formatter used for the interferometer fit values: 0.5 becomes "0.5000".
	 */
	private final DecimalFormat hdf = new DecimalFormat("#0.0000");
	private static final long serialVersionUID = 1L;
	/**
	 * Name of the image that last set which panel is visible, so restructure runs again only when
	 * a differently named image arrives. It stays null until the first setData call.
	 */
	private String type;
	private TableModel tmGaussian3C;
	private TableModel tmGaussian2C;
	private JPanel gaussianPanel;
	private TableModel tmInterferometer2C;
	private JPanel interferometerPanel;
	private TableModel tmDoubleInterferometer3C;
	private TableModel tmDoubleInterferometer2C;
	private JPanel doubleInterferometerPanel;
	/**
	 * Current display rotation. It is read only inside the set* methods, so a change here shows up
	 * in the table on the next setData call.
	 */
	private ImageOrientation orientation = ImageOrientation.NoChange;

	/**
	 * Builds all three panels right away. This fills the tm* model fields before any set* method
	 * can use them.
	 */
	public NumericDataDisplayer() {
		super();
		setLayout(new GridBagLayout());
		// All three panels share grid cell (0,0) with full weight, so they sit on top of each
		// other. Until restructure hides two of them, all three are visible and overlap.
		add(getGaussianPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		add(getInterferometerPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0,
				1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		add(getDoubleInterferometerPanel(), new GridBagConstraints(0, 0, 1, 1,
				1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * Only stores the value. The tables are not refreshed, so callers must call setData again to
	 * see the values in the new orientation.
	 */
	public void setImageOrientation(ImageOrientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * Renderer that draws the given header rows in bold and centred text. In other rows it shows
	 * column 0 in italics and aligns every cell to the leading edge.
	 */
	private class CellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		private int[] headerRows;

		public CellRenderer(int[] headerRows) {
			this.headerRows = headerRows;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The superclass call sets the font back to the table's font on every call, so
			// deriving bold or italic here never builds up across the cells that share this label.
			JLabel label = (JLabel) super.getTableCellRendererComponent(table,
					value, isSelected, hasFocus, row, column);

			// Header check comes first and returns early, so a header row's column 0 gets bold but
			// not italic.
			for (int i = 0; i < headerRows.length; i++) {
				if (headerRows[i] == row) {
					label.setHorizontalAlignment(SwingConstants.CENTER);
					label.setFont(label.getFont().deriveFont(Font.BOLD));
					return label;
				}
			}

			if (column == 0) {
				label.setFont(label.getFont().deriveFont(Font.ITALIC));
			}
			// Alignment must be set again for every non-header cell because the same label object
			// is reused for every cell. If this line were missing, a cell drawn after a header
			// would stay centred.
			label.setHorizontalAlignment(SwingConstants.LEADING);

			return label;
		}

	}

	/**
	 * Builds the single-image interferometer panel the first time it is called, then returns the
	 * cached panel. Row 0 and row 8 are headers: rows 1 to 7 hold fit values and rows 9 to 15 hold
	 * image and ROI data.
	 */
	private JPanel getInterferometerPanel() {
		if (interferometerPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			interferometerPanel = new JPanel(layout);
			// Sixteen rows by two columns: column 0 holds the fixed labels and column 1 the values
			// that setInterferometer writes.
			tmInterferometer2C = new TableModel(16, 2);
			tmInterferometer2C.setValueAt("Projection", 0, 0);
			tmInterferometer2C.setValueAt("Value", 0, 1);
			tmInterferometer2C.setValueAt("Background", 1, 0);
			tmInterferometer2C.setValueAt("Amplitude", 2, 0);
			tmInterferometer2C.setValueAt("Asinc", 3, 0);
			tmInterferometer2C.setValueAt("PSinc", 4, 0);
			tmInterferometer2C.setValueAt("ACos", 5, 0);
			tmInterferometer2C.setValueAt("PCos", 6, 0);
			tmInterferometer2C.setValueAt("Vis", 7, 0);
			tmInterferometer2C.setValueAt("IMAGE DATA", 8, 0);
			tmInterferometer2C.setValueAt("VALUE", 8, 1);
			tmInterferometer2C.setValueAt("width [pixels]", 9, 0);
			tmInterferometer2C.setValueAt("height [pixels]", 10, 0);
			tmInterferometer2C.setValueAt("ROI X [pixels]", 11, 0);
			tmInterferometer2C.setValueAt("ROI Y [pixels]", 12, 0);
			tmInterferometer2C.setValueAt("ROI width [pixels]", 13, 0);
			tmInterferometer2C.setValueAt("ROI height [pixels]", 14, 0);
			tmInterferometer2C.setValueAt("threshold", 15, 0);

			JTable interferometerTable = new JTable(tmInterferometer2C);

			// Rows 0 and 8 are the header rows "Projection"/"Value" and "IMAGE DATA"/"VALUE".
			// Moving labels means changing this array too.
			interferometerTable.setDefaultRenderer(Object.class, new CellRenderer(
					new int[] { 0, 8 }));

			// The table is added directly, without a scroll pane, so no column header bar appears.
			// The model's row 0 takes its place.
			interferometerPanel.add(interferometerTable,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
			interferometerPanel.setBorder(new LineBorder(Color.BLACK));
		}
		return interferometerPanel;
	}

	/**
	 * Builds the double-interferometer panel once: a three-column table for per-axis fit values
	 * above a two-column table for image and ROI data.
	 */
	private JPanel getDoubleInterferometerPanel() {
		if (doubleInterferometerPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			doubleInterferometerPanel = new JPanel(layout);
			// Eight rows: header row 0 and fit rows 1 to 7. Column 1 is the horizontal axis and
			// column 2 the vertical axis, as seen in the current orientation.
			tmDoubleInterferometer3C = new TableModel(8, 3);
			tmDoubleInterferometer3C.setValueAt("Projection", 0, 0);
			tmDoubleInterferometer3C.setValueAt("Horizontal", 0, 1);
			tmDoubleInterferometer3C.setValueAt("Vertical", 0, 2);
			tmDoubleInterferometer3C.setValueAt("Background", 1, 0);
			tmDoubleInterferometer3C.setValueAt("Amplitude", 2, 0);
			tmDoubleInterferometer3C.setValueAt("Asinc", 3, 0);
			tmDoubleInterferometer3C.setValueAt("PSinc", 4, 0);
			tmDoubleInterferometer3C.setValueAt("ACos", 5, 0);
			tmDoubleInterferometer3C.setValueAt("PCos", 6, 0);
			tmDoubleInterferometer3C.setValueAt("Vis", 7, 0);

			// Row 0 is the header, rows 1 to 6 are size and ROI, and row 7 is the threshold. Those
			// rows are the indices used in setDoubleInterferometer.
			tmDoubleInterferometer2C = new TableModel(8, 2);
			tmDoubleInterferometer2C.setValueAt("IMAGE DATA", 0, 0);
			tmDoubleInterferometer2C.setValueAt("VALUE", 0, 1);
			tmDoubleInterferometer2C.setValueAt("width [pixels]", 1, 0);
			tmDoubleInterferometer2C.setValueAt("height [pixels]", 2, 0);
			tmDoubleInterferometer2C.setValueAt("ROI X [pixels]", 3, 0);
			tmDoubleInterferometer2C.setValueAt("ROI Y [pixels]", 4, 0);
			tmDoubleInterferometer2C.setValueAt("ROI width [pixels]", 5, 0);
			tmDoubleInterferometer2C.setValueAt("ROI height [pixels]", 6, 0);
			tmDoubleInterferometer2C.setValueAt("threshold", 7, 0);

			JTable interferometerTable3C = new JTable(tmDoubleInterferometer3C);

			interferometerTable3C.setDefaultRenderer(Object.class, new CellRenderer(
					new int[] { 0 }));

			// Grid row 0 puts the fit table on top. The image-data table goes in grid row 1 below
			// it.
			doubleInterferometerPanel.add(interferometerTable3C,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
			
			JTable interferometerTable2C = new JTable(tmDoubleInterferometer2C);
			
			interferometerTable2C.setDefaultRenderer(Object.class, new CellRenderer(
					new int[]{ 0 }));
			
			doubleInterferometerPanel.add(interferometerTable2C,
					new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
			
			doubleInterferometerPanel.setBorder(new LineBorder(Color.BLACK));
		}
		return doubleInterferometerPanel;
	}

	/**
	 * Builds the Gaussian panel once. It holds a three-column X/Y projection table and a
	 * two-column table combining 2D fit data (header row 0) with image data (header row 6).
	 */
	private JPanel getGaussianPanel() {
		if (gaussianPanel == null) {
			GridBagLayout layout = new GridBagLayout();
			gaussianPanel = new JPanel(layout);

			// Each value cell in this table holds a "statistic / fit" pair that setGaussian joins
			// into one string.
			tmGaussian3C = new TableModel(6, 3);

			tmGaussian3C.setValueAt("XY PROJECTION", 0, 0);
			tmGaussian3C.setValueAt("X VALUE (stat./fit)", 0, 1);
			tmGaussian3C.setValueAt("Y VALUE (stat./fit)", 0, 2);
			tmGaussian3C.setValueAt("mean [pixels]", 1, 0);
			tmGaussian3C.setValueAt("STD [pixels]", 2, 0);
			tmGaussian3C.setValueAt("amplitude", 3, 0);
			tmGaussian3C.setValueAt("constant", 4, 0);
			tmGaussian3C.setValueAt("slope", 5, 0);
			
			JTable gaussianTable3C = new JTable(tmGaussian3C);
			
			gaussianTable3C.setDefaultRenderer(Object.class, new CellRenderer(
					new int[]{ 0 }));

			gaussianPanel.add(gaussianTable3C,
					new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));

			// Rows 1 to 5 are 2D results, row 6 is the second header, rows 7 to 12 are image size
			// and ROI, and row 13 is the threshold.
			tmGaussian2C = new TableModel(14, 2);
			tmGaussian2C.setValueAt("2D DATA", 0, 0);
			tmGaussian2C.setValueAt("VALUE", 0, 1);
			tmGaussian2C.setValueAt("STD A [pixels]", 1, 0);
			tmGaussian2C.setValueAt("STD B [pixels]", 2, 0);
			tmGaussian2C.setValueAt("rotation [degrees]", 3, 0);
			tmGaussian2C.setValueAt("amplitude", 4, 0);
			tmGaussian2C.setValueAt("minimum", 5, 0);
			tmGaussian2C.setValueAt("IMAGE DATA", 6, 0);
			tmGaussian2C.setValueAt("VALUE", 6, 1);
			tmGaussian2C.setValueAt("width [pixels]", 7, 0);
			tmGaussian2C.setValueAt("height [pixels]", 8, 0);
			tmGaussian2C.setValueAt("ROI X [pixels]", 9, 0);
			tmGaussian2C.setValueAt("ROI Y [pixels]", 10, 0);
			tmGaussian2C.setValueAt("ROI width [pixels]", 11, 0);
			tmGaussian2C.setValueAt("ROI height [pixels]", 12, 0);
			tmGaussian2C.setValueAt("threshold", 13, 0);

			JTable gaussianTable2C = new JTable(tmGaussian2C);

			// Both header rows, 0 and 6, get bold centred text, since this table holds two
			// sections.
			gaussianTable2C.setDefaultRenderer(Object.class, new CellRenderer(
					new int[] { 0, 6 }));

			gaussianPanel.add(gaussianTable2C,
					new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
							GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));

			gaussianPanel.setBorder(new LineBorder(Color.BLACK));
		}
		return gaussianPanel;
	}

	/**
	 * Remembers the image's name and shows the panel whose image type matches, hiding the others.
	 * If an image matches none of the three types, all panels end up hidden.
	 */
	private void restructure(final AnalysisImage image) {
		type = image.getName();
		getGaussianPanel().setVisible(image instanceof AImage);
		getInterferometerPanel().setVisible(image instanceof IFMImage);
		getDoubleInterferometerPanel().setVisible(image instanceof DIFMImage);
	}

	/**
	 * Entry point for each new result. It calls aImage.getName() straight away, so a null argument
	 * throws NullPointerException.
	 */
	public void setData(final AnalysisImage aImage) {
		// Panel visibility is recomputed only when the name changes. A run of images with the same
		// name skips the visibility calls and just updates the values.
		if (type == null || !type.equals(aImage.getName())){
			restructure(aImage);
		}
		if (aImage instanceof AImage) {
			setGaussian((AImage)aImage);
		} else if (aImage instanceof IFMImage) {
			setInterferometer((IFMImage)aImage);
		} else if (aImage instanceof DIFMImage) {
			setDoubleInterferometer((DIFMImage)aImage);
		}
	}

	/**
	 * Fills both double-interferometer tables. The branch for the current orientation decides
	 * which axis goes in which column and whether positions are mirrored. The threshold is written
	 * last, whatever the orientation.
	 */
	private void setDoubleInterferometer(final DIFMImage image) {
		// No rotation: X values go in column 1 and Y values in column 2. Sizes and ROI are shown
		// as given, and the raw values are stored unformatted, so the cell shows their toString.
		if (orientation == ImageOrientation.NoChange) {
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getConstantX()), 1, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAmplitudeX()), 2, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAsincX()), 3, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getPsincX()), 4, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAcosX()), 5, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getPcosX()), 6, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getVisX()), 7, 1);
			
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getConstantY()), 1, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAmplitudeY()), 2, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAsincY()), 3, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getPsincY()), 4, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAcosY()), 5, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getPcosY()), 6, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getVisY()), 7, 2);
			
			tmDoubleInterferometer2C.setValueAt(image.getImageW(), 1, 1);
			tmDoubleInterferometer2C.setValueAt(image.getImageH(), 2, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiX(), 3, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiY(), 4, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiW(), 5, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiH(), 6, 1);
		} else if(orientation == ImageOrientation.RotationBy90CW) {
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getConstantY()), 1, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAmplitudeY()), 2, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAsincY()), 3, 1);
			// Mirroring example: with ROI height 200 and PsincY 50.25, the cell shows 200 − 50.25
			// = "149.7500".
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getRoiH()-image.getPsincY()), 4, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAcosY()), 5, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getRoiH()-image.getPcosY()), 6, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getVisY()), 7, 1);
			
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getConstantX()), 1, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAmplitudeX()), 2, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAsincX()), 3, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getPsincX()), 4, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAcosX()), 5, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getPcosX()), 6, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getVisX()), 7, 2);
			
			tmDoubleInterferometer2C.setValueAt(image.getImageH(), 1, 1);
			tmDoubleInterferometer2C.setValueAt(image.getImageW(), 2, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiY(), 3, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiX(), 4, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiH(), 5, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiW(), 6, 1);
		} else if (orientation == ImageOrientation.RotationBy180) {
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getConstantX()), 1, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAmplitudeX()), 2, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAsincX()), 3, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getRoiW()-image.getPsincX()), 4, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAcosX()), 5, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getRoiW()-image.getPcosX()), 6, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getVisX()), 7, 1);
			
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getConstantY()), 1, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAmplitudeY()), 2, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAsincY()), 3, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getRoiH()-image.getPsincY()), 4, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAcosY()), 5, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getRoiH()-image.getPcosY()), 6, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getVisY()), 7, 2);
			
			tmDoubleInterferometer2C.setValueAt(image.getImageW(), 1, 1);
			tmDoubleInterferometer2C.setValueAt(image.getImageH(), 2, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiX(), 3, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiY(), 4, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiW(), 5, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiH(), 6, 1);
		} else if(orientation == ImageOrientation.RotationBy90CCW) {
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getConstantY()), 1, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAmplitudeY()), 2, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAsincY()), 3, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getPsincY()), 4, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAcosY()), 5, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getPcosY()), 6, 1);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getVisY()), 7, 1);
			
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getConstantX()), 1, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAmplitudeX()), 2, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAsincX()), 3, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getRoiW()-image.getPsincX()), 4, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getAcosX()), 5, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getRoiW()-image.getPcosX()), 6, 2);
			tmDoubleInterferometer3C.setValueAt(hdf.format(image.getVisX()), 7, 2);
			
			tmDoubleInterferometer2C.setValueAt(image.getImageH(), 1, 1);
			tmDoubleInterferometer2C.setValueAt(image.getImageW(), 2, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiY(), 3, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiX(), 4, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiH(), 5, 1);
			tmDoubleInterferometer2C.setValueAt(image.getRoiW(), 6, 1);
		}
		// For an orientation value that matches none of the branches, this threshold is the only
		// cell updated, and every other value cell keeps its previous content.
		tmDoubleInterferometer2C.setValueAt(df.format(image.getThreshold()), 7, 1);
	}

	/**
	 * Fills the single-interferometer table from the Y-named values of the image. Only the two
	 * position rows (4 and 6) and the image/ROI rows depend on orientation. The remaining fit
	 * values and the threshold are written after the branches in every case.
	 */
	private void setInterferometer(final IFMImage image) {
		if (orientation == ImageOrientation.NoChange) {
			tmInterferometer2C.setValueAt(hdf.format(image.getPsincY()), 4, 1);
			tmInterferometer2C.setValueAt(hdf.format(image.getPcosY()), 6, 1);
			tmInterferometer2C.setValueAt(image.getImageW(), 9, 1);
			tmInterferometer2C.setValueAt(image.getImageH(), 10, 1);
			tmInterferometer2C.setValueAt(image.getRoiX(), 11, 1);
			tmInterferometer2C.setValueAt(image.getRoiY(), 12, 1);
			tmInterferometer2C.setValueAt(image.getRoiW(), 13, 1);
			tmInterferometer2C.setValueAt(image.getRoiH(), 14, 1);
		} else if (orientation == ImageOrientation.RotationBy90CW) {
			// The mirror length depends on isVertical: a vertical image is mirrored against the
			// ROI width, otherwise against the ROI height. For example, with a vertical image, ROI
			// width 320 and PsincY 120.5, the cell shows "199.5000".
			tmInterferometer2C.setValueAt(hdf.format((image.isVertical() ? image.getRoiW() : image.getRoiH()) - image.getPsincY()), 4, 1);
			tmInterferometer2C.setValueAt(hdf.format((image.isVertical() ? image.getRoiW() : image.getRoiH()) - image.getPcosY()), 6, 1);
			tmInterferometer2C.setValueAt(image.getImageH(), 9, 1);
			tmInterferometer2C.setValueAt(image.getImageW(), 10, 1);
			tmInterferometer2C.setValueAt(image.getRoiY(), 11, 1);
			tmInterferometer2C.setValueAt(image.getRoiX(), 12, 1);
			tmInterferometer2C.setValueAt(image.getRoiH(), 13, 1);
			tmInterferometer2C.setValueAt(image.getRoiW(), 14, 1);
		} else if (orientation == ImageOrientation.RotationBy180) {
			// Half turn uses the opposite pairing from the quarter turns: the ROI height for
			// vertical images and the ROI width otherwise. The image and ROI rows keep their
			// unrotated order.
			tmInterferometer2C.setValueAt(hdf.format((image.isVertical() ? image.getRoiH() : image.getRoiW()) - image.getPsincY()), 4, 1);
			tmInterferometer2C.setValueAt(hdf.format((image.isVertical() ? image.getRoiH() : image.getRoiW()) - image.getPcosY()), 6, 1);
			tmInterferometer2C.setValueAt(image.getImageW(), 9, 1);
			tmInterferometer2C.setValueAt(image.getImageH(), 10, 1);
			tmInterferometer2C.setValueAt(image.getRoiX(), 11, 1);
			tmInterferometer2C.setValueAt(image.getRoiY(), 12, 1);
			tmInterferometer2C.setValueAt(image.getRoiW(), 13, 1);
			tmInterferometer2C.setValueAt(image.getRoiH(), 14, 1);
		} else if(orientation == ImageOrientation.RotationBy90CCW) {
			tmInterferometer2C.setValueAt(hdf.format((image.isVertical() ? image.getRoiW() : image.getRoiH()) - image.getPsincY()), 4, 1);
			tmInterferometer2C.setValueAt(hdf.format((image.isVertical() ? image.getRoiW() : image.getRoiH()) - image.getPcosY()), 6, 1);
			tmInterferometer2C.setValueAt(image.getImageH(), 9, 1);
			tmInterferometer2C.setValueAt(image.getImageW(), 10, 1);
			tmInterferometer2C.setValueAt(image.getRoiY(), 11, 1);
			tmInterferometer2C.setValueAt(image.getRoiX(), 12, 1);
			tmInterferometer2C.setValueAt(image.getRoiH(), 13, 1);
			tmInterferometer2C.setValueAt(image.getRoiW(), 14, 1);
		}
		// These rows do not depend on rotation, so they are written once here. For an orientation
		// matching no branch, only these rows and the threshold change.
		tmInterferometer2C.setValueAt(hdf.format(image.getConstantY()), 1, 1);
		tmInterferometer2C.setValueAt(hdf.format(image.getAmplitudeY()), 2, 1);
		tmInterferometer2C.setValueAt(hdf.format(image.getAsincY()), 3, 1);
		tmInterferometer2C.setValueAt(hdf.format(image.getAcosY()), 5, 1);
		tmInterferometer2C.setValueAt(hdf.format(image.getVisY()), 7, 1);
		tmInterferometer2C.setValueAt(df.format(image.getThreshold()), 15, 1);
	}

	/**
	 * Fills the Gaussian tables. The projection table's statistic/fit pairs and the image and ROI
	 * rows depend on orientation. The 2D results in rows 1 to 5 and the threshold are written the
	 * same way for every orientation.
	 */
	private void setGaussian(final AImage image) {
		if (orientation == ImageOrientation.NoChange) {
			tmGaussian3C.setValueAt(df.format(image.getMeanX()) + " / " + df.format(image.getMeanXFit()), 1, 1);
			tmGaussian3C.setValueAt(df.format(image.getMeanY()) + " / " + df.format(image.getMeanYFit()), 1, 2);
			tmGaussian3C.setValueAt(df.format(image.getStdX()) + " / " + df.format(image.getStdXFit()), 2, 1);
			tmGaussian3C.setValueAt(df.format(image.getStdY()) + " / " + df.format(image.getStdYFit()), 2, 2);
			tmGaussian3C.setValueAt(df.format(image.getSideViewAmplitudeX()) + " / " + df.format(image.getAmplitudeXFit()), 3, 1);
			tmGaussian3C.setValueAt(df.format(image.getSideViewAmplitudeY()) + " / " + df.format(image.getAmplitudeYFit()), 3, 2);
			tmGaussian3C.setValueAt(df.format(image.getSideViewConstX()) + " / " + df.format(image.getConstXFit()), 4, 1);
			tmGaussian3C.setValueAt(df.format(image.getSideViewConstY()) + " / " + df.format(image.getConstYFit()), 4, 2);
			// The statistic half of the slope cell is always the constant 0, formatted as "0.0",
			// so the cell reads like "0.0 / 1.2".
			tmGaussian3C.setValueAt(df.format(0) + " / " + df.format(image.getSlopeXFit()), 5, 1);
			tmGaussian3C.setValueAt(df.format(0) + " / " + df.format(image.getSlopeYFit()), 5, 2);
			
			tmGaussian2C.setValueAt(image.getImageW(), 7, 1);
			tmGaussian2C.setValueAt(image.getImageH(), 8, 1);
			tmGaussian2C.setValueAt(image.getRoiX(), 9, 1);
			tmGaussian2C.setValueAt(image.getRoiY(), 10, 1);
			tmGaussian2C.setValueAt(image.getRoiW(), 11, 1);
			tmGaussian2C.setValueAt(image.getRoiH(), 12, 1);
		} else if (orientation == ImageOrientation.RotationBy90CW) {
			// Quarter turn clockwise: the displayed X mean is the image height minus the Y mean.
			// With height 480 and mean Y 100.25, the result 379.75 is shown as "379.8", since
			// DecimalFormat rounds half-even by default. The displayed Y mean is the raw X mean,
			// and all other rows swap X and Y.
			tmGaussian3C.setValueAt(df.format(image.getImageH()-image.getMeanY()) + " / " + df.format(image.getImageH()-image.getMeanYFit()), 1, 1);
			tmGaussian3C.setValueAt(df.format(image.getMeanX()) + " / " + df.format(image.getMeanXFit()), 1, 2);
			tmGaussian3C.setValueAt(df.format(image.getStdY()) + " / " + df.format(image.getStdYFit()), 2, 1);
			tmGaussian3C.setValueAt(df.format(image.getStdX()) + " / " + df.format(image.getStdXFit()), 2, 2);
			tmGaussian3C.setValueAt(df.format(image.getSideViewAmplitudeY()) + " / " + df.format(image.getAmplitudeYFit()), 3, 1);
			tmGaussian3C.setValueAt(df.format(image.getSideViewAmplitudeX()) + " / " + df.format(image.getAmplitudeXFit()), 3, 2);
			tmGaussian3C.setValueAt(df.format(image.getSideViewConstY()) + " / " + df.format(image.getConstYFit()), 4, 1);
			tmGaussian3C.setValueAt(df.format(image.getSideViewConstX()) + " / " + df.format(image.getConstXFit()), 4, 2);
			tmGaussian3C.setValueAt(df.format(0) + " / " + df.format(image.getSlopeYFit()), 5, 1);
			tmGaussian3C.setValueAt(df.format(0) + " / " + df.format(image.getSlopeXFit()), 5, 2);
			
			tmGaussian2C.setValueAt(image.getImageH(), 7, 1);
			tmGaussian2C.setValueAt(image.getImageW(), 8, 1);
			tmGaussian2C.setValueAt(image.getRoiY(), 9, 1);
			tmGaussian2C.setValueAt(image.getRoiX(), 10, 1);
			tmGaussian2C.setValueAt(image.getRoiH(), 11, 1);
			tmGaussian2C.setValueAt(image.getRoiW(), 12, 1);
		} else if (orientation == ImageOrientation.RotationBy180) {
			// Half turn: both means are mirrored, X against the image width and Y against the
			// image height. Spread, amplitude, constant and slope keep their axes.
			tmGaussian3C.setValueAt(df.format(image.getImageW()-image.getMeanX()) + " / " + df.format(image.getImageW()-image.getMeanXFit()), 1, 1);
			tmGaussian3C.setValueAt(df.format(image.getImageH()-image.getMeanY()) + " / " + df.format(image.getImageH()-image.getMeanYFit()), 1, 2);
			tmGaussian3C.setValueAt(df.format(image.getStdX()) + " / " + df.format(image.getStdXFit()), 2, 1);
			tmGaussian3C.setValueAt(df.format(image.getStdY()) + " / " + df.format(image.getStdYFit()), 2, 2);
			tmGaussian3C.setValueAt(df.format(image.getSideViewAmplitudeX()) + " / " + df.format(image.getAmplitudeXFit()), 3, 1);
			tmGaussian3C.setValueAt(df.format(image.getSideViewAmplitudeY()) + " / " + df.format(image.getAmplitudeYFit()), 3, 2);
			tmGaussian3C.setValueAt(df.format(image.getSideViewConstX()) + " / " + df.format(image.getConstXFit()), 4, 1);
			tmGaussian3C.setValueAt(df.format(image.getSideViewConstY()) + " / " + df.format(image.getConstYFit()), 4, 2);
			tmGaussian3C.setValueAt(df.format(0) + " / " + df.format(image.getSlopeXFit()), 5, 1);
			tmGaussian3C.setValueAt(df.format(0) + " / " + df.format(image.getSlopeYFit()), 5, 2);
			
			tmGaussian2C.setValueAt(image.getImageW(), 7, 1);
			tmGaussian2C.setValueAt(image.getImageH(), 8, 1);
			tmGaussian2C.setValueAt(image.getRoiX(), 9, 1);
			tmGaussian2C.setValueAt(image.getRoiY(), 10, 1);
			tmGaussian2C.setValueAt(image.getRoiW(), 11, 1);
			tmGaussian2C.setValueAt(image.getRoiH(), 12, 1);
		} else if (orientation == ImageOrientation.RotationBy90CCW) {
			// Quarter turn counter-clockwise: the displayed X mean is the raw Y mean and the
			// displayed Y mean is the width minus the X mean. This is the reverse of the clockwise
			// case.
			tmGaussian3C.setValueAt(df.format(image.getMeanY()) + " / " + df.format(image.getMeanYFit()), 1, 1);
			tmGaussian3C.setValueAt(df.format(image.getImageW()-image.getMeanX()) + " / " + df.format(image.getImageW()-image.getMeanXFit()), 1, 2);
			tmGaussian3C.setValueAt(df.format(image.getStdY()) + " / " + df.format(image.getStdYFit()), 2, 1);
			tmGaussian3C.setValueAt(df.format(image.getStdX()) + " / " + df.format(image.getStdXFit()), 2, 2);
			tmGaussian3C.setValueAt(df.format(image.getSideViewAmplitudeY()) + " / " + df.format(image.getAmplitudeYFit()), 3, 1);
			tmGaussian3C.setValueAt(df.format(image.getSideViewAmplitudeX()) + " / " + df.format(image.getAmplitudeXFit()), 3, 2);
			tmGaussian3C.setValueAt(df.format(image.getSideViewConstY()) + " / " + df.format(image.getConstYFit()), 4, 1);
			tmGaussian3C.setValueAt(df.format(image.getSideViewConstX()) + " / " + df.format(image.getConstXFit()), 4, 2);
			tmGaussian3C.setValueAt(df.format(0) + " / " + df.format(image.getSlopeYFit()), 5, 1);
			tmGaussian3C.setValueAt(df.format(0) + " / " + df.format(image.getSlopeXFit()), 5, 2);
			
			tmGaussian2C.setValueAt(image.getImageH(), 7, 1);
			tmGaussian2C.setValueAt(image.getImageW(), 8, 1);
			tmGaussian2C.setValueAt(image.getRoiY(), 9, 1);
			tmGaussian2C.setValueAt(image.getRoiX(), 10, 1);
			tmGaussian2C.setValueAt(image.getRoiH(), 11, 1);
			tmGaussian2C.setValueAt(image.getRoiW(), 12, 1);
		}
		// The 2D ellipse values, including the rotation angle, are shown exactly as computed. They
		// are not adjusted for the display orientation.
		tmGaussian2C.setValueAt(df.format(image.getStdA()), 1, 1);
		tmGaussian2C.setValueAt(df.format(image.getStdB()), 2, 1);
		tmGaussian2C.setValueAt(df.format(image.getAngle2D()), 3, 1);
		tmGaussian2C.setValueAt(df.format(image.getAmplitude2D()), 4, 1);
		tmGaussian2C.setValueAt(df.format(image.getConst2D()), 5, 1);
		
		tmGaussian2C.setValueAt(df.format(image.getThreshold()), 13, 1);
	}
	
	/**
	 * Blanks the value columns of all five models, whichever panel is visible, by writing null
	 * into each cell. The label column 0 is never touched.
	 */
	public void clearData() {
		// IntStream.range leaves out its upper end, so range(1, 6) clears rows 1 to 5 and leaves
		// row 0, the header, in place. Each upper bound here equals that model's row count.
		IntStream.range(1, 6).forEach(i -> { tmGaussian3C.setValueAt(null, i, 1); });
		IntStream.range(1, 6).forEach(i -> { tmGaussian3C.setValueAt(null, i, 2); });
		IntStream.range(1, 14).forEach(i -> { tmGaussian2C.setValueAt(null, i, 1); });
		IntStream.range(1, 16).forEach(i -> { tmInterferometer2C.setValueAt(null, i, 1); });
		IntStream.range(1, 8).forEach(i -> { tmDoubleInterferometer3C.setValueAt(null, i, 1); });
		IntStream.range(1, 8).forEach(i -> { tmDoubleInterferometer3C.setValueAt(null, i, 2); });
		IntStream.range(1, 8).forEach(i -> { tmDoubleInterferometer2C.setValueAt(null, i, 1); });
	}

}
