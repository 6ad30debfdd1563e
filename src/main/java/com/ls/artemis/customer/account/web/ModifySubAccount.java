/*
 * Changes a sub-account's nickname, state, role or email. When the submitted email equals the
 * current one, the account is saved through AccountManager and the role through a delegate;
 * otherwise the new email is confirmed, checked through the service and a validation code is sent.
 * Codes can be issued and verified by the service or in the HTTP session under the "update." keys,
 * where sending is throttled by an interval and verification limited by an effective time, both
 * read from the service in seconds.
 */
package com.ls.artemis.customer.account.web;

import com.ls.artemis.customer.account.delegate.IRegisterSubAccountDelegate;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.service.IModifySubAccountService;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.platform.SystemException;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**  
 *  修改子账户
 */
public class ModifySubAccount {

	public static final String VALIDATE_EMAIL_KEY="update.validateEMail";
	public static final String EMAIL_VALIDATE_CODE_KEY="update.emailValidateCode";
	public static final String EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY="update.emailValidateCodeGenerteTime";
	
	private IModifySubAccountService modifySubAccountService;
	private IRegisterSubAccountDelegate registerSubAccountDelegate;
	
	/**
	 * Looks the delegate up on every call; when the lookup throws or finds nothing, a no-op
	 * implementation is used, so role changes are then skipped.
	 */
	protected IRegisterSubAccountDelegate getRegisterSubAccountDelegate() 
	{
		try {
			registerSubAccountDelegate = ApplicationContextUtils.findInterfaceService(IRegisterSubAccountDelegate.class);
		} catch (Exception e) {
			registerSubAccountDelegate = null;
		}
		if(registerSubAccountDelegate==null)
			registerSubAccountDelegate = new IRegisterSubAccountDelegate(){
				@Override
				public void addSubAccountRole(String customerId, String roleId){
					
				}

				@Override
				public void updateSubAccountRole(String customerId,
						String roleId) {
					
				}				
			};
		return registerSubAccountDelegate;
	}
	  
	protected IModifySubAccountService getModifySubAccountService() 
	{
		if(modifySubAccountService==null)
			modifySubAccountService =ApplicationContextUtils.findInterfaceService(IModifySubAccountService.class);
		return this.modifySubAccountService;
	}
	
	public void exisSubCustomer(HttpServletRequest request,
			HttpServletResponse response, String accountName, String email) throws Exception
	{		
		if(!RegExpValidator.isEmail(email))
			throw new SystemException("V016");
		if(email!=null&&!"".equals(email)){
			// Only the email is set on the probe Customer; leftover records are cleared before the
			// existence check runs.
			Customer c = new Customer();
			c.setEmail(email);			
			//子账户是否注册完成（注册完成），以新的状态表示 ---------------count=0
			getModifySubAccountService().cleanRegSubAccount(c);
			//判断库里是否存在。（子账户表优化后）      ---------------count=0
			getModifySubAccountService().existCustomer(c);
		}else{
			throw new SystemException("0001");
		}
	}
	
	public void modifySubAccount(HttpServletRequest request,
			HttpServletResponse response, String parentId, String accountName, String nickname, String email, String confirmEmail, String state, String roleId)throws Exception {
		
		//获取子账户信息
		Customer customer = (Customer)AccountManager.getInstance().getAccount(accountName);
		
		// A missing account or one with an empty id raises R008.
		if(customer==null||customer.getId().equals(""))
			throw new SystemException("R008");
		
		// An unchanged email needs no verification: nickname and state are saved at once, then the
		// role is updated.
		if(email.equals(customer.getEmail())){
			customer.setTitle(nickname);
			customer.setState(state);
			AccountManager.getInstance().updateAccount(customer);
			System.out.println(">昵称修改成功!!!");
			//添加角色
			getRegisterSubAccountDelegate().updateSubAccountRole(customer.getId(), roleId);
		}else{
			// For a new email the confirmation must match (V021) and pass the existence checks;
			// useService is true here, so the session path is not used.
			if(!email.equals(confirmEmail))
	        	throw new SystemException("V021");
			exisSubCustomer(request, response,accountName,email);
			//还剩余验证码
			this.sendEmailValidateCode(request, response, parentId, accountName, email, nickname, state, true, roleId);
		}
		
	}
	
	public void sendEmailValidateCode(HttpServletRequest request,
			HttpServletResponse response, String parentId, String name, String email, String nickname, String state, boolean useService, String roleId)
			throws Exception 
	{		
		// False keeps the code in this session; true hands issuing to the service.
		if(!useService)
		    this.sendEmailValidateCode(request.getSession(), parentId, name,email,nickname,state,roleId);
		else
			getModifySubAccountService().sendEmailValidateCode(parentId, name,email,nickname,state,roleId);
		
	}
	
	private void sendEmailValidateCode(HttpSession session, String parentId, String accountName, String email, String nickname, String state, String roleId)
			throws Exception
	{

		// Example: with an interval of 60, a call 30 s after the last code returns without
		// sending, and the earlier code stays valid.
		Date generateTime=(Date)session.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		//生成间隔内不再重新发送
		if(generateTime!=null&&new Date().getTime()<generateTime.getTime()+getModifySubAccountService().getEmailValidateCodeGenerateTimeInterval()*1000)
			return;
		
		String emailValidateCode=RandomCodeUtils.getRandom6Num();
		// Mail and the pending state "0" come before the session writes, so an exception from
		// either leaves the session unchanged.
		getModifySubAccountService().sendEmail(accountName,email, emailValidateCode);		
		getModifySubAccountService().updateEmailState(parentId,accountName,email,emailValidateCode,"0",state,roleId);
		session.setAttribute(VALIDATE_EMAIL_KEY, email);//放入待验证的邮箱
		session.setAttribute(EMAIL_VALIDATE_CODE_KEY, emailValidateCode);
		session.setAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY, new Date());
	}
	
	public boolean verifyEmailValidateCode(HttpServletRequest request,
			HttpServletResponse response, String parentId, String accountName, String email, String code) 
	{
		// A false session result (no code, expired, or another email) falls back to the service,
		// while a wrong session code throws V004 instead.
		if(!this.verifyEmailValidateCode(request.getSession(),parentId,accountName,email,code))
			return getModifySubAccountService().verifyEmailValidateCode(parentId,accountName,email,code);
		else
			return true;
	}

	private boolean verifyEmailValidateCode(HttpSession session, String parentId, String accountName, String email, String code) 
	{
		boolean pass=false;
		
		if(session.getAttribute(VALIDATE_EMAIL_KEY)==null)
			return false;
		
		Date generateTime=(Date)session.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		String oldEmail=session.getAttribute(VALIDATE_EMAIL_KEY).toString();
		String oldCode=session.getAttribute(EMAIL_VALIDATE_CODE_KEY).toString();
        
		// Example: with an effective time of 600, a code made at t passes until t + 600000 ms
		// inclusive; the email is compared ignoring case.
		if(oldEmail!=null&&oldCode!=null&&generateTime!=null&&new Date().getTime()<=generateTime.getTime()+getModifySubAccountService().getEmailValidateCodeEffectiveTime()*1000&&oldEmail.equalsIgnoreCase(email))
		{
			// Keys are removed before the code is compared, so each session code allows one
			// attempt; a pass records state "1".
			session.removeAttribute(VALIDATE_EMAIL_KEY);
			session.removeAttribute(EMAIL_VALIDATE_CODE_KEY);
			session.removeAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
			pass=oldCode.equalsIgnoreCase(code);
            if(!pass)
            	throw new SystemException("V004");
			getModifySubAccountService().updateEmailState(parentId,accountName,email,code,"1",null,null);
		}
		
		return pass;
	}
}
