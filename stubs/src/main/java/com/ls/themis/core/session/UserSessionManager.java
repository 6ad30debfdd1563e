/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The sessions of the signed-in users, by user token. */
public class UserSessionManager {

	private static final UserSessionManager INSTANCE = new UserSessionManager();

	private final Map<String, UserSession> sessions = new ConcurrentHashMap<String, UserSession>();

	public static UserSessionManager getInstance() {
		return INSTANCE;
	}

	public UserSession createSession(String id) {
		UserSession session = new UserSession(id);
		sessions.put(id, session);
		return session;
	}

	public UserSession getSession(String id) {
		return id == null ? null : sessions.get(id);
	}

	public UserSession removeSession(String id) {
		return id == null ? null : sessions.remove(id);
	}
}
