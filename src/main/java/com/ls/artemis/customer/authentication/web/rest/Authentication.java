/*
 * Spring controller exposing customer login and logout under /rest/customer/authen. Each handler
 * passes the request body to the inherited invoke along with a message context that names the
 * input and output parameters, and a filter whose invoke calls AuthenticationService. Login
 * returns the token as the Token output, while logout declares no output parameters.
 */
package com.ls.artemis.customer.authentication.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.authentication.service.AuthenticationService;
import com.ls.artemis.customer.utils.LogonNameValidator;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/rest/customer/authen")
public class Authentication  extends CustomerRestService {
	
	@RequestMapping("/login")
	@ResponseBody
	public String login(HttpServletRequest request, HttpServletResponse response){

		// The input parameters arrive in args in this order, so userName is args[0] through
		// platform at args[4].
		return invoke(request, response, getStrByRequest(request),
				new GeneralServiceMessageContext("logon", 
								new ServiceMessageParameter[] {
										new ServiceMessageParameter("userName", String.class),
										new ServiceMessageParameter("password", String.class),
										new ServiceMessageParameter("encrypt",Boolean.class),
										new ServiceMessageParameter("validatorCode",String.class),
										new ServiceMessageParameter("platform",String.class)
										},
										new ServiceMessageParameter[] {
												new ServiceMessageParameter("Token",String.class) 
												}),
												new AbstractBaseService.DefaultInvokeServiceFilter(){

													public Object invoke(
															HttpServletRequest request,
															HttpServletResponse response,
															ServiceMessageContext messageContext,
															String serviceName,
															String methodName, Object[] args)
															throws Exception {
														// Rejects a logon name that fails LogonNameValidator
														// with A005 before any authentication work.
														if (!LogonNameValidator.isCheck((String) args[0])) {
															throw new SystemException("A005");
														}
														// Always uses the customer login type, so the
														// password is RSA-decrypted when encrypt is true. A
														// null encrypt value would throw on unboxing to
														// boolean.
														return AuthenticationService.logon(request, response,
															(String)args[0], (String) args[1],
															(Boolean) args[2], (String) args[3], (String) args[4],AuthenticationService.LOGIN_TYPE_CUST);
													}
											
				}
				);
	}

	@RequestMapping("/logout")
	@ResponseBody
	public  String  logout(HttpServletRequest request, HttpServletResponse response)
	{
			// The declared Token input is not used by the filter below, which reads the token from
			// the session instead.
			return invoke(request, response, getStrByRequest(request),
					new GeneralServiceMessageContext(
							"logoff", 
							new ServiceMessageParameter[] {
									new ServiceMessageParameter("Token",String.class) 
									}, null),
					new AbstractBaseService.DefaultInvokeServiceFilter() {

						public Object invoke(
								HttpServletRequest request,
								HttpServletResponse response,
								ServiceMessageContext messageContext,
								String serviceName, String methodName,
								Object[] args) throws Exception {
							// The token passed to logoff comes from getUserSessionId, not from
							// args.
							String token = Authentication.this.getUserSessionId(request,
									response, messageContext);
							AuthenticationService.logoff(request, response, token);
							// Returns null because logoff declares no output parameters.
							return null;
						}
					});
	}

	
}
