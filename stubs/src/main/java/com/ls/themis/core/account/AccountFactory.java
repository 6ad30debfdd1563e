/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.account;

/** Loads accounts by name. */
public interface AccountFactory {

	AccountObject getAccount(String accountName) throws Exception;
}
