/*
 * Swing bean customizer that edits the image-analysis settings of an AcopVideo: analysis mode and
 * type, a region of interest, a second region used for threshold calculation, a threshold with its
 * flags, fitting and smoothing flags, and a background image. setObject binds the panel to the
 * bean, fills the controls from the bean's current AnalysisImage and registers listeners, so later
 * "aImage", "displayStatistics", "preciseBackground" and "onScreenRoi" changes refresh the panel.
 * In local analysis most edits go straight to the ImageAnalysisEngine. In remote analysis edited
 * controls turn bold and are held until Apply sends them all through applyToServer, while Reload
 * restores the cached values. updateData writes values into the controls with suppressChanges set,
 * and background capture, loading and saving run one at a time on a lazily created single-thread
 * executor.
 */
package de.pellerio.acop.video;

import com.cosylab.gui.IconCustomizer;
import com.cosylab.gui.components.NumberField;
import com.cosylab.gui.components.util.RunnerHelper;

import de.pellerio.acop.video.analysis.AnalysisImage;
import de.pellerio.acop.video.analysis.AnalysisMode;
import de.pellerio.acop.video.analysis.AnalysisType;
import de.pellerio.acop.video.analysis.ImageAnalysisEngine;
import de.pellerio.acop.video.timageio.TImageIO;
import de.pellerio.tine.types.IMAGE;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

/**
 * Every control listener dereferences acopVideo, so setObject must supply the bean before a user
 * can interact with the panel; the constructor only builds the controls.
 */
public class AnalysisCustomizer extends JPanel implements Customizer
{
	private static final long serialVersionUID = 1L;
	/**
	 * Text shown in the file-name label and the preview box when there is no background; also
	 * stored in fileName and compared against in the mode listener.
	 */
	private static final String NO_BACKGROUND = "No Background";
	/**
	 * Preview text used when the background converts to a 0 x 0 image.
	 */
	private static final String INVALID_BACKGROUND = "Invalid Background";
	/**
	 * Label text for a background that came from the video stream rather than a file; remote
	 * analysis always shows it.
	 */
	private static final String VIDEO_BACKGROUND = "from video";
	/**
	 * Smallest edge, in pixels, of the background preview; processBackground never scales the
	 * preview below it even when the label has not been laid out yet.
	 */
	private static final int PREVIEW_DIMENSION = 100;
	
	/**
	 * Read-only table model behind the "Applied Settings" tab, showing the parameters last
	 * reported in an AnalysisImage, so in remote mode the user can compare held edits with what
	 * the server currently uses. Row and column counts are fixed by the overrides, not by
	 * DefaultTableModel's own data.
	 */
	private class ServerSettingsModel extends DefaultTableModel
	{
        private static final long serialVersionUID = 1L;
		private AnalysisImage image;
		
		/**
		 * Replaces the shown snapshot and makes the JTable re-read every cell; null is accepted
		 * and leaves the value column empty.
		 */
		public void setAImage(AnalysisImage image)
		{
			this.image = image;
			fireTableDataChanged();
		}
		
		public Class<?> getColumnClass(int columnIndex) { return String.class; }
		public int getColumnCount() { return 2; }
		/**
		 * Eleven rows: four ROI values, four threshold-ROI values, the threshold and two flags;
		 * getValueAt must handle exactly rows 0 to 10.
		 */
		public int getRowCount() { return 11; }
		public boolean isCellEditable(int row, int column) { return false; }
		
		public String getColumnName(int column)
		{
			switch (column)
			{
				case 0: return "Parameter";
				case 1: return "Value";
				default: return null;
			}
		}
		
		/**
		 * Column 0 holds fixed parameter names, column 1 the matching values of the current
		 * snapshot; rows of the two switches must stay aligned.
		 */
		public Object getValueAt(int row, int column)
		{
			if (column == 0)
			{
				switch (row)
				{
					case 0: return "ROI X";
					case 1: return "ROI Y";
					case 2: return "ROI W";
					case 3: return "ROI H";
					
					case 4: return "Threshold ROI X";
					case 5: return "Threshold ROI Y";
					case 6: return "Threshold ROI W";
					case 7: return "Threshold ROI H";
					
					case 8: return "Threshold";
					case 9: return "Calculate Threshold";

					case 10: return "Perform Fit";
				}
			} else if (column == 1 && image != null)
			{
				// Values come back as boxed numbers and booleans even though getColumnClass
				// reports String; the table shows them by their text form, so a NaN threshold
				// appears as "NaN".
				switch (row)
				{
					case 0: return image.getRoiX();
					case 1: return image.getRoiY();
					case 2: return image.getRoiW();
					case 3: return image.getRoiH();
					
					case 4: return image.getRoi2X();
					case 5: return image.getRoi2Y();
					case 6: return image.getRoi2W();
					case 7: return image.getRoi2H();
					
					case 8: return image.getThreshold();
					case 9: return image.isCalculateThreshold();
					
					case 10: return image.isPerformFit();
				}
			}
			
			// Reached for column 1 before any snapshot is set, and for rows or columns outside the
			// switches, giving an empty cell.
			return null;
		}
	}
	
	/**
	 * Fixed size for every number field; preferred, minimum and maximum are all set to it so the
	 * layout neither grows nor shrinks the fields.
	 */
	private static final Dimension FIELD_DIMENSION = new Dimension(80, 21);
	/**
	 * Fixed size of the file-name label, so a long path does not widen the background tab; the
	 * full text stays available as the tooltip.
	 */
	private static final Dimension LABEL_DIMENSION = new Dimension(200, 25);
	/**
	 * Extensions accepted by the file chooser filter and by the save task; the first entry is the
	 * fallback format when saving. Matching is case-sensitive.
	 */
	private static final String[] FILE_TYPES = {"jpg", "jpeg", "png"};
	
	/**
	 * Created on first use by executeTask; a single thread means background capture, load, save
	 * and engine-background refreshes run one after another in submission order.
	 */
	private Executor executor;
	private AcopVideo acopVideo;
	private JComboBox analysisModeCombo;
	private JComboBox analysisImageTypeCombo;
	private JButton applyToServerButton;
	private JButton synchronizeButton;
	private NumberField thresholdField;
	private NumberField roiXField;
	private NumberField roiYField;
	private NumberField roiWField;
	private NumberField roiHField;
	private NumberField roi2XField;
	private NumberField roi2YField;
	private NumberField roi2WField;
	private NumberField roi2HField;
	private JCheckBox calculateThresholdCheckBox;
	private JCheckBox useThresholdCheckBox;
	private JLabel numberOfPixelsLabel;
	private JButton allButton;
	private JButton allThresholdButton;
	private JButton duplicateThresholdButton;
	private JButton currentButton;
	private JButton saveButton;
	private JButton noneButton;
	private JButton browseButton;
	private JLabel backgroundLabel;
	private JLabel fileNameLabel;
	private JFileChooser fileChooser;
	private JCheckBox displayNumericalValuesBox;
	private JCheckBox performFitCheckBox;
	private JCheckBox performSmoothCheckBox;
	private JCheckBox displayStatisticsCheckBox;
	private JTabbedPane tabPane;
	private JPanel analysisPanel;
	private JPanel backgroundPanel;
	private JPanel thresholdPanel;
	private JPanel serverSettingsPanel;
	private ServerSettingsModel serverModel;
	
	/**
	 * Set only after a successful file load and cleared by "Use Current" and "Use None"; while
	 * non-null, updateBackground ignores background changes reported by the engine.
	 */
	private File backgroundFile;
	/**
	 * Background as decoded numeric pixel values, paired with preciseBackgroundWidth; this pair,
	 * not backgroundImage, is what is sent to the engine.
	 */
	private double[] preciseBackground;
	private int preciseBackgroundWidth;
	/**
	 * Background in the engine's IMAGE form; the save task writes this one, and processBackground
	 * shows a preview only when both it and preciseBackground are non-null.
	 */
	private IMAGE backgroundImage;
	/**
	 * True only while the mode is remote analysis (set in setAnalysisMode); then control listeners
	 * mark edits bold and hold them instead of sending them.
	 */
	private boolean localChanges = false;
	/**
	 * Text for the file-name label: a constant above or a file path. It is assigned before
	 * setBackgroundImage is called, because processBackground reads it.
	 */
	private String fileName;
	/**
	 * roiX..roiH and roi2X..roi2H cache the region values last accepted (sent in local mode,
	 * applied or received in remote mode); field listeners compare typed values with them to
	 * decide whether an edit is pending.
	 */
	private int roiX;
	private int roiY;
	private int roiW;
	private int roiH;
	
	private int roi2X;
	private int roi2Y;
	private int roi2W;
	private int roi2H;
	
	/**
	 * Image size from the last updateData call, used for the "Select Entire Image" buttons and the
	 * field maxima; zero after resetData.
	 */
	private int imageW;
	private int imageH;
	/**
	 * Cached threshold; NaN stands for "no threshold applied", matching what the Apply Threshold
	 * checkbox sends to the engine.
	 */
	private double threshold;
	/**
	 * Pixel count shown in the "Pixels Used" label; updated on every updateData call, even for
	 * local edits.
	 */
	private int thresholdPoints;
	private boolean calculateThreshold;
	private boolean performFit;
	private boolean performSmoothing;
	
	/**
	 * False once a remote-mode edit is pending; updateData then refuses server updates so they
	 * cannot overwrite what the user typed. Apply, Reload, a mode change and resetData set it back
	 * to true.
	 */
	private boolean appliedToServer = true;
	/**
	 * Raised while the panel itself writes control values; every control listener returns at once
	 * while it is set, so programmatic updates are neither sent to the engine nor shown bold.
	 */
	private boolean suppressChanges = false;
	/**
	 * Threshold restored when "Apply Threshold" is ticked again. Only the threshold field's
	 * unsuppressed listener updates it, so values written by updateData do not count; before any
	 * typed value it is 0.0.
	 */
	private double lastThreshold = 0.0d;
	
	/**
	 * Lazily derived from the threshold field's and pixels label's default fonts: plain marks a
	 * value equal to the cache, bold marks a pending remote edit.
	 */
	private Font plainFont;
	private Font boldFont;
	private Font labelPlainFont;
	private Font labelBoldFont;
	
	private static final String PIXELS_USED = "Pixels Used: ";

	/*
	 * (non-Javadoc)
	 * @see java.beans.Customizer#setObject(java.lang.Object)
	 */
	public void setObject(Object bean)
	{
		// A null bean also fails this instanceof check and is rejected.
		if(!(bean instanceof AcopVideo))
			throw new IllegalArgumentException("Only AcopVideo can use this Customizer.");
		
		acopVideo = (AcopVideo) bean;
		
		AnalysisMode am = acopVideo.getAnalysisMode();
		
		// Set before the mode is selected, because selecting it runs the mode combo listener,
		// which reads fileName to choose the label text for local analysis.
		if (am == AnalysisMode.REMOTE_ANALYSIS)
			fileName = VIDEO_BACKGROUND;
		else fileName = NO_BACKGROUND;
		
		// Selecting the mode runs the combo's listener, which enables or disables the controls,
		// sets localChanges and passes the mode back to the bean.
		getAnalysisModeCombo().setSelectedItem(am);
		
		AnalysisType type = acopVideo.getAnalysisType();
		// Runs the type combo listener, which calls back into the bean and may tick Perform
		// Fitting; the explicit setSelected below then fixes the checkbox to exactly "type is an
		// interferometer type".
		getAnalysisImageTypeCombo().setSelectedItem(type);
		getAnalysisImageTypeCombo().setEnabled(am != AnalysisMode.NO_ANALYSIS);
		getDisplayStatisticsCheckBox().setEnabled(type == AnalysisType.GAUSSIAN);
		getPerformFitCheckBox().setSelected(type == AnalysisType.INTERFEROMETER_V ||
										    type == AnalysisType.INTERFEROMETER_H);
		getDisplayNumericalValuesBox().setSelected(acopVideo.isDisplayNumericalValues());
		
		// With no analysis result yet the controls fall back to resetData's defaults: zero
		// regions, automatic threshold, smoothing on, fitting off.
		AnalysisImage ai = acopVideo.getAImage();
		if (ai != null)
		{
			updateAnalysisData(ai);
			
		} else
		{
			resetData();
		}
		
		// Shows whatever background the engine already holds, unless a file background is loaded.
		updateBackground();
		
		// Bean events may come from a non-Swing thread, so the update is moved to the event thread
		// with invokeLater before any control is touched.
		acopVideo.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(final PropertyChangeEvent evt)
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (evt.getPropertyName() == "aImage")
						{
							// A new result refreshes the fields through updateAnalysisData, which
							// leaves them alone while remote edits are pending; a null result
							// resets the controls.
							AnalysisImage ai = (AnalysisImage) evt.getNewValue();
							if (ai != null)
							{
								updateAnalysisData(ai);
								
							} else
							{
								resetData();
							}
						} else if (evt.getPropertyName().equals("displayStatistics"))
						{
							getDisplayStatisticsCheckBox().setSelected(acopVideo.isDisplayStatistics());
						}
					}
				});
			}
		});
		
		// The bean's statistics flag is read after the listener above is registered.
		getDisplayStatisticsCheckBox().setSelected(acopVideo.isDisplayStatistics());
		
		// Each time the engine's precise background changes the preview is reloaded on the
		// executor; updateBackground passes local = true, so that data is not sent back to the
		// engine.
		acopVideo.getImageAnalysisEngine().addPropertyChangeListener("preciseBackground", new PropertyChangeListener()
		{		
			public void propertyChange(PropertyChangeEvent evt)
			{
				updateBackground();
			}
		});
		
		// A rectangle drawn on screen is written into the ROI fields through updateData with
		// localChanges = true, so only the displayed fields and the image-size caches change; the
		// cached ROI keeps its values and nothing is sent to the engine from here. Image size,
		// threshold region and flags are passed unchanged from the caches.
		acopVideo.getDisplayerManager().addPropertyChangeListener("onScreenRoi", new PropertyChangeListener()
		{		
			public void propertyChange(PropertyChangeEvent evt)
			{
				Rectangle r = (Rectangle) evt.getNewValue();
				if (r != null)
				{
					updateData(true, imageW, imageH, r.x, r.y, r.width, r.height,
							   roi2X, roi2Y, roi2W, roi2H, threshold, thresholdPoints,
							   calculateThreshold, performFit, performSmoothing);
				}
			}
		});
	}
	
	/**
	 * Builds all controls; no bean is attached until setObject.
	 */
	public AnalysisCustomizer()
	{
		initialize();
	}

	/**
	 * Top-level layout: the two combos in row 0, the tabbed parameters panel in row 3 and the
	 * "Display Values" box in row 4. Every control is created on first call of its lazy getter, so
	 * later getter calls return the same instance.
	 */
	private void initialize()
	{
		setLayout(new GridBagLayout());
		
		add(getAnalysisModeCombo(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(11, 11, 2, 11), 0, 0));

		add(getAnalysisImageTypeCombo(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 11, 2, 11), 0, 0));
		
		JPanel parametersPanel = new JPanel(new GridBagLayout());
		parametersPanel.setBorder(new TitledBorder("Analysis Parameters"));
		
		parametersPanel.add(getTabPane(), new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		
		parametersPanel.add(new JLabel("Synchronize With Server:"), new GridBagConstraints(0, 14, 2, 1, 0.0, 0.0,
						       GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		// Apply and Reload sit in their own sub-panel so they share the single row under the
		// "Synchronize With Server" label.
		JPanel p = new JPanel(new GridBagLayout());
		p.add(getApplyToServerButton(), new GridBagConstraints(0, 15, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

		p.add(getSynchronizeButton(), new GridBagConstraints(1, 15, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		
		parametersPanel.add(p, new GridBagConstraints(0, 15, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		add(parametersPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 11, 4, 11), 0, 0));
		
		add(getDisplayNumericalValuesBox(), new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 11, 11, 11), 0, 0));
	}
	
	/**
	 * Tabs in order: analysis parameters, background, threshold and the read-only applied
	 * settings.
	 */
	private JTabbedPane getTabPane()
	{
		if (tabPane == null)
		{
			tabPane = new JTabbedPane();
			tabPane.add("Parameters", getAnalysisPanel());
			tabPane.add("Background", getBackgroundPanel());
			tabPane.add("Threshold", getThresholdPanel());
			tabPane.add("Applied Settings", getServerSettingsPanel());
		}
		
		return tabPane;
	}
	
	/**
	 * The table is not inside a scroll pane, so its header is added explicitly above it; zero
	 * minimum sizes let the tab shrink with the dialog.
	 */
	private JPanel getServerSettingsPanel()
	{
		if (serverSettingsPanel == null)
		{
			serverSettingsPanel = new JPanel(new BorderLayout());
			JTable table = new JTable(getServerModel());
			serverSettingsPanel.add(table.getTableHeader(), BorderLayout.NORTH);
			serverSettingsPanel.add(table, BorderLayout.CENTER);
			
			table.setMinimumSize(new Dimension(0, 0));
			serverSettingsPanel.setMinimumSize(new Dimension(0, 0));
		}
		
		return serverSettingsPanel;
	}
	
	private ServerSettingsModel getServerModel()
	{
		if (serverModel == null)
		{
			serverModel = new ServerSettingsModel();
		}
		
		return serverModel;
	}
	
	/**
	 * Parameters tab: statistics and fitting checkboxes, smoothing, the four ROI fields and the
	 * "Select Entire Image" button.
	 */
	private JPanel getAnalysisPanel()
	{
		if (analysisPanel == null)
		{
			analysisPanel = new JPanel(new GridBagLayout());
			
			analysisPanel.add(getDisplayStatisticsCheckBox(), new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 2, 2), 0, 0));

			analysisPanel.add(getPerformFitCheckBox(), new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 2, 5), 0, 0));
			
			analysisPanel.add(getPerformSmoothCheckBox(), new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 2, 5), 0, 0));
			
			analysisPanel.add(new JLabel("Region of Interest Parameters [pixels]:"), new GridBagConstraints(0, 3, 2, 1, 0.0, 1.0,
					       GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 10), 0, 0));
			
			analysisPanel.add(new JLabel("Start X:"), new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0,
					          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
			
			analysisPanel.add(getRoiXField(), new GridBagConstraints(1, 4, 1, 1, 0.0, 1.0,
					          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			analysisPanel.add(new JLabel("Start Y:"), new GridBagConstraints(0, 5, 1, 1, 0.0, 1.0,
					          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
			
			analysisPanel.add(getRoiYField(), new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0,
					          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			analysisPanel.add(new JLabel("Width:"), new GridBagConstraints(0, 6, 1, 1, 0.0, 1.0,
					          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
			
			analysisPanel.add(getRoiWField(), new GridBagConstraints(1, 6, 1, 1, 0.0, 1.0,
					          GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			analysisPanel.add(new JLabel("Height:"), new GridBagConstraints(0, 7, 1, 1, 0.0, 1.0,
					          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 2), 0, 0));
			
			analysisPanel.add(getRoiHField(), new GridBagConstraints(1, 7, 1, 1, 0.0, 1.0,
					          GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			analysisPanel.add(getAllButton(), new GridBagConstraints(0, 8, 2, 1, 0.0, 1.0,
					          GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		}
		
		return analysisPanel;
	}
	
	/**
	 * Threshold tab: the threshold field with its two checkboxes and pixel count, the four
	 * threshold-region fields, and below them the buttons that fill the threshold region.
	 */
	private JPanel getThresholdPanel()
	{
		if (thresholdPanel == null)
		{
			thresholdPanel = new JPanel(new GridBagLayout());
			
			JPanel p1 = new JPanel(new GridBagLayout());
			
			p1.add(new JLabel("Threshold:"), new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 2, 5), 0, 0));

			p1.add(getThresholdField(), new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 2, 5), 0, 0));
			
			p1.add(getUseTresholdCheckBox(), new GridBagConstraints(2, 1, 2, 1, 0.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 5), 0, 0));
			
			p1.add(getCalculateTresholdCheckBox(), new GridBagConstraints(2, 2, 2, 1, 0.0, 1.0,
							GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 0, 5), 0, 0));

			p1.add(getNumberOfPixelsLabel(), new GridBagConstraints(2, 3, 2, 1, 0.0, 1.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 23, 4, 5), 0, 0));
			
			p1.add(new JLabel("Threshold Calculation Region [pixels]:"), new GridBagConstraints(2, 4, 2, 1, 0.0, 1.0,
							GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
			
			p1.add(new JLabel("Start X:"), new GridBagConstraints(2, 5, 1, 1, 0.0, 1.0,
						  GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			p1.add(getRoi2XField(), new GridBagConstraints(3, 5, 1, 1, 0.0, 1.0,
			              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
			
			p1.add(new JLabel("Start Y:"), new GridBagConstraints(2, 6, 1, 1, 0.0, 1.0,
			              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			p1.add(getRoi2YField(), new GridBagConstraints(3, 6, 1, 1, 0.0, 1.0,
			              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
			
			p1.add(new JLabel("Width:"), new GridBagConstraints(2, 7, 1, 1, 0.0, 1.0,
			              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			p1.add(getRoi2WField(), new GridBagConstraints(3, 7, 1, 1, 0.0, 1.0,
			              GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
			
			p1.add(new JLabel("Height:"), new GridBagConstraints(2, 8, 1, 1, 0.0, 1.0,
			              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			p1.add(getRoi2HField(), new GridBagConstraints(3, 8, 1, 1, 0.0, 1.0,
			              GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0));
			
			JPanel p = new JPanel(new GridBagLayout());
			
			p.add(getAllThresholdButton(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			                  GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			p.add(getDuplicateThresholdButton(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			                  GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			
			thresholdPanel.add(p1, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
							   GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
			
			thresholdPanel.add(p, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
			                   GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
		}
		
		return thresholdPanel;
	}
	
	/**
	 * Starts at zero pixels; updateData and resetData rewrite the text.
	 */
	private JLabel getNumberOfPixelsLabel()
	{
		if (numberOfPixelsLabel == null)
		{
			numberOfPixelsLabel = new JLabel(PIXELS_USED + "0");
		}
		
		return numberOfPixelsLabel;
	}
	
	/**
	 * Background tab: file-name label, a preview that spans four rows, and the Use Current, Use
	 * None, Load and Save buttons stacked beside it.
	 */
	private JPanel getBackgroundPanel()
	{
		if (backgroundPanel == null)
		{
			backgroundPanel = new JPanel(new GridBagLayout());
			
			backgroundPanel.add(new JLabel("Background Image:"), new GridBagConstraints(0, 8, 2, 1, 0.0, 0.0,
							    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
			
			backgroundPanel.add(getFileNameLabel(), new GridBagConstraints(0, 9, 2, 1, 0.0, 0.0,
				                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 4), 0, 0));

			backgroundPanel.add(getBackgroundLabel(), new GridBagConstraints(0, 10, 1, 4, 1.0, 1.0,
					                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
			
			backgroundPanel.add(getCurrentButton(), new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0,
					                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
			
			backgroundPanel.add(getNoneButton(), new GridBagConstraints(1, 11, 1, 1, 0.0, 0.0,
					                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
			
			backgroundPanel.add(getBrowseButton(), new GridBagConstraints(1, 12, 1, 1, 0.0, 0.0,
					                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
			
			backgroundPanel.add(getSaveButton(), new GridBagConstraints(1, 13, 1, 1, 0.0, 1.0,
					                GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		}
		
		return backgroundPanel;
	}
	
	/**
	 * The mode combo lists every AnalysisMode value; its listener applies the mode and then
	 * chooses the file-name label text.
	 */
	private JComboBox getAnalysisModeCombo()
	{
		if (analysisModeCombo == null)
		{
			analysisModeCombo = new JComboBox(AnalysisMode.values());
			analysisModeCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					AnalysisMode mode = (AnalysisMode) analysisModeCombo.getSelectedItem();
					setAnalysisMode(mode);
					
					// Local analysis shows the loaded file path first, then "from video" if the
					// last background came from the stream, otherwise "No Background"; remote
					// analysis always labels the background as coming from the video.
					if (mode == AnalysisMode.LOCAL_ANALYSIS)
					{
						if (backgroundFile != null)
						{
							updateFileNameLabel(backgroundFile.getAbsolutePath());
							
						} else if (fileName == VIDEO_BACKGROUND)
						{
							updateFileNameLabel(VIDEO_BACKGROUND);
							
						} else
						{
							updateFileNameLabel(NO_BACKGROUND);
						}
						
					} else if (mode == AnalysisMode.REMOTE_ANALYSIS)
					{
						updateFileNameLabel(VIDEO_BACKGROUND);
						
					} else 
					{
						updateFileNameLabel(NO_BACKGROUND);
					}
					
					// The analysis type can be changed only while some analysis mode is active.
					getAnalysisImageTypeCombo().setEnabled(mode != AnalysisMode.NO_ANALYSIS);
				}
			});
		}
		
		return analysisModeCombo;
	}
	
	/**
	 * Changing the type tells the bean immediately, in every mode; statistics display is offered
	 * only for GAUSSIAN.
	 */
	private JComboBox getAnalysisImageTypeCombo()
	{
		if (analysisImageTypeCombo == null)
		{
			analysisImageTypeCombo = new JComboBox(AnalysisType.values());
			analysisImageTypeCombo.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					AnalysisType type = (AnalysisType) analysisImageTypeCombo.getSelectedItem();
					acopVideo.setAnalysisType(type);
					getDisplayStatisticsCheckBox().setEnabled(type == AnalysisType.GAUSSIAN);
					
					// Interferometer types switch fitting on, which runs the fit checkbox
					// listener, so the flag is sent to the engine in local mode or held bold in
					// remote mode. Other types leave the checkbox as it is.
					if (type == AnalysisType.INTERFEROMETER_V || type == AnalysisType.INTERFEROMETER_H)
					{
						getPerformFitCheckBox().setSelected(true);
					}
				}
			});
		}
		
		return analysisImageTypeCombo;
	}
	
	/**
	 * Apply and Reload start disabled; setAnalysisMode enables both only in remote analysis.
	 */
	private JButton getApplyToServerButton()
	{
		if (applyToServerButton == null)
		{
			applyToServerButton = new JButton("Apply");
			applyToServerButton.setToolTipText("Apply Parameters to Server");
			applyToServerButton.setEnabled(false);
			applyToServerButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					applyToServer();
				}
			});
		}
		
		return applyToServerButton;
	}
	
	private JButton getSynchronizeButton()
	{
		if (synchronizeButton == null)
		{
			synchronizeButton = new JButton("Reload");
			synchronizeButton.setToolTipText("Reload Parameters from Server");
			synchronizeButton.setEnabled(false);
			synchronizeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Clearing the pending flag first lets updateData run; rewriting the fields
					// from the caches discards held edits and turns the fonts plain again.
					appliedToServer = true;
					updateData(true, imageW, imageH, roiX, roiY, roiW, roiH,
							   roi2X, roi2Y, roi2W, roi2H, threshold, thresholdPoints,
							   calculateThreshold, performFit, performSmoothing);
				}
			});
		}
		
		return synchronizeButton;
	}
	
	/**
	 * Threshold field: doubles shown with two decimals, e.g. 12.5 appears as "12.50"; NaN means no
	 * threshold is applied.
	 */
	private NumberField getThresholdField()
	{
		if (thresholdField == null)
		{
			thresholdField = new NumberField();
			thresholdField.setNumberType(Double.class);
			thresholdField.setFormat("%3.2f");
			thresholdField.setPreferredSize(FIELD_DIMENSION);
			thresholdField.setMinimumSize(FIELD_DIMENSION);
			thresholdField.setMaximumSize(FIELD_DIMENSION);
			thresholdField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					// While updateData or resetData writes the field, the change is neither
					// remembered as lastThreshold nor sent.
					if (suppressChanges) return;
					
					double value = (Double) evt.getNewValue();
					
					if (!Double.isNaN(value)) lastThreshold = value;
					
					// Typing the cached value back only restores the plain font in remote mode;
					// appliedToServer stays false, so server updates are still skipped until Apply
					// or Reload. Since NaN never equals NaN, a NaN value always falls through to
					// the branches below.
					if (threshold == value)
					{
						if (localChanges) thresholdField.setFont(getPlainFont());
						return;
					}
					
					// Local mode sends the threshold at once; remote mode marks the field bold and
					// holds the value for Apply.
					if (!localChanges)
					{
						acopVideo.getImageAnalysisEngine().setThreshold(value);
						
					} else
					{
						thresholdField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
			
			// The panel is built in the constructor before setObject supplies acopVideo, so this
			// first write of NaN must not reach the listener, which would dereference the bean.
			suppressChanges = true;
			thresholdField.setValue(Double.NaN);
			suppressChanges = false;
		}
		
		return thresholdField;
	}
	
	/**
	 * Automatic threshold calculation: in local mode the flag goes straight to the engine, in
	 * remote mode it is held bold.
	 */
	private JCheckBox getCalculateTresholdCheckBox()
	{
		if (calculateThresholdCheckBox == null)
		{
			calculateThresholdCheckBox = new JCheckBox("Automatic Threshold Calculation");
			calculateThresholdCheckBox.setToolTipText("Automatic Threshold Calculation (Average Pixel Value in [Threshold ROI - ROI])");
			calculateThresholdCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (suppressChanges) return;
					
					boolean value = e.getStateChange() == ItemEvent.SELECTED;
					
					if (!localChanges)
					{
						acopVideo.getImageAnalysisEngine().setCalculateThreshold(value);
						
					} else
					{
						calculateThresholdCheckBox.setFont(getLabelBoldFont());
						appliedToServer = false;
					}
					
					// While automatic calculation is on, the threshold cannot be typed and "Apply
					// Threshold" is disabled; with it off, the field is editable only if "Apply
					// Threshold" is ticked.
					getThresholdField().setEditable(!value && getUseTresholdCheckBox().isSelected());
					getUseTresholdCheckBox().setEnabled(!value);
				}
			});
		}
		
		return calculateThresholdCheckBox;
	}
	
	/**
	 * Unlike the other controls, this checkbox sends to the engine in every mode, never holding
	 * the change for Apply.
	 */
	private JCheckBox getUseTresholdCheckBox()
	{
		if (useThresholdCheckBox == null)
		{
			useThresholdCheckBox = new JCheckBox("Apply Threshold");
			useThresholdCheckBox.setToolTipText("Select Whether Set Threshold is Used in Calculation or Not");
			useThresholdCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (suppressChanges) return;
					
					boolean value = e.getStateChange() == ItemEvent.SELECTED;
					
					// Ticking sends lastThreshold, unticking sends NaN. Example: after the user
					// typed 12.5, unticking sends NaN and ticking again sends 12.5; if nothing was
					// typed yet, ticking sends 0.0.
					if (value)
					{
						acopVideo.getImageAnalysisEngine().setThreshold(lastThreshold);
						
					} else
					{
						acopVideo.getImageAnalysisEngine().setThreshold(Double.NaN);
					}
					
					getThresholdField().setEditable(value);
				}
			});
			
			// Initial enabled state follows automatic calculation, matching the rule kept by that
			// checkbox's listener.
			useThresholdCheckBox.setEnabled(!getCalculateTresholdCheckBox().isSelected());
		}
		
		return useThresholdCheckBox;
	}
	
	/**
	 * Fitting flag: sent at once in local mode, held bold in remote mode; the type combo also
	 * ticks it for interferometer types.
	 */
	private JCheckBox getPerformFitCheckBox()
	{
		if (performFitCheckBox == null)
		{
			performFitCheckBox = new JCheckBox("Perform Fitting");
			performFitCheckBox.setToolTipText("Perform Exponential + Linear Function Fit on Side View Data");
			performFitCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (suppressChanges) return;
					
					boolean value = e.getStateChange() == ItemEvent.SELECTED;
					
					if (!localChanges)
					{
						acopVideo.getImageAnalysisEngine().setPerformFit(value);
						
					} else
					{
						performFitCheckBox.setFont(getLabelBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return performFitCheckBox;
	}
	
	/**
	 * Smoothing flag, following the same local/remote rule as the fitting flag.
	 */
	private JCheckBox getPerformSmoothCheckBox()
	{
		if (performSmoothCheckBox == null)
		{
			performSmoothCheckBox = new JCheckBox("Perform Smoothing");
			performSmoothCheckBox.setToolTipText("Smooth Side View Data by Averaging Values With Neighbours");
			performSmoothCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (suppressChanges) return;
					
					boolean value = e.getStateChange() == ItemEvent.SELECTED;
					
					if (!localChanges)
					{
						acopVideo.getImageAnalysisEngine().setPerformSmoothing(value);
						
					} else
					{
						performSmoothCheckBox.setFont(getLabelBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return performSmoothCheckBox;
	}
	
	/**
	 * Sends the flag to the bean in every mode; the bean's "displayStatistics" events set it back
	 * through the listener registered in setObject.
	 */
	private JCheckBox getDisplayStatisticsCheckBox()
	{
		if (displayStatisticsCheckBox == null)
		{
			displayStatisticsCheckBox = new JCheckBox("Display Statisics");
			displayStatisticsCheckBox.setToolTipText("Display Statistical Analysis Results");
			displayStatisticsCheckBox.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					if (suppressChanges) return;
					
					boolean value = e.getStateChange() == ItemEvent.SELECTED;
					acopVideo.setDisplayStatistics(value);
				}
			});
		}
		
		return displayStatisticsCheckBox;
	}
	
	/**
	 * ROI start X, an integer field with minimum 0; its maximum is the image width, set by
	 * updateData. The other three ROI fields and the four threshold-region fields repeat the same
	 * listener pattern.
	 */
	private NumberField getRoiXField()
	{
		if (roiXField == null)
		{
			roiXField = new NumberField();
			roiXField.setNumberType(Integer.class);
			roiXField.setFormat("%d");
			roiXField.setPreferredSize(FIELD_DIMENSION);
			roiXField.setMinimumSize(FIELD_DIMENSION);
			roiXField.setMaximumSize(FIELD_DIMENSION);
			roiXField.setMinimum(0);
			roiXField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (suppressChanges) return;
					
					int value = ((Number) evt.getNewValue()).intValue();
					
					// Equal to the cached value means no edit is pending for this field; in remote
					// mode only the font returns to plain.
					if (roiX == value)
					{
						if (localChanges) roiXField.setFont(getPlainFont());
						return;
					}
					
					// Local mode caches the value and sends all four ROI values together, so the
					// cache must be updated before sendRoi reads it. Remote mode marks the field
					// bold and leaves the cache unchanged until Apply.
					if (!localChanges)
					{
						roiX = value;
						sendRoi();
						
					} else
					{
						roiXField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return roiXField;
	}
	
	private NumberField getRoiYField()
	{
		if (roiYField == null)
		{
			roiYField = new NumberField();
			roiYField.setNumberType(Integer.class);
			roiYField.setFormat("%d");
			roiYField.setPreferredSize(FIELD_DIMENSION);
			roiYField.setMinimumSize(FIELD_DIMENSION);
			roiYField.setMaximumSize(FIELD_DIMENSION);
			roiYField.setMinimum(0);
			roiYField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (suppressChanges) return;
					
					int value = ((Number) evt.getNewValue()).intValue();
					
					if (roiY == value)
					{
						if (localChanges) roiYField.setFont(getPlainFont());
						return;
					}
					
					if (!localChanges)
					{
						roiY = value;
						sendRoi();
						
					} else
					{
						roiYField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return roiYField;
	}
	
	private NumberField getRoiWField()
	{
		if (roiWField == null)
		{
			roiWField = new NumberField();
			roiWField.setNumberType(Integer.class);
			roiWField.setFormat("%d");
			roiWField.setPreferredSize(FIELD_DIMENSION);
			roiWField.setMinimumSize(FIELD_DIMENSION);
			roiWField.setMaximumSize(FIELD_DIMENSION);
			roiWField.setMinimum(0);
			roiWField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (suppressChanges) return;
					
					int value = ((Number) evt.getNewValue()).intValue();
					
					if (roiW == value)
					{
						if (localChanges) roiWField.setFont(getPlainFont());
						return;
					}
					
					if (!localChanges)
					{
						roiW = value;
						sendRoi();
						
					} else
					{
						roiWField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return roiWField;
	}
	
	private NumberField getRoiHField()
	{
		if (roiHField == null)
		{
			roiHField = new NumberField();
			roiHField.setNumberType(Integer.class);
			roiHField.setFormat("%d");
			roiHField.setPreferredSize(FIELD_DIMENSION);
			roiHField.setMinimumSize(FIELD_DIMENSION);
			roiHField.setMaximumSize(FIELD_DIMENSION);
			roiHField.setMinimum(0);
			roiHField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (suppressChanges) return;
					
					int value = ((Number) evt.getNewValue()).intValue();
					
					if (roiH == value)
					{
						if (localChanges) roiHField.setFont(getPlainFont());
						return;
					}
					
					if (!localChanges)
					{
						roiH = value;
						sendRoi();
						
					} else
					{
						roiHField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return roiHField;
	}
	
	/**
	 * Threshold-region start X; same pattern as the ROI fields, but an accepted value is sent with
	 * sendThresholdRoi.
	 */
	private NumberField getRoi2XField()
	{
		if (roi2XField == null)
		{
			roi2XField = new NumberField();
			roi2XField.setNumberType(Integer.class);
			roi2XField.setFormat("%d");
			roi2XField.setPreferredSize(FIELD_DIMENSION);
			roi2XField.setMinimumSize(FIELD_DIMENSION);
			roi2XField.setMaximumSize(FIELD_DIMENSION);
			roi2XField.setMinimum(0);
			roi2XField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (suppressChanges) return;
					
					int value = ((Number) evt.getNewValue()).intValue();
					
					if (roi2X == value)
					{
						if (localChanges) roi2XField.setFont(getPlainFont());
						return;
					}
					
					if (!localChanges)
					{
						roi2X = value;
						sendThresholdRoi();
						
					} else
					{
						roi2XField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return roi2XField;
	}
	
	private NumberField getRoi2YField()
	{
		if (roi2YField == null)
		{
			roi2YField = new NumberField();
			roi2YField.setNumberType(Integer.class);
			roi2YField.setFormat("%d");
			roi2YField.setPreferredSize(FIELD_DIMENSION);
			roi2YField.setMinimumSize(FIELD_DIMENSION);
			roi2YField.setMaximumSize(FIELD_DIMENSION);
			roi2YField.setMinimum(0);
			roi2YField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (suppressChanges) return;
					
					int value = ((Number) evt.getNewValue()).intValue();
					
					if (roi2Y == value)
					{
						if (localChanges) roi2YField.setFont(getPlainFont());
						return;
					}
					
					if (!localChanges)
					{
						roi2Y = value;
						sendThresholdRoi();
						
					} else
					{
						roi2YField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return roi2YField;
	}
	
	private NumberField getRoi2WField()
	{
		if (roi2WField == null)
		{
			roi2WField = new NumberField();
			roi2WField.setNumberType(Integer.class);
			roi2WField.setFormat("%d");
			roi2WField.setPreferredSize(FIELD_DIMENSION);
			roi2WField.setMinimumSize(FIELD_DIMENSION);
			roi2WField.setMaximumSize(FIELD_DIMENSION);
			roi2WField.setMinimum(0);
			roi2WField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (suppressChanges) return;
					
					int value = ((Number) evt.getNewValue()).intValue();
					
					if (roi2W == value)
					{
						if (localChanges) roi2WField.setFont(getPlainFont());
						return;
					}
					
					if (!localChanges)
					{
						roi2W = value;
						sendThresholdRoi();
						
					} else
					{
						roi2WField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return roi2WField;
	}
	
	private NumberField getRoi2HField()
	{
		if (roi2HField == null)
		{
			roi2HField = new NumberField();
			roi2HField.setNumberType(Integer.class);
			roi2HField.setFormat("%d");
			roi2HField.setPreferredSize(FIELD_DIMENSION);
			roi2HField.setMinimumSize(FIELD_DIMENSION);
			roi2HField.setMaximumSize(FIELD_DIMENSION);
			roi2HField.setMinimum(0);
			roi2HField.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (suppressChanges) return;
					
					int value = ((Number) evt.getNewValue()).intValue();
					
					if (roi2H == value)
					{
						if (localChanges) roi2HField.setFont(getPlainFont());
						return;
					}
					
					if (!localChanges)
					{
						roi2H = value;
						sendThresholdRoi();
						
					} else
					{
						roi2HField.setFont(getBoldFont());
						appliedToServer = false;
					}
				}
			});
		}
		
		return roi2HField;
	}
	
	/**
	 * Sets the ROI to the whole image, e.g. 0, 0, 640, 480 for a 640 x 480 frame.
	 */
	private JButton getAllButton()
	{
		if (allButton == null)
		{
			allButton = new JButton("Select Entire Image");
			allButton.setToolTipText("Select Entire Image for Region of Interest");
			allButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// In local mode updateData caches the new ROI and sendRoi sends it; in remote
					// mode only the fields change and they are shown plain, and the values reach
					// the server only through Apply.
					updateData(localChanges, imageW, imageH, 0, 0, imageW, imageH,
							   roi2X, roi2Y, roi2W, roi2H, threshold, thresholdPoints,
							   calculateThreshold, performFit, performSmoothing);
					
					if (!localChanges) sendRoi();
				}
			});
		}
		
		return allButton;
	}
	
	/**
	 * Same as the ROI button, but for the threshold-calculation region.
	 */
	private JButton getAllThresholdButton()
	{
		if (allThresholdButton == null)
		{
			allThresholdButton = new JButton("Select Entire Image");
			allThresholdButton.setToolTipText("Threshold Region Is Whole Image");
			allThresholdButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateData(localChanges, imageW, imageH, roiX, roiY, roiW, roiH,
							   0, 0, imageW, imageH, threshold, thresholdPoints,
							   calculateThreshold, performFit, performSmoothing);
					
					if (!localChanges) sendThresholdRoi();
				}
			});
		}
		
		return allThresholdButton;
	}
	
	/**
	 * Copies the cached ROI, not the field contents, into the threshold region; in remote mode
	 * unapplied ROI edits are therefore not copied.
	 */
	private JButton getDuplicateThresholdButton()
	{
		if (duplicateThresholdButton == null)
		{
			duplicateThresholdButton = new JButton("Copy Values from ROI");
			duplicateThresholdButton.setToolTipText("Threshold Region Is the Same As ROI");
			duplicateThresholdButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateData(localChanges, imageW, imageH, roiX, roiY, roiW, roiH,
							   roiX, roiY, roiW, roiH, threshold, thresholdPoints,
							   calculateThreshold, performFit, performSmoothing);
					
					if (!localChanges) sendThresholdRoi();
				}
			});
		}
		
		return duplicateThresholdButton;
	}
	
	/**
	 * Takes the frame the engine is currently analysing as background, on the executor; nothing
	 * happens if the engine has no image yet.
	 */
	private JButton getCurrentButton()
	{
		if (currentButton == null)
		{
			currentButton = new JButton("Use Current");
			currentButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					executeTask(new Runnable()
					{
						public void run()
						{
							IMAGE im = acopVideo.getImageAnalysisEngine().getImage();
							if (im == null) return;
							// A clone is kept rather than the engine's own instance.
							im = im.clone();
							
							fileName = VIDEO_BACKGROUND;
							// local = false pushes the new background to the engine;
							// backgroundFile is cleared afterwards so later engine background
							// changes refresh the preview again.
							setBackgroundImage(im, false);
							backgroundFile = null;
						}
					});
				}
			});
		}
		
		return currentButton;
	}
	
	/**
	 * Loads a background from a file chosen on the event thread; reading and conversion run on the
	 * executor.
	 */
	private JButton getBrowseButton()
	{
		if (browseButton == null)
		{
			browseButton = new JButton("Load...");
			browseButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int option = getFileChooser().showOpenDialog(AnalysisCustomizer.this);
					
					if (option == JFileChooser.APPROVE_OPTION)
					{
						final File f = getFileChooser().getSelectedFile();
						executeTask(new Runnable()
						{
							public void run()
							{
								try
								{
									// fileName is assigned before setBackgroundImage because
									// processBackground labels the preview with it.
									fileName = f.getAbsolutePath();
									// The file is read with TImageIO, converted to IMAGE and sent
									// to the engine.
									setBackgroundImage(TImageIO.read(f).toIMAGE(false), false);
									// Marking the file as the source makes updateBackground ignore
									// engine background events from now on.
									backgroundFile = f;
									
								} catch (IOException e1)
								{
									// On a read failure the trace is printed and backgroundFile
									// and the current background are left as they were.
									e1.printStackTrace();
								}
							}
						});
					}
				}
			});
		}
		
		return browseButton;
	}
	
	/**
	 * Saves the current background as an image file rendered with the bean's color map; does
	 * nothing if no background is set.
	 */
	private JButton getSaveButton()
	{
		if (saveButton == null)
		{
			saveButton = new JButton("Save...");
			saveButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int option = getFileChooser().showSaveDialog(AnalysisCustomizer.this);
					
					if (option == JFileChooser.APPROVE_OPTION)
					{
						final File f = getFileChooser().getSelectedFile();
						executeTask(new Runnable()
						{
							public void run()
							{
								if (backgroundImage == null) return;
								
								BufferedImage bi = ImageAnalysisEngine.
							    	   			   toBufferedImage(backgroundImage,
							    	   				   		   acopVideo.getColorMap());
								
								List<String> ext = Arrays.asList(FILE_TYPES);
								int dotIndex = f.getName().lastIndexOf('.');
						    	// The format comes from the name's extension if it is one of
						    	// FILE_TYPES, otherwise the first entry is used. Example: "bg.png"
						    	// is written as png, while "bg.PNG" or "bg" is written as jpg
						    	// under that exact name, since no extension is appended.
						    	String extension = FILE_TYPES[0];
						    	
						    	// At least two characters must follow the dot and the dot may not
						    	// be the first character, so ".png" or "bg.p" fall back to the
						    	// default format.
						    	if (dotIndex > 0 && dotIndex < f.getName().length() - 2)
						    	{
						    		String ex = f.getName().substring(dotIndex + 1);
						    		if (ext.contains(ex)) extension = ex;
						    	}
						    	
						    	try
								{
									ImageIO.write(bi, extension, f);
									
								} catch (IOException e1)
								{
									e1.printStackTrace();
								}
							}
						});
					}
				}
			});
			
			// Starts disabled; processBackground enables it once a valid preview is shown, and
			// setSettingsEnabled toggles it with the other settings.
			saveButton.setEnabled(false);
		}
		
		return saveButton;
	}
	
	/**
	 * Clears the background on the event thread and, with local = false, sends the empty
	 * background to the engine.
	 */
	private JButton getNoneButton()
	{
		if (noneButton == null)
		{
			noneButton = new JButton("Use None");
			noneButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					fileName = NO_BACKGROUND;
					setBackgroundImage((double[]) null, 0, false);
					backgroundFile = null;
				}
			});
		}
		
		return noneButton;
	}
	
	/**
	 * Preview box: text when there is no usable background, a scaled icon otherwise.
	 */
	private JLabel getBackgroundLabel()
	{
		if (backgroundLabel == null)
		{
			backgroundLabel = new JLabel();
			backgroundLabel.setBorder(new LineBorder(Color.BLACK));
			backgroundLabel.setHorizontalAlignment(SwingConstants.CENTER);
			backgroundLabel.setText(NO_BACKGROUND);
			backgroundLabel.setPreferredSize(
					new Dimension(PREVIEW_DIMENSION, PREVIEW_DIMENSION));
		}
		
		return backgroundLabel;
	}
	
	private JLabel getFileNameLabel()
	{
		if (fileNameLabel == null)
		{
			fileNameLabel = new JLabel("File: N/A");
			fileNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
			fileNameLabel.setPreferredSize(LABEL_DIMENSION);
			fileNameLabel.setMinimumSize(LABEL_DIMENSION);
			fileNameLabel.setMaximumSize(LABEL_DIMENSION);
		}
		
		return fileNameLabel;
	}
	/**
	 * Single-file chooser shared by Load and Save, filtered to the FILE_TYPES extensions.
	 */
	private JFileChooser getFileChooser()
	{
		if (fileChooser == null)
		{
			fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setMultiSelectionEnabled(false);
			
			fileChooser.setFileFilter(new FileFilter()
			{
				List<String> ext = Arrays.asList(FILE_TYPES);
				
				public boolean accept(File f)
				{
					// Directories are always accepted so the user can navigate into them.
					if (f.isDirectory()) return true;
					
					String name = f.getName();
					int index = name.lastIndexOf('.');
					
					// Same extension rule as the save task: the dot is not the first character and
					// at least two characters follow it; matching is case-sensitive.
					if (index > 0 && index < name.length() - 2)
					{
						name = name.substring(index + 1);						
						if (ext.contains(name)) return true;
					}
					
					return false;
				}
				
				// Lists the accepted extensions, giving "Images (jpg, jpeg, png)".
				public String getDescription()
				{
					String s = "Images (";
					
					for (Iterator<String> iterator = ext.iterator(); iterator.hasNext();)
					{
						String e = iterator.next();
						
						s += e;
						if (iterator.hasNext())
						{
							s += ", ";
						}
					}
					
					s += ")";
					
					return s;
				}
			});
		}
		
		return fileChooser;
	}
	
	/**
	 * Sends the checkbox state to the bean on every click; setObject initialises it from the bean.
	 */
	private JCheckBox getDisplayNumericalValuesBox()
	{
		if (displayNumericalValuesBox == null)
		{
			displayNumericalValuesBox = new JCheckBox("Display Values");
			displayNumericalValuesBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					acopVideo.setDisplayNumericalValues(displayNumericalValuesBox.isSelected());
				}
			});
		}
		
		return displayNumericalValuesBox;
	}
	
	/**
	 * Called from the mode combo listener. Apply and Reload exist only for remote analysis, and
	 * NO_ANALYSIS disables every setting.
	 */
	private void setAnalysisMode(AnalysisMode mode)
	{
		getApplyToServerButton().setEnabled(mode == AnalysisMode.REMOTE_ANALYSIS);
		getSynchronizeButton().setEnabled(mode == AnalysisMode.REMOTE_ANALYSIS);
		boolean enable = mode != AnalysisMode.NO_ANALYSIS;
		setSettingsEnabled(enable);
		
		// Leaving remote mode clears every bold marker, since edits are no longer held.
		localChanges = mode == AnalysisMode.REMOTE_ANALYSIS;
		if (!localChanges)
		{
			getRoiXField().setFont(getPlainFont());
			getRoiYField().setFont(getPlainFont());
			getRoiWField().setFont(getPlainFont());
			getRoiHField().setFont(getPlainFont());
			
			getRoi2XField().setFont(getPlainFont());
			getRoi2YField().setFont(getPlainFont());
			getRoi2WField().setFont(getPlainFont());
			getRoi2HField().setFont(getPlainFont());
			
			getThresholdField().setFont(getPlainFont());
			getCalculateTresholdCheckBox().setFont(getLabelPlainFont());
			getPerformFitCheckBox().setFont(getLabelPlainFont());
			getPerformSmoothCheckBox().setFont(getLabelPlainFont());
		}
		
		acopVideo.setAnalysisMode(mode);
		// Held remote edits are no longer treated as pending, so the next server update overwrites
		// the fields.
		appliedToServer = true;
	}
	
	/**
	 * Enables or disables all parameter, region and background controls together and tells the
	 * bean whether settings may change.
	 */
	private void setSettingsEnabled(boolean enable)
	{
		getThresholdField().setEnabled(enable);
		getCalculateTresholdCheckBox().setEnabled(enable);
		getPerformFitCheckBox().setEnabled(enable);
		getPerformSmoothCheckBox().setEnabled(enable);
		getDisplayStatisticsCheckBox().setEnabled(enable);
		
		getRoiXField().setEnabled(enable);
		getRoiYField().setEnabled(enable);
		getRoiWField().setEnabled(enable);
		getRoiHField().setEnabled(enable);
		
		getRoi2XField().setEnabled(enable);
		getRoi2YField().setEnabled(enable);
		getRoi2WField().setEnabled(enable);
		getRoi2HField().setEnabled(enable);
		
		getAllButton().setEnabled(enable);
		getAllThresholdButton().setEnabled(enable);
		getDuplicateThresholdButton().setEnabled(enable);
		getCurrentButton().setEnabled(enable);
		getBrowseButton().setEnabled(enable);
		getSaveButton().setEnabled(enable);
		getNoneButton().setEnabled(enable);
		getBackgroundLabel().setEnabled(enable);
		acopVideo.setCanChangeSettings(enable);
	}
	
	/**
	 * Sends the values currently in the fields, held edits included, as one parameter set. The
	 * fonts stay as they are here; the next updateData call turns them plain.
	 */
	private void applyToServer()
	{
		int rX = getRoiXField().getValue().intValue();
		int rY = getRoiYField().getValue().intValue();
		int rW = getRoiWField().getValue().intValue();
		int rH = getRoiHField().getValue().intValue();
		
		int r2X = getRoi2XField().getValue().intValue();
		int r2Y = getRoi2YField().getValue().intValue();
		int r2W = getRoi2WField().getValue().intValue();
		int r2H = getRoi2HField().getValue().intValue();
		
		// If "Apply Threshold" is unticked the field holds NaN, which is what gets sent.
		double thr = getThresholdField().getValue().doubleValue();
		boolean cth = getCalculateTresholdCheckBox().isSelected();
		boolean fit = getPerformFitCheckBox().isSelected();
		boolean smooth = getPerformSmoothCheckBox().isSelected();
		
		// Both ROIs, the threshold and the flags become the cached state before they are sent.
		performFit = fit;
		performSmoothing = smooth;
		calculateThreshold = cth;
		threshold = thr;
		roiX = rX;
		roiY = rY;
		roiW = rW;
		roiH = rH;
		roi2X = r2X;
		roi2Y = r2Y;
		roi2W = r2W;
		roi2H = r2H;
		
		// The region values are sent from the locals read above, which equal the just-updated
		// caches.
		acopVideo.getImageAnalysisEngine().setAnalysisParameters(threshold, rX, rY, rW, rH,
													r2X, r2Y, r2W, r2H, cth, fit, smooth);
		
		appliedToServer = true;
	}
	
	/**
	 * Writes values into every control under suppressChanges and returns whether it did. The
	 * localChanges parameter hides the field: false means the values come from the server or
	 * engine and also become the cache; true means only the fields show them.
	 */
	private boolean updateData(boolean localChanges, int imageWidth, int imageHeight,
							   int roiX, int roiY, int roiW, int roiH,
							   int roi2X, int roi2Y, int roi2W, int roi2H,
							   double threshold, int thresholdPoints,
							   boolean calculateThreshold, boolean performFit, boolean performSmooth)
	{
		// A server update is dropped while remote edits are pending, so typed values survive until
		// Apply or Reload; local writes always go through.
		if (!appliedToServer && !localChanges) return false;
		suppressChanges = true;
		
		if (!localChanges)
		{
			this.roiX = roiX;
			this.roiY = roiY;
			this.roiW = roiW;
			this.roiH = roiH;
			
			this.roi2X = roi2X;
			this.roi2Y = roi2Y;
			this.roi2W = roi2W;
			this.roi2H = roi2H;
			
			this.threshold = threshold;
			this.calculateThreshold = calculateThreshold;
			this.performFit = performFit;
			this.performSmoothing = performSmooth;
		}
		
		// Pixel count and image size are taken from every call, cache or not.
		this.thresholdPoints = thresholdPoints;
		this.imageW = imageWidth;
		this.imageH = imageHeight;
		
		// The calculate checkbox is set before the threshold field's editability is derived from
		// it.
		getCalculateTresholdCheckBox().setSelected(calculateThreshold);
		getThresholdField().setEditable(!calculateThreshold && getUseTresholdCheckBox().isSelected());
		getPerformFitCheckBox().setSelected(performFit);
		getPerformSmoothCheckBox().setSelected(performSmooth);
		
		// First pass: the field shows the threshold only if "Apply Threshold" is already ticked.
		if (getUseTresholdCheckBox().isSelected())
		{
			getThresholdField().setValue(threshold);
			
		} else
		{
			getThresholdField().setValue(Double.NaN);
		}
		
		// Without automatic calculation the threshold itself decides "Apply Threshold": NaN
		// unticks it and empties the field, any number ticks it and shows the value. With
		// automatic calculation the checkbox is disabled and keeps its state.
		if (!calculateThreshold)
		{
			getUseTresholdCheckBox().setEnabled(true);
			if (Double.isNaN(threshold))
			{
				getUseTresholdCheckBox().setSelected(false);
				getThresholdField().setValue(Double.NaN);
	
			} else
			{
				getUseTresholdCheckBox().setSelected(true);
				getThresholdField().setValue(threshold);
			}
			
		} else
		{
			getUseTresholdCheckBox().setEnabled(false);
		}
		
		// Maxima are set before the values so the limits fit the new image first. Width and height
		// may not reach past the image edge: with a 640-wide image and start X 100 the width
		// maximum is 540.
		getRoiXField().setMaximum(imageWidth);
		getRoiYField().setMaximum(imageHeight);
		
		getRoiWField().setMaximum(imageWidth - roiX);
		getRoiHField().setMaximum(imageHeight - roiY);
		
		getRoi2XField().setMaximum(imageWidth);
		getRoi2YField().setMaximum(imageHeight);
		
		getRoi2WField().setMaximum(imageWidth - roi2X);
		getRoi2HField().setMaximum(imageHeight - roi2Y);
		
		// The ROI values written here are the parameters, which in the local-write case differ
		// from the caches.
		getRoiXField().setValue(roiX);
		getRoiYField().setValue(roiY);
		getRoiWField().setValue(roiW);
		getRoiHField().setValue(roiH);
		
		getRoi2XField().setValue(roi2X);
		getRoi2YField().setValue(roi2Y);
		getRoi2WField().setValue(roi2W);
		getRoi2HField().setValue(roi2H);
		
		getNumberOfPixelsLabel().setText(PIXELS_USED + thresholdPoints);
		
		// Every edit marker is cleared, since the fields now show the written values.
		getRoiXField().setFont(getPlainFont());
		getRoiYField().setFont(getPlainFont());
		getRoiWField().setFont(getPlainFont());
		getRoiHField().setFont(getPlainFont());
		
		getRoi2XField().setFont(getPlainFont());
		getRoi2YField().setFont(getPlainFont());
		getRoi2WField().setFont(getPlainFont());
		getRoi2HField().setFont(getPlainFont());
		
		getThresholdField().setFont(getPlainFont());
		getCalculateTresholdCheckBox().setFont(getLabelPlainFont());
		getPerformFitCheckBox().setFont(getLabelPlainFont());
		getPerformSmoothCheckBox().setFont(getLabelPlainFont());
		
		// Listeners react to changes again only after every control has been written.
		suppressChanges = false;
		return true;
	}
	
	/**
	 * Returns the controls to defaults when there is no analysis result: zero regions and image
	 * size, automatic threshold on, threshold field empty and not editable, fitting off, smoothing
	 * on.
	 */
	private void resetData()
	{
		suppressChanges = true;
		
		roiX = 0;
		roiY = 0;
		roiW = 0;
		roiH = 0;
		
		roi2X = 0;
		roi2Y = 0;
		roi2W = 0;
		roi2H = 0;
		
		imageW = 0;
		imageH = 0;
		
		threshold = 0d;
		calculateThreshold = true;
		
		getThresholdField().setValue(Double.NaN);
		getCalculateTresholdCheckBox().setSelected(true);
		getPerformFitCheckBox().setSelected(false);
		getPerformSmoothCheckBox().setSelected(true);
		
		getThresholdField().setEditable(false);
		getUseTresholdCheckBox().setSelected(false);
		
		// Zero maxima hold the region fields at zero until an image size arrives through
		// updateData.
		getRoiXField().setMaximum(0);
		getRoiYField().setMaximum(0);
		getRoiWField().setMaximum(0);
		getRoiHField().setMaximum(0);
		
		getRoiXField().setValue(0);
		getRoiYField().setValue(0);
		getRoiWField().setValue(0);
		getRoiHField().setValue(0);
		
		getRoi2XField().setMaximum(0);
		getRoi2YField().setMaximum(0);
		getRoi2WField().setMaximum(0);
		getRoi2HField().setMaximum(0);
		
		getRoi2XField().setValue(0);
		getRoi2YField().setValue(0);
		getRoi2WField().setValue(0);
		getRoi2HField().setValue(0);
		
		getNumberOfPixelsLabel().setText(PIXELS_USED + "0");
		
		suppressChanges = false;
		// Nothing can be pending after a reset, so the next server update is accepted.
		appliedToServer = true;
	}
	
	/**
	 * Takes an IMAGE, renders it with the bean's color map and decodes the RGB pixels into precise
	 * values. Both overloads are synchronized on the panel, so a task on the executor and a call
	 * on the event thread do not interleave these assignments.
	 */
	private synchronized void setBackgroundImage(IMAGE img, boolean local)
	{
		if (img != null)
		{
			IMAGE.FrameHeader hdr = img.getFrameHeader();
			
			// An area-of-interest size of -1 means none is set, so the full source size is used.
			int w = hdr.aoiWidth == -1 ? hdr.sourceWidth : hdr.aoiWidth;
			int h = hdr.aoiHeight == -1 ? hdr.sourceHeight : hdr.aoiHeight;
			
			BufferedImage bi = ImageAnalysisEngine.toBufferedImage(img, acopVideo.getColorMap());
			int[] rgb = bi.getRGB(0, 0, w, h, null, 0, w);
			
			backgroundImage = img;
			// The decoder turns the rendered RGB pixels into the numeric values the engine uses as
			// background.
			preciseBackground = acopVideo.getImageAnalysisEngine().getDecoder().transform(rgb);
			preciseBackgroundWidth = w;
			
		} else
		{
			backgroundImage = null;
			preciseBackground = null;
			preciseBackgroundWidth = 0;
		}
		
		processBackground(local);
	}
	
	/**
	 * Takes precise values directly and rebuilds the IMAGE form from them; called with null and 0
	 * by "Use None" and with the engine's own data by updateBackground.
	 */
	private synchronized void setBackgroundImage(double[] image, int width, boolean local)
	{
		preciseBackground = image;
		backgroundImage = ImageAnalysisEngine.toImage(preciseBackground, width);
		preciseBackgroundWidth = width;
		
		processBackground(local);
	}
	
	/**
	 * Refreshes the file-name label and preview from the current background fields, then sends the
	 * background to the engine unless local is true.
	 */
	private void processBackground(boolean local)
	{
		updateFileNameLabel(fileName);
		
		if (preciseBackground != null && backgroundImage != null)
		{
			BufferedImage bi = ImageAnalysisEngine.toBufferedImage(preciseBackground, preciseBackgroundWidth);
			
			// A background that renders as 0 x 0 is reported as invalid instead of shown as an
			// empty icon.
			if (bi.getWidth() == 0 && bi.getHeight() == 0)
			{
				getBackgroundLabel().setText(INVALID_BACKGROUND);
				getBackgroundLabel().setIcon(null);
				
			} else
			{
				getSaveButton().setEnabled(true);
				
				// The label may not be laid out yet and report 0 x 0, so each edge is raised to at
				// least PREVIEW_DIMENSION before scaling.
				int w1 = getBackgroundLabel().getWidth();
				int h1 = getBackgroundLabel().getHeight();
				h1 = Math.max(h1, PREVIEW_DIMENSION);
				w1 = Math.max(w1, PREVIEW_DIMENSION);
				ImageIcon icon = IconCustomizer.getScaledImage(bi, h1, w1);
				
				getBackgroundLabel().setIcon(icon);
				getBackgroundLabel().setText(null);
			}
			
		} else
		{
			getBackgroundLabel().setText(NO_BACKGROUND);
			getBackgroundLabel().setIcon(null);
		}
		
		// local is true when the data came from the engine (updateBackground), so it is not sent
		// back.
		if (!local) acopVideo.getImageAnalysisEngine().setPreciseBackground(preciseBackground, preciseBackgroundWidth);
	}
	
	/**
	 * The tooltip repeats the text because the fixed-size label can cut off long paths.
	 */
	private void updateFileNameLabel(String text)
	{
		getFileNameLabel().setText(text);
		getFileNameLabel().setToolTipText(text);
	}
	
	/**
	 * Taken from the threshold field's default font on first use; all number fields share it.
	 */
	private Font getPlainFont()
	{
		if (plainFont == null)
		{
			plainFont = getThresholdField().getFont();
		}
		
		return plainFont;
	}
	
	/**
	 * Taken from the pixels label's default font; the checkboxes use it and its bold form.
	 */
	private Font getLabelPlainFont()
	{
		if (labelPlainFont == null)
		{
			labelPlainFont = getNumberOfPixelsLabel().getFont();
		}
		
		return labelPlainFont;
	}
	
	private Font getBoldFont()
	{
		if (boldFont == null)
		{
			boldFont = getPlainFont().deriveFont(Font.BOLD);
		}
		
		return boldFont;
	}
	
	private Font getLabelBoldFont()
	{
		if (labelBoldFont == null)
		{
			labelBoldFont = getLabelPlainFont().deriveFont(Font.BOLD);
		}
		
		return labelBoldFont;
	}
	
	/**
	 * Sends all four cached ROI values at once; callers update the cache first.
	 */
	private void sendRoi()
	{
		acopVideo.getImageAnalysisEngine().setRoi(roiX, roiY, roiW, roiH);
	}
	
	/**
	 * Sends the four cached threshold-region values at once.
	 */
	private void sendThresholdRoi()
	{
		acopVideo.getImageAnalysisEngine().setRoi2(roi2X, roi2Y, roi2W, roi2H);
	}
	
	/**
	 * Writes a new analysis result into the controls and the Applied Settings table. If updateData
	 * drops the result because remote edits are pending, appliedToServer stays false, but the
	 * table still shows the new server values.
	 */
	private void updateAnalysisData(AnalysisImage ai)
	{
		appliedToServer = updateData(false, ai.getImageW(), ai.getImageH(), ai.getRoiX(), ai.getRoiY(),
											ai.getRoiW(), ai.getRoiH(), ai.getRoi2X(), ai.getRoi2Y(), 
											ai.getRoi2W(), ai.getRoi2H(), ai.getThreshold(),
											ai.getThresholdPoints(), ai.isCalculateThreshold(),
											ai.isPerformFit(), ai.isPerformSmoothing());
		
		getServerModel().setAImage(ai);
	}
	
	/**
	 * Reloads the preview from the engine's precise background on the executor, marking it as
	 * coming from the video.
	 */
	private void updateBackground()
	{
		executeTask(new Runnable()
		{
			public void run()
			{
				// A file background is kept and not replaced by the engine's background.
				if (backgroundFile != null) return;
				
				double[] im = acopVideo.getImageAnalysisEngine().getPreciseBackground();
				int width = acopVideo.getImageAnalysisEngine().getBackgroundWidth();
				
				fileName = VIDEO_BACKGROUND;
				
				// local = true: the data came from the engine, so it is not sent back to it.
				setBackgroundImage(im, width, true);
			}
		});
	}
	
	/**
	 * Runs tasks on one lazily created worker thread, in submission order.
	 */
	private void executeTask(Runnable r)
	{
		if (executor == null)
		{
			executor = Executors.newSingleThreadExecutor();
		}
		
		executor.execute(r);
	}
	
	/**
	 * Shows the panel alone in a 500 x 500 window; no bean is attached because setObject is not
	 * called.
	 */
	public static void main(String[] args)
	{
		AnalysisCustomizer customizer = new AnalysisCustomizer();
		RunnerHelper.runComponent(customizer, 500, 500);
	}
}
