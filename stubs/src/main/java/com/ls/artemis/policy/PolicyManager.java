/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.policy;

import com.ls.artemis.policy.simple.SimplePolicyParameter;
import com.ls.themis.core.authentication.UserObject;

/** Policies: this project configures none, so every action passes. */
public class PolicyManager {

	private static final PolicyManager INSTANCE = new PolicyManager();

	public static PolicyManager getInstance() {
		return INSTANCE;
	}

	public PolicyManager getProvider() {
		return this;
	}

	public PolicyManager getFactory() {
		return this;
	}

	public void police(UserObject userObject, String policyType, SimplePolicyParameter parameter)
			throws PolicyException {
		// no policy is configured for any type: the action passes
	}
}
