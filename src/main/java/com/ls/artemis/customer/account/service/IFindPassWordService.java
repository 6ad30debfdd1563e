package com.ls.artemis.customer.account.service;

public interface IFindPassWordService {
    
    /**
	 * 发送重置密码邮件
	 * @param id 账号唯一标识（UUID）
	 * @param host 主机地址
	 * @param home 应用上下文
	 * @param address 接收验证邮件的邮箱地址
	 * @param language 语言
	 * @param identity 身份（UUID）
	 * @param salt 盐（UUID）
	 * @throws Exception 
	 */
	public String sendRetrievePassword(String id, String host, String home, String address, String language, String identity, 
						String salt) throws Exception;
			
	/**
	 * 处理重置密码邮件
	 * 
	 * @param id 账号唯一标识（UUID）
	 * @param key
	 * @return
	 * @throws Exception 
	 */
	public String processRetrievePassword(String id, String key) throws Exception;
	
	/**
	 * 处理重置密码
	 * @param id
	 * @param password
	 * @param identity
	 * @param applySessionValidator
	 * @return
	 * @throws Exception 
	 */
	public String processResetPassword(String id, String password, String identity, Boolean applySessionValidator) throws Exception;
}
