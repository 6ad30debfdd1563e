/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.account;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The accounts: adding and updating go to the provider registered for the object's nearest class; loading by name
 * goes to the default provider. Configured in the Spring context.
 */
public class AccountManager {

	private static final AccountManager INSTANCE = new AccountManager();

	private final Map<Class<?>, AccountProvider> providers = new LinkedHashMap<Class<?>, AccountProvider>();

	private AccountProvider provider;

	public static AccountManager getInstance() {
		return INSTANCE;
	}

	public void setProviders(Map<Class<?>, AccountProvider> providers) {
		this.providers.clear();
		this.providers.putAll(providers);
	}

	public void setProvider(AccountProvider provider) {
		this.provider = provider;
	}

	public AccountProvider getProvider() {
		if (provider == null) {
			throw new IllegalStateException("no account provider is configured");
		}
		return provider;
	}

	public AccountProvider getProvider(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			AccountProvider p = providers.get(c);
			if (p != null) {
				return p;
			}
		}
		return getProvider();
	}

	public AccountObject getAccount(String accountName) throws Exception {
		return getProvider().getFactory().getAccount(accountName);
	}

	public void addAccount(AccountObject object) throws Exception {
		getProvider(object.getClass()).getManagementFactory().addAccount(object);
	}

	public void updateAccount(AccountObject object) throws Exception {
		getProvider(object.getClass()).getManagementFactory().updateAccount(object);
	}
}
