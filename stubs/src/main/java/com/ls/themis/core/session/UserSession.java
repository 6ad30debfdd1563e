/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.session;

import com.ls.themis.core.authentication.UserObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The values kept for one signed-in user token; the user is kept as "UserInfo". */
public class UserSession {

	public static final String USER_INFO = "UserInfo";

	private final String id;

	private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

	public UserSession(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
	}

	public UserObject getUserInfo() {
		return (UserObject) getValue(USER_INFO);
	}
}
