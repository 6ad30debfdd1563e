/*
 * REST steps for recovering a forgotten password, linked through session attributes.
 * checkAccountName compares a captcha with the session's "validatorCode", checks the name through
 * the register service, and stores it as "accountName". sendRetrieveMessage proceeds only for that
 * same name. It asks the find-password service to send a retrieval message, passing the request's
 * context path, scheme, server name and port plus a configured URL. verifyMobileValidateCode
 * stores the mobile under "_key_" and checks its code through the service. resetPassWord clears
 * "accountName" and passes the new passwords to the service.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.service.IFindPassWordService;
import com.ls.artemis.customer.account.service.IRegisterService;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/rest/customer/findPassword")
public class FindPassword extends CustomerRestService {
    /**
     * Configuration key; its value is read through SystemConfigUtils and handed to
     * sendRetrievePassword as the last argument.
     */
    public static final String PROCESS_FINDPWD_URL = "process.findpwd.activate.email.url";
	
	@Autowired
	private IFindPassWordService findPassWordService;
	
	@Autowired
	private IRegisterService registerUserService;
	
	@RequestMapping("/checkAccountName")
	@ResponseBody
    public String checkAccountName(HttpServletRequest request,
            HttpServletResponse response) {
        return invoke(request, response, getStrByRequest(request),
                new GeneralServiceMessageContext("checkAccountName", 
                        new ServiceMessageParameter[] { 
                        		new ServiceMessageParameter("accountName", String.class) ,
                        		new ServiceMessageParameter("validateCode", String.class) ,
                        }, null),
                new AbstractBaseService.DefaultInvokeServiceFilter() {
                    @Override
                    public Object invoke(HttpServletRequest request,
                            HttpServletResponse response,
                            ServiceMessageContext context,
                            String serviceName, String methodName, Object[] args) throws Exception {
                       
                    	String accountName  = (String) args[0];
                    	String validateCode = (String) args[1];
                    	
                    	// Empty strings fail with "0001" before the captcha is touched.
                    	if(accountName.isEmpty() || validateCode.isEmpty()){
                    		throw new SystemException("0001");
                    	}
                    	
    					// The captcha is read and removed straight away, so it is single-use even
    					// when the comparison below fails. If no captcha is stored, valiCode is
    					// null, equalsIgnoreCase(null) is false, and the result is "0002".
    					String valiCode = (String) request.getSession().getAttribute("validatorCode");
    					request.getSession(true).removeAttribute("validatorCode");
    					
    					if (!validateCode.equalsIgnoreCase(valiCode)) {
    						throw new SystemException("0002");
    					}
    					
                    	// A false result from checkAccountName fails with "V002", and the name is
                    	// not stored.
                    	boolean iscanUser = registerUserService.checkAccountName(accountName);
                    	if(!iscanUser ){
                    		throw new SystemException("V002");
                    	}
                    	
    					// This stored name gates sendRetrieveMessage. It stays in the session
    					// until resetPassWord removes it.
    					request.getSession(true).setAttribute("accountName", accountName);
                    	return null;
                    }
                });
    }
	
	@RequestMapping("/sendRetrieveMessage")
	@ResponseBody
    public String sendRetrieveMessage(HttpServletRequest request,
            HttpServletResponse response) {
        return invoke(request, response, getStrByRequest(request),
                new GeneralServiceMessageContext("sendRetrieveMessage", 
                        new ServiceMessageParameter[] { 
                        		new ServiceMessageParameter("accountName", String.class) ,
                        		new ServiceMessageParameter("secType", String.class) ,
                        }, null),
                new AbstractBaseService.DefaultInvokeServiceFilter() {
                    @Override
                    public Object invoke(HttpServletRequest request,
                            HttpServletResponse response,
                            ServiceMessageContext context,
                            String serviceName, String methodName, Object[] args) throws Exception {

                    	String accountName = (String) args[0];
                    	// If checkAccountName never succeeded in this session, the attribute is
                    	// null and equals returns false, so the request fails with "V012". A
                    	// different name fails the same way.
                    	if(!accountName.equals(request.getSession().getAttribute("accountName"))){
                    		throw new SystemException("V012");
                    	}
                    	String secType = (String) args[1];
                    	// The port is turned into text before the call; for example, 8080 becomes
                    	// "8080". The service's return value is the response result.
                    	return findPassWordService.sendRetrievePassword(request.getContextPath(),request.getScheme(),request.getServerName(),Integer.toString(request.getServerPort()),accountName, secType,SystemConfigUtils.getStringProperty(PROCESS_FINDPWD_URL));
                    }
                });
    }
	
	@RequestMapping("/verifyMobileValidateCode")
	@ResponseBody
    public String verifyMobileValidateCode(HttpServletRequest request,
            HttpServletResponse response) {
        return invoke(request, response, getStrByRequest(request),
                new GeneralServiceMessageContext("verifyMobileValidateCode", 
                        new ServiceMessageParameter[] { 
                        		new ServiceMessageParameter("mobile", String.class) ,
                        		new ServiceMessageParameter("validateCode", String.class) ,
                        }, null) {
                },
                new AbstractBaseService.DefaultInvokeServiceFilter() {
                    @Override
                    public Object invoke(HttpServletRequest request,
                            HttpServletResponse response,
                            ServiceMessageContext context,
                            String serviceName, String methodName, Object[] args) throws Exception {

                    	String mobile = (String) args[0];
                    	String validateCode = (String) args[1];
                        // The mobile is stored before the code is checked, so it is set even when
                        // processRetrievePassword rejects the code. Nothing in this class reads
                        // "_key_".
                        request.getSession(true).setAttribute("_key_", mobile);
                    	return findPassWordService.processRetrievePassword(mobile, validateCode);
                    }
                });
    }
	
	@RequestMapping("/resetPassWord")
	@ResponseBody
    public String resetPassWord(HttpServletRequest request,
            HttpServletResponse response) {
        return invoke(request, response, getStrByRequest(request),
                new GeneralServiceMessageContext("ResetPassWord",
                        new ServiceMessageParameter[]{
                                new ServiceMessageParameter("accountName",String.class) ,
                                new ServiceMessageParameter("newPassWord",String.class) ,
                                new ServiceMessageParameter("confirmPassWord",String.class) ,
                                new ServiceMessageParameter("encrypt",Boolean.class)
                        }, null) {
                },
                new AbstractBaseService.DefaultInvokeServiceFilter() {
                    @Override
                    public Object invoke(HttpServletRequest request,
                            HttpServletResponse response,
                            ServiceMessageContext context,
                            String serviceName, String methodName, Object[] args) throws Exception {
                    	String accountName = (String) args[0];
                    	String newPassWord = (String) args[1];
                    	String confirmPassWord = (String) args[2];
                    	Boolean encrypt = (Boolean) args[3];
                    	// Only encrypt is checked here. The name and both passwords reach the
                    	// service as given, and the service takes the decryption choice from
                    	// encrypt.
                    	if (encrypt == null) {
                    		throw new SystemException("0001");
                    	}
                        // The stored name is removed before the service call. A retry after a
                        // failed reset therefore has to pass checkAccountName again before
                        // sendRetrieveMessage will accept the name.
                        request.getSession(true).removeAttribute("accountName");
                    	return findPassWordService.processResetPassword(accountName, newPassWord, confirmPassWord,encrypt);
                    }
                });
    }
}
