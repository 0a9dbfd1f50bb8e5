/*
 * Builds the program tab: a large title, release version and date, a link label, the responsible
 * contact with phone, and two logo blocks side by side with small link labels. Construction lays
 * out all parts through lazy getters and then fills title and contact from the ApplicationInfo,
 * while version and date are read once and never change afterwards. The title has to be set before
 * setResponsible, because the mail link's subject is taken from the title text at that moment.
 */
package de.pellerio.acop.about;

import com.cosylab.gui.components.HyperLinkLabel;
import com.cosylab.gui.components.util.IconHelper;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProgramTabPanel extends JPanel
{

	private static final long serialVersionUID = 1L;
	private JPanel authorPanel = null;
	private JPanel mainPanel = null;
	private JLabel responsibleLabel = null;
	private JLabel phoneLabel = null;
	private JPanel contactPanel = null;
	private JLabel titleLabel = null;
	private JPanel releasePanel = null;
	private HyperLinkLabel urlLabel = null;

	/**
	 * Mail link opened when the responsible label is clicked; it stays null until setResponsible
	 * gets a non-null email, and keeps its old value when a later call passes null.
	 */
	private URI mailURI = null;
	private ApplicationInfo applicationInfo = null;
	
	public ProgramTabPanel(ApplicationInfo info)
	{
		super();
		this.applicationInfo = info;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		
		// Rows 0 to 2 span both columns; row 3 puts the main and author panels next to each other
		// with equal horizontal weight.
		setLayout(new GridBagLayout());
		add(getTitleLabel(), new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(11, 11, 5, 11), 0, 0));
		add(getReleasePanel(), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 11, 5, 11), 0, 0));
		add(getContactPanel(), new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 11, 11, 11), 0, 0));
		add(getMainPanel(), new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5, 11, 5, 11), 0, 0));
		add(getAuthorPanel(), new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(5, 11, 11, 11), 0, 0));
		// Runs before setResponsible so that the mail subject built there contains the application
		// name.
		setTitle(applicationInfo.getApplication());
		setResponsible(applicationInfo.getResponsible(), applicationInfo.getEmail(), applicationInfo.getPhone());
	}
	

	/**
	 * This method initializes releasePanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getReleasePanel()
	{
		if (releasePanel == null)
		{
			releasePanel = new JPanel(new GridBagLayout());
			
			releasePanel.add(new JLabel("Release Version: "), new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 11, 5, 5), 0, 0));
			// Version and date are copied into new labels only here; no setter updates them later.
			releasePanel.add(new JLabel(applicationInfo.getVersion()), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
			releasePanel.add(new JLabel("Release Date: "), new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 11, 5, 5), 0, 0));
			releasePanel.add(new JLabel(applicationInfo.getDate()), new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		}
		return releasePanel;
	}

	/**
	 * This method initializes contactPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getContactPanel()
	{
		if (contactPanel == null)
		{
			contactPanel = new JPanel(new GridBagLayout());
			
			// The URL label is created here during construction, which is what lets
			// setApplicationURL use the field directly.
			contactPanel.add(getURLLabel(), new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 11, 5, 11), 0, 0));
			
			
			contactPanel.add(new JLabel("Responsible: "), new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 11, 5, 5), 0, 0));
			contactPanel.add(getResponsibleLabel(), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
			contactPanel.add(new JLabel("Phone: "), new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 11, 5, 5), 0, 0));
			contactPanel.add(getPhoneLabel(), new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 11), 0, 0));
		}
		return contactPanel;
	}

	/**
	 * This method initializes responsibleLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getResponsibleLabel()
	{
		if (responsibleLabel == null)
		{
			responsibleLabel = new JLabel();
			responsibleLabel.setForeground(Color.BLUE);
			// A click opens the desktop mail client with mailURI and does nothing while no email
			// has been set; a launch failure is only printed. Entering the label switches the
			// pointer to a hand cursor.
			responsibleLabel.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					if (mailURI == null)
						return;

					try
					{
						Desktop.getDesktop().mail(mailURI);
					} catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}

				@Override
				public void mouseEntered(MouseEvent e)
				{
					e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
			});
		}
		return responsibleLabel;
	}

	/**
	 * This method initializes phoneLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getPhoneLabel()
	{
		if (phoneLabel == null)
		{
			phoneLabel = new JLabel();
		}
		return phoneLabel;
	}

	/**
	 * This method initializes titleLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getTitleLabel()
	{
		if (titleLabel == null)
		{
			titleLabel = new JLabel();
			// Scales the current font by 1.8, so a 12-point font becomes 21.6 points.
			titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize()*1.8f));
		}
		return titleLabel;
	}

	/**
	 * This method initializes urlLabel	
	 * 	
	 * @return com.cosylab.gui.components.HyperLinkLabel	
	 */
	private HyperLinkLabel getURLLabel()
	{
		if (urlLabel == null)
		{
			urlLabel = new HyperLinkLabel();
			
		}
		return urlLabel;
	}

	public void setTitle(String title)
	{
		getTitleLabel().setText(title);
	}

	/**
	 * The text is shown before the link target is parsed, so it stays visible when a
	 * URISyntaxException is caught and printed.
	 */
	public void setApplicationURL(String url)
	{
		this.urlLabel.setText(url);
		
		try
		{
			this.urlLabel.setHyperLink(url);
		} catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
	}

	public void setResponsible(String name, String email, String phone)
	{
		// A missing name or email is shown as a placeholder, giving "Unknown (Unknown e-mail)"
		// when both are null; a null phone goes to the label as is.
		if (name == null)
		{
			name = "Unknown";
		}
		
		String mail;
		if (email == null)
			mail = "Unknown e-mail";
		else
			mail = email;
		
		getResponsibleLabel().setText(name + " (" + mail + ")");
		getPhoneLabel().setText(phone);
		
		try
		{
			// Only spaces in the title are escaped, so a title "My App" gives the subject
			// "My%20App"; a null title or other characters the URI parser rejects end in the catch
			// below, which prints the error and leaves mailURI as it was.
			if (email != null)
			{
				StringBuilder sb = new StringBuilder("mailto:");
				sb.append(email);
				sb.append("?subject=");
				sb.append(getTitleLabel().getText().replace(" ", "%20"));
				// The tooltip is set before the URI is parsed, so it shows the link text even when
				// parsing fails.
				getResponsibleLabel().setToolTipText(sb.toString());
				mailURI = new URI(sb.toString());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This method initializes mainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getMainPanel()
	{
		if (mainPanel == null)
		{
			try
			{
				// The panel is assigned before anything that can throw, so a caught
				// URISyntaxException leaves an empty or partly filled panel rather than null, and
				// the getter will not build it again.
				mainPanel = new JPanel(new GridBagLayout());
				
				Icon icon = IconHelper.createIcon("desy_logo.gif");
				int width = 80;
				int height = 80;
				// Scales the logo to 80 pixels wide keeping its aspect ratio (-1 height), then, if
				// it is still taller than 80, to 80 high instead; a 160x240 image becomes 80x120
				// and then about 53x80.
				icon = new ImageIcon(((ImageIcon)icon).getImage().getScaledInstance(width, -1, Image.SCALE_SMOOTH));
				if (icon.getIconHeight() > height)
					icon = new ImageIcon(((ImageIcon)icon).getImage().getScaledInstance(-1, ((height > 0)?height:1), Image.SCALE_SMOOTH));
				
				JLabel desyLogo = new JLabel(icon);
				
				Font font;
				HyperLinkLabel linkLabel = new HyperLinkLabel("www.lab.example", "http://www.lab.example");
				font = linkLabel.getFont();
				// Link text uses 80% of the label's font size in plain style, so 12 points becomes
				// 9.6.
				font = font.deriveFont(font.getSize()*0.8f).deriveFont(Font.PLAIN);
				linkLabel.setFont(font);
				
				mainPanel.add(desyLogo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
				mainPanel.add(linkLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			} catch (URISyntaxException e)
			{
				e.printStackTrace();
			}
		}
		return mainPanel;
	}

	/**
	 * This method initializes authorPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAuthorPanel()
	{
		if (authorPanel == null)
		{
			// As in getMainPanel, the panel exists before its content is built, so a caught error
			// leaves it partly filled but not null.
			authorPanel = new JPanel(new GridBagLayout());
			
			try
			{
				JLabel cosyLogo = new JLabel(IconHelper.createIcon("logo_cosylab.gif"));
				authorPanel.add(cosyLogo, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 1, 5), 0, 0));
				
				// The smaller plain font is derived from the logo label's font and applied to the
				// link label below.
				Font font = cosyLogo.getFont();
				font = font.deriveFont(font.getSize()*0.8f).deriveFont(Font.PLAIN);
				
				JLabel linkLabel = new HyperLinkLabel("www.vendor.example", "http://www.vendor.example");
				linkLabel.setFont(font);
				authorPanel.add(linkLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			} catch (URISyntaxException e)
			{
				e.printStackTrace();
			}

		}
		return authorPanel;
	}

}
