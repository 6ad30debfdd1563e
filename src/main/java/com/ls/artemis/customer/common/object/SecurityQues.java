/*
 * One security question, an id with its text; SecurityQuesDao returns arrays of these, either all
 * of them or those for the given ids.
 */
package com.ls.artemis.customer.common.object;

import java.io.Serializable;

/**
 * 安全问题
 */
public class SecurityQues implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id
	 */
	private String id;

	/**
	 * 问题
	 */
	private String question;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
