package com.ls.artemis.customer.account.service;

/** 
 * 修改子账号密码服务接口
 * 
 */
public interface IResetSubAccountPasswordService {

	/**
	 * 发送验证邮箱
	 * 
	 * @param id
	 * @param account
	 * @param email
	 */
	void sendEmailValidateCode(String id, String account, String email);

	/**
	 * 重置子账号密码
	 * 
	 * @param parentId
	 * @param account
	 * @param password
	 * @param confirmPassword
	 */
	void resetSubAccountPassword(String parentId, String account,
			String password, String confirmPassword) throws Exception ;

	/**
	 * 验证修改密码的验证码
	 * 
	 * @param parentId
	 * @param account
	 * @param email
	 * @param validateCode
	 * @throws Exception 
	 */
	boolean verifyEmailValidateCode(String parentId, String account,
			String email, String validateCode) throws Exception ;

	/**
	 * 重置密码的重发邮件频率
	 * 
	 * @return
	 */
	int getEmailValidateCodeGenerateTimeInterval();

	/**
	 * 发送邮箱
	 * 
	 * @param account
	 * @param email
	 * @param checkCode
	 */
	void sendEmail(String account, String email, String checkCode);

	/**
	 * 验证码有效时间
	 * 
	 * @return
	 */
	int getEmailValidateCodeEffectiveTime();

	/**
	 * 物理删除密码重置记录
	 * 
	 * @param name
	 * @param email
	 * @param checkCode
	 * @param state
	 * @throws Exception 
	 */
	void updateEmailState(String name, String email,
			String checkCode, String state) throws Exception ;

}
