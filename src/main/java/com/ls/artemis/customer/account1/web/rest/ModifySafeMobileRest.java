/*
 * Exposes JSON endpoints through which a logged-in customer reviews and changes the account's
 * security information, chiefly the mobile number. Each endpoint reads the body with
 * getStrByRequest and declares the message's inputs and outputs in a GeneralServiceMessageContext.
 * The inherited invoke then calls a filter that takes the Customer from the user session and
 * delegates to a shared ModifySafeMobile. getWayOfModify and getSafeQuestions return data for
 * their declared output, verifyNewSafeInfo reports success, and the rest return nothing. A missing
 * session makes every filter throw SystemException with code 1111 before anything is delegated.
 */
package com.ls.artemis.customer.account1.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.web.ModifySafeMobile;
import com.ls.artemis.customer.common.object.SecurityQues;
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
 * 纠正手机Controller
 */
@Controller
@RequestMapping("/rest/customer/safe")	
public class ModifySafeMobileRest extends CustomerRestService {

	/**
	 * Created once per controller and, under Spring's default singleton scope, shared by every
	 * request to these endpoints.
	 */
	private ModifySafeMobile modifySafeMobile = new ModifySafeMobile();

	/**
	 * 获取修改方式
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/getWayOfModify")
	@ResponseBody
	public String getWayOfModify(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		// Only the Token is declared as input, and the value the filter returns fills the String[]
		// output named wayOfModify.
		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext("GetWayOfModify",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("Token", String.class),
						},
						new ServiceMessageParameter[] { new ServiceMessageParameter(
								"wayOfModify", String[].class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						UserSession session = getUserSession(request, response,
								context);
						
						if (session == null) {
							throw new SystemException("1111");
						}

						/*
						 * 获取登录用户对象
						 */
						final Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));

						// The whole session Customer is handed over, and the choice of available
						// ways is left entirely to ModifySafeMobile.
						return modifySafeMobile.getWayOfModify(request, response, customer);
					}
				});
	}
	
	/**
	 * Lists the security questions recorded for the logged-in customer; the result is declared as
	 * a SecurityQues array under securityQuess.
	 */
	@RequestMapping("/getSafeQuestions")
	@ResponseBody
	public String getSafeQuestions(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext("GetSafeQuestions",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("Token", String.class),
						},
						new ServiceMessageParameter[] { new ServiceMessageParameter(
								"securityQuess", SecurityQues[].class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						UserSession session = getUserSession(request, response,
								context);
						
						if (session == null) {
							throw new SystemException("1111");
						}

						/*
						 * 获取登录用户对象
						 */
						final Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));

						// Unlike getWayOfModify, only the customer's id is passed, so the lookup
						// is keyed by id rather than by the whole Customer.
						return modifySafeMobile.selectCustomerSecurityQues(request, response,customer.getId());
					}
				});
	}
	
	/**
	 * 验证安全信息
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/verifySafeInfo")
	@ResponseBody
	public String verifySafeInfo(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);
		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext(
						"VerifySafeInfo",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("Token", String.class),
								new ServiceMessageParameter("customerSecurityQuess",
										CustomerSecurityQues[].class),
								new ServiceMessageParameter("wayOfModify",
										String.class),
								new ServiceMessageParameter("mobileValidate",
										String.class),
								new ServiceMessageParameter("emailValidate",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// Argument indexes follow the declared input order: 0 Token, 1 question
						// answers, 2 way of modifying, 3 mobile code, 4 email code.
						CustomerSecurityQues[] customerSecurityQuess = (CustomerSecurityQues[]) args[1];

						String wayOfModify = (String) args[2];
						// Only the chosen way is required here; the answers and both codes may
						// still be null when passed on.
						if (wayOfModify == null) {
							throw new SystemException("请选择安全验证方式");
						}

						String mobileValidate = (String) args[3];
						String emailValidate = (String) args[4];

						// The session is looked up after the inputs are read, so a missing
						// wayOfModify is reported even when no session exists.
						UserSession session = getUserSession(request, response,
								context);

						if (session == null) {
							throw new SystemException("1111");
						}

						/*
						 * 获取登录用户
						 */
						Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));
						/*
						 * 校验
						 */
						modifySafeMobile.verifySafeInfo(request, response,
								customer.getName(), customerSecurityQuess,
								wayOfModify, mobileValidate, emailValidate,false);

						// Returns nothing. verifySafeInfo received the customer's name rather than
						// the Customer object, plus a fixed false flag, and any rejection from it
						// arrives as an exception.
						return null;
					}
				});
	}
	
	/**
	 * 发送手机验证码
	 * 
	 * @return
	 */
	@RequestMapping("/sendMobileValidateCode")
	@ResponseBody
	public String sendMobileValidateCode(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);
		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext(
						"SendMobileValidateCode",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("Token", String.class),
								new ServiceMessageParameter("mobile",
										String.class)
								 }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// The mobile number is passed on without a null or format check at this
						// level.
						String mobile = (String) args[1];

						UserSession session = getUserSession(request, response,
								context);

						if (session == null) {
							throw new SystemException("1111");
						}

						/*
						 * 获取登录用户
						 */
						Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));

						// Sends using the session Customer and the submitted number; the trailing
						// false flag is passed through unchanged.
						modifySafeMobile.sendMobileValidateCode(request, response,
								customer, mobile,false);

						return null;
					}
				});
	}
	
	/**
	 * 发送电子邮件验证码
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
				new GeneralServiceMessageContext(
						"sendEmailValidateCode",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("Token", String.class),
								new ServiceMessageParameter("email",
										String.class)
								 }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// The email address reaches sendEmailValidateCode without a null check,
						// and unlike the mobile variant no flag is passed.
						String email = (String) args[1];

						UserSession session = getUserSession(request, response,
								context);

						if (session == null) {
							throw new SystemException("1111");
						}

						/*
						 * 获取登录用户
						 */
						Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));

						// Delegates with the session Customer and the submitted address.
						modifySafeMobile.sendEmailValidateCode(request, response,
								customer, email);

						return null;
					}
				});
	}
	
	
	/**
	 * 验证新的安全信息
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/verifyNewSafeInfo")
	@ResponseBody
	public String verifyNewSafeInfo(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext(
						"VerifyNewSafeInfo",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("Token", String.class),
								new ServiceMessageParameter("mobile",
										String.class),
								new ServiceMessageParameter("validateCode",
										String.class) },
						new ServiceMessageParameter[] { new ServiceMessageParameter(
								"isSuccess", Boolean.class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						String mobile = (String) args[1];
						String validateCode = (String) args[2];
						// Only the code is required here; the mobile number may still be null when
						// handed to verifyNewSafeInfo.
						if (validateCode == null) {
							throw new SystemException("手机验证码为空");
						}

						UserSession session = getUserSession(request, response,
								context);

						if (session == null) {
							throw new SystemException("1111");
						}

						/*
						 * 获取登录用户
						 */
						Customer customer = ((Customer) (session.getUserInfo()
								.getAccountObject()));
						/*
						 * 校验
						 */
						modifySafeMobile.verifyNewSafeInfo(request, response,
								customer, mobile, validateCode);
						// Reaching this line means verifyNewSafeInfo threw nothing, so isSuccess
						// is always true here; a failed check surfaces as an exception rather than
						// as false.
						return Boolean.TRUE;
					}
				});
	}
	
}
