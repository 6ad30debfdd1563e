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
	 * @param custId
	 * @return
	 */
	public SecurityQues[] getCustomerSecurityQues(String custId);
	/**
	 * 存在安全问题
	 * @param custId
	 * @return
	 */
	public boolean existSafeQuestion(String custId);
	/**
	 * 验证安全问题的答案
	 * @param custId
	 * @param answers
	 * @return
	 */
	public boolean verifySafeQuestionAnswer(String custId, CustomerSecurityQues[] answers);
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
	 * @param email
	 * @param validateCode
	 * @param chooseWay
	 */
	public void sendEmail(Customer customer, String email, String validateCode, String chooseWay) throws Exception;
	/**
	 * 重新发送手机验证码
	 * @param customer
	 * @param mobile
	 * @param validateCode
	 * @param chooseWay
	 */
	public void sendMobile(Customer customer, String mobile, String validateCode, String chooseWay) throws Exception;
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
	 * @param verifyWays
	 * @param verifyPara
	 * @return
	 * @throws Exception 
	 */
	public boolean verifySafeInfo(String[] verifyWays, VerificationParmeter verifyPara) throws Exception;
	
	public boolean verifyEmailValidateCode(VerificationParmeter verifyPara) throws Exception;
	
	public boolean verifyMobileValidateCode(VerificationParmeter verifyPara) throws Exception;
	
	public boolean checkSafeMobileBinding(String safeMobile);
	
	public void deleteVerifyInfo(String account);
	
	public CustomerVerifyInfo selectVerifyInfo(String account);
	
	public void insertVerifyInfo(CustomerVerifyInfo customerVerifyInfo);
	
	public void updateVerifyInfo(CustomerVerifyInfo customerVerifyInfo);
	/**
	 * 更新验证状态
	 * @param customer
	 * @param mobile
	 * @param email
	 * @param customerChoose
	 * @param factoryClass
	 * @param verifyState
	 * @throws Exception
	 */
	public void updateVerifyState(Customer customer,String mobile,String email,
			String customerChoose,Class<?> factoryClass,String verifyState)throws Exception;
	
	/**1）customerChoose：用户选择的验证方式组合的序号
	 * 2）factoryClass：验证方式的工厂类
	 * @param customer  客户具体实例对象
	 * @param customerChoose
	 * @param factoryClass
	 * @return state String 状态串
	 * @throws Exception
	 */
	public String getStateByWayDb(Customer customer,String customerChoose,Class<?> factoryClass )throws Exception;
}
