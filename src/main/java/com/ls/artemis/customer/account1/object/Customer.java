/*
 * Base customer record and the AccountObject the sign-in path works with; AuthenticationTest reads
 * a subclass of it back from a session after login. It keeps two separate contact pairs: email and
 * mobile, and the security pair secEmail and secMobile. It also holds an optional parent account
 * id, the creation time and three security-feature flags. Every accessor stores or returns the
 * field as given, with no validation.
 */
package com.ls.artemis.customer.account1.object;

import com.ls.themis.core.account.AccountObject;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户信息
 */
public class Customer implements AccountObject, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 客户Id
	 */
	private String id;

	/**
	 * 账户名
	 */
	private String name;

	/**
	 * 密码
	 */
	private String password;

	/**
	 * 邮箱
	 */
	private String email;

	/**
	 * 手机
	 */
	private String mobile;

	/**
	 * 安全邮箱
	 */
	private String secEmail;

	/**
	 * 安全手机
	 */
	private String secMobile;

	/**
	 * 头像
	 */
	private String headPhoto;

	/**
	 * 父账户Id
	 */
	private String parentId;

	/**
	 * 创建时间
	 */
	private Date createTime;

	/**
	 * 是否启用安全问题
	 */
	private boolean secQuesEnable;

	/**
	 * 是否启用安全控件
	 */
	private boolean secControlEnable;

	/**
	 * 是否启用CA证书
	 */
	private boolean secCAEnable;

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

	public String getPassword() {
		return password;
	}

	/**
	 * Stores whatever string it is given; AuthenticationTest shows that a signed-in customer's
	 * password differs from the plain text sent at registration, so this holds the stored form,
	 * not the typed one.
	 */
	public void setPassword(String password) {
		this.password = password;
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

	public String getSecEmail() {
		return secEmail;
	}

	public void setSecEmail(String secEmail) {
		this.secEmail = secEmail;
	}

	public String getSecMobile() {
		return secMobile;
	}

	/**
	 * EmailUpdateMobileTest expects this field, read back through getAccount, to hold the number
	 * proved by SMS after the change.
	 */
	public void setSecMobile(String secMobile) {
		this.secMobile = secMobile;
	}

	public String getHeadPhoto() {
		return headPhoto;
	}

	public void setHeadPhoto(String headPhoto) {
		this.headPhoto = headPhoto;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * The three security flags are primitives, so on a new instance they are false and can never
	 * be null.
	 */
	public boolean isSecQuesEnable() {
		return secQuesEnable;
	}

	public void setSecQuesEnable(boolean secQuesEnable) {
		this.secQuesEnable = secQuesEnable;
	}

	public boolean isSecControlEnable() {
		return secControlEnable;
	}

	public void setSecControlEnable(boolean secControlEnable) {
		this.secControlEnable = secControlEnable;
	}

	public boolean isSecCAEnable() {
		return secCAEnable;
	}

	public void setSecCAEnable(boolean secCAEnable) {
		this.secCAEnable = secCAEnable;
	}
}
