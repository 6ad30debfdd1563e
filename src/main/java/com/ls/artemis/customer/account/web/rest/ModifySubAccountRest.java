/*
 * Provides REST endpoints that work on a customer's sub-accounts: checking one by account name and
 * email, changing its details, and sending and verifying an email code for it. Each endpoint reads
 * its values from args by the position of the declared parameters and applies null checks that
 * fail with SystemException 0001. It then hands the request, the response and the values to a
 * single ModifySubAccount instance. Every endpoint except checkSubAccount first takes the
 * logged-in customer from the user session, failing with 1111 when there is none, and passes that
 * customer's id along. Only verifyEmailValidateCode returns a value.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.web.ModifySubAccount;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;
import com.ls.themis.core.session.UserSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/rest/customer/securitySub")
public class ModifySubAccountRest extends CustomerRestService{
	/**
	 * Built directly with new instead of being autowired, so this one instance is shared by every
	 * request handled by this controller object.
	 */
	private  ModifySubAccount modifySubAccount=new ModifySubAccount();
	
	@RequestMapping(value="/checkSubAccount")
	@ResponseBody
	public String checkSubAccount(HttpServletRequest request,HttpServletResponse response){
		return invoke(request, response, getStrByRequest(request),new  GeneralServiceMessageContext("CheckSubAccount", new ServiceMessageParameter[] {
				new ServiceMessageParameter("accountName", String.class),
				new ServiceMessageParameter("email",String.class)},null),
		new AbstractBaseService.DefaultInvokeServiceFilter(){
			@Override
			public Object invoke(HttpServletRequest request,
					HttpServletResponse response,
					ServiceMessageContext context, 
					String serviceName, 
					String methodName, 
					Object[] args) throws Exception {
				
				// Both accountName and email must be non-null; empty strings pass these checks.
				String accountName=(String) args[0]; 
				if(accountName==null){
					throw new SystemException("0001");
				}
				String email=(String) args[1]; 
				if(email==null)throw new SystemException("0001");                   
				                    
				// No user session is read here; the request and response are passed through to
				// exisSubCustomer along with the two values.
				modifySubAccount.exisSubCustomer(request, response, accountName, email);
				return null;
			}
		});
		}
	
	@RequestMapping("/modifySubAccount")
	@ResponseBody
	public String modifySubAccount(HttpServletRequest request,HttpServletResponse response){
		return invoke(request, response, getStrByRequest(request),new  GeneralServiceMessageContext("ModifySubAccount", new ServiceMessageParameter[] {
				new ServiceMessageParameter("accountName", String.class),
                new ServiceMessageParameter("title", String.class),			
				new ServiceMessageParameter("email",String.class),
				new ServiceMessageParameter("confirmEmail",String.class),
				new ServiceMessageParameter("accountType",String.class),
				new ServiceMessageParameter("roleId",String.class)},null),
		new AbstractBaseService.DefaultInvokeServiceFilter(){
			@Override
			public Object invoke(HttpServletRequest request,
					HttpServletResponse response,
					ServiceMessageContext context, 
					String serviceName, 
					String methodName, 
					Object[] args) throws Exception {
				
				String accountName=(String) args[0]; 
				// Only accountName is required; title, email, confirmEmail, accountType and roleId
				// are passed on even when null.
				if(accountName==null)throw new SystemException("0001");
				String title=(String) args[1]; 
				String email=(String) args[2]; 
				String confirmEmail=(String) args[3]; 
				String accountType=(String) args[4]; 
				String roleId=(String) args[5]; 
				
				UserSession userSession = getUserSession(request, response, context);
				if (userSession == null) {
					throw new SystemException("1111");
				}
				Customer customer = (Customer) userSession.getUserInfo().getAccountObject();
				// The logged-in customer's id goes ahead of the sub-account fields, tying the
				// change to that customer.
				modifySubAccount.modifySubAccount(request, response, customer.getId(),accountName, title, email, confirmEmail, accountType, roleId);		
				return null;
			}
		});
		}
	
	@RequestMapping("/sendEmailValidateCode")
	@ResponseBody
	public String sendEmailValidateCode(HttpServletRequest request,HttpServletResponse response){
		return invoke(request, response, getStrByRequest(request),new  GeneralServiceMessageContext("SendEmailValidateCode", new ServiceMessageParameter[] {
				new ServiceMessageParameter("accountName", String.class),
				new ServiceMessageParameter("email",String.class)},null),new AbstractBaseService.DefaultInvokeServiceFilter(){
			@Override
			public Object invoke(HttpServletRequest request,
					HttpServletResponse response,
					ServiceMessageContext context, 
					String serviceName, 
					String methodName, 
					Object[] args) throws Exception {
				String accountName=(String) args[0];
				if(accountName==null){
					throw new SystemException("0001");
				}
				// email is passed on without a null check.
				String email=(String) args[1];
				
				UserSession userSession = getUserSession(request,response,context);
				if(userSession==null){
					throw new SystemException("1111");
				}
				Customer customer=(Customer) userSession.getUserInfo().getAccountObject();
				// The three null arguments and the true flag are fixed for this endpoint; only the
				// customer id, account name and email come from the request.
				modifySubAccount.sendEmailValidateCode(request,response,customer.getId(),accountName,email,null,null,true,null);			
				return null;
			}
		});
		
		
		}
	
	@RequestMapping("/verifyEmailValidateCode")
	@ResponseBody
	public String verifyEmailValidateCode(HttpServletRequest request,HttpServletResponse response){
		// This context also declares an output parameter, isSuccess of type Boolean, which pairs
		// with the value this filter returns.
		return invoke(request, response, getStrByRequest(request),new  GeneralServiceMessageContext("VerifyEmailValidateCode", 
				new ServiceMessageParameter[] {
				new ServiceMessageParameter("accountName", String.class),
				new ServiceMessageParameter("email",String.class),
				new ServiceMessageParameter("emailValidateCode",String.class)},
				new ServiceMessageParameter[]{new ServiceMessageParameter("isSuccess",Boolean.class)}),new AbstractBaseService.DefaultInvokeServiceFilter(){
			@Override
			public Object invoke(HttpServletRequest request,
					HttpServletResponse response,
					ServiceMessageContext context, 
					String serviceName, 
					String methodName, 
					Object[] args) throws Exception {
				String accountName=(String) args[0];
				if(accountName==null){
					throw new SystemException("0001");
				}
				String email=(String) args[1];
				if(email==null)throw new SystemException("0001");
				// emailValidateCode is not null-checked here; the comparison is left to
				// verifyEmailValidateCode.
				String emailValidateCode=(String) args[2];
				UserSession userSession = getUserSession(request,response,context);
				if(userSession==null){
					throw new SystemException("1111");
				}
				Customer customer=(Customer) userSession.getUserInfo().getAccountObject();			
				// Unlike the other handlers, which return null, this one returns the outcome from
				// ModifySubAccount as the response result.
				return modifySubAccount.verifyEmailValidateCode(request,response, customer.getId(), accountName, email, emailValidateCode);
				
			}
		});
		
		
		
		}
	
	
	
	
	
	
	
}
