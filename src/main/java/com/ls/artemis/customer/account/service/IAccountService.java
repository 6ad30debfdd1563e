/*
 * Customer account operations that CustomerAccountFactory delegates to: add and update take a
 * Customer, while lookup by name returns the framework's AccountObject.
 */
package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.themis.core.account.AccountObject;

/**
 * 客户帐号类
 */
public interface IAccountService {

	void addAccount(Customer object)
			throws Exception;

	void updateAccount(Customer object)
			throws Exception;

	AccountObject getAccount(String accountName) throws Exception;
	
	public Customer[] getParentId(String parentId) throws Exception;

	void CancelAccount(String account) throws Exception;
}
