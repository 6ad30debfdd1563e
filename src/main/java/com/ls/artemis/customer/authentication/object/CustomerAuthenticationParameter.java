/*
 * Immutable carrier for one sign-in attempt. Username and password satisfy
 * AuthenticationParameter, while the validator code and the timeout are extra values with their
 * own getters. All four are set once in the constructor and stored as given, nulls included.
 */
package com.ls.artemis.customer.authentication.object;

import com.ls.themis.core.authentication.AuthenticationParameter;

public class CustomerAuthenticationParameter 
	implements AuthenticationParameter {
	
	private String username;
	
	private String password;
	
	private String validatorCode;
	
	private int timeout;
	
	public CustomerAuthenticationParameter(String username,String password,String validatorCode,int timeout){
		this.username = username;
		this.password = password;
		this.validatorCode = validatorCode;
		this.timeout = timeout;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	public String getValidatorCode() {
		return validatorCode;
	}

	public int getTimeout() {
		return timeout;
	}

}
