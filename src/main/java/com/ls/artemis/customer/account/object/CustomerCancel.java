/*
 * Adds one cancellation time to the account-module customer and inherits every other field;
 * cancelTime stays null until set.
 */
package com.ls.artemis.customer.account.object;

import java.util.Date;

/**
 * 注销的客户
 */
public class CustomerCancel extends Customer {

	private static final long serialVersionUID = 1L;

	/**
	 * 注销时间
	 */
	private Date cancelTime;

	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		this.cancelTime = cancelTime;
	}
}
