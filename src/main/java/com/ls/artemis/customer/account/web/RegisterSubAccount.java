/*
 * Registers sub-accounts in steps. addSubCustomer checks the email, clears unfinished records,
 * checks for an existing account and issues an email code, kept either in the session under the
 * "register." keys or by the service. registerSubAccount checks the password, verifies the code
 * through verifyRegSubAccount, which loads the pending CustomerReg, and passes that record to the
 * service. Listing, modifying and deleting sub-accounts go straight to the service.
 */
package com.ls.artemis.customer.account.web;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerReg;
import com.ls.artemis.customer.account.service.AccountExtProvider;
import com.ls.artemis.customer.account.service.IRegisterSubAccountService;
import com.ls.artemis.customer.utils.RSAUtils;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.platform.SystemException;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 注册子账号
 */
public class RegisterSubAccount {

	public static final String VALIDATE_EMAIL_KEY="register.validateEMail";
	public static final String EMAIL_VALIDATE_CODE_KEY="register.emailValidateCode";
	public static final String EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY="register.emailValidateCodeGenerteTime";
	
	private IRegisterSubAccountService registerSubCustomer;
	private AccountExtProvider accountExtProvider;
	
	protected IRegisterSubAccountService getRegisterSubService() 
	{
		if(registerSubCustomer==null)
			registerSubCustomer =ApplicationContextUtils.findInterfaceService(IRegisterSubAccountService.class);
		return this.registerSubCustomer;
	}
	  
	/**
	 * Looked up on every call; if the lookup throws or returns null, a no-op provider is used
	 * whose class type is Customer.
	 */
	private AccountExtProvider getAccountExtProvider() 
	{
		try {
			accountExtProvider = ApplicationContextUtils.findInterfaceService(AccountExtProvider.class);
		} catch (Exception e) {
			accountExtProvider = null;
		}
		if(accountExtProvider==null)
			accountExtProvider = new AccountExtProvider(){
                @Override
				public void updateAccountExt(AccountObject account)
						throws Exception {

				}
				@Override
				public void addAccountExt(AccountObject account)
						throws Exception {

				}
				@Override
				public AccountObject getAccountExt(String accountName,
						AccountObject account) throws Exception {					
					return null;
				}
				@Override
				public Class getAccountExtClassType() throws Exception {
					return Customer.class;
				}
				
				@Override
				public void CancelAccountExt(AccountObject account)throws Exception 
				{
				
				}			
			};
		return accountExtProvider;
	}
	
	/**
	 * Gives Customer.class whenever only the no-op provider is available.
	 */
	public Class getCustomerClassType() throws Exception
	{
		return getAccountExtProvider().getAccountExtClassType();
	}
	
	public void exisSubCustomer(HttpServletRequest request,	HttpServletResponse response, String accountName, String email) throws Exception {
		if(!RegExpValidator.isEmail(email))
			throw new SystemException("V016");
		Customer c = new Customer();
		// An empty account name defaults to the email, so the empty checks that follow fail only
		// when the email itself is missing.
		if(accountName==null||accountName.equals(""))
			accountName = email;
		if(accountName!=null&&!accountName.equals("")){
			if(email!=null&&!"".equals(email)){
				c.setName(accountName);
				c.setEmail(email);
				//若上次注册未完成，则从数据库中删除
				getRegisterSubService().cleanRegSubAccount(c);
				getRegisterSubService().existCustomer(c);
			}else{
				throw new SystemException("0001");
			}
		}else{
			throw new SystemException("0001");
		}
	}
	
	public void addSubCustomer(HttpServletRequest request, HttpServletResponse response, String parentId, String accountName, String nickname, String email, String confirmEmail, String state, String roleId, boolean useService)throws Exception {
		//验证子账号是否已经注册过
		this.exisSubCustomer(request, response, accountName, email);
		if(!email.equals(confirmEmail))
        	throw new SystemException("V021");
		// confirmEmail is the address used, and it equals email once the V021 check has passed.
		this.sendEmailValidateCode(request, response, parentId, accountName, confirmEmail, useService, nickname, state, roleId);
	}	
	
	public void sendEmailValidateCode(HttpServletRequest request, HttpServletResponse response,
			String parentId, String accountName, String email, boolean useService, String nickname, String state, String roleId) throws Exception 
	{
		// With useService false the code is kept in this session, and the nickname is not passed
		// down that path.
		if(!useService)
		    this.sendEmailValidateCode(request.getSession(), parentId,accountName,email,state,roleId);
		else
			getRegisterSubService().sendEmailValidateCode(parentId,accountName,email,nickname,state,roleId);
	}
	
	protected void sendEmailValidateCode(HttpSession session, String parentId,String accountName,String email, String state, String roleId)
			throws Exception
	{

		// A call within the service's interval, in seconds, of the last code returns without
		// sending or replacing the stored code.
		Date generateTime=(Date)session.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		//生成间隔内不再重新发送
		if(generateTime!=null&&new Date().getTime()<generateTime.getTime()+getRegisterSubService().getEmailValidateCodeGenerateTimeInterval()*1000)
			return;
		
		String emailValidateCode=RandomCodeUtils.getRandom6Num();
		getRegisterSubService().sendEmail(accountName,email, emailValidateCode);		
		// The pending state "0" is recorded by account name, and the session is written only after
		// mail and state succeed.
		getRegisterSubService().updateEmailState(accountName,email,emailValidateCode,"0",state,roleId);
		session.setAttribute(VALIDATE_EMAIL_KEY, email);//放入待验证的邮箱
		session.setAttribute(EMAIL_VALIDATE_CODE_KEY, emailValidateCode);
		session.setAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY, new Date());
	}
	
	public boolean verifyEmailValidateCode(HttpServletRequest request, HttpServletResponse response,
			String accountName, String email, String code) throws Exception
	{
		// The service decides when the session has no code, the code has expired, or the email
		// differs; a wrong session code throws V004 instead.
		if(!this.verifyEmailValidateCode(request.getSession(),accountName,email,code))
			return getRegisterSubService().verifyEmailValidateCode(accountName,email,code);
		else
			return true;
	}

	protected boolean verifyEmailValidateCode(HttpSession session, String accountName, String email, String code) 
	{
		boolean pass=false;
		
		if(session.getAttribute(VALIDATE_EMAIL_KEY)==null)
			return false;
		
		Date generateTime=(Date)session.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		String oldEmail=session.getAttribute(VALIDATE_EMAIL_KEY).toString();
		String oldCode=session.getAttribute(EMAIL_VALIDATE_CODE_KEY).toString();
        
		// A code passes only if now is at or before the generation time plus the effective time in
		// seconds and the stored email matches ignoring case.
		if(oldEmail!=null&&oldCode!=null&&generateTime!=null&&new Date().getTime()<=generateTime.getTime()+getRegisterSubService().getEmailValidateCodeEffectiveTime()*1000&&oldEmail.equalsIgnoreCase(email))
		{
			// Keys are dropped before the comparison, so each session code gets one attempt;
			// success records state "1".
			session.removeAttribute(VALIDATE_EMAIL_KEY);
			session.removeAttribute(EMAIL_VALIDATE_CODE_KEY);
			session.removeAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
			pass=oldCode.equalsIgnoreCase(code);
            if(!pass)
            	throw new SystemException("V004");
			getRegisterSubService().updateEmailState(accountName,email,code,"1",null,null);
		}
		return pass;
	}

	public CustomerReg verifyRegSubAccount(HttpServletRequest request,
			HttpServletResponse response, String parentId, String accountName, String email, String code) throws Exception 
	{
		// On a verified code the pending record for this parent and name is loaded, and secKey and
		// state are cleared on the returned object.
		if(this.verifyEmailValidateCode(request, response, accountName, email, code))
		{
			CustomerReg c = getRegisterSubService().selectCustomerReg(parentId,accountName);
			c.setSecKey(null);
			c.setState(null);
			return c;
		}
		else
			throw new SystemException("V004");
	}

	public void registerSubAccount(HttpServletRequest request, HttpServletResponse response, String parentId, String accountName, String password, String confirmPassword, String email, String code, Boolean encrypted)throws Exception {
        
		// Name and password must be non-empty (0001) before anything else is checked.
		if(accountName==null||accountName.equals(""))
			throw new SystemException("0001");
		if(password==null||password.equals(""))
			throw new SystemException("0001");
		// When encrypted is true, both password and confirmation are decrypted with RSAUtils
		// before they are compared.
		if(encrypted){
		//解密(密码)
			password=RSAUtils.decryptStringByJs(password);
			confirmPassword=RSAUtils.decryptStringByJs(confirmPassword);
		}
		//判断两次密码是否一致
			if(!confirmPassword.equals(password))
				throw new SystemException("V022");
		//数字+字母
			if(!RegExpValidator.isNumABC(password))
				throw new SystemException("R003");
		
		// Password rules run before verification, so a mismatched or weak password does not use up
		// the single-attempt session code.
		CustomerReg c = this.verifyRegSubAccount(request, response, parentId, accountName, email, code);
		getRegisterSubService().registerSubAccount(c,password);
	}

	/**
	 * Passes customerId to the service without checking it.
	 */
	public Customer[] getSubAccount(HttpServletRequest request,	HttpServletResponse response, String customerId) throws Exception {
		return getRegisterSubService().getSubAccount(customerId);
	}
	
	public Customer[] getParentId(HttpServletRequest request,HttpServletResponse response, String parentId) throws Exception {
		return getRegisterSubService().getParentId(parentId);
	}

	public void modifyRegSubAccount(HttpServletRequest request,
			HttpServletResponse response, String accountName, String nickname,
			String email, String confirmEmail, String roleId)throws Exception {
		// Name and email must be non-empty (0001); the confirmation email and role go to the
		// service without being compared here.
		if(accountName==null||accountName.equals(""))
			throw new SystemException("0001");
		if(email==null||email.equals(""))
			throw new SystemException("0001");
		getRegisterSubService().modifyRegSubAccount(accountName,nickname,email,confirmEmail,roleId);
		
	}

	public void deleteRegSubAccount(HttpServletRequest request,
			HttpServletResponse response, String accountName) {
		
		// Deletion goes to the service without checking the name.
		getRegisterSubService().deleteRegSubAccount(accountName);
		
	}

}
