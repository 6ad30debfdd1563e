/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.account;

import com.ls.themis.core.account.management.AccountManagementFactory;

/** Gives the factories of one kind of account. */
public interface AccountProvider {

	AccountFactory getFactory();

	AccountManagementFactory getManagementFactory();
}
