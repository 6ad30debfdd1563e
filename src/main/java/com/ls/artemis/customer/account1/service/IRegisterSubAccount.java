/*
 * Declares the steps for registering a sub-account under a parent account: checking the account,
 * generating, resending and verifying an email validation code keyed by parent id, name and email,
 * reading the resend interval and validity time, recording the email state, and finally
 * registering the sub-account with a password.
 */
package com.ls.artemis.customer.account1.service;

import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerReg;

/**
 * existAccount returns nothing, so an implementation can report its outcome only by throwing.
 */
public interface IRegisterSubAccount {
		/**
		 *  返回 customer 类型
		 */
		 public Class getCustomerClassType() throws Exception;
		/**
		 * 判断账号是否存在
		 */
		 public void existAccount(Customer customer) throws Exception;
		/**
		 * 重新发送邮箱验证码
		 */
		 public void sendEmail(String parentId, String name, String email,String validateCode) throws Exception;
		/**
		 * 根据账号和昵称查询注册信息
		 */
		 public CustomerReg selectCustomerReg(String parentId,String userName) throws Exception;
		/**
		 * 重新生成邮箱验证码
		 */
		 public void sendEmailValidateCode(String parentId, String name,String email) throws Exception;
		/**
		 * 邮箱验证码重新请求时间间隔(秒)
		 */
		 public int getEmailValidateCodeGenerateTimeInterval();
		/**
		 * 邮箱验证码有效时间
		 */
		 public int getEmailValidateCodeEffectiveTime();
		/**
		 * 校验邮箱验证码
		 */
		 public boolean verifyEmailValidateCode(String parentId, String name,String email,String password);
		/**
		 * 修改注册邮箱状态
		 */
		 public void  updateEmailState(String ownerId, String name,String email,String code, String state);
		/**
		 * 注册子账户
		 */
		 public void registerSubAccount(CustomerReg customerReg,String password);
}
