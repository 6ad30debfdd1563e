/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.platform.authentication.object;

import com.ls.themis.core.account.AccountObject;
import com.ls.themis.core.authentication.UserObject;

/** A user holding its account. */
public class SimpleUserObject implements UserObject {

	private AccountObject accountObject;

	public SimpleUserObject() {
	}

	public SimpleUserObject(AccountObject accountObject) {
		this.accountObject = accountObject;
	}

	public AccountObject getAccountObject() {
		return accountObject;
	}

	public void setAccountObject(AccountObject accountObject) {
		this.accountObject = accountObject;
	}
}
