/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.utils;

import com.ls.themis.core.session.UserSession;
import com.ls.themis.core.session.UserSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sign-in cookies: the cookie named {@link #getSessionKey()} holds a session id; the cookie named by that id
 * holds the user token of the session.
 */
public class UserSessionUtils {

	public static final String SESSION_KEY = "ARTEMIS_SESSION";

	public static String getSessionKey() {
		return SESSION_KEY;
	}

	public static String createSessionIdKey() {
		return "S" + new GUID().toRawString();
	}

	public static UserSession getSession(HttpServletRequest request, HttpServletResponse response) {
		String sessionId = CookieUtils.getCookieValue(request, getSessionKey());
		String token = sessionId == null ? null : CookieUtils.getCookieValue(request, sessionId);
		return UserSessionManager.getInstance().getSession(token);
	}
}
