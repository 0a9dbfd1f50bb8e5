/*
 * Shows a modal about box with two tabs, one built from an ApplicationInfo and one from the
 * running JVM's system properties, above a button that disposes the dialog. Each child component
 * is created by its getter on first call and cached in a field, so initialize builds the whole
 * tree once through getContentPanel. The three public setters forward to the program tab after
 * construction and replace what it first took from the ApplicationInfo.
 */
package de.pellerio.acop.about;

import com.cosylab.application.AutoScalable;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

@AutoScalable
public class AboutDialog extends JDialog
{

	private static final long	 serialVersionUID	= 1L;
	private JPanel				 contentPanel		= null;
	private JButton				 closeButton		= null;
	private JTabbedPane			 tabPane			= null;
	private ProgramTabPanel		 programTabPanel	= null;
	private SystemTabPanel		 systemTabPanel		= null;
	/**
	 * Handed to the program tab when getProgramTabPanel first creates it; values passed to the
	 * setters later go straight to that tab and are not stored here.
	 */
	private ApplicationInfo info = null;

	public AboutDialog(Frame owner, ApplicationInfo info)
	{
		super(owner);
		this.info = info;
		initialize();
	}

	private void initialize()
	{
		setSize(500, 400);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setModal(true);
		setTitle("About");
		setContentPane(getContentPanel());
	}

	private JPanel getContentPanel()
	{
		if (contentPanel == null)
		{
			contentPanel = new JPanel(new GridBagLayout());
			// The tab pane takes all extra space (weights 1.0, fill BOTH), while the button row
			// keeps its preferred size and sits at the right edge.
			contentPanel
					.add(getTabPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
			contentPanel
					.add(getCloseButton(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		}
		return contentPanel;
	}

	private JTabbedPane getTabPanel()
	{
		if (tabPane == null)
		{
			tabPane = new JTabbedPane();
			tabPane.add("Program", getProgramTabPanel());
			tabPane.add("System", getSystemTabPanel());
		}
		return tabPane;
	}

	private ProgramTabPanel getProgramTabPanel()
	{
		if (programTabPanel == null)
			programTabPanel = new ProgramTabPanel(info);
		return programTabPanel;
	}

	private SystemTabPanel getSystemTabPanel()
	{
		if (systemTabPanel == null)
			systemTabPanel = new SystemTabPanel();
		return systemTabPanel;
	}

	private JButton getCloseButton()
	{
		if (closeButton == null)
		{
			closeButton = new JButton("Close");
			closeButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					dispose();
				}
			});
		}
		return closeButton;
	}
	
	public void setApplicationTitle(String applicationName)
	{
		getProgramTabPanel().setTitle(applicationName);
	}
	
	public void setResponsible(String responsibleName, String email, String phone)
	{
		getProgramTabPanel().setResponsible(responsibleName, email, phone);
	}
	
	/**
	 * The program tab creates its URL label while it is constructed, so this can be called any
	 * time after the dialog exists.
	 */
	public void setApplicationURL(String url)
	{
		getProgramTabPanel().setApplicationURL(url);
	}

	public static void main(String[] args)
	{
		// With an empty map and no resource names, every field comes only from JVM system
		// properties, so the tab shows null values unless those are set.
		new AboutDialog(null, new ApplicationInfo(new HashMap<>())).setVisible(true);
	}

}
