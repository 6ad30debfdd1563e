/*
 * Holds the parts of a text message to a customer's mobile: subject, salutation, body,
 * verification code, closing text and expiry, plus the target number. Each is a plain String field
 * with a getter and setter and no other logic, so values come back exactly as set and any unset
 * field reads as null. Implementing Serializable lets instances be written out and read back as a
 * whole.
 */
package com.ls.artemis.customer.account.object;

import java.io.Serializable;

/**
 * 客户手机实体类
 */
public class CustomerMobileContent implements Serializable {

	/**
	 * A fixed version id keeps serialized instances readable while the field set stays the same.
	 */
	private static final long serialVersionUID = -2542463318209690917L;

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
     * 验证码
     */
	private String verificationCode;
	
	/**
     * 结尾
     */
	private String end;
	
	/**
     * 失效时间
     */
	private String invalidMinutes;
	
	/**
     * 手机号
     */
	private String targetMobile;
	
	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/**
	 * The expiry is kept as text, so a caller must parse it before doing arithmetic with it.
	 */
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

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
	
}
