/*
 * Collects contact, release and name strings for the about box. Each key is looked up first in the
 * JVM-wide system properties and then in a caller-supplied map. Named classpath resources are
 * loaded into those system properties before the lookups, so their values win over the map and
 * stay visible to the rest of the program.
 */
package de.pellerio.acop.about;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class ApplicationInfo
{

	public static final String	 CONTACT_NAME			= "contact.name";
	public static final String	 CONTACT_MAIL			= "contact.mail";
	public static final String	 CONTACT_PHONE			= "contact.phone";

	public static final String	 RELEASE_DATE			= "app.release.date";
	public static final String	 RELEASE_VERSION		= "app.release.version";

	public static final String	 APPLICATION			= "app.name";
	
	
	
	private String version;
	private String date;
	private String responsible;
	private String email;
	private String phone;
	private String application;
	
	/**
	 * properties must not be null, because each lookup calls get on it; propertiesResources may be
	 * left out, giving an empty array.
	 */
	public ApplicationInfo(Map<String, String> properties, String ... propertiesResources)
	{
		initialize(properties, propertiesResources);
	}
	
	private void initialize(Map<String, String> properties, String ... propertiesResources)
	{
		Properties systemProps = System.getProperties();
		
		// load properties from given properties resources
		if (propertiesResources != null)
		{
			for (int i = 0; i < propertiesResources.length; i++)
			{
				// A resource that cannot be opened or parsed is skipped without notice; resources
				// load in the given order, so a key in a later one overwrites the same key from an
				// earlier one.
				try(InputStream stream = getClass().getClassLoader().getResourceAsStream(propertiesResources[i]))
				{
					systemProps.load(stream);
				} catch (Exception e)
				{
				}
			}
		}

		// The map value is only the default: if "contact.name" is set both as a system property
		// and in the map, the system property is returned.
		responsible = systemProps.getProperty(CONTACT_NAME, properties.get(CONTACT_NAME));
		email = systemProps.getProperty(CONTACT_MAIL, properties.get(CONTACT_MAIL));
		phone = systemProps.getProperty(CONTACT_PHONE, properties.get(CONTACT_PHONE));
		application = systemProps.getProperty(APPLICATION, properties.get(APPLICATION));
		date = systemProps.getProperty(RELEASE_DATE, properties.get(RELEASE_DATE));
		version = systemProps.getProperty(RELEASE_VERSION, properties.get(RELEASE_VERSION));
	}

	/**
	 * @return the version
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * @return the date
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * @return the responsible
	 */
	public String getResponsible()
	{
		return responsible;
	}

	/**
	 * @return the email
	 */
	public String getEmail()
	{
		return email;
	}

	/**
	 * @return the phone
	 */
	public String getPhone()
	{
		return phone;
	}

	/**
	 * @return the application
	 */
	public String getApplication()
	{
		return application;
	}
	
	
	
	
}
