/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.account;

/** An account that can sign in. */
public interface AccountObject {

	String getPassword();

	void setPassword(String password);
}
