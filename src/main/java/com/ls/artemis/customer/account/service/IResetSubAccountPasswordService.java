package com.ls.artemis.customer.account.service;

/** 
 * 修改子账号密码服务接口
 * 
 */
public interface IResetSubAccountPasswordService {

	/**
	 * 发送验证邮箱
	 * 
	 * @param accountName
	 * @param emailAddress
	 * @param uuid
	 */
	void sendEmailValidateCode(String accountName, String emailAddress, String uuid);

	/**
	 * 重置子账号密码
	 * 
	 * @param accountName
	 * @param emailAddress
	 * @param code
	 * @param uuid
	 */
	void resetSubAccountPassword(String accountName, String emailAddress,
			String code, String uuid) throws Exception ;

	/**
	 * 验证修改密码的验证码
	 * 
	 * @param accountName
	 * @param emailAddress
	 * @param code
	 * @param mac
	 * @throws Exception 
	 */
	boolean verifyEmailValidateCode(String accountName, String emailAddress,
			String code, String mac) throws Exception ;

	/**
	 * 重置密码的重发邮件频率
	 * 
	 * @return
	 */
	int getEmailValidateCodeGenerateTimeInterval();

	/**
	 * 发送邮箱
	 * 
	 * @param emailAddress
	 * @param title
	 * @param content
	 */
	void sendEmail(String emailAddress, String title, String content);

	/**
	 * 验证码有效时间
	 * 
	 * @return
	 */
	int getEmailValidateCodeEffectiveTime();

	/**
	 * 物理删除密码重置记录
	 * 
	 * @param accountName
	 * @param emailAddress
	 * @param code
	 * @param uuid
	 * @throws Exception 
	 */
	void updateEmailState(String accountName, String emailAddress,
			String code, String uuid) throws Exception ;

}
