/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The security properties of the current thread (the request and response being served). */
public class SecurityContext {

	private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<SecurityContext>() {
		@Override
		protected SecurityContext initialValue() {
			return new SecurityContext();
		}
	};

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public static SecurityContext getCurrentContext() {
		return CURRENT.get();
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public HttpServletRequest getRequest() {
		return (HttpServletRequest) getProperty("HttpServletRequest");
	}

	public HttpServletResponse getResponse() {
		return (HttpServletResponse) getProperty("HttpServletResponse");
	}
}
