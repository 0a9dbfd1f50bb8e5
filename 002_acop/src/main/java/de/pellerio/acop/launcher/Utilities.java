/*
 * Reads settings and turns command-line style arguments into a key/value map. Settings come from
 * the JVM system properties merged with a bundled resource file, loaded once and then kept in a
 * static field. The two argsToParameters overloads with a second parameter share one set of
 * parsing rules and differ only in whether the extra entries come from a Properties or a Map.
 */
package de.pellerio.acop.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class Utilities {
	public static final String SPIDER_CUSTOMACTION = "spider.customAction";
	public static final String EMPTY_STRING = "";
	public static final String WEBPAGE_LOCATION = "about.webpage";
	private static final String FILE_NAME = "acop/acop.properties";
	/**
	 * Null until the first getProperties call, then it holds the same object for every later call.
	 */
	private static Properties properties;
	
	public static String getAcopProperty(final String name){
		return getProperties().getProperty(name);
	}
	/**
	 * On the first call this takes the JVM's own system properties object and loads the resource
	 * into it, so file entries are added to and overwrite system properties. An IOException is
	 * printed and the partly loaded object is still returned.
	 */
	public static Properties getProperties(){
		if (properties==null){
			properties=System.getProperties();
			try (InputStream stream = Utilities.class.getClassLoader().getResourceAsStream(FILE_NAME)) {
				properties.load(stream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return properties;
	}
	public static Map<String, String> argsToParameters(final String[] args) {
		return argsToParameters(args, (Properties)null);
	}

		/**
		 * Each argument is split at its first '=', and an argument without one maps to the empty
		 * string. A key with the jnlp. prefix is also stored without it, so "jnlp.host=a" gives
		 * both "jnlp.host" and "host" mapped to "a".
		 */
		public static Map<String, String> argsToParameters(final String[] args, final Properties prop) {
			final LinkedHashMap<String, String> p = new LinkedHashMap<>();
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					int eq = args[i].indexOf('=');
					if (eq > -1) {
						String key = args[i].substring(0, eq);
						String val = args[i].substring(eq + 1);
						p.put(key, val);
						if (key.startsWith("jnlp.")) {
							p.put(key.substring(5), val);
						}
					} else {
						p.put(args[i], EMPTY_STRING);
						if (args[i].startsWith("jnlp.")) {
							p.put(args[i].substring(5), EMPTY_STRING);
						}
					}
				}
			}
			// These entries are added after the arguments, so a key present in both takes the
			// value from prop.
			if (prop != null) {
				for (Iterator<Object> it = prop.keySet().iterator(); it.hasNext();) {
					String key = (String) it.next();
					String val = prop.getProperty(key);
					p.put(key, val);

					if (key.startsWith("jnlp.")) {
						p.put(key.substring(5), val);
					}
				}
			}
			return p;
		}

		/**
		 * Follows the same rules as the Properties overload, with the extra entries read from a
		 * Map instead.
		 */
		public static Map<String, String> argsToParameters(final String[] args, final Map<String, String> prop) {
			final LinkedHashMap<String, String> p = new LinkedHashMap<>();
			if (args != null) {
				for (int i = 0; i < args.length; i++) {
					int eq = args[i].indexOf('=');
					if (eq > -1) {
						String key = args[i].substring(0, eq);
						String val = args[i].substring(eq + 1);
						p.put(key, val);
						if (key.startsWith("jnlp.")) {
							p.put(key.substring(5), val);
						}
					} else {
						p.put(args[i], EMPTY_STRING);
						if (args[i].startsWith("jnlp.")) {
							p.put(args[i].substring(5), EMPTY_STRING);
						}
					}
				}
			}
			if (prop != null) {
				for (Iterator<String> it = prop.keySet().iterator(); it.hasNext();) {
					String key = it.next();
					String val = prop.get(key);
					p.put(key, val);

					if (key.startsWith("jnlp.")) {
						p.put(key.substring(5), val);
					}
				}
			}
			return p;
		}
	}
