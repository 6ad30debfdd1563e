/*
 * Carries the username, pay password, validator code and session timeout of a pay-type login into
 * the authentication framework, which reads the pay password through getPassword.
 */
package com.ls.artemis.customer.authentication.object;

import com.ls.themis.core.authentication.AuthenticationParameter;

public class CustomerAuthenticationPayParameter 
	implements AuthenticationParameter {
	
	private String username;
	
	private String payPassword;
	
	private String validatorCode;
	
	/**
	 * Set by AuthenticationService.logon to 12 * 60 * 60 = 43200 when the platform is "mobile",
	 * otherwise 0.
	 */
	private int timeout;
	
	public CustomerAuthenticationPayParameter(String username,String payPassword,String validatorCode,int timeout){
		this.username = username;
		this.payPassword = payPassword;
		this.validatorCode = validatorCode;
		this.timeout = timeout;
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Returns the pay password, so framework code that calls getPassword on an
	 * AuthenticationParameter gets the pay password for this type.
	 */
	@Override
	public String getPassword() {
		return payPassword;
	}

	public void clone(AuthenticationParameter parameter) {
	}

	public void setPassword(String payPassword) {
		this.payPassword = payPassword;
	}

	public String getValidatorCode() {
		return validatorCode;
	}

	public void setValidatorCode(String validatorCode) {
		this.validatorCode = validatorCode;
	}

	public int getTimeout() {
		return timeout;
	}

}
