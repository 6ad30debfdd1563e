/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/** Cookies of the application's path. */
public class CookieUtils {

	/** A cookie for the application's path; a maxAge of 0 or less makes it last as long as the browser session. */
	public static Cookie createCookie(HttpServletRequest request, String name, String value, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		String path = request.getContextPath();
		cookie.setPath(path == null || path.isEmpty() ? "/" : path);
		cookie.setHttpOnly(true);
		cookie.setMaxAge(maxAge > 0 ? maxAge : -1);
		return cookie;
	}

	public static String getCookieValue(HttpServletRequest request, String name) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null || name == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (name.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}
}
