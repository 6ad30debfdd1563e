/*
 * Extends the base registration record (id, name, email, parent id, state, emailed code and its
 * generation time) with a mobile number, a type, an activation key, registration and expiry times,
 * and a sub-account title, sub-account type and role id. Every field is a plain value with no
 * checks.
 */
package com.ls.artemis.customer.account.object;

import java.util.Date;

/**
 * 客户注册信息（待激活），及子账户的注册信息
 */
public class CustomerReg extends com.ls.artemis.customer.account1.object.CustomerReg {

	private static final long serialVersionUID = 1L;

	/**
	 * 手机
	 */
	private String mobile;

	/**
	 * 类型
	 */
	private String type;

	/**
	 * 激活码
	 */
	private String secKey;

	/**
	 * 注册时间
	 */
	private Date regTime;

	/**
	 * 失效时间
	 */
	private Date invalTime;

	/**
	 * 子账户称谓
	 */
	private String subTitle;

	/**
	 * 子账户类型
	 */
	private String subAccountType;

	/**
	 * 角色Id
	 */
	private String roleId;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSecKey() {
		return secKey;
	}

	public void setSecKey(String secKey) {
		this.secKey = secKey;
	}

	public Date getRegTime() {
		return regTime;
	}

	public void setRegTime(Date regTime) {
		this.regTime = regTime;
	}

	public Date getInvalTime() {
		return invalTime;
	}

	/**
	 * The expiry time is stored as given; nothing here derives it from regTime or checks that it
	 * comes later.
	 */
	public void setInvalTime(Date invalTime) {
		this.invalTime = invalTime;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSubAccountType() {
		return subAccountType;
	}

	public void setSubAccountType(String subAccountType) {
		this.subAccountType = subAccountType;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
