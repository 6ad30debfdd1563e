/*
 * REST endpoints for changing the logged-in customer's mobile number, with email and mobile
 * verification steps. Each endpoint passes the request body and a GeneralServiceMessageContext
 * that lists parameter names and types to the inherited invoke. An anonymous filter then receives
 * the parsed values in args, in the declared order. Every filter requires a user session, failing
 * with "1111" if there is none, takes the Customer from it, and delegates to one shared
 * EmailUpdateMobile. No order between the four steps is enforced in this class.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.web.EmailUpdateMobile;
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
@RequestMapping("/rest/customer/emailUpateMobile")
public class EmailUpdateMobileRest extends CustomerRestService {

	/**
	 * A single instance serves all requests to this controller, so per-user data reaches it only
	 * through the request, response and customer passed on each call.
	 */
	private EmailUpdateMobile emailUpdateMobile = new EmailUpdateMobile();
	
	@RequestMapping("/sendEmailVerification")
	@ResponseBody
	public String sendEmailVerification(HttpServletRequest request,
			HttpServletResponse response) {
		// This context declares no parameters, so args is never read; the customer comes only from
		// the session.
		return invoke(request, response, this.getStrByRequest(request),
				new GeneralServiceMessageContext("checkEmailVerification", null, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {
						
						UserSession userSession = EmailUpdateMobileRest.this.getUserSession(request, response, context);
						
						if(userSession == null){
							// "1111" is the error raised on every endpoint here when no user
							// session is found.
							throw new SystemException("1111");
						}
						Customer customer = (Customer)userSession.getUserInfo().getAccountObject();
						
						EmailUpdateMobileRest.this.emailUpdateMobile.sendEmailToVerify(request, response, customer);
						// Returns null, so the response carries no result value; a failure
						// surfaces only as an exception.
						return null;
					}
				});
	}
	
	@RequestMapping("/checkEmailVerification")
	@ResponseBody
	public String checkEmailVerification(HttpServletRequest request,
			HttpServletResponse response) {
		// Declares one String parameter, "checkCode", which arrives as args[0].
		return invoke(request, response, getStrByRequest(request),
				new GeneralServiceMessageContext("checkEmailVerification",
						new ServiceMessageParameter[] { new ServiceMessageParameter("checkCode",String.class),

						}, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {
						
						String checkCode = (String) args[0];
						// Only null is rejected; an empty string is passed through to
						// checkEmailVerify.
						if (checkCode == null)
							throw new SystemException("0001");
						
						UserSession userSession = getUserSession(request, response, context);
						
						if(userSession == null){
							throw new SystemException("1111");
						}
						Customer customer = (Customer)userSession.getUserInfo().getAccountObject();
						
						// The only endpoint here that returns the helper's result to the caller.
						return emailUpdateMobile.checkEmailVerify(request, response, customer, checkCode);
					}
				});
	}
	
	@RequestMapping("/sendMobileVerification")
	@ResponseBody
	public String sendMobileVerification(HttpServletRequest request,
			HttpServletResponse response) {
		// Declares one parameter, "mobile", read as args[0].
		return invoke(request, response, this.getStrByRequest(request),
				new GeneralServiceMessageContext("sendMobileVerification", 
						new ServiceMessageParameter[] { 
								new ServiceMessageParameter("mobile", String.class) ,
						}, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {
						UserSession userSession = EmailUpdateMobileRest.this.getUserSession(request, response, context);
						
						if(userSession == null){
							throw new SystemException("1111");
						}
						Customer customer = (Customer)userSession.getUserInfo().getAccountObject();
						
						// The session is checked before the argument, so a request with no session
						// gets "1111" even when mobile is also missing.
						String mobile = (String) args[0];
						if (mobile == null)
							throw new SystemException("0001");
						

						EmailUpdateMobileRest.this.emailUpdateMobile.sendMobile(request, response, customer, mobile);
						return null;
					}
				});
	}
	
	@RequestMapping("/checkMobileVerification")
	@ResponseBody
	public String checkMobileVerification(HttpServletRequest request,
			HttpServletResponse response) {
		// Declares "mobile" then "checkCode", read as args[0] and args[1]; the parameter order
		// must match those indexes.
		return invoke(request, response, this.getStrByRequest(request),
				new GeneralServiceMessageContext("sendMobileVerification", 
						new ServiceMessageParameter[] { 
								new ServiceMessageParameter("mobile", String.class) ,
								new ServiceMessageParameter("checkCode", String.class) ,
						}, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {
						
						UserSession userSession = EmailUpdateMobileRest.this.getUserSession(request, response, context);
						
						if(userSession == null){
							throw new SystemException("1111");
						}
						Customer customer = (Customer)userSession.getUserInfo().getAccountObject();
						
						
						String mobile = (String) args[0];
						if (mobile == null)
							throw new SystemException("0001");
						
						String checkCode = (String) args[1];
						if (checkCode == null)
							throw new SystemException("0001");
						
						// Whatever checkMobileVerify returns is discarded. A failed check must
						// throw to reach the caller; otherwise the response carries null.
						EmailUpdateMobileRest.this.emailUpdateMobile.checkMobileVerify(request, response, customer, mobile, checkCode);
						return null;
					}
				});
	}
	
	
}
