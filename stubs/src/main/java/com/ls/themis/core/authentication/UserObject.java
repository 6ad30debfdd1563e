/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.authentication;

import com.ls.themis.core.account.AccountObject;

/** A signed-in user and its account. */
public interface UserObject {

	AccountObject getAccountObject();

	void setAccountObject(AccountObject accountObject);
}
