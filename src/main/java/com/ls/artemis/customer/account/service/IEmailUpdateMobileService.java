package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.Customer;

/**
 * 修改邮箱号码
 */
public interface IEmailUpdateMobileService {

	/**
	 * 发送邮件
	 * 
	 * @param email
	 * @param code
	 * @param language
	 */
	public void sendEmailCode(String email,String code,String language);

	/**
	 * 唯一性检查
	 * 
	 * @param mobileOnly
	 */
	boolean exisMobileOnly(String mobileOnly);

	/**
	 * 查询账户
	 * 
	 * @param record
	 * @return
	 */
	Customer selectCustomer(Customer record);

	/**
	 * 修改手机号
	 * 
	 * @param record
	 */
	void updateMobile(Customer record);

}
