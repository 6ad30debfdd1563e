package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerReg;

/** 
 * 注册子账号服务接口
 * 
 */
public interface IRegisterSubAccountService {

	/**
	 * 获得客户对象类型
	 * 
	 * @return
	 */
	Class getCustomerClassType() throws Exception ;

	/**
	 * 判断账号是否存在
	 * 
	 * @param c
	 */
	public void existCustomer(Customer c) throws Exception;

	/**
	 * 清理待注册的子账号
	 */
	void cleanRegSubAccount(Customer customer) throws Exception;

	/**
	 * 发送邮箱
	 * 
	 * @param name
	 * @param email
	 * @param validateCode
	 * @throws Exception 
	 */
	void sendEmail(String name, String email, String validateCode) throws Exception ;

	/**
	 * 检查子账号注册记录
	 * 
	 * @param parentId
	 * @param name
	 * @return
	 */
	CustomerReg selectCustomerReg(String parentId, String name) throws Exception ;

	/**
	 * 发送验证邮箱
	 * 
	 * @param parentId
	 * @param name
	 * @param email
	 * @param subTitle
	 * @param subAccountType
	 * @param roleId
	 */
	void sendEmailValidateCode(String parentId, String name,
			String email, String subTitle, String subAccountType, String roleId);

	/**
	 * 获得邮箱验证码发送间隔
	 * 
	 * @return
	 */
	int getEmailValidateCodeGenerateTimeInterval();

	/**
	 * 验证邮箱验证码
	 * 
	 * @param accountName
	 * @param email
	 * @param code
	 * @return
	 */
	boolean verifyEmailValidateCode(String accountName, String email,
			String code);

	/**
	 * 获得邮箱验证码生效时间
	 * 
	 * @return
	 */
	int getEmailValidateCodeEffectiveTime();

	/**
	 * 处理修改邮箱
	 * 
	 * @param name
	 * @param email
	 * @param secKey
	 * @param secState
	 * @param subAccountType
	 * @param roleId
	 */
	void updateEmailState(String name, String email,
			String secKey, String secState, String subAccountType, String roleId);

	/**
	 * 注册子账号
	 * 
	 * @param customerReg
	 * @param password
	 */
	void registerSubAccount(CustomerReg customerReg, String password);

	/**
	 * 获得子账号
	 * 
	 * @param parentId
	 * @return
	 * @throws Exception 
	 */
	Customer[] getSubAccount(String parentId) throws Exception ;

	/**
	 * 获得主账号
	 * 
	 * @param parentId
	 * @return
	 * @throws Exception 
	 */
	public Customer[] getParentId(String parentId) throws Exception ;

	/**
	 * 修改子账号信息
	 * @param name
	 * @param subTitle
	 * @param email
	 * @param confirmEmail
	 * @param roleId
	 * @throws Exception 
	 */
	void modifyRegSubAccount(String name, String subTitle,
			String email, String confirmEmail, String roleId) throws Exception ;

	/**
	 * 删除子帐号
	 * 
	 * @param name
	 */
	void deleteRegSubAccount(String name);

}
