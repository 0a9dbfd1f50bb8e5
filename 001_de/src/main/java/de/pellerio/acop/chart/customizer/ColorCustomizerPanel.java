/*
 * Lets the user edit the Color properties of an Acop bean by picking an entry in a list and
 * choosing a new color. The list shows one entry per AccessColor constant. The inner renderer
 * reads each entry's color from the bean by reflection and caches it per row. Selecting an entry
 * opens a JColorChooser seeded from that cache, then writes the result back through the matching
 * setter, fires a property change and updates the cache. setAcopBean installs a fresh renderer so
 * the cache is rebuilt from the new bean.
 */
package de.pellerio.acop.chart.customizer;

import de.pellerio.acop.chart.Acop;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.Customizer;
import java.lang.reflect.Method;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ColorCustomizerPanel extends JPanel implements Customizer {
	
	public static final String[] COLOR_PROPERTIES = { "background", "cursorMarkerColor", "errorColor", "foreground", "frameForeColor", "gridColor", "keepColor", "leadingEdgeColor", "markerColor", "secondaryYTickLabelColor", "tagColor", "XTickLabelColor", "YTickLabelColor" };

	private ColorCellRenderer cellRender;
	/**
	 * State of the latest pick in the list listener: the chosen entry, the color the dialog
	 * returned, and the cached color the dialog started from.
	 */
	private AccessColor accessColor;
	private Color selectColor;
	private Color currentColor;
	
	/**
	 * Renders each list entry with the background set to the color it stands for.
	 */
	class ColorCellRenderer extends DefaultListCellRenderer {

		/**
		 * Per-row cache indexed like AccessColor.values(); a null slot means the color has not
		 * been read yet, so each getter runs once per renderer instance.
		 */
		Color[] colors = new Color[AccessColor.values().length];
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);

			if(colors[index]==null) {
				if ( acopBean != null ){
					// get color property for acopBean
					try {
						// Builds the getter name from the entry's text; for example, an entry
						// printing as Background gives getBackground(). The null parameter-types
						// argument selects the no-argument method.
						Method m = acopBean.getClass().getMethod(new StringBuilder().append("get").append(value.toString()).toString(), null);
						colors[index] = (Color) m.invoke(acopBean, null);
					} catch ( Exception ex ) {
						ex.printStackTrace();
					}
				} else { // initialize for TEST case
					// or create a random color
					colors[index] = new Color((int)(Integer.MAX_VALUE*Math.random()));
				}
			}
				
	        // The foreground test below weighs red, green and blue by 299, 587 and 114, so 128000
	        // is a brightness of 128 on the 0–255 scale, times 1000. Yellow (255,255,0) scores
	        // 225930 and gets black text; pure red scores 76245 and gets white.
	        c.setBackground(colors[index]);

			// text color: black on light colors, white on dark ones
			c.setForeground(colors[index].getRed() * 299 + colors[index].getGreen() * 587
					+ colors[index].getBlue() * 114 > 128000 ? Color.black : Color.white);
	        return c;
	    }
	}
	
	
	private JList listColor = null;
	private Acop acopBean;

	/**
	 * @param args
	 */
	public static void main(String[] args) {

	}
	
	/**
	 * This is the default constructor
	 */
	public ColorCustomizerPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setLayout( new GridBagLayout() );
        this.add( new JLabel("Color Property:"), new GridBagConstraints( 0, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 4,4,4,4), 0, 0) );
        JScrollPane sc = new JScrollPane(getListColor());
        // GridBagLayout falls back to minimum sizes when space is short, so pinning the minimum
        // keeps the list from being squeezed.
        sc.setMinimumSize(sc.getPreferredSize());
        this.add( sc, new GridBagConstraints( 0, 1, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 4,4,4,4), 0, 0) );
	}

	/**
	 * This method initializes listColor	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getListColor() {
		if (listColor == null) {
			listColor = new JList(AccessColor.values());
			listColor.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					System.out.println(new StringBuilder().append("ListCOlor select index: ").append(listColor.getSelectedIndex()).toString());
					if (listColor.getSelectedIndex() < 0) {
						return;
					}
					accessColor = (AccessColor) listColor.getSelectedValue();
					currentColor = cellRender.colors[listColor.getSelectedIndex()];
					selectColor = JColorChooser.showDialog(ColorCustomizerPanel.this, accessColor.toString(), currentColor);
					// showDialog returns null on cancel. The != is a reference test, so only a
					// cancel or the very same Color object skips the write.
					if ( selectColor != null && selectColor != currentColor ){
						try {
							Method m = acopBean.getClass().getMethod(new StringBuilder().append("set").append(accessColor.toString()).toString(), Color.class);
							// The Color[] becomes invoke's argument array, so the setter receives
							// selectColor as its single argument.
							m.invoke(acopBean, new Color[] { selectColor } );
							firePropertyChange(accessColor.toString(), currentColor , selectColor );
						} catch (Exception ex) {
							ex.printStackTrace();
						}						
						cellRender.colors[listColor.getSelectedIndex()] = selectColor;
					}
				}
			});
			
			// The listener reads this field at event time, so it always uses whichever renderer is
			// installed, including one set later by setAcopBean.
			cellRender = new ColorCellRenderer();
			listColor.setCellRenderer(cellRender);
		}
		return listColor;
	}
	
	
	/**
	 * @return Returns the acopBean.
	 */
	public Acop getAcopBean() {
		return acopBean;
	}
	/**
	 * @param acopBean The acopBean to set.
	 */
	public void setAcopBean(Acop acopBean) {
		this.acopBean = acopBean;
		
		accessColor = AccessColor.Background;
		// The new renderer starts with an empty cache, so rows re-read their colors from the new
		// bean on the next paint. listColor already exists because the constructor built it.
		cellRender = new ColorCellRenderer();
		listColor.setCellRenderer(cellRender);		
	}
	
	
	/**
	 * Sets the object to be customized.
	 */
	public void setObject(Object bean) {
		setAcopBean( (Acop) bean);
	}
	
}
