/*
 * Changes a logged-in customer's password after checking that the new value is non-empty, matches
 * its confirmation, passes the format check and differs from the old one, and that the old one
 * matches the stored Md5 hash. The new hash is then saved through AccountManager.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.service.IModifyPassword;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RSAUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.platform.SystemException;
import com.ls.themis.core.account.AccountManager;

import org.springframework.stereotype.Service;

@Service("ModifyPassword")
public class ModifyPasswordImpl implements IModifyPassword{
	/**
	 * 修改密码。
	 * @param customer  当前修改密码的用户
	 * @param oldPassword 当前修改密码的用户的旧密码
	 * @param newPassword 当前修改密码的用户的新密码
	 * @param confirmPassword 当前修改密码的用户的新密码（确认）
	 * @param isPublicKey 密码是否经过RSA加密（是则先进行解密）
	 * @throws Exception
	 */
	@Override
	public void modifyCustomerPwd(Customer customer, String oldPassword,String newPassword, String confirmPassword,Boolean isPublicKey)throws Exception {
		// Only the new password is checked for emptiness before decryption; isPublicKey is
		// unboxed, so it must be non-null.
		if(newPassword==null || newPassword.equals(""))
			throw new SystemException("M001");
		if (isPublicKey){
			oldPassword = RSAUtils.decryptStringByJs(oldPassword);
			newPassword = RSAUtils.decryptStringByJs(newPassword);
			confirmPassword = RSAUtils.decryptStringByJs(confirmPassword);
		}
		
		if (!newPassword.equals(confirmPassword))
			throw new SystemException("M002");

		if (!RegExpValidator.isNumABC(newPassword)) {
			throw new SystemException("M003");
		}
		// This runs before the old password is verified, so M005 can be raised even when the old
		// password is wrong.
		if(newPassword.equals(oldPassword)) {
			throw new SystemException("M005");
		}
		if (!Md5.validPasswd(oldPassword, customer.getPassword())) {
			throw new SystemException("M004");
		}else{			
			// The customer object already holds the new hash before the update call, even if that
			// call then throws.
			customer.setPassword(Md5.getEncryptedPwd(newPassword));
			try{
				AccountManager.getInstance().updateAccount(customer);
			}catch(Exception e){
				// A SystemException is rethrown as a new one carrying only its code; any other
				// exception propagates unchanged.
				if(e instanceof SystemException){
					throw new SystemException(((SystemException)e).getCode());
				}
				throw e;
			}
		}
	}
}
