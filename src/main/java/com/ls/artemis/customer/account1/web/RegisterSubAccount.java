/*
 * Handles registering a sub-account under a main account, confirmed by an email code.
 * addSubAccount checks the email format and the account through IRegisterSubAccount, then sends a
 * code that is either kept in the HTTP session or issued by the service. Verification tries the
 * session copy first and falls back to the service. registerSubAccount validates the password,
 * calls verifyRegSubAccount with a null email and code, and hands the record and password to the
 * service. The session keys equal those in Register, so both flows in one session share the same
 * code, address and time slots.
 */
package com.ls.artemis.customer.account1.web;

import com.ls.artemis.customer.account1.delegate.ICustomerDelegate;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerReg;
import com.ls.artemis.customer.account1.service.IRegisterSubAccount;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.platform.SystemException;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RegisterSubAccount {
	
	public static final String VALIDATE_EMAIL_KEY = "register.validateEMail";
	public static final String EMAIL_VALIDATE_CODE_KEY = "register.emailValidateCode";
	public static final String EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY = "register.emailValidateCodeGenerteTime";
	
	private IRegisterSubAccount registerSubCustomer;
	private ICustomerDelegate customerDelegate;	
	
	/**
	 * Resolved from the application context on first use and cached in the field afterwards.
	 */
	protected IRegisterSubAccount getRegisterSubService() {
		if(this.registerSubCustomer == null ) {
			this.registerSubCustomer = ApplicationContextUtils.findInterfaceService(IRegisterSubAccount.class);
		}
		
		return this.registerSubCustomer;
	}
	/**
	 * 获取用户处理代理对象
	 * @return
	 */
	protected ICustomerDelegate getCustomerDelegate()  {
		// Looked up again on every call rather than cached. If the lookup throws or finds nothing,
		// a local no-op delegate is used: its getCustomerClassType returns Customer, getCustomer
		// returns null, and add and update do nothing.
		try {
			this.customerDelegate = ApplicationContextUtils.findInterfaceService(ICustomerDelegate.class);
		} catch (Exception e) {
			this.customerDelegate = null;
		}
		if(this.customerDelegate == null ) {
			this.customerDelegate = new ICustomerDelegate() {

				public void addCustomer(Customer customer) throws Exception {
					
				}

				public Class getCustomerClassType() {
					return Customer.class;
				}

				public Customer getCustomer(Customer customer)
						throws Exception {
					return null;
				}

				public void updateCustomer(Customer customer) throws Exception {
					
				}
				
			};
		}
		return this.customerDelegate;

	}
	public Class getCustomerClassType() {
		return this.getCustomerDelegate().getCustomerClassType();
	}
	
	
	/**
	 * 检查子帐号是否已存在
	 * @param request
	 * @param response
	 * @param subAccountName：用户名称，为空时使用邮箱
	 * @param email:邮箱
	 * @throws Exception
	 */
	public void exisSubAccount(HttpServletRequest request,HttpServletResponse response,String subAccountName, String email) throws Exception {
		// The format check comes first, so a malformed email fails with the format message before
		// the empty checks below.
		if(!RegExpValidator.isEmail(email)){
			throw new SystemException("输入的邮箱格式不正确");			
		}

		Customer customer =new Customer();
		// An empty sub-account name falls back to the email, so the lookup then uses the email as
		// both name and email.
		if(subAccountName == null || subAccountName.equals("") ) {
			subAccountName = email;
		}
		
		if(subAccountName == null || subAccountName.equals("") ) {
			throw new SystemException("0001");
		}
		
		if(email == null || "".equals(email) ) {
			throw new SystemException("0001");
		} 

		customer.setName(subAccountName);	
		
		customer.setEmail(email);
		
		// The return value of existAccount is ignored, so this method signals problems only
		// through the exceptions it or the service throws.
		this.getRegisterSubService().existAccount(customer);
				
	}
	
	/**
	 * 提交添加子帐号信息
	 * @param request
	 * @param response
	 * @param accountName:主帐号
	 * @param subAccountName:子帐号
	 * @param email:邮箱
	 * @param confirmEmail:确认邮箱
	 * @param password:密码
	 * @param viaService:是否通过服务来调用
	 * @throws Exception
	 */
	public void addSubAccount(HttpServletRequest request,HttpServletResponse response, String accountName,String subAccountName, String email,String confirmEmail, String password, boolean viaService) throws Exception {
		String parentId = accountName;
		// Format and account checks run before the confirm match. The code is sent to
		// confirmEmail, which at that point equals email, with the main account name as the first
		// argument.
		this.exisSubAccount(request,response, subAccountName,email);
		if(!email.equals(confirmEmail)){
			throw new SystemException("邮箱输入两个不相同");			
		}
		this.sendEmailValidateCode(request,response,parentId,subAccountName,confirmEmail, viaService);
		
	}
		
	/**
	 * 发送子帐号邮箱验证码
	 * @param request
	 * @param response
	 * @param accountName:主帐号
	 * @param subAccountName：用户名称，可能为邮箱
	 * @param email:邮箱
	 * @param viaService:是否通过服务来调用
	 * @throws Exception
	 */
	public void sendEmailValidateCode(HttpServletRequest request,HttpServletResponse response,String accountName, String subAccountName, String email,boolean viaService) throws Exception {

		// With viaService false the code is kept in this session; with true the service issues it
		// and the session is not touched.
		if(!viaService) {
			this.sendEmailValidateCode(request.getSession(), accountName, subAccountName, email);
		} else {
			this.getRegisterSubService().sendEmailValidateCode(accountName,subAccountName,email);
		}
				
	}
	
	/**
	 * 生成验证邮箱的验证码
	 * @param session
	 * @param accountName:主帐号
	 * @param subAccountName:子帐号
	 * @param email:邮箱
	 * @throws Exception 
	 */
	protected void sendEmailValidateCode(HttpSession session,String accountName,String subAccountName,String email) throws Exception {
		Date startDate = (Date) session.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		// A new code is sent only if none exists or the service's resend interval, in seconds, has
		// passed since the stored time; with an interval of 60, repeat calls within 60 s do
		// nothing.
		if(startDate == null || (new Date().getTime() >= startDate.getTime() + this.getRegisterSubService().getEmailValidateCodeGenerateTimeInterval() * 1000)) {
			String code = RandomCodeUtils.getRandom6Num();
			this.getRegisterSubService().sendEmail(accountName, subAccountName,email, code);
			
				// Written only after sendEmail returns without throwing, so a failed send keeps
				// the earlier code and timestamp.
				session.setAttribute(VALIDATE_EMAIL_KEY, email);
				session.setAttribute(EMAIL_VALIDATE_CODE_KEY, code);
				session.setAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY, new Date());
			
		}
	}

	/**
	 * 判断邮箱验证码是否合法
	 * @param request
	 * @param response
	 * @param accountName
	 * @param subAccountName
	 * @param email
	 * @param validateEmailCode
	 * @return boolean
	 * @throws Exception
	 */
	public boolean verifyEmailValidateCode(HttpServletRequest request,HttpServletResponse response,String accountName,String subAccountName,String email,String validateEmailCode) throws Exception {
		// Session check first, service check only if it returns false; a session mismatch throws
		// instead of reaching the service.
		boolean result = this.verifyEmailValidateCode(request.getSession(),accountName,subAccountName, email,validateEmailCode);
		if(!result){
			result = this.getRegisterSubService().verifyEmailValidateCode(accountName,subAccountName, email, validateEmailCode);
		}
		return result;
	}

	
	/**
	 * 验证邮箱验证码是否合法
	 * @param session
	 * @param accountName：主帐号
	 * @param subAccountName：子帐号
	 * @param email：邮箱号码
	 * @param validateCode：邮箱验证码 
	 * @return
	 */
	protected boolean verifyEmailValidateCode(HttpSession session,String accountName,String subAccountName,String email,String validateCode) {
		boolean result = false;
		// No stored address means no session code exists, so false is returned.
		if(session.getAttribute(VALIDATE_EMAIL_KEY) == null ) return result;
		Date startDate = (Date) session.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		String valiEmail = session.getAttribute(VALIDATE_EMAIL_KEY).toString();
		String valiEmailCode = session.getAttribute(EMAIL_VALIDATE_CODE_KEY).toString();
		
		// The code counts only within the effective time, in seconds, from generation and only for
		// the same address, ignoring case.
		if(valiEmail != null && valiEmailCode != null && startDate != null && 
				(new Date().getTime() <= startDate.getTime() + this.getRegisterSubService().getEmailValidateCodeEffectiveTime() * 1000)
				&& valiEmail.equalsIgnoreCase(email)
				) {
			// The service's email state is set to "1" with the submitted code before the
			// comparison, so this call happens even when the comparison then throws.
			this.getRegisterSubService().updateEmailState(accountName,subAccountName,email,validateCode,"1");
			// Keys are cleared before comparing, so one wrong attempt uses up the stored code.
			session.removeAttribute(VALIDATE_EMAIL_KEY);
			session.removeAttribute(EMAIL_VALIDATE_CODE_KEY);
			session.removeAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
			result = valiEmailCode.equalsIgnoreCase(validateCode);
			if(!result) throw new SystemException("邮箱验证码不匹配");
		}
		return result;
	}
		
	/**
	 * 验证子帐号注册信息，通过后返回注册记录
	 * @param request
	 * @param response
	 * @param accountName：主帐号
	 * @param subAccountName：子帐号
	 * @param email：电子邮箱
	 * @param validateCode：验证码
	 * @return 子帐号注册信息
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public CustomerReg verifyRegSubAccount(HttpServletRequest request,HttpServletResponse response, String accountName,String subAccountName,String email,String validateCode) throws Exception {
	
		
		// Only a true result reaches the record lookup; false ends in a SystemException.
		if(this.verifyEmailValidateCode(request,response,accountName,subAccountName,email,validateCode)){
			CustomerReg customerReg = this.getRegisterSubService().selectCustomerReg(accountName,subAccountName);
			// The code and state are set to null on the record before it is returned to the
			// caller.
			customerReg.setEmailValidateCode(null);
			customerReg.setState(null);
			return customerReg;
		}
		throw new SystemException("邮箱验证不通过");
	}
	
	/**
	 * 完成子帐号注册操作
	 * @param request
	 * @param response
	 * @param accountName:主帐号
	 * @param subAccountName:子帐号名称	
	 * @param password:密码
	 * @param confirmPassword:确认密码
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void registerSubAccount(HttpServletRequest request,HttpServletResponse response, String accountName,String subAccountName, String password, String confirmPassword) throws Exception {
		// Checks run in order: name present, password present, passwords equal, then the
		// RegExpValidator.isNumABC rule; the first failure throws.
		if(subAccountName == null || subAccountName.equals("") ) {
			throw new SystemException("0001");
		}
		
		if(password == null || password.equals("") ) {
			throw new SystemException("0001");
		}
		if(!password.equals(confirmPassword)) {
			throw new SystemException("两次密码输入不相同");
		}
		if( !RegExpValidator.isNumABC(password)){
			throw new SystemException("密码需数字与字母组合，6-16位");
		}
		// Email and code are passed as null, so the session check cannot match a stored address
		// and returns false, leaving the decision to the service's verifyEmailValidateCode.
		CustomerReg customerReg = this.verifyRegSubAccount(request,response,accountName,subAccountName,null,null);

		this.getRegisterSubService().registerSubAccount(customerReg,password);
		
	}
	
}
