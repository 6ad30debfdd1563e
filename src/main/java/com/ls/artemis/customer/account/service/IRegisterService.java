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
	 * @param path
	 * @param scheme
	 * @param host
	 * @param port
	 * @param accountName
	 * @param baseUrl
	 * @param contentType
	 */
	void sendActiveMessage(String path,String scheme, String host, String port, String accountName,String baseUrl,String contentType) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	/**
	 * 处理激活
	 * 
	 * @param accountName
	 * @param validateCode
	 * 
	 */
	void processActivate(String accountName, String validateCode) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	public void sendEmail(CustomerEmailContent content) throws NoSuchAlgorithmException, UnsupportedEncodingException;

	/**
	 * 
	 * Method: sendMobile
	 * @param mobileVerification
	 * 发送手机验证码
	 */
	public void sendMobile(MobileContent mobileVerification);

	void sendActivate(String path, String scheme, String host,
			String port, String accountName, String baseUrl, String contentType)throws NoSuchAlgorithmException, UnsupportedEncodingException ;

	/**
	 * 发送手机
	 * 
	 * @param mobile
	 * @param verCode
	 * @throws Exception
	 * 
	 */
	public void sendMobileSMS(String mobile, String verCode) throws Exception;


}
