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
	void cleanRegSubAccount(Customer pl) throws Exception;

	/**
	 * 发送邮箱
	 * 
	 * @param emailAddress
	 * @param title
	 * @param content
	 * @throws Exception 
	 */
	void sendEmail(String emailAddress, String title, String content) throws Exception ;

	/**
	 * 检查子账号注册记录
	 * 
	 * @param accountName
	 * @param emailAddress
	 * @return
	 */
	CustomerReg selectCustomerReg(String accountName, String emailAddress) throws Exception ;

	/**
	 * 发送验证邮箱
	 * 
	 * @param accountName
	 * @param host
	 * @param home
	 * @param emailAddress
	 * @param language
	 * @param uuid
	 */
	void sendEmailValidateCode(String accountName, String host,
			String home, String emailAddress, String language, String uuid);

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
	 * @param accountName
	 * @param email
	 * @param code
	 * @param host
	 * @param language
	 * @param uuid
	 */
	void updateEmailState(String accountName, String email,
			String code, String host, String language, String uuid);

	/**
	 * 注册子账号
	 * 
	 * @param customerReg
	 * @param accountName
	 */
	void registerSubAccount(CustomerReg customerReg, String accountName);

	/**
	 * 获得子账号
	 * 
	 * @param accountName
	 * @return
	 * @throws Exception 
	 */
	Customer[] getSubAccount(String accountName) throws Exception ;

	/**
	 * 获得主账号
	 * 
	 * @param accountName
	 * @return
	 * @throws Exception 
	 */
	public Customer[] getParentId(String accountName) throws Exception ;

	/**
	 * 修改子账号信息
	 * @param accountName
	 * @param emailAddress
	 * @param nickname
	 * @param remark
	 * @param id
	 * @throws Exception 
	 */
	void modifyRegSubAccount(String accountName, String emailAddress,
			String nickname, String remark, String id) throws Exception ;

	/**
	 * 删除子帐号
	 * 
	 * @param id
	 */
	void deleteRegSubAccount(String id);

}
