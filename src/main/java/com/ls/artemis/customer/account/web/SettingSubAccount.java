/*
 * Changes a sub-account's enabled flag, its state value, or both, but only when the account exists
 * and its parent id equals the one supplied. Every method follows the same path: a null name gives
 * "0001", the account is looked up, a missing or foreign account gives "R008", the fields are set
 * on the loaded Customer, and AccountManager.updateAccount persists it.
 */
package com.ls.artemis.customer.account.web;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.platform.SystemException;
import com.ls.themis.core.account.AccountManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SettingSubAccount {
	public void modifySubAccountState(HttpServletRequest request,
			HttpServletResponse response,String parentId, String accountName, boolean enable)
			throws Exception {
		if (accountName != null) {
			Customer customer = (Customer) AccountManager.getInstance().getAccount(accountName);
			
			// A missing account and one owned by another parent fail with the same "R008", so
			// callers cannot tell them apart.
			if(customer==null||!parentId.equals(customer.getParentId()))
				throw new SystemException("R008");
			
			customer.setEnable(enable);
			AccountManager.getInstance().updateAccount(customer);
		} else {
			throw new SystemException("0001");
		}
	}

	public void modifySubAccountType(HttpServletRequest request,
			HttpServletResponse response,String parentId, String accountName, String newType)
			throws Exception {
		if (accountName != null) {
			Customer customer = (Customer) AccountManager.getInstance().getAccount(accountName);
			
			if(customer==null||!parentId.equals(customer.getParentId()))
				throw new SystemException("R008");
			
			// newType is stored through setState unchecked; any string the caller sends is saved.
			customer.setState(newType);
			AccountManager.getInstance().updateAccount(customer);
		} else {
			throw new SystemException("0001");
		}
	}

	public void modifySubStateAndType(HttpServletRequest request,
			HttpServletResponse response,String parentId, String accountName, boolean enable,
			String newType) throws Exception {
		if (accountName != null) {
			Customer customer = (Customer) AccountManager.getInstance().getAccount(accountName);
			
			if(customer==null||!parentId.equals(customer.getParentId()))
				throw new SystemException("R008");
			
			// Both fields are set on the same object before one updateAccount call, rather than
			// through two separate updates.
			customer.setEnable(enable);
			customer.setState(newType);
			AccountManager.getInstance().updateAccount(customer);
		} else {
			throw new SystemException("0001");
		}
	}
}
