/*
 * Adapts the account framework's factory, provider and management interfaces to IAccountService,
 * getting that service from the application context on first use and keeping it in one field. Add
 * and update forward only Customer instances and skip other AccountObject types without error.
 */
package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.themis.core.account.AccountFactory;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.core.account.AccountProvider;
import com.ls.themis.core.account.management.AccountManagementFactory;
import com.ls.themis.platform.utils.ApplicationContextUtils;

public class CustomerAccountFactory implements AccountFactory, AccountProvider,
		AccountManagementFactory {

	/**
	 * Null until the first add, update or lookup call, and each of those calls fills it before
	 * use.
	 */
	private IAccountService accountService;
	
	public void addAccount(AccountObject object) throws Exception {
		if(accountService == null)
			accountService = ApplicationContextUtils.findInterfaceService(IAccountService.class);
		if(object instanceof Customer){
			Customer customer = (Customer)object;
			accountService.addAccount(customer);
		}
	}

	/**
	 * Removal is a no-op, so nothing here reaches the account service.
	 */
	public void removeAccount(AccountObject object) throws Exception {
	}

	public void updateAccount(AccountObject object) throws Exception {
		if(accountService == null)
			accountService = ApplicationContextUtils.findInterfaceService(IAccountService.class);
		if(object instanceof Customer){
			Customer customer = (Customer)object;
			accountService.updateAccount(customer);
		}
	}

	@Override
	public AccountObject getAccount(String accountName) throws Exception {
		if(accountService == null)
			accountService = ApplicationContextUtils.findInterfaceService(IAccountService.class);
		return accountService.getAccount(accountName);
	}

	@Override
	public AccountFactory getFactory() {
		return this;
	}

	public AccountManagementFactory getManagementFactory() {
		return this;
	}

}
