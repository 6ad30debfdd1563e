package com.ls.artemis.customer.account1.service;

import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.object.VerificationParmeter;
import com.ls.artemis.customer.common.object.SecurityQues;

public interface IModifySafeMobileService {
	public String[][] getWayOfModify(Customer customer);
	/**
	 *  	查询安全问题
	 * @param account
	 * @return
	 */
	public SecurityQues[] getCustomerSecurityQues(String account);
	/**
	 * 存在安全问题
	 * @param account
	 * @return
	 */
	public boolean existSafeQuestion(String account);
	/**
	 * 验证安全问题的答案
	 * @param account
	 * @param cusQues
	 * @return
	 */
	public boolean verifySafeQuestionAnswer(String account, CustomerSecurityQues[] cusQues);
	/**
	 * 手机验证码重新请求时间间隔（秒）
	 * @return
	 */
	public int getMobileValidateCodeGenerateTimeInterval();
	/**
	 * 重新发送手机验证码
	 * @param mobile
	 * @param code
	 */
	public void sendSMS(String mobile, String code) throws Exception;
	/**
	 *邮箱验证码重新请求时间间隔(秒)
	 * @return
	 */
	public int getEmailValidateCodeGenerateTimeInterval();
	/**
	 * 重新发送邮箱验证码
	 * @param customer
	 * @param subject
	 * @param emailCode
	 * @param url
	 */
	public void sendEmail(Customer customer, String subject, String emailCode, String url) throws Exception;
	/**
	 * 重新发送手机验证码
	 * @param customer
	 * @param phoneCode
	 * @param mobile
	 * @param title
	 */
	public void sendMobile(Customer customer, String phoneCode, final String mobile, String title) throws Exception;
	/**
	 * 手机验证码有效期（分）
	 * @return
	 */
	public int getMobileValidateCodeEffectiveTime();
	/**
	 * 邮箱验证码有效时间（分）
	 * @return
	 */
	public int getEmailValidateCodeEffectiveTime();
	/**
	 * 验证安全信息
	 * @param safeInfo
	 * @param verifyPara
	 * @return
	 * @throws Exception 
	 */
	public boolean verifySafeInfo(String[] safeInfo, VerificationParmeter verifyPara) throws Exception;
	
	public boolean verifyEmailValidateCode(VerificationParmeter verifyPara) throws Exception;
	
	public boolean verifyMobileValidateCode(VerificationParmeter verifyPara) throws Exception;
	
	public boolean checkSafeMobileBinding(String randomStr);
	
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
	 * @return state String 状态串
	 * @throws Exception
	 */
	public String getStateByWayDb(Customer customer,String context,Class<?> customerModelType )throws Exception;
}
