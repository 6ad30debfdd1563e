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
	 * @param redCustomer
	 * @return
	 */
	public Customer getAccount(Customer redCustomer);

	
	/**
	 * 设置重置方式
	 * @param customer
	 */
	
	public String[][] getWayOfReset(Customer customer);

	/**
	 * 根据账号查询客户的安全问题
	 * 
	 * @param account
	 * @return SecurityQues[]
	 */
	public SecurityQues[] getCustomerSafeQuestion(String account)
			throws Exception;

	/**
	 * 查询安全问题是否存在
	 * 
	 * @param account
	 * @return
	 */
	public boolean existSafeQusetion(String account);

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
	 * @param token
	 * @param mobileToken
	 */
	public void sendMobile(Customer customer, String token, String mobileToken)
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
	 * @param token
	 * @param emailTo
	 */
	public void sendEmail(Customer customer, String token, String emailTo)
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
	 * @param safeInfo
	 * @param verifyPara
	 * @return
	 * @throws Exception 
	 */
	public boolean verifySafeInfo(String[] safeInfo,VerificationParmeter verifyPara) throws Exception;
	/**
	 * 验证安全问题
	 * 
	 * @param customerAccount
	 * @param empPassword 
	 * @return boolean  安全问题校验结果
	 */
	public boolean verifyCustomerSafeQuestion(String customerAccount,CustomerSecurityQues[] empPassword) throws Exception ;

	
	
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
	 * @param step
	 * @param account
	 * @param state
	 * @param customerModelType
	 * @param type
	 * @throws Exception
	 */
	public void updateVerifyState(Customer customer,String step,String account,
			String state,Class<?> customerModelType,String type)throws Exception;
	
	/**1）context：上下文参数保留字段
	 * 2）customerModelType：业务模式的枚举值
	 * @param customer  客户具体实例对象
	 * @param context
	 * @param customerModelType 
	 * @return  返回状态串
	 * @throws Exception
	 */
	public String getStateByWayDb(Customer customer,String context,Class<?> customerModelType )throws Exception;
}
