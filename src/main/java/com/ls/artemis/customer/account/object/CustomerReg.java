package com.ls.artemis.customer.account.object;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户注册信息（待激活）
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
	 * 状态
	 */
	private String state;

	/**
	 * 父账户Id
	 */
	private String parentid;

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

	public void setInvalTime(Date invalTime) {
		this.invalTime = invalTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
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
