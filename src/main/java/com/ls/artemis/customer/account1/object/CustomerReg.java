/*
 * Base registration record for an invited sub-account: the invitee's id, name and email, the
 * parent account id, a verification state, and the emailed code with its generation time. No
 * expiry is stored, so any age check has to compute one from the generation time. The parent
 * accessors are getParentid and setParentid with a lower-case i, unlike Customer's getParentId, so
 * bean-property copying between the two treats them as different properties.
 */
package com.ls.artemis.customer.account1.object;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户注册信息（子账户邀请）
 */
public class CustomerReg implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Id
	 */
	private String id;

	/**
	 * 账户名
	 */
	private String name;

	/**
	 * 邮箱
	 */
	private String email;

	/**
	 * 父账户Id
	 */
	private String parentid;

	/**
	 * 验证状态
	 */
	private String state;

	/**
	 * 邮箱验证码
	 */
	private String emailValidateCode;

	/**
	 * 验证码生成时间
	 */
	private Date validateCodeGenerateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEmailValidateCode() {
		return emailValidateCode;
	}

	public void setEmailValidateCode(String emailValidateCode) {
		this.emailValidateCode = emailValidateCode;
	}

	public Date getValidateCodeGenerateTime() {
		return validateCodeGenerateTime;
	}

	public void setValidateCodeGenerateTime(Date validateCodeGenerateTime) {
		this.validateCodeGenerateTime = validateCodeGenerateTime;
	}
}
