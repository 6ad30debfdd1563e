/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform;

/** An error the services answer with: its code goes back to the caller. */
public class SystemException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public SystemException(String code) {
		super(code);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
