/*
 * Extends the base customer record with an enabled flag, a state string and a title. The flag
 * starts true, so an instance reads as enabled until setEnable(false) is called; state and title
 * stay null until set.
 */
package com.ls.artemis.customer.account.object;


/**
 * 客户信息（账户模块）
 */
public class Customer extends com.ls.artemis.customer.account1.object.Customer {

	private static final long serialVersionUID = 1L;

	/**
	 * 是否启用（新客户默认启用）
	 */
	private boolean enable = true;

	/**
	 * 状态
	 */
	private String state;

	/**
	 * 称谓
	 */
	private String title;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
