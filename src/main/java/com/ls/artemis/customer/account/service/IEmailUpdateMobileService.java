package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.Customer;

/**
 * 修改邮箱号码
 */
public interface IEmailUpdateMobileService {

	/**
	 * 发送邮件
	 * 
	 * @param name
	 * @param code
	 * @param targetEmail
	 */
	public void sendEmailCode(String name,String code,String targetEmail);

	/**
	 * 唯一性检查
	 * 
	 * @param mobile
	 */
	boolean exisMobileOnly(String mobile);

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
