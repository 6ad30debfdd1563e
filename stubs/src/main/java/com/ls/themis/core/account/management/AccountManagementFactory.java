/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.account.management;

import com.ls.themis.core.account.AccountObject;

/** Stores accounts. */
public interface AccountManagementFactory {

	void addAccount(AccountObject object) throws Exception;

	void removeAccount(AccountObject object) throws Exception;

	void updateAccount(AccountObject object) throws Exception;
}
