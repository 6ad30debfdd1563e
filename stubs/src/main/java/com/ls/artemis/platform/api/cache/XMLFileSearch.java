/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.api.cache;

import java.io.File;
import java.net.URL;

/** Finds a file under the classpath: {@link #init(String)} looks it up, {@link #getXmlPath()} gives its absolute path or null. */
public class XMLFileSearch {

	private static final XMLFileSearch INSTANCE = new XMLFileSearch();

	private final ThreadLocal<String> path = new ThreadLocal<String>();

	public static XMLFileSearch getInstance() {
		return INSTANCE;
	}

	public void init(String name) {
		URL url = Thread.currentThread().getContextClassLoader().getResource(name);
		String found = null;
		if (url != null && "file".equals(url.getProtocol())) {
			try {
				found = new File(url.toURI()).getAbsolutePath();
			} catch (Exception e) {
				found = null;
			}
		}
		path.set(found);
	}

	public String getXmlPath() {
		return path.get();
	}
}
