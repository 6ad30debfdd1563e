/*
 * Exposes sub-account management for the logged-in customer as HTTP endpoints under
 * /rest/customer/registerSubAccount: checking a name and email, adding a sub-account, sending and
 * verifying an email code, registering with a password, listing, modifying and deleting. Every
 * handler passes the inherited invoke four things: the request, the text from getStrByRequest, a
 * GeneralServiceMessageContext that names the service and declares its typed inputs and outputs,
 * and an anonymous filter. It then returns invoke's String as the response body. Each filter reads
 * params by index in the declared order, throws SystemException "0001" for a missing required
 * value, and hands the work to the one RegisterSubAccount held in a field. Handlers that act for
 * the caller also fetch the UserSession, fail with "1111" when there is none, and use the session
 * Customer's id as the parent id.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.web.RegisterSubAccount;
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
 * 子账户注册
 *
 */
@Controller
@RequestMapping("/rest/customer/registerSubAccount")
public class RegisterSubAccountRest extends CustomerRestService {

	/**
	 * One instance is created with the controller and reached from every anonymous filter below
	 * through the enclosing instance, so calls from all requests handled by this controller go to
	 * this same object.
	 */
	private RegisterSubAccount subCustomerRegister = new RegisterSubAccount();

	// 子账户名校验
	@RequestMapping(value = "/checkSubAccount")
	public @ResponseBody
	String checkSubAccount(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("CheckSubAccount",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("email",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {
						// params[0] and params[1] follow the declared order, accountName then
						// email; only null is rejected, so an empty string still reaches
						// exisSubCustomer.
						String accountName = (String) params[0];
						if (accountName == null) {
							throw new SystemException("0001");
						}
						String email = (String) params[1];
						if (email == null) {
							throw new SystemException("0001");
						}
						// No session is read here, so the check runs without a parent customer;
						// the filter returns null whatever the result, so the outcome rests on
						// what exisSubCustomer does with the response or throws.
						subCustomerRegister.exisSubCustomer(request, response,
								accountName, email);
						return null;
					}
				});
	}

	// 子账户注册
	@RequestMapping(value = "/addSubAccount")
	public @ResponseBody
	String addSubAccount(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("AddSubAccount",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("subTitle",
										String.class),
								new ServiceMessageParameter("email",
										String.class),
								new ServiceMessageParameter("confirmEmail",
										String.class),
								new ServiceMessageParameter("accountType",
										String.class),
								new ServiceMessageParameter("roleId",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {
						// Six inputs arrive in declared order: accountName, subTitle, email,
						// confirmEmail, accountType, roleId. Only accountName and email are
						// required, and the other four may be null and are passed on unchanged.
						String accountName = (String) params[0];
						if (accountName == null) {
							throw new SystemException("0001");
						}
						String subTitle = (String) params[1];
						String email = (String) params[2];
						if (email == null) {
							throw new SystemException("0001");
						}
						String confirmEmail = (String) params[3];
						String accountType = (String) params[4];
						String roleId = (String) params[5];
						// The session is checked only after both required fields pass, so a
						// request missing accountName fails with "0001" even when nobody is logged
						// in.
						UserSession userSession = getUserSession(request,
								response, context);
						if (userSession == null) {
							throw new SystemException("1111");
						}
						// The logged-in account object is cast to Customer, and its id becomes the
						// parent id under which the sub-account is added; an account object of
						// another type would fail here with ClassCastException.
						Customer parentCustomer = (Customer) userSession
								.getUserInfo().getAccountObject();
						subCustomerRegister.addSubCustomer(request, response,
								parentCustomer.getId(), accountName, subTitle,
								email, confirmEmail, accountType, roleId, true);
						return null;
					}
				});
	}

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
										String.class),
								new ServiceMessageParameter("email",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {
						// Both accountName and email must be non-null and non-empty here, so ""
						// fails with "0001", though it would pass the null-only checks in the
						// other handlers.
						String accountName = (String) params[0];
						if (accountName == null || "".equals(accountName)) {
							throw new SystemException("0001");
						}
						String email = (String) params[1];
						if (email == null || "".equals(email)) {
							throw new SystemException("0001");
						}
						UserSession userSession = getUserSession(request,
								response, context);
						if (userSession == null) {
							throw new SystemException("1111");
						}
						Customer parentCustomer = (Customer) userSession
								.getUserInfo().getAccountObject();
						// The code is sent under the same parent id that addSubAccount uses, taken
						// from the session customer; the trailing true and three nulls are the
						// same on every call from this endpoint.
						subCustomerRegister.sendEmailValidateCode(request,
								response, parentCustomer.getId(), accountName,
								email, true, null, null, null);
						return null;
					}
				});
	}

	// 校验邮箱验证码
	@RequestMapping(value = "/verifyEmailValidateCode")
	public @ResponseBody
	String verifyEmailValidateCode(HttpServletRequest request,
			HttpServletResponse response) {
		// Unlike the other registration services, this context declares an output, a Boolean named
		// isSuccess, and the filter returns verifyEmailValidateCode's result instead of null.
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
						// emailValidateCode is not null-checked, so a missing code is passed
						// through. No session is read, and the call receives only the request, the
						// response and the three inputs.
						String emailValidateCode = (String) params[2];
						return subCustomerRegister.verifyEmailValidateCode(
								request, response, accountName, email,
								emailValidateCode);
					}
				});
	}

	// 注册子客户信息
	@RequestMapping(value = "/registerSubCustomer")
	public @ResponseBody
	String registerSubCustomer(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("registerSubCustomer",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("password",
										String.class),
								new ServiceMessageParameter("confirmPassword",
										String.class),
								new ServiceMessageParameter("email",
										String.class),
								new ServiceMessageParameter("emailValidateCode",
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
						// Checks run in this order: accountName, password, the session, then email
						// and emailValidateCode, and the first failure picks the error code. For
						// example, a logged-out call with a name and password but no email gets
						// "1111", not "0001". confirmPassword and encrypt are not checked and may
						// be null.
						String accountName = (String) params[0];
						if (accountName == null) {
							throw new SystemException("0001");
						}
						String password = (String) params[1];
						if (password == null) {
							throw new SystemException("0001");
						}
						String confirmPassword = (String) params[2];

						UserSession userSession = getUserSession(request,
								response, context);
						if (userSession == null) {
							throw new SystemException("1111");
						}
						// The parent id comes from the session customer and never from the request
						// body, so a sub-account is always registered under whoever is logged in.
						Customer parentCustomer = (Customer) userSession
								.getUserInfo().getAccountObject();
						String email = (String) params[3];
						if (email == null) {
							throw new SystemException("0001");
						}
						String emailValidateCode = (String) params[4];
						if (emailValidateCode == null) {
							throw new SystemException("0001");
						}
						Boolean encrypt = (Boolean) params[5];
						subCustomerRegister.registerSubAccount(request,
								response, parentCustomer.getId(), accountName,
								password, confirmPassword, email,
								emailValidateCode, encrypt);
						return null;
					}
				});
	}
	
	// 查询当前客户的子账户，并在 account 结果中返回父账户信息
	@RequestMapping(value = "/getSubAccount")
	public @ResponseBody
	String getSubAccount(HttpServletRequest request,
			HttpServletResponse response) {
		// Takes no inputs (null) and declares two Customer[] outputs, accountReg and account.
		// account is set directly on the context, while the filter's return value is
		// getSubAccount's result.
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("GetSubAccount", null,
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountReg",
										Customer[].class),
								new ServiceMessageParameter("account",
										Customer[].class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {
						UserSession userSession = getUserSession(request,
								response, context);
						if (userSession == null) {
							throw new SystemException("1111");
						}
						Customer customer = (Customer) userSession
								.getUserInfo().getAccountObject();
						// Fills the "account" output with whatever getParentId returns for the
						// caller's id, before the sub-account list is fetched. Both calls use the
						// same session customer id.
						context.getResult("account").setValue(
								subCustomerRegister.getParentId(request,
										response, customer.getId()));
						return subCustomerRegister.getSubAccount(request,
								response, customer.getId());
					}
				});
	}
	
	//修改子客户信息
	@RequestMapping(value = "/modifyRegSubAccount")
	public @ResponseBody
	String modifyRegSubAccount(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("ModifyRegSubAccount",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("title",
										String.class),
								new ServiceMessageParameter("email",
										String.class),
								new ServiceMessageParameter("confirmEmail",
										String.class),
								new ServiceMessageParameter("roleId",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {
						// Five inputs arrive in declared order, and only accountName and email are
						// required; title, confirmEmail and roleId may be null. No session is
						// read, so no parent id is passed, and the sub-account is named by
						// accountName alone.
						String accountName = (String) params[0];
						if (accountName == null) {
							throw new SystemException("0001");
						}
						String title = (String) params[1];
						String email = (String) params[2];
						if (email == null) {
							throw new SystemException("0001");
						}
						String confirmEmail = (String) params[3];
						String roleId = (String) params[4];
						subCustomerRegister.modifyRegSubAccount(request,
								response, accountName, title, email,
								confirmEmail, roleId);
						return null;
					}
				});
	}
	
	//删除子客户信息
	@RequestMapping(value = "/deleteRegSubAccount")
	public @ResponseBody
	String deleteRegSubAccount(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("DeleteRegSubAccount",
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
						// The only input, accountName, is passed on without a null check, and no
						// session is read; deleteRegSubAccount receives just the name with the
						// request and response.
						String accountName = (String) params[0];
						subCustomerRegister.deleteRegSubAccount(
								request, response, accountName);
						return null;
					}
				});
	}
}
