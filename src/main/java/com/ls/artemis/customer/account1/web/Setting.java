/*
 * Receives a request, a response and a customer for setting the account; the method body performs
 * no action.
 */
package com.ls.artemis.customer.account1.web;

import com.ls.artemis.customer.account.object.Customer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Setting {

	public void settingCustomer(HttpServletRequest request
			, HttpServletResponse response
			, Customer inputCustomer) throws Exception  {
	}
	
	
	
}
