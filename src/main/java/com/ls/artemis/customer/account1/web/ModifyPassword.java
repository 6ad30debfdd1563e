/*
 * Checks a password-change request at the web layer, then hands the customer, the old password and
 * the new password to a service looked up from the application context. Only the new password and
 * its confirmation are checked here.
 */
package com.ls.artemis.customer.account1.web;

import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.service.IModifyPasswordService;
import com.ls.artemis.platform.SystemException;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ModifyPassword {
	private IModifyPasswordService modifyPasswordService;

	/**
	 * Looks the service up again on every call; the field only keeps the latest result.
	 */
	protected IModifyPasswordService getModifyPasswordService() {
		this.modifyPasswordService = ApplicationContextUtils.findInterfaceService(IModifyPasswordService.class);
		return this.modifyPasswordService;
	}

	public void modifyCustomerPwd(HttpServletRequest request, HttpServletResponse response, Customer customer, String oldPwd, String newPwd, String confirmPwd) {
		// A null or empty new password fails with M001 before the confirmation is compared (M002),
		// so the service only ever sees a non-empty, confirmed password.
		if ((newPwd == null) || (newPwd.equals(""))) {
			throw new SystemException("M001");
		}
		if (!newPwd.equals(confirmPwd)) {
			throw new SystemException("M002");
		}
		getModifyPasswordService().modifyCustomerPwd(customer, oldPwd, newPwd);
	}
}
