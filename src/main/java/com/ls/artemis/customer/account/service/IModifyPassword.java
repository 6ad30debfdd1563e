package com.ls.artemis.customer.account.service;

import com.ls.artemis.customer.account.object.Customer;

/**
 * 客户修改密码类
 */
public interface IModifyPassword {

	/* 
	 * 修改密码
	 */
	void modifyCustomerPwd(Customer customer, String oldPassword,String newPassword, String confirmPassword, Boolean isPublicKey) throws Exception;

}
