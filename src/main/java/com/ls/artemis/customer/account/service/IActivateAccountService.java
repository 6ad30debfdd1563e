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
	 * @param path 应用上下文
	 * @param scheme 协议
	 * @param host 主机地址
	 * @param port 端口
	 * @param account 接收激活信息的邮箱或手机号
	 * @param baseUrl 激活链接地址
	 * @param contentType 激活信息中的操作名称
	 */
	public void sendActivate(String path, String scheme, String host, String port, String account, String baseUrl, 
						String contentType) throws NoSuchAlgorithmException, UnsupportedEncodingException;
			
	/**
	 * 处理激活账号
	 * @param account 账号（邮箱或手机号）
	 * @param code 激活码
	 */
	public void processActivate(String account, String code) throws NoSuchAlgorithmException, UnsupportedEncodingException;


	/**
	 * 发送邮件
	 * 
	 * @param customerEmailVerification
	 */
	public void sendEmailActivate(CustomerEmailContent customerEmailVerification);
}
