/*
 * Holds the parts of one SMS: subject, salutation, a body with positional parameters, a closing
 * line, the validation code, its lifetime in minutes as text, and the target number. Nothing here
 * fills the parameters into the body or puts the code into the text.
 */
package com.ls.artemis.customer.common.object;

import java.io.Serializable;

/**
 * 短信内容
 */
public class MobileContent implements Serializable {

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
	 * body参数
	 */
	private Object[] bodyParameters;

	/**
	 * 结尾
	 */
	private String end;

	/**
	 * 验证码
	 */
	private String validateCode;

	/**
	 * 失效时间
	 */
	private String invalidMinutes;

	/**
	 * 手机号
	 */
	private String targetMobile;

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

	public Object[] getBodyParameters() {
		return bodyParameters;
	}

	/**
	 * The array is stored as the same reference, so changing its elements after this call also
	 * changes what getBodyParameters returns.
	 */
	public void setBodyParameters(Object[] bodyParameters) {
		this.bodyParameters = bodyParameters;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public String getInvalidMinutes() {
		return invalidMinutes;
	}

	public void setInvalidMinutes(String invalidMinutes) {
		this.invalidMinutes = invalidMinutes;
	}

	public String getTargetMobile() {
		return targetMobile;
	}

	public void setTargetMobile(String targetMobile) {
		this.targetMobile = targetMobile;
	}
}
