/*
 * Declares customer lookups: an existence check and a password fetch by customer id.
 */
package com.ls.artemis.customer.authentication.dao;

public interface IAuthenticationDao {
	int checkCustomer(String customerId);
	
	String queryPassWordById(String customerId);
}
