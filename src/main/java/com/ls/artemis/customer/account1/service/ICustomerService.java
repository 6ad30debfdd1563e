/*
 * Contract for creating, updating and loading customers; getCustomer takes a partly filled
 * Customer as the query and returns the matching record.
 */
package com.ls.artemis.customer.account1.service;

import com.ls.artemis.customer.account1.object.Customer;

public interface ICustomerService {
	public void addCustomer(Customer customer) throws Exception;
	public void updateCustomer(Customer customer) throws Exception;
	public Customer getCustomer(Customer customer) throws Exception;
}
