/*
 * Handles password checks and changes for the logged-in customer under /rest/customer/security.
 * Both handlers declare Token first, so the filters read the passwords and the encrypt flag from
 * index 1 on, and they take the stored password from the customer in the user session.
 * checkUserLicit RSA-decrypts the supplied password when encrypt is true and compares it with
 * Md5.validPasswd. modifyPassword hands the inputs to IModifyPassword and then puts the customer
 * object back into the session user info.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.service.IModifyPassword;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RSAUtils;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.UserSessionUtils;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;
import com.ls.themis.core.authentication.UserObject;
import com.ls.themis.core.session.UserSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/rest/customer/security")
public class ModifyPassword extends CustomerRestService{

	@Autowired
	private IModifyPassword modifyPassword;

	
	/**
	 * Succeeds with a null result only when the supplied current password matches the session
	 * customer's stored password. Otherwise it throws.
	 */
	@RequestMapping("/checkUserLicit")
	@ResponseBody
	public String checkUserLicit(HttpServletRequest request,HttpServletResponse response){
		return invoke(request, response, getStrByRequest(request),new  GeneralServiceMessageContext("CheckUserLicit", new ServiceMessageParameter[] {
                new ServiceMessageParameter("Token", String.class),
		new ServiceMessageParameter("password",String.class),
		new ServiceMessageParameter("encrypt",Boolean.class)},null),
		new AbstractBaseService.DefaultInvokeServiceFilter(){
			@Override
			public Object invoke(HttpServletRequest request,
					HttpServletResponse response,
					ServiceMessageContext context, 
					String serviceName, 
					String methodName, 
					Object[] args) throws Exception {
				// Only an empty array is rejected here. The reads below assume all three declared
				// positions are present.
				if(args.length==0)throw new SystemException("0001"); 
				String password=(String) args[1];
				Boolean encrypt=(Boolean) args[2];
				// A null flag is refused here, because the if (encrypt) test below would unbox it
				// and fail.
				if(encrypt==null)throw new SystemException("0001");
				UserSession userSession = getUserSession(request, response, context);
				if (userSession == null) {
					throw new SystemException("1111");
				}
				Customer customer = (Customer) userSession.getUserInfo().getAccountObject();					
				if(encrypt){			
					// With encrypt true, the value arrives RSA-encrypted from the browser and is
					// turned back into plain text before the Md5 check.
					password=RSAUtils.decryptStringByJs(password);			
				}
				if(!Md5.validPasswd(password, customer.getPassword())){
					throw new SystemException("0003");
				}
				return null;
			}
		});
		}
	
	
	
	/**
	 * Changes the password through IModifyPassword, passing the session customer, the source
	 * password, the new password, its confirmation and the encrypt flag.
	 */
	@RequestMapping("/modifyPassword")
	@ResponseBody
	public String modifyPassword(HttpServletRequest request,HttpServletResponse response){
		return invoke(request, response, getStrByRequest(request),new  GeneralServiceMessageContext("ModifyPassword", new ServiceMessageParameter[] {
				new ServiceMessageParameter("Token", String.class),
				new ServiceMessageParameter("sourcePassword",String.class),
				new ServiceMessageParameter("newPassword",String.class),
				new ServiceMessageParameter("confirmNewPassword",String.class),
				new ServiceMessageParameter("encrypt",Boolean.class)},null),
				new AbstractBaseService.DefaultInvokeServiceFilter(){
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, 
							String serviceName, 
							String methodName, 
							Object[] args) throws Exception {
						
						if(args.length==0)throw new SystemException("0001"); 
                        // Positions follow the declared parameters: 1 is the source password, 2 is
                        // the new password, 3 is its confirmation and 4 is the encrypt flag.
                        String sourcePasswd=(String)args[1];
                        String newPassword=(String)args[2]; 
                        String confirmNewPasswd=(String) args[3];
                        Boolean encrypt=(Boolean) args[4];
                        if(encrypt==null)throw new SystemException("0001");
						
                        UserSession userSession = getUserSession(request, response, context);
        				if (userSession == null) {
        					throw new SystemException("1111");
        				}
        				Customer customer = (Customer) userSession.getUserInfo().getAccountObject();	
        				// Any exception here ends the request before the session is rewritten
        				// below.
        				modifyPassword.modifyCustomerPwd(customer, sourcePasswd, newPassword, confirmNewPasswd,encrypt);
        				
        				   
        						   // Fetches the session again through UserSessionUtils and stores
        						   // the same customer object under UserInfo, so the session holds
        						   // it as it stands after modifyCustomerPwd.
        						   UserSession us=UserSessionUtils.getSession(request, response);
        						   UserObject uo=us.getUserInfo();
        						   uo.setAccountObject(customer);
        						   us.setValue("UserInfo", uo);	 
        				
        						
        				return null;
					}
				});
		
	}
}
