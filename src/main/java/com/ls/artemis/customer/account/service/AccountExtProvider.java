package com.ls.artemis.customer.account.service;

import com.ls.themis.core.account.AccountObject;

/**
 * 账号扩展提供
 */
public abstract interface AccountExtProvider {

	/**
	 * 获得账号扩展类型
	 * 
	 * @return
	 * @throws Exception
	 */
	public abstract Class getAccountExtClassType() throws Exception;

	/**
	 * 添加账号扩展对象
	 * 
	 * @param object
	 * @throws Exception
	 */
	public abstract void addAccountExt(AccountObject object) throws Exception;

	/**
	 * 更新账号扩展对象
	 * 
	 * @param object
	 * @throws Exception
	 */
	public abstract void updateAccountExt(AccountObject object) throws Exception;
	
	/**
	 * 获得账号扩展
	 * 
	 * @param accountName
	 * @param account 已查到的账号
	 * @return
	 * @throws Exception
	 */
	public abstract AccountObject getAccountExt(String accountName, AccountObject account) throws Exception;

	/**
	 * 注销账号
	 * 
	 * @param object
	 * @throws Exception
	 */
	public abstract void CancelAccountExt(AccountObject object)
			throws Exception;

}
