/*
 * Serves the account-change endpoints under /rest/customer/modifyAccount: sending and checking an
 * SMS code, and two email-change flows. Each handler passes the inherited invoke a named message
 * context and a filter whose invoke reads args in the order the parameters are declared. The SMS
 * pair shares state through the HTTP session. sendMobileValidateCode stores phone, phoneCode and
 * createTime and clears phoneCodeFailures, and verifyInputMobileValidateCode reads those values,
 * so a send must come first in the same session. The email flows pass the sending and the checking
 * to IModifyAccount, and the send handlers need a logged-in user.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.service.IModifyAccount;
import com.ls.artemis.customer.account.service.IRegisterService;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;
import com.ls.themis.core.session.UserSession;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/rest/customer/modifyAccount")
public class ModifyAccountRest extends CustomerRestService{
	/**
	 * Keys read through SystemConfigUtils. The URL and content-type pairs go to the email senders,
	 * and the valid period sets how many minutes an SMS code lasts.
	 */
	public static final String MODIFY_EMAIL_URL="modify.email.url";
	public static final String MODIFY_EMAIL_CONTENT_TYPE="modify.email.content.type";
	public static final String MOBILE_VERCODE_VALID_PERIOD="activate.mobile.vercode.valid.period";
	public static final String MODIFY_SECEMAIL_URL="modify.secemail.url";
	public static final String MODIFY_SECEMAIL_CONTENT_TYPE="modify.secemail.content.type";
	/**
	 * After this many wrong entries the stored SMS code is dropped, so no input can match until a
	 * new code is sent.
	 */
	public static final int CODE_TRIES=5;
	
	@Autowired 
	private IRegisterService registerUserService;
	@Autowired
	private  IModifyAccount modifyAccount;
	
     
	/**
	 * Validates the number, sends a fresh six-digit code by SMS, and records it in the session for
	 * the verify endpoint.
	 */
	@RequestMapping(value="/sendMobileValidateCode")
	@ResponseBody
	public String sendMobileValidateCode(HttpServletRequest request,HttpServletResponse response){
		return invoke(request, response, getStrByRequest(request), 
				new GeneralServiceMessageContext("SendMobileValidateCode",new ServiceMessageParameter[]{
				new ServiceMessageParameter("mobileNumber",String.class)},null), new AbstractBaseService.DefaultInvokeServiceFilter(){ 

					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,String methodName,    
							Object[] args) throws Exception {
						  
						
						// The code is generated before the number is checked. An invalid number
						// throws, so the generated code is never sent or stored.
						String mobile = (String) args[0];
					    String validCode = RandomCodeUtils.getRandom6Num();
						if (!RegExpValidator.isMobile(mobile)) {
							throw new SystemException("V015");
						}
						// The SMS is sent before the session is touched, so a failed send leaves
						// any earlier code and its timestamp in place.
						registerUserService.sendMobileSMS(mobile, validCode);
						request.getSession().setAttribute("phone", mobile);
						request.getSession().setAttribute("phoneCode", validCode);
						request.getSession().setAttribute("createTime", new Date());
						// Each new code starts with a zero failure count, which also lifts the
						// lockout left by an earlier code.
						request.getSession().removeAttribute("phoneCodeFailures");
						return null;
						
					}
			
		});
	}
	/**
	 * Checks a submitted number and code against the session values in this order: expiry, then
	 * number match, then code match.
	 */
	@RequestMapping("/verifyInputMobileValidateCode")
	@ResponseBody
	public String verifyInputMobileValidateCode(HttpServletRequest request ,HttpServletResponse response) {
		return this.invoke(request, response, this.getStrByRequest(request),
				new GeneralServiceMessageContext("VerifyInputMobileValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter("mobileNumber", String.class),
						new ServiceMessageParameter("validateCode", String.class) }, null)
				, new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
							String serviceName, String methodName, Object[] args) throws Exception {
						String mobileNumber = (String) args[0];
						String validateCode = (String) args[1];
						if (!RegExpValidator.isMobile(mobileNumber)) {
							throw new SystemException("V015");
						}
						String phoneCode = (String) request.getSession().getAttribute("phoneCode");
						String mobile = (String) request.getSession().getAttribute("phone");
						// The expiry moment comes from the stored createTime and the configured
						// valid period in minutes.
						Date overTime = DateUtils.getLastorMinutesTime((Date) request.getSession().getAttribute("createTime") , SystemConfigUtils.getIntProperty(ModifyAccountRest.MOBILE_VERCODE_VALID_PERIOD));
						Date onTime = new Date();
						// The code counts as expired once the current time is equal to or after
						// overTime, so a request at exactly the deadline fails.
						if (!onTime.before(overTime)) {
							throw new SystemException("V008");
						}else if (mobileNumber!=null && mobileNumber.equalsIgnoreCase(mobile)) {
							if (phoneCode!=null && phoneCode.equalsIgnoreCase(validateCode)) {
								// Removing the code on success makes it single-use. phone and
								// createTime stay in the session.
								request.getSession().removeAttribute("phoneCode");
								return null;
							} else {
								Integer failures = (Integer) request.getSession().getAttribute("phoneCodeFailures");
								// Example with CODE_TRIES = 5: wrong entries one to four keep the
								// code, and the fifth removes it. Later tries see a null
								// phoneCode, so they keep counting and failing until a new send.
								failures = failures == null ? 1 : failures + 1;
								request.getSession().setAttribute("phoneCodeFailures", failures);
								if (failures >= CODE_TRIES) {
									request.getSession().removeAttribute("phoneCode");
								}
								throw new SystemException("V010");
							}							
						}else {
						
							throw new SystemException("V011");
						}
					}
				});

	}
	
	/**
	 * Sends a change-of-email message to the given address on behalf of the logged-in customer.
	 */
	@SuppressWarnings("unused")
	@RequestMapping("sendModifyEmail")
	@ResponseBody
	public String sendModifyEmail(HttpServletRequest request,HttpServletResponse response){
		return invoke(request, response, getStrByRequest(request),new  GeneralServiceMessageContext("sendActiveMessage", new ServiceMessageParameter[] {
		new ServiceMessageParameter("email",String.class)},null),
		new AbstractBaseService.DefaultInvokeServiceFilter(){
			@Override
			public Object invoke(HttpServletRequest request,
					HttpServletResponse response,
					ServiceMessageContext context, 
					String serviceName, 
					String methodName, 
					Object[] args) throws Exception {
				String emailString = (String) args[0];
				// A missing or empty address is rejected before the session is looked up.
				if(emailString==null||emailString.equals("")){
					throw new SystemException("0001");
				}
				UserSession userSession = getUserSession(request, response, context);
				if (userSession == null) {
					throw new SystemException("1111");
				}
				Customer customer = (Customer) userSession.getUserInfo().getAccountObject();
				// The link base is passed as separate parts, with the port turned into text (8080
				// becomes "8080"), along with the configured URL, the content type and the
				// customer's name.
				modifyAccount.sendModifyEmail(request.getContextPath(),request.getScheme(),request.getServerName(),Integer.toString(request.getServerPort()),emailString,SystemConfigUtils.getStringProperty(MODIFY_EMAIL_URL),SystemConfigUtils.getStringProperty(MODIFY_EMAIL_CONTENT_TYPE),customer.getName());
				return null;
			}
		});
		
	}
	/**
	 * Passes the email and its code to IModifyAccount for checking. No session user is required
	 * here.
	 */
	@RequestMapping("/verifyModifyEmail")
	@ResponseBody
	public String verifyModifyEmail(HttpServletRequest request ,HttpServletResponse response) {
		return this.invoke(request, response, this.getStrByRequest(request),
				new GeneralServiceMessageContext("verifyMobileValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter("email", String.class),
						new ServiceMessageParameter("emailValidateCode", String.class) }, null)
				, new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
							String serviceName, String methodName, Object[] args) throws Exception {
						String email = (String) args[0];
						String emailValidateCode = (String) args[1];
						modifyAccount.verifyModifyEmail(email, emailValidateCode);
						return null;
					}
				});
	}
	
	
	/**
	 * Works like sendModifyEmail, but uses the secondary-email URL and content-type keys and the
	 * secondary send method.
	 */
	@SuppressWarnings("unused")
	@RequestMapping("sendModifySecEmail")
	@ResponseBody
	public String sendModifySecEmail(HttpServletRequest request,HttpServletResponse response){
		return invoke(request, response, getStrByRequest(request),new  GeneralServiceMessageContext("sendActiveMessage", new ServiceMessageParameter[] {
		new ServiceMessageParameter("email",String.class)},null),
		new AbstractBaseService.DefaultInvokeServiceFilter(){
			@Override
			public Object invoke(HttpServletRequest request,
					HttpServletResponse response,
					ServiceMessageContext context, 
					String serviceName, 
					String methodName, 
					Object[] args) throws Exception {
				String emailString = (String) args[0];
				if(emailString==null||emailString.equals("")){
					throw new SystemException("0001");
				}
				UserSession userSession = getUserSession(request, response, context);
				if (userSession == null) {
					throw new SystemException("1111");
				}
				Customer customer = (Customer) userSession.getUserInfo().getAccountObject();
				modifyAccount.sendModifySecEmail(request.getContextPath(),request.getScheme(),request.getServerName(),Integer.toString(request.getServerPort()),emailString,SystemConfigUtils.getStringProperty(MODIFY_SECEMAIL_URL),SystemConfigUtils.getStringProperty(MODIFY_SECEMAIL_CONTENT_TYPE),customer.getName());
				return null;
			}
		});
		
	}
	/**
	 * Identifies the account by name rather than by email, then passes that name and the code to
	 * verifyModifySecEmail.
	 */
	@RequestMapping("/verifyModifySecEmail")
	@ResponseBody
	public String verifySecModifyEmail(HttpServletRequest request ,HttpServletResponse response) {
		return this.invoke(request, response, this.getStrByRequest(request),
				new GeneralServiceMessageContext("verifyMobileValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter("name", String.class),
						new ServiceMessageParameter("emailValidateCode", String.class) }, null)
				, new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
							String serviceName, String methodName, Object[] args) throws Exception {
						String accountName = (String) args[0];
						String emailValidateCode = (String) args[1];
						modifyAccount.verifyModifySecEmail(accountName, emailValidateCode);
						return null;
					}
				});
	}
	
}
