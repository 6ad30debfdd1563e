/*
 * Changes a customer's password after checking the new password's format and checking the old
 * password against the stored value, then saves through AccountManager. Every failure surfaces as
 * a SystemException. One thrown inside keeps its code, and any other exception becomes
 * ResultCode.FAIL.
 */
package com.ls.artemis.customer.account1.service.impl;

import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.service.IModifyPasswordService;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.ResultCode;
import com.ls.artemis.platform.SystemException;
import com.ls.themis.core.account.AccountManager;

import org.springframework.stereotype.Service;

@Service("modifyPasswordService")
public class ModifyPasswordServiceImpl implements IModifyPasswordService {
	 /**
	  * 登录账号后修改密码操作，需要验证原始密码
	  */
	@Override
	public void modifyCustomerPwd(Customer customer, String oldPwd,String newPwd) {
		try {
			// The format check runs first, so M003 is reported when both passwords are wrong.
			if (!RegExpValidator.isNumABC(newPwd)) {
				throw new SystemException("M003");
			}
			if (!Md5.validPasswd(oldPwd,customer.getPassword())) {
				throw new SystemException("M004");
			}
			// The hash is written onto the passed object before updateAccount runs. If saving
			// fails, the object still holds the new hash.
			customer.setPassword(Md5.getEncryptedPwd(newPwd));
			AccountManager.getInstance().updateAccount(customer);
		} catch (Exception e) {
			// A new SystemException is built from the code alone, not the caught instance.
			if (e instanceof SystemException) {
				throw new SystemException(((SystemException) e).getCode());
			}
			throw new SystemException(ResultCode.FAIL);
		}
	}
}
