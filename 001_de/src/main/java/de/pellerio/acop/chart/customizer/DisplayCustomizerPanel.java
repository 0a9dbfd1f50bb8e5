/*
 * Builds a two-block GridBagLayout form of bean-editing controls for an Acop chart. The left block
 * holds display settings and the right block holds averaging and screen settings. Every control is
 * constructed with label and property-name strings but without a bean. setAcopBean (or setObject)
 * later hands the same Acop to each control, so the controls must exist first, which every
 * constructor ensures by calling initialize.
 */
package de.pellerio.acop.chart.customizer;

import de.pellerio.acop.chart.Acop;
import de.pellerio.acop.chart.AcopAveragingMode;
import de.pellerio.acop.chart.AcopConst;
import de.pellerio.acop.chart.AcopDisplayMode;
import de.pellerio.acop.chart.AcopFFTEnum;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.beans.Customizer;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DisplayCustomizerPanel extends JPanel implements Customizer {
	
	/**
	 * Holds one name for each of the thirteen controls built in initialize. The case does not
	 * always match the string given to the control, e.g. displayMode here and DisplayMode for the
	 * combo box.
	 */
	public static final String[] DISPLAY_PROPERTIES = { "displayMode", "invert", "FFT", "wrapAround", "Tagging", "XExtent", "YExtent", "colorFilled", "randomData", "averagingMode", "averagingDepth", "screenDepth", "reuseScreen" };

	/**
	 * Each constructor passes its arguments to JPanel and then calls initialize, which replaces
	 * any layout given here with a GridBagLayout.
	 */
	public DisplayCustomizerPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		initialize();
	}

	public DisplayCustomizerPanel(LayoutManager layout) {
		super(layout);
		initialize();
	}

	public DisplayCustomizerPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		initialize();
	}

	public DisplayCustomizerPanel() {
		super();
		initialize();
	}

	/**
	 * The bean being edited; it is stored here and passed on to every control in setAcopBean.
	 */
	private Acop acopBean;
	private JLabel displayLabel = null;
	private JLabel modeLabel = null;
	private AcopJComBox displayModeBox;
	private JLabel fftLabel = null;
	private AcopJComBox fftBox;
	private AcopJRadioButton acopReverseY;
	private AcopJRadioButton Wraparound;
	private AcopJRadioButton Tagging;
	private AcopJRadioButton colorFill;
	private AcopJRadioButton randomData;
	private AcopJRadioButton reuseScreen;
	private JLabel extendXLabel;
	private JLabel extendYLabel;
	private AcopJFormattedTextField extXText;
	private AcopJFormattedTextField extYText;
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {

	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLayout(new GridBagLayout());
		// Fields are still null at this point because initialize runs only from the constructors,
		// so each guard creates its label.
		if ( displayLabel == null ){
			displayLabel = new JLabel();
			displayLabel.setText("-- Display Parameters --");
		}
		if ( modeLabel == null ){
			modeLabel = new JLabel();
			modeLabel.setText("Mode:");
		}
        if ( fftLabel == null ){
			fftLabel = new JLabel();
			fftLabel.setText("FFT:");
		}
        if ( extendXLabel == null ){
        	extendXLabel = new JLabel();
        	extendXLabel.setText("Extent-X:");
        }
        if ( extendYLabel == null ){
        	extendYLabel = new JLabel();
        	extendYLabel.setText("Extent-Y:");
        }
		if ( averageLabel == null ){
			averageLabel = new JLabel();
			averageLabel.setText("-- Averaging Parameters --");
		}
        if ( averModeLabel == null ){
        	averModeLabel = new JLabel();
        	averModeLabel.setText("AverMode:");
        }
        if ( averageDepthLabel == null ){
        	averageDepthLabel = new JLabel();
        	averageDepthLabel.setText("AverDepth:");
        }
		if ( screenLabel == null ){
			screenLabel = new JLabel();
			screenLabel.setText("-- Screen Parameters --");
		}
        if ( screenDepthLabel == null ){
        	screenDepthLabel = new JLabel();
        	screenDepthLabel.setText("#Screen Buffers:");
        }
        
        // Left block, columns 0 to 3: the header spans all four columns, and rows 1 to 5 hold the
        // display controls.
        this.add( displayLabel, new GridBagConstraints( 0, 0, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets( 4,4,4,4), 0, 0) );
        this.add( modeLabel, new GridBagConstraints( 0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );
        // Each combo box gets a name string and its enum's values(); the bean is attached later,
        // in setAcopBean.
        displayModeBox = new AcopJComBox("DisplayMode",AcopDisplayMode.values());
        this.add( displayModeBox, new GridBagConstraints( 1, 1, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 4,4,4,4), 0, 0) );
        this.add( fftLabel, new GridBagConstraints( 0, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );
        fftBox = new AcopJComBox("FFT",AcopFFTEnum.values());
        this.add( fftBox, new GridBagConstraints( 1, 2, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 4,4,4,4), 0, 0) );
        // The same constraints object is reused across the row. GridBagLayout copies constraints
        // when a component is added, so changing gridx afterwards affects only the next component
        // added.
        GridBagConstraints gCon = new GridBagConstraints( 0, 3, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0);
        acopReverseY = new AcopJRadioButton("1/y","Invert","invert");
        this.add( acopReverseY, gCon );
        gCon.gridx=1;
        Wraparound = new AcopJRadioButton("wrapAround","WrapAround","wrapAround");
        this.add( Wraparound, gCon );
        gCon.gridx=2;
        gCon.gridwidth=1;
        Tagging = new AcopJRadioButton("tagging","Tagging","Tagging");
        this.add( Tagging, gCon );

        this.add( extendXLabel, new GridBagConstraints( 0, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );
        // The two extent fields start with text 1 and get double.class, while the depth fields
        // further down get int.class plus extra arguments.
        extXText = new AcopJFormattedTextField("1","XExtent",double.class);
        this.add( extXText, new GridBagConstraints( 1, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 4,4,4,4), 0, 0) );        
        this.add( extendYLabel, new GridBagConstraints( 2, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );
        extYText = new AcopJFormattedTextField("1","YExtent",double.class);
        this.add( extYText, new GridBagConstraints( 3, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 4,4,4,4), 0, 0) );        
        
        // Row 5 puts colorFill in column 1 and randomData in column 3, leaving columns 0 and 2
        // empty.
        gCon = new GridBagConstraints( 1, 5, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0);
        colorFill = new AcopJRadioButton("Color Fill","colorFilled","colorFilled");
        this.add( colorFill, gCon );        
        gCon.gridx=3;
        randomData = new AcopJRadioButton("Random Data","RandomData","randomData");
        this.add( randomData, gCon );
		
        // offX shifts the averaging and screen blocks into columns 4 to 7, beside the display
        // block, reusing rows 0 to 5.
        int offX=4;
        this.add( averageLabel, new GridBagConstraints( offX+0, 0, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets( 4,4,4,4), 0, 0) );
        this.add( averModeLabel, new GridBagConstraints( offX+0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );
        averModeBox = new AcopJComBox("AveragingMode",AcopAveragingMode.values());
        this.add( averModeBox, new GridBagConstraints( offX+1, 1, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 4,4,4,4), 0, 0) );
        this.add( averageDepthLabel, new GridBagConstraints( offX+0, 2, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );
        // The two depth fields differ only in their last two arguments: 0 and
        // AcopConst.N_DEF_DISPLAY here, and 1 and AcopConst.MAX_DISPLAY for the screen depth.
        averDepthText = new AcopJFormattedTextField( "1", "AveragingDepth", int.class, true, 0, AcopConst.N_DEF_DISPLAY );
        this.add( averDepthText, new GridBagConstraints( offX+1, 2, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 4,4,4,4), 0, 0) );        

        this.add( screenLabel, new GridBagConstraints( offX+0, 3, 4, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.CENTER, new Insets( 4,4,4,4), 0, 0) );
        this.add( screenDepthLabel, new GridBagConstraints( offX+0, 4, 1, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );
        screenDepthText = new AcopJFormattedTextField( "1", "ScreenDepth", int.class, true, 1, AcopConst.MAX_DISPLAY );
        this.add( screenDepthText, new GridBagConstraints( offX+1, 4, 3, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 4,4,4,4), 0, 0) );        
        
        reuseScreen = new AcopJRadioButton("Reuse Screen","ReuseScreen","reuseScreen");
        // Spans three of the right block's columns and sits on row 5, level with the colorFill and
        // randomData row on the left.
        this.add( reuseScreen, new GridBagConstraints( offX+0, 5, 3, 1, 1.0d, 1.0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );        
        
        // Gives an initial size of 478 by 297 pixels; a parent's layout manager or pack() can
        // still replace it.
        this.setSize(478, 297);
	}

	/**
	 * @param acopBean The acopBean to set.
	 */
	public void setAcopBean( Acop acopBean ) {
		// All thirteen controls receive the same reference, including null, so clearing the bean
		// reaches every control. Call this only after initialize has created them.
		this.acopBean = acopBean;
		displayModeBox.setAcopBean( acopBean );
		fftBox.setAcopBean( acopBean );
		acopReverseY.setAcopBean( acopBean );
		Wraparound.setAcopBean( acopBean );
		Tagging.setAcopBean( acopBean );
		extXText.setAcopBean( acopBean );
		extYText.setAcopBean( acopBean );
		colorFill.setAcopBean( acopBean );
		randomData.setAcopBean( acopBean );
		averModeBox.setAcopBean( acopBean );
		averDepthText.setAcopBean( acopBean );
		screenDepthText.setAcopBean( acopBean );
		reuseScreen.setAcopBean( acopBean );
	}	
	

	/**
	 * Sets the object to be customized.
	 */
	public void setObject(Object bean) {
		// Casts without a check, so any bean that is not an Acop raises ClassCastException before
		// any control is touched.
		setAcopBean( (Acop) bean);
	}	
	/**
	 * These right-block fields are declared after the methods but are created in initialize and
	 * wired in setAcopBean just like the left-block controls.
	 */
	private JLabel averageLabel = null;
	private JLabel averModeLabel = null;
	private AcopJComBox averModeBox;
	private JLabel averageDepthLabel;
	private AcopJFormattedTextField averDepthText;
	private JLabel screenLabel = null;
	private JLabel screenDepthLabel;
	private AcopJFormattedTextField screenDepthText;
}
