package com.ls.artemis.customer.account1.service;

import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.object.VerificationParmeter;
import com.ls.artemis.customer.common.object.SecurityQues;

public interface IResetPasswordService {
	/**
	 * 获取账号
	 * 
	 * @param customer
	 * @return
	 */
	public Customer getAccount(Customer customer);

	
	/**
	 * 设置重置方式
	 * @param customer
	 */
	
	public String[][] getWayOfReset(Customer customer);

	/**
	 * 根据账号查询客户的安全问题
	 * 
	 * @param customerId
	 * @return SecurityQues[]
	 */
	public SecurityQues[] getCustomerSafeQuestion(String customerId)
			throws Exception;

	/**
	 * 查询安全问题是否存在
	 * 
	 * @param customerId
	 * @return
	 */
	public boolean existSafeQuestion(String customerId);

	/**
	 * 手机验证码重新请求时间间隔（秒）
	 * 
	 * @return int
	 */
	public int getMobileValidateCodeGenerateTimeInterval();

	/**
	 * 重新发送手机验证码
	 * 
	 * @param customer
	 * @param code
	 * @param wayIndex
	 */
	public void sendMobile(Customer customer, String code, String wayIndex)
			throws Exception;

	/**
	 * 重新发送短信
	 * 
	 * @param mobile
	 * @param mobileToken
	 */
	public void sendSMS(String mobile, String mobileToken) throws Exception;

	/**
	 * 邮箱验证码重新请求时间间隔(秒)
	 * 
	 * @return int
	 */
	public int getEmailValidateCodeGenerateTimeInterval();

	/**
	 * 重新发送邮箱验证码
	 * 
	 * @param customer
	 * @param code
	 * @param wayIndex
	 */
	public void sendEmail(Customer customer, String code, String wayIndex)
			throws Exception;

	/**
	 * 手机验证码有效期（分）
	 * 
	 * @return int
	 */
	public int getMobileValidateCodeEffectiveTime();

	/**
	 * 邮箱验证码有效时间（分）
	 * 
	 * @return int
	 */
	public int getEmailValidateCodeEffectiveTime();
	
	
	
	
	/**
	 * 验证安全信息
	 * @param wayOfVerifications
	 * @param verifyPara
	 * @return
	 * @throws Exception 
	 */
	public boolean verifySafeInfo(String[] wayOfVerifications,VerificationParmeter verifyPara) throws Exception;
	/**
	 * 验证安全问题
	 * 
	 * @param customerId
	 * @param customerSecurityQues 
	 * @return boolean  安全问题校验结果
	 */
	public boolean verifyCustomerSafeQuestion(String customerId,CustomerSecurityQues[] customerSecurityQues) throws Exception ;

	
	
	/**
	 * 
	 * @param verifyPara
	 * @return
	 * @throws Exception 
	 */
	
	public boolean verifyMobileValidateCode(VerificationParmeter verifyPara) throws Exception;
	
	public boolean verifyEmailValidateCode(VerificationParmeter verifyPara) throws Exception;
	
	public void deleteVerifyInfo(String account);
	
	public CustomerVerifyInfo selectVerifyInfo(String account);
	
	public void insertVerifyInfo(CustomerVerifyInfo customerVerifyInfo);
	
	public void updateVerifyInfo(CustomerVerifyInfo customerVerifyInfo);
	/**
	 * 更新验证状态
	 * @param customer
	 * @param mobile
	 * @param email
	 * @param wayIndex
	 * @param factoryClass
	 * @param state
	 * @throws Exception
	 */
	public void updateVerifyState(Customer customer,String mobile,String email,
			String wayIndex,Class<?> factoryClass,String state)throws Exception;
	
	/**1）wayIndex：用户选择的验证方式组合的序号
	 * 2）factoryClass：验证方式的工厂类
	 * @param customer  客户具体实例对象
	 * @param wayIndex
	 * @param factoryClass 
	 * @return  返回状态串
	 * @throws Exception
	 */
	public String getStateByWayDb(Customer customer,String wayIndex,Class<?> factoryClass )throws Exception;
}
