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
	 * @param id
	 * @param address
	 * @param title
	 * @param content
	 * @param host
	 * @param salt
	 * @param language
	 * @param uuid
	 */
	void sendModifyEmail(String id, String address, String title,
			String content, String host, String salt, String language, String uuid) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	void sendModifySecEmail(String id, String address, String title,
			String content, String host, String salt, String language, String uuid) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	/**
	 * 处理修改主邮箱
	 * 
	 * @param id
	 * @param salt
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public void verifyModifyEmail(String id, String salt) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	/**
	 * 处理修改辅助邮箱
	 * @param id
	 * @param salt
	 * @throws UnsupportedEncodingException 
	 * @throws NoSuchAlgorithmException 
	 */
	public void verifyModifySecEmail(String id, String salt) throws NoSuchAlgorithmException, UnsupportedEncodingException;

}
