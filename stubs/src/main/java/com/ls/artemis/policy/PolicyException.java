/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.policy;

/** A policy refused an action; its code goes back to the caller. */
public class PolicyException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	public PolicyException(String code) {
		super(code);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
