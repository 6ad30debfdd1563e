/*
 * Holds the parts of one outgoing mail: subject, salutation, body, a link, a closing line, how
 * long it stays valid, and the recipient address. Every field is a string, invalidHours included,
 * so a number of hours is passed as text such as "24". Nothing here assembles the parts or checks
 * the address, and unset fields stay null.
 */
package com.ls.artemis.customer.common.object;

import java.io.Serializable;

/**
 * 邮件内容
 */
public class EmailContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 主题
	 */
	private String subject;

	/**
	 * 称谓
	 */
	private String salutation;

	/**
	 * body主体
	 */
	private String body;

	/**
	 * 链接
	 */
	private String url;

	/**
	 * 结尾
	 */
	private String end;

	/**
	 * 失效时间
	 */
	private String invalidHours;

	/**
	 * 收件邮箱
	 */
	private String targetEmailAccount;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSalutation() {
		return salutation;
	}

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getInvalidHours() {
		return invalidHours;
	}

	public void setInvalidHours(String invalidHours) {
		this.invalidHours = invalidHours;
	}

	public String getTargetEmailAccount() {
		return targetEmailAccount;
	}

	public void setTargetEmailAccount(String targetEmailAccount) {
		this.targetEmailAccount = targetEmailAccount;
	}
}
