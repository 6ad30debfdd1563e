package com.ls.artemis.customer.account.service;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * 客户修改邮箱
 * 
 * 
 */
public interface IModifyAccount {

	/**
	 * 发送修改邮件验证邮件
	 * 
	 * @param path
	 * @param scheme
	 * @param host
	 * @param port
	 * @param email
	 * @param baseUrl
	 * @param msg
	 * @param opMember
	 */
	void sendModifyEmail(String path, String scheme, String host,
			String port, String email, String baseUrl, String msg, String opMember) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	void sendModifySecEmail(String path, String scheme, String host,
			String port, String email, String baseUrl, String msg, String keyId) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	/**
	 * 处理修改主邮箱
	 * 
	 * @param keyId
	 * @param sid
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public void verifyModifyEmail(String keyId, String sid) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	/**
	 * 处理修改辅助邮箱
	 * @param keyId
	 * @param sid
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public void verifyModifySecEmail(String keyId, String sid) throws NoSuchAlgorithmException, UnsupportedEncodingException;

}
