/*
 * Creates sub-accounts under a logged-in enterprise customer through five JSON endpoints, each
 * delegating to one shared RegisterSubAccount. These contexts declare no Token, so argument index
 * 0 is the first business field. checkSubAccount works without a session. The other four read the
 * parent Customer from the user session and pass its id along with the inputs. Input checks differ
 * between endpoints: some reject empty strings, others only null, and anything not rejected is
 * passed on unchanged.
 */
package com.ls.artemis.customer.account1.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.web.RegisterSubAccount;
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
 * 企业用户子账号注册的Controller
 */
@Controller
@RequestMapping("/rest/customer/registerSubCust")
public class RegisterSubCustomerRest extends CustomerRestService {

	/**
	 * Created once per controller and, under Spring's default singleton scope, shared by all
	 * requests to these endpoints.
	 */
	private RegisterSubAccount subCustomerRegister = new RegisterSubAccount();

	/**
	 * 判断子账号是否存在
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/checkSubAccount")
	@ResponseBody
	public String checkSubAccount(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext("CheckSubAccount",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("email", String.class) },
						null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// Index 0 is accountName because no Token is declared; a null or empty
						// value fails with code 0001, and the same rule applies to email.
						String accountName = (String) args[0];
						if (accountName == null || "".equals(accountName)) {
							throw new SystemException("0001");
						}

						String email = (String) args[1];
						if (email == null || "".equals(email)) {
							throw new SystemException("0001");
						}

						// No session is looked up, so this check runs the same with or without a
						// logged-in user. The filter returns null regardless, so only an exception
						// from exisSubAccount changes the outcome.
						subCustomerRegister.exisSubAccount(request, response,
								accountName, email);

						return null;
					}
				});
	}

	/**
	 * 添加子账号
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/addSubAccount")
	@ResponseBody
	public String addSubAccount(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext("AddSubAccount",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("email", String.class),
								new ServiceMessageParameter("confirmEmail",
										String.class),
								new ServiceMessageParameter("accountType",
										String.class), }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// Both accountName and email must be non-empty, and either failing gives
						// code 0001.
						String accountName = (String) args[0];
						if (accountName == null || "".equals(accountName)) {
							throw new SystemException("0001");
						}

						String email = (String) args[1];
						if (email == null || "".equals(email)) {
							throw new SystemException("0001");
						}

						// confirmEmail and accountType are not checked here and may be null when
						// passed on.
						String confirmEmail = (String) args[2];

						String accountType = (String) args[3];

						UserSession session = getUserSession(request, response,
								context);

						// Code 1111 is thrown before any sub-account work is attempted.
						if (session == null) {
							throw new SystemException("1111");
						}

						Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));

						// The parent is identified by the session customer's id; the trailing true
						// flag is passed through unchanged.
						subCustomerRegister.addSubAccount(request, response,
								customer.getId(), accountName, email,
								confirmEmail, accountType, true);

						return null;
					}
				});
	}

	/**
	 * 发送邮箱验证码
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/sendEmailValidateCode")
	@ResponseBody
	public String sendEmailValidateCode(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext("SendEmailValidateCode",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("email", String.class) },
						null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// The same non-empty rule for accountName and email as in addSubAccount
						// applies here.
						String accountName = (String) args[0];
						if (accountName == null || "".equals(accountName)) {
							throw new SystemException("0001");
						}

						String email = (String) args[1];
						if (email == null || "".equals(email)) {
							throw new SystemException("0001");
						}

						UserSession session = getUserSession(request, response,
								context);

						if (session == null) {
							throw new SystemException("");
						}

						Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));

						// Sends using the parent id, the new account's name and email, and the
						// same true flag as addSubAccount.
						subCustomerRegister.sendEmailValidateCode(request,
								response, customer.getId(), accountName, email,
								true);

						return null;
					}
				});
	}

	/**
	 * 验证邮箱验证码
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/verifyEmailValidateCode")
	@ResponseBody
	public String verifyEmailValidateCode(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext("VerifyEmailValidateCode",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("email", String.class),
								new ServiceMessageParameter("emailValidateCode",
										String.class) },
						new ServiceMessageParameter[] { new ServiceMessageParameter(
								"isSuccess", Boolean.class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// Only null is rejected, so an empty accountName or email passes on.
						String accountName = (String) args[0];
						if (accountName == null) {
							throw new SystemException("用户不能为空");
						}

						String email = (String) args[1];

						if (email == null) {
							throw new SystemException("邮箱不能为空");
						}

						// The code itself is not checked here and may be null when passed on.
						String emailValidateCode = (String) args[2];

						UserSession session = getUserSession(request, response,
								context);

						if (session == null) {
							throw new SystemException("会话失败");
						}

						Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));

						// The result of verifyEmailValidateCode is returned directly and fills the
						// declared isSuccess output.
						return subCustomerRegister.verifyEmailValidateCode(
								request, response, customer.getId(),
								accountName, email, emailValidateCode);
					}
				});
	}
	
	/**
	 * 注册子账号,设置账号名称和密码
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/registerSubCustomer")
	@ResponseBody
	public String registerSubCustomer(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext("registerSubCustomer",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("password",
										String.class),
								new ServiceMessageParameter("confirmPassword",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// The account name and password need only be non-null. confirmPassword
						// goes unchecked to registerSubAccount together with the parent id.
						String accountName = (String) args[0];
						if (accountName == null) {
							throw new SystemException("账号名不能为空");
						}

						String password = (String) args[1];
						if (password == null) {
							throw new SystemException("密码不能为空");
						}

						String confirmPassword = (String) args[2];

						UserSession session = getUserSession(request, response,
								context);

						if (session == null) {
							throw new SystemException("会话失败");
						}

						Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));

						subCustomerRegister.registerSubAccount(request,
								response, customer.getId(), accountName,
								password, confirmPassword);

						// Returns nothing, so a failed registration reaches the client only as an
						// exception from registerSubAccount.
						return null;
					}
				});
	}
}
