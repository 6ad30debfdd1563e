/*
 * Exposes password reset for a customer's sub-accounts under /rest/customer/resetSubAccount in
 * three endpoints: sending an email code, verifying it, and setting the new password. Each handler
 * gives the inherited invoke a GeneralServiceMessageContext with the service name and typed
 * parameters, plus an anonymous filter. That filter reads params by position, throws
 * SystemException "0001" for missing required values and delegates to the one
 * ResetSubAccountPassword held in a field. Only the send step reads the UserSession, failing with
 * "1111" if it is absent, to pass the logged-in customer's id.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.web.ResetSubAccountPassword;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;
import com.ls.themis.core.session.UserSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 子账户重置密码
 * 
 */
@Controller
@RequestMapping("/rest/customer/resetSubAccount")
public class ResetSubAccountPasswordRest extends CustomerRestService {

	/**
	 * One instance is created with the controller and used by all three filters, so every request
	 * to this controller calls the same object.
	 */
	private ResetSubAccountPassword resetSubAccountPwd = new ResetSubAccountPassword();

	// 发送邮箱验证码
	@RequestMapping(value = "/sendEmailValidateCode")
	public @ResponseBody
	String sendEmailValidateCode(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("SendEmailValidateCode",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {

						// Only accountName is declared, and no email input exists here. What is
						// passed on is the logged-in customer's id, accountName and the same true
						// on every call.
						String accountName = (String) params[0];
						if (accountName == null) {
							throw new SystemException("0001");
						}
						// The session is checked after accountName, so a missing name yields
						// "0001" before login is considered.
						UserSession userSession = getUserSession(request,
								response, context);
						if (userSession == null) {
							throw new SystemException("1111");
						}
						Customer customer = (Customer) userSession
								.getUserInfo().getAccountObject();
						resetSubAccountPwd.sendEmailValidateCode(request,
								response, customer.getId(), accountName, true);
						return null;
					}
				});
	}

	// 校验邮箱验证码
	@RequestMapping(value = "/verifyEmailValidateCode")
	public @ResponseBody
	String verifyEmailValidateCode(HttpServletRequest request,
			HttpServletResponse response) {
		// Declares a Boolean output, isSuccess, and the filter returns verifyEmailValidateCode's
		// result rather than null. No session is read by this endpoint.
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext(
						"VerifyEmailValidateCode",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("email",
										String.class),
								new ServiceMessageParameter("emailValidateCode",
										String.class) },
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("isSuccess",
										Boolean.class)
								}),
						new AbstractBaseService.DefaultInvokeServiceFilter() {
							@Override
							public Object invoke(HttpServletRequest request,
									HttpServletResponse response,
									ServiceMessageContext context, String tradeId,
									String serviceName, Object[] params)
									throws Exception {
								String accountName = (String) params[0];
								if (accountName == null) {
									throw new SystemException("0001");
								}
								String email = (String) params[1];
								if (email == null) {
									throw new SystemException("0001");
								}
								// emailValidateCode is passed through without the null check
								// applied to accountName and email.
								String emailValidateCode = (String) params[2];
								return resetSubAccountPwd.verifyEmailValidateCode(
										request, response, accountName, email,
										emailValidateCode);
							}
						});
	}

	// 重置密码
	@RequestMapping(value = "/resetSubAccountPassword")
	public @ResponseBody
	String resetSubAccountPassword(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("ResetSubAccountPassword",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("password",
										String.class),
								new ServiceMessageParameter("confirmPassword",
										String.class),
								new ServiceMessageParameter("encrypt",
										Boolean.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {
						// No session is read, so the account is chosen by accountName alone.
						// password is required, but confirmPassword and encrypt are not checked: a
						// request with accountName and password but no confirmPassword still
						// reaches resetSubAccountPassword, with null for the missing value.
						String accountName = (String) params[0];
						if (accountName == null) {
							throw new SystemException("0001");
						}
						String password = (String) params[1];
						if (password == null) {
							throw new SystemException("0001");
						}
						String confirmPassword = (String) params[2];
						Boolean encrypt = (Boolean) params[3];
						resetSubAccountPwd.resetSubAccountPassword(request,
								response, accountName, password,
								confirmPassword, encrypt);
						return null;
					}
				});
	}
}
