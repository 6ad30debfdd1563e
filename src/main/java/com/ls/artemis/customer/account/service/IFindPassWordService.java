package com.ls.artemis.customer.account.service;

public interface IFindPassWordService {
    
    /**
	 * 发送重置密码邮件
	 * @param path 应用上下文
	 * @param scheme 协议
	 * @param host 主机地址
	 * @param port 端口
	 * @param account 账号
	 * @param type 找回方式（0 手机，1 邮箱）
	 * @param url 重置密码链接地址
	 * @throws Exception 
	 */
	public String sendRetrievePassword(String path, String scheme, String host, String port, String account, String type, 
						String url) throws Exception;
			
	/**
	 * 处理重置密码邮件
	 * 
	 * @param account 账号
	 * @param code 验证码
	 * @return
	 * @throws Exception 
	 */
	public String processRetrievePassword(String account, String code) throws Exception;
	
	/**
	 * 处理重置密码
	 * @param account
	 * @param password
	 * @param confirmPassword
	 * @param isPublicKey
	 * @return
	 * @throws Exception 
	 */
	public String processResetPassword(String account, String password, String confirmPassword, Boolean isPublicKey) throws Exception;
}
