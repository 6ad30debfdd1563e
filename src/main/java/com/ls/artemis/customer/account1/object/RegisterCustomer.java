/*
 * Combines a customer's properties with the security questions it answers and the number of
 * questions to set. The object is built once through the constructor and has no setters for the
 * two added fields.
 */
package com.ls.artemis.customer.account1.object;

import org.springframework.beans.BeanUtils;

/**
 * 注册中的客户：客户信息及其安全问题
 */
public class RegisterCustomer extends Customer {

	private static final long serialVersionUID = 1L;

	/**
	 * 安全问题及答案
	 */
	private CustomerSecurityQues[] questions;

	/**
	 * 需设置的安全问题个数
	 */
	private int questionCount;

	public RegisterCustomer(Customer customer, CustomerSecurityQues[] questions, int questionCount) {
		BeanUtils.copyProperties(customer, this);
		// A null array becomes an empty one, so getQuestions never returns null; questionCount is
		// not checked against the array length.
		this.questions = questions == null ? new CustomerSecurityQues[0] : questions;
		this.questionCount = questionCount;
	}

	public CustomerSecurityQues[] getQuestions() {
		return questions;
	}

	public int getQuestionCount() {
		return questionCount;
	}
}
