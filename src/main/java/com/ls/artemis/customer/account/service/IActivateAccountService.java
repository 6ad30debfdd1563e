package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.CustomerEmailContent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * 客户账号激活类
 */
public interface IActivateAccountService {

	/**
	 * 发送账号激活信息
	 * @param id 账号唯一标识（UUID）
	 * @param host 主机地址
	 * @param home 应用上下文
	 * @param address 接收验证邮件的邮箱地址
	 * @param language 语言
	 * @param identity 身份（UUID）
	 * @param salt 盐（UUID）
	 */
	public void sendActivate(String id, String host, String home, String address, String language, String identity, 
						String salt) throws NoSuchAlgorithmException, UnsupportedEncodingException;
			
	/**
	 * 处理激活账号
	 * @param id 账号唯一标识（UUID）
	 * @param activeKey 激活码
	 */
	public void processActivate(String id, String activeKey) throws NoSuchAlgorithmException, UnsupportedEncodingException;


	/**
	 * 发送邮件
	 * 
	 * @param customerEmailVerification
	 */
	public void sendEmailActivate(CustomerEmailContent customerEmailVerification);
}
