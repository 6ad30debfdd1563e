package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerReg;

/**
 * 修改子账号服务接口
 * 
 */
public interface IModifySubAccountService {

	/**
	 * 判断账号是否存在
	 * 
	 * @param c
	 */
	public void existCustomer(Customer c);

	/**
	 * 清理待注册的客户
	 */
	void cleanRegSubAccount(Customer pl) throws Exception ;

	/**
	 * 发送验证邮箱
	 * 
	 * @param accountName
	 * @param emailAddress
	 * @param language
	 * @param uuid
	 * @param title
	 * @param host
	 */
	void sendEmailValidateCode(String accountName, String emailAddress, String language, 
			String uuid, String title, String host);

	/**
	 * 获得邮箱验证码发送间隔
	 * 
	 * @return
	 */
	int getEmailValidateCodeGenerateTimeInterval();

	/**
	 * 发送邮箱
	 * 
	 * @param host
	 * @param address
	 * @param content
	 * @throws Exception
	 */
	void sendEmail(String host, String address,String content) throws Exception ;

	/**
	 * 验证邮箱验证码
	 * 
	 * @param main
	 * @param email
	 * @param code
	 * @param host
	 * @return
	 */
	boolean verifyEmailValidateCode(String main, String email, String code, String host);

	/**
	 * 获得邮箱验证码生效时间
	 * 
	 * @return
	 */
	int getEmailValidateCodeEffectiveTime();

	/**
	 * Method selectCustomerReg: 子账号修改邮箱时检查修改邮箱记录
	 */
	CustomerReg selectCustomerReg(String name, String email) throws Exception ;

	/** 
	 * Method updateEmailState:
	 * 子账号修改邮箱处理
	 * 
	 * @param main
	 * @param email
	 * @param code
	 * @param host
	 * @param language
	 * @param uuid
	 */
	void updateEmailState(String main, String email, String code, String host,
			String language, String uuid, String roleId);

	/** 
	 * Method updateEmail:
	 * 多层级可修改邮箱
	 * 
	 * @param main
	 * @param email
	 * @param newEmail
	 * @param host
	 */
	void updateEmail(String main, String email, String newEmail, String host);

}
