/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.policy.simple;

import java.util.HashMap;
import java.util.Map;

/** What a policy is asked about: the caller's address, whether the action succeeded, and named values. */
public class SimplePolicyParameter {

	private String remoteAdd;

	private boolean actionState;

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void setRemoteAdd(String remoteAdd) {
		this.remoteAdd = remoteAdd;
	}

	public String getRemoteAdd() {
		return remoteAdd;
	}

	public void setActionState(boolean actionState) {
		this.actionState = actionState;
	}

	public boolean isActionState() {
		return actionState;
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getValue(String name) {
		return values.get(name);
	}
}
