/*
 * Links one customer to one security question by id, together with the answer; a customer with
 * several questions needs several instances, as RegisterCustomer's array shows.
 */
package com.ls.artemis.customer.account1.object;

import java.io.Serializable;

/**
 * 客户安全问题
 */
public class CustomerSecurityQues implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 客户Id
	 */
	private String custId;

	/**
	 * 问题Id
	 */
	private String quesId;

	/**
	 * 答案
	 */
	private String quesAnSw;

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getQuesId() {
		return quesId;
	}

	public void setQuesId(String quesId) {
		this.quesId = quesId;
	}

	public String getQuesAnSw() {
		return quesAnSw;
	}

	public void setQuesAnSw(String quesAnSw) {
		this.quesAnSw = quesAnSw;
	}
}
