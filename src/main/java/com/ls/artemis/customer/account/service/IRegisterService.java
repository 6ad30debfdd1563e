package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.CustomerEmailContent;
import com.ls.artemis.customer.common.object.MobileContent;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * 客户注册类
 */
public interface IRegisterService {
	
	class PLATFORM {
		public static String WEB_PLATFORM = "web";
		public static String MOBILE_PLATFORM = "mobile";
	}

	/**
	 * 账号名唯一性检查
	 * @param accountName
	 * @return
	 */
	public boolean checkAccountName(String accountName) throws Exception;
	
	boolean checkRegAccountName(String accountName) throws Exception;
		
	public void cleanRegAccountName(String accountName) throws Exception;

	/**
	 * 插入一条注册记录
	 * @param accountName
	 * @param email
	 * @param host
	 * @param password
	 * @param language
	 * @param salt
	 * @param activeKey
	 */
	void sendActiveMessage(String accountName,String email, String host, String password, String language,String salt,String activeKey) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	/**
	 * 处理激活
	 * 
	 * @param appliactionIdentity
	 * @param activeKey
	 * 
	 */
	void processActivate(String appliactionIdentity, String activeKey) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	public void sendEmail(CustomerEmailContent mobileVerification) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	/**
	 * 
	 * Method: sendMobile
	 * @param mobileVerification
	 * 发送手机验证码
	 */
	public void sendMobile(MobileContent mobileVerification);

	void sendActivate(String accountName, String host, String appliactionIdentity,
			String email, String language, String salt, String code)throws NoSuchAlgorithmException, UnsupportedEncodingException ;

	/**
	 * 发送手机
	 * 
	 * @param mobile
	 * @param content
	 * @throws Exception
	 * 
	 */
	public void sendMobileSMS(String mobile, String content) throws Exception;


}
