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
	void cleanRegSubAccount(Customer customer) throws Exception ;

	/**
	 * 发送验证邮箱
	 * 
	 * @param parentCustomerId
	 * @param customerName
	 * @param email
	 * @param subTitle
	 * @param subAccountType
	 * @param roleId
	 */
	void sendEmailValidateCode(String parentCustomerId, String customerName, String email, 
			String subTitle, String subAccountType, String roleId);

	/**
	 * 获得邮箱验证码发送间隔
	 * 
	 * @return
	 */
	int getEmailValidateCodeGenerateTimeInterval();

	/**
	 * 发送邮箱
	 * 
	 * @param account
	 * @param email
	 * @param validateCode
	 * @throws Exception
	 */
	void sendEmail(String account, String email,String validateCode) throws Exception ;

	/**
	 * 验证邮箱验证码
	 * 
	 * @param parentCustomerId
	 * @param customerName
	 * @param email
	 * @param validateCode
	 * @return
	 */
	boolean verifyEmailValidateCode(String parentCustomerId, String customerName, String email, String validateCode);

	/**
	 * 获得邮箱验证码生效时间
	 * 
	 * @return
	 */
	int getEmailValidateCodeEffectiveTime();

	/**
	 * Method selectCustomerReg: 子账号修改邮箱时检查修改邮箱记录
	 */
	CustomerReg selectCustomerReg(String parentCustomerId, String customerName) throws Exception ;

	/** 
	 * Method updateEmailState:
	 * 子账号修改邮箱处理
	 * 
	 * @param parentCustomerId
	 * @param customerName
	 * @param email
	 * @param secKey
	 * @param state
	 * @param subAccountType
	 * @param roleId
	 */
	void updateEmailState(String parentCustomerId, String customerName, String email, String secKey,
			String state, String subAccountType, String roleId);

	/** 
	 * Method updateEmail:
	 * 多层级可修改邮箱
	 * 
	 * @param customerName
	 * @param email
	 * @param title
	 * @param roleId
	 */
	void updateEmail(String customerName, String email, String title, String roleId);

}
