/*
 * Maps the account framework's generic AccountObject calls onto ICustomerService, with one object
 * serving as the account factory, the management factory and the provider. The service is looked
 * up from the application context on first use and then kept. Add and update act only when the
 * object is a Customer. A lookup by one name string becomes a Customer probe whose email, mobile
 * or name field is filled depending on the string's format.
 */
package com.ls.artemis.customer.account1.service;

import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.themis.core.account.AccountFactory;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.core.account.AccountProvider;
import com.ls.themis.core.account.management.AccountManagementFactory;
import com.ls.themis.platform.utils.ApplicationContextUtils;

public class CustomerAccountFactory implements AccountFactory,
		AccountManagementFactory,AccountProvider {
	private ICustomerService customerService;

	/**
	 * Resolved on the first call and stored in the field, so later calls reuse the same service.
	 */
	protected ICustomerService getCustomerService() {
		if (customerService == null) {
			customerService = ApplicationContextUtils
					.findInterfaceService(ICustomerService.class);
		}
		return customerService;
	}

	/**
	 * Objects that are not a Customer are ignored without error.
	 */
	public void addAccount(AccountObject account) throws Exception {
		if (account instanceof Customer) {
			Customer customer = (Customer) account;
			getCustomerService().addCustomer(customer);
		}
	}

	public void removeAccount(AccountObject account) throws Exception {

	}

	public void updateAccount(AccountObject account) throws Exception {
		if (account instanceof Customer) {
			Customer customer = (Customer) account;
			getCustomerService().updateCustomer(customer);
		}
	}

	@Override
	public AccountObject getAccount(String name) throws Exception {
		// The tests run in order: email first, then mobile, then plain name. For example, a string
		// matching isEmail sets only the email field. A null or empty name leaves the probe blank,
		// and it is still passed to getCustomer.
		Customer customer = new Customer();
		if (name != null && !"".equals(name)) {
			if (RegExpValidator.isEmail(name)) {
				customer.setEmail(name);
			} else if (RegExpValidator.isMobile(name)) {
				customer.setMobile(name);
			} else {
				customer.setName(name);
			}
		}
		return getCustomerService().getCustomer(customer);
	}

	/**
	 * Both factory getters return this, because the class implements both roles itself.
	 */
	@Override
	public AccountFactory getFactory() {
		return this;
	}

	public AccountManagementFactory getManagementFactory() {
		return this;
	}

}
