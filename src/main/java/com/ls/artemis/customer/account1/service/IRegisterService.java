package com.ls.artemis.customer.account1.service;

import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.common.object.SecurityQues;

public interface IRegisterService {
	// 图片验证码：0x02
	public static final int VALIDATE_FLAG_IMAGE = 0x01 << 1;
	// 手机验证码：0x04
	public static final int VALIDATE_FLAG_MOBILE = 0x01 << 2;
	// 邮箱验证码：0x08
	public static final int VALIDATE_FLAG_EMAIL = 0x01 << 3;

	/**
	 * 是否启用图片验证码
	 * 
	 * @return boolean 是否启用图片验证码
	 */
	public boolean enableImageValidateCode();

	/**
	 * 是否启用手机验证码
	 * @return boolean 是否启用手机验证码
	 */
	public boolean enableMobileValidateCode();
	/**
	 *  是否启用邮箱验证码
	 * @return boolean 是否启用邮箱验证码
	 */
	public boolean enableEmailValidateCode();
	/**
	 *  客户类
	 * @return Class 客户类
	 */
	public Class getCustomerClassType();
	/**
	 * 判断客户是否存在
	 * @param customer 客户信息
	 * @return
	 */
	public boolean existCustomer(Customer customer);
	/**
	 *  发送短信
	 * @param account 账户名
	 * @param mobile 手机
	 * @param validateCode 验证码
	 */
	public void sendSMS(String account, String mobile,String validateCode);
	/** 发送邮箱
	 * @param account  账户名
	 * @param email  邮箱地址
	 * @param validateCode  验证码
	 */
	public void sendEmail(String account, String email,String validateCode);
	/**
	 *  发送手机验证码间隔时间
	 * @return int 时间间隔
	 */
	public int getMobileValidateCodeGenerateTimeInterval();
	/**
	 * 手机验证码有效时间
	 * @return int 有效时间
	 */
	public int getMobileValidateCodeEffectiveTime();
	/**
	 * 发送邮箱验证码间隔时间
	 * @return int 时间间隔
	 */
	public int getEmailValidateCodeGenerateTimeInterval();
	/**
	 * 邮箱验证码有效时间
	 * @return int 有效时间
	 */
	public int getEmailValidateCodeEffectiveTime();
	/**
	 * 生成和发送手机验证码
	 * @param account 账户名
	 * @param mobile 手机
	 */
	public void sendMobileValidateCode(String account, String mobile);
	/**
	 * 生成和发送邮箱验证码
	 * @param account 账户名
	 * @param email 邮箱地址
	 */
	public void sendEmailValidateCode(String account, String email);
	/**
	 * 验证手机验证码
	 * @param account 账户名
	 * @param mobile 手机
	 * @param validateCode 验证码
	 * @return boolean 验证结果
	 * @throws Exception 
	 */
	public boolean verifyMobileValidateCode(String account,
			String mobile, String validateCode) throws Exception;
	
	/**
	 * 验证邮箱验证码
	 * @param account 账户名
	 * @param email 邮箱
	 * @param validateCode 邮件链接中的验证码
	 * @return boolean 验证结果
	 * @throws Exception 
	 */
	public boolean verifyEmailValidateCode(String account, String email,String validateCode) throws Exception;
	
	/**
	 * 	初始化客户认证信息
	 * @param name 用户名
	 * @param mobile 手机
	 * @param email 邮箱
	 * @param codeFlag
	 * @param mobileFlag
	 * @param emailFlag
	 * @return CustomerVerifyInfo 客户认证信息类
	 */
	public CustomerVerifyInfo getRegCustomer(String name,String mobile ,String email,boolean codeFlag,boolean mobileFlag,boolean emailFlag);
	
	/**
	 * 查询安全问题列表
	 * @return SecurityQues[] 安全问题
	 */
	public SecurityQues[] getSecurityQuestions();
	
	/**
	 * 验证用户信息
	 * @param account 账户名
	 * @param mobile 手机
	 * @param email 邮箱
	 * @return true or false 成功or失败
	 * @throws Exception 
	 */
	public boolean verifyRegCustomer(String account,String mobile,String email) throws Exception;
	/**
	 * 注册客户
	 * @param cusQuesAnsw 安全问题
	 * @throws Exception 
	 */
	public void registerCustomer(Customer customer,
			CustomerSecurityQues[] cusQuesAnsw) throws Exception;
}
