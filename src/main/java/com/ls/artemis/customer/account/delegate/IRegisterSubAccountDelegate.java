package com.ls.artemis.customer.account.delegate;

/**
 * 委托注册子账号接口
 * 
 */
public interface IRegisterSubAccountDelegate {

	/**
	 * 添加子账号权限
	 * 
	 * @param accountId
	 * @param roleId
	 */
	void addSubAccountRole(String accountId, String roleId);

	/**
	 * 更新子账号权限
	 * @param accountId
	 * @param roleId
	 * 
	 */
	void updateSubAccountRole(String accountId, String roleId);
}
