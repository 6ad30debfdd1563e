/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.utils;

import com.ls.themis.core.session.UserSession;
import com.ls.themis.core.session.UserSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sign-in cookies: the cookie named {@link #getSessionKey()} holds a session id; the cookie named by that id
 * holds the user token of the session. A session that a REST service found for this request (by the Token)
 * is kept on the request under {@link #SESSION_KEY} and comes first.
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
		Object found = request.getAttribute(SESSION_KEY);
		if (found instanceof UserSession) {
			return (UserSession) found;
		}
		String sessionId = CookieUtils.getCookieValue(request, getSessionKey());
		String token = sessionId == null ? null : CookieUtils.getCookieValue(request, sessionId);
		return UserSessionManager.getInstance().getSession(token);
	}
}
