/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings: system-config.properties on the classpath; a JVM system property of the same name wins.
 * A missing key answers the key itself.
 */
public class SystemConfigUtils {

	public static final String FILE = "system-config.properties";

	private static final Properties PROPERTIES = new Properties();

	static {
		try (InputStream in = SystemConfigUtils.class.getClassLoader().getResourceAsStream(FILE)) {
			if (in != null) {
				PROPERTIES.load(new java.io.InputStreamReader(in, "UTF-8"));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + FILE, e);
		}
	}

	public static String getStringProperty(String key) {
		return System.getProperty(key, PROPERTIES.getProperty(key, key));
	}

	public static int getIntProperty(String key) {
		return Integer.parseInt(getStringProperty(key).trim());
	}
}
