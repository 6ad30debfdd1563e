/*
 * Holds one password-reset attempt: the customer id, the check code, a numeric type, a state
 * string, and creation and expiry times. It extends none of the customer classes and implements
 * Serializable directly. Because type is a BigDecimal, comparing it needs compareTo, since
 * BigDecimal.equals also compares scale and treats 1 and 1.0 as different.
 */
package com.ls.artemis.customer.account.object;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户找回密码信息
 */
public class CustomerReset implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 客户Id
	 */
	private String id;

	/**
	 * 验证码
	 */
	private String checkCode;

	/**
	 * 类型
	 */
	private java.math.BigDecimal type;

	/**
	 * 状态
	 */
	private String state;

	/**
	 * 创建时间
	 */
	private Date createTime;

	/**
	 * 失效时间
	 */
	private Date expiryTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public java.math.BigDecimal getType() {
		return type;
	}

	public void setType(java.math.BigDecimal type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getExpiryTime() {
		return expiryTime;
	}

	public void setExpiryTime(Date expiryTime) {
		this.expiryTime = expiryTime;
	}
}
