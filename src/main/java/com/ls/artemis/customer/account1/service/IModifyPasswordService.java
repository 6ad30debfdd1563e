/*
 * Contract for changing a customer's password, given the old and the new password.
 */
package com.ls.artemis.customer.account1.service;

import com.ls.artemis.customer.account1.object.Customer;

public interface IModifyPasswordService {
	public void modifyCustomerPwd(Customer customer,String oldPwd,String newPwd);
}
