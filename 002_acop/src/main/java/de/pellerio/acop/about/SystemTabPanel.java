/*
 * Shows facts about the running JVM: operating system, Java version and vendor with a link to the
 * vendor's URL, the Java home directory, and the classpath with one entry per line. The
 * constructor first builds the grid of captions and value components through lazy getters, then
 * initializeData fills them from the Properties object taken from System.getProperties when the
 * panel is created. The placeholder texts set in the getters are overwritten by that second step.
 */
package de.pellerio.acop.about;

import com.cosylab.gui.components.HyperLinkLabel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URISyntaxException;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SystemTabPanel extends JPanel
{

	private static final long	  serialVersionUID							 = 1L;
	
	// system properties
	private Properties properties = System.getProperties();
	
	// layout components
	private JLabel							 systemOSPropertyLabel							= null;
	private HyperLinkLabel							 systemJavaPropertyLabel						= null;
	private JTextArea					 systemJavaClasspathPropertyArea				= null;
	private JTextArea					 systemJavaDirPropertyArea						= null;
	private JScrollPane			 classpathScroll								= null;
	private JScrollPane			 dirScroll										= null;

	/**
	 * This is the default constructor
	 */
	public SystemTabPanel()
	{
		super();
		// initializeData works on the same cached components that initialize has already added to
		// the panel, so it only replaces their text and scroll positions.
		initialize();
		initializeData();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		setLayout(new GridBagLayout());
		JLabel titleLabel = new JLabel("System Information");
		// A fixed 18-point size, unlike the program tab's title, which scales the default font.
		titleLabel.setFont(titleLabel.getFont().deriveFont(18.0f));
		add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 11, 5, 11), 0, 0));
		
		// Captions sit in column 0 aligned right and values in column 1 aligned left; only the
		// classpath row has vertical weight, so it takes any extra height.
		add(new JLabel("Operating System:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 11, 5, 5), 0, 0));
		add(new JLabel("Java Version:"), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 11, 5, 5), 0, 0));
		add(new JLabel("Java Directory:"), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 11, 5, 5), 0, 0));
		add(new JLabel("Java Classpath:"), new GridBagConstraints(0, 4, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 11, 5, 5), 0, 0));
		
		add(getSystemOSPropertyLabel(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		add(getSystemJavaPropertyLabel(), new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		// Directory and classpath text areas sit in scroll panes so long paths can be scrolled
		// within their cells.
		add(getDirScroll(), new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 11), 0, 0));
		add(getClasspathScroll(), new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 11, 11), 0, 0));
	}
	

	/**
	 * This method initializes dirScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getDirScroll()
	{
		if (dirScroll == null)
		{
			dirScroll = new JScrollPane(getSystemJavaDirPropertyArea());
		}
		return dirScroll;
	}

	/**
	 * This method initializes classpathScroll	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getClasspathScroll()
	{
		if (classpathScroll == null)
		{
			classpathScroll = new JScrollPane(getSystemJavaClasspathPropertyArea());
		}
		return classpathScroll;
	}

	/**
	 * This method initializes systemOSPropertyLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getSystemOSPropertyLabel()
	{
		if (systemOSPropertyLabel == null)
		{
			systemOSPropertyLabel = new JLabel();
			systemOSPropertyLabel.setText("os");
		}
		return systemOSPropertyLabel;
	}

	/**
	 * This method initializes systemJavaPropertyLabel	
	 * 	
	 * @return com.cosylab.gui.components.HyperLinkLabel	
	 */
	private HyperLinkLabel getSystemJavaPropertyLabel()
	{
		if (systemJavaPropertyLabel == null)
		{
			systemJavaPropertyLabel = new HyperLinkLabel();
			try
			{
				// The link target is the java.vendor.url property; a URISyntaxException from it is
				// only printed and the label is still created.
				systemJavaPropertyLabel.setHyperLink(getVendorURI());
			} catch (URISyntaxException e1)
			{
				e1.printStackTrace();
			}
			systemJavaPropertyLabel.setText("Java Version");
		}
		return systemJavaPropertyLabel;
	}

	/**
	 * This method initializes systemJavaClasspathPropertyArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getSystemJavaClasspathPropertyArea()
	{
		if (systemJavaClasspathPropertyArea == null)
		{
			systemJavaClasspathPropertyArea = new JTextArea();
			systemJavaClasspathPropertyArea.setBounds(0, 0, 160, 120);
			systemJavaClasspathPropertyArea.setMargin(new Insets(1,3,1,3));
			// Read-only, so the text can be selected and copied but not changed.
			systemJavaClasspathPropertyArea.setEditable(false);
		}
		return systemJavaClasspathPropertyArea;
	}

	/**
	 * This method initializes systemJavaDirPropertyArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getSystemJavaDirPropertyArea()
	{
		if (systemJavaDirPropertyArea == null)
		{
			systemJavaDirPropertyArea = new JTextArea();
			systemJavaDirPropertyArea.setBounds(0, 0, 160, 120);
			systemJavaDirPropertyArea.setMargin(new Insets(1,3,1,3));
			systemJavaDirPropertyArea.setEditable(false);
		}
		return systemJavaDirPropertyArea;
	}

	// system properties getter 
	
	private String getVendorURI()
	{
		// Each getter reads one standard JVM property key from the properties field; a key that is
		// absent gives null.
		return properties.getProperty("java.vendor.url");
	}

	private String getOSName()
	{
		return properties.getProperty("os.name");
	}

	private String getOSVersion()
	{
		return properties.getProperty("os.version");
	}

	private String getOSArch()
	{
		return properties.getProperty("os.arch");
	}

	private String getJavaVersion()
	{
		return properties.getProperty("java.version");
	}
	
	private String getJavaVendor()
	{
		return properties.getProperty("java.vendor");
	}
	
	private String getJavaClasspath()
	{
		return properties.getProperty("java.class.path");
	}

	private String getJavaDir()
	{
		return properties.getProperty("java.home");
	}
	
	private void initializeData()
	{
		// The label reads name, then version, then architecture in parentheses.
		getSystemOSPropertyLabel().setText(getOSName() + " " + getOSVersion() + " (" + getOSArch() + ")");
		getSystemJavaPropertyLabel().setText("Java " + getJavaVersion() + " by " + getJavaVendor());
		// path.separator is used as a regular expression; ":" and ";" are not special in a regex,
		// so "a.jar:b.jar" becomes "a.jar" and "b.jar" on separate lines.
		getSystemJavaClasspathPropertyArea().setText(getJavaClasspath().replaceAll(System.getProperty("path.separator"), "\n"));
		getSystemJavaDirPropertyArea().setText(getJavaDir());
		
		// Puts both scroll bars back at their start so each area opens at the top-left of its
		// text.
		getClasspathScroll().getHorizontalScrollBar().setValue(0);
		getClasspathScroll().getVerticalScrollBar().setValue(0);
		
		getDirScroll().getHorizontalScrollBar().setValue(0);
		getDirScroll().getVerticalScrollBar().setValue(0);
		
	}

}
