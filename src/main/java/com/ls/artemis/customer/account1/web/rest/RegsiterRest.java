/*
 * Exposes the customer registration steps as HTTP endpoints under /rest/customer/register1, and
 * every step goes to one shared Register helper. Most endpoints pass two things to the inherited
 * invoke method: the raw request string from getStrByRequest, and a GeneralServiceMessageContext
 * that names the service and lists its ordered input and output parameters. They also pass an
 * anonymous filter whose invoke override reads args by position in that declared order and calls
 * Register. The image-code endpoint writes straight to the response instead. No method here
 * records which steps a client has already completed.
 */
package com.ls.artemis.customer.account1.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.web.Register;
import com.ls.artemis.customer.common.object.SecurityQues;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 注册接口
 */
@Controller
@RequestMapping("/rest/customer/register1")
public class RegsiterRest extends CustomerRestService {
	/**
	 * Built once with the controller and used by every endpoint below, so any state Register keeps
	 * is shared by all requests this controller serves.
	 */
	private Register register = new Register();

	/**
	 * 检测用户账户名是否存在
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/checkAccountName")
	@ResponseBody
	public String checkAccountName(HttpServletRequest request, HttpServletResponse response) {
		// Declares one String input, accountName, and a Boolean output named isSuccess, which is
		// the value the filter below returns.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext("CheckAccountName",
				new ServiceMessageParameter[] { new ServiceMessageParameter("accountName", String.class) },
				new ServiceMessageParameter[] { new ServiceMessageParameter("isSuccess", Boolean.class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					// Runs after invoke has decoded the request. args holds the decoded inputs in
					// the order they are listed in the context above.
					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response,
							ServiceMessageContext context, String serviceName, String methodName, Object[] args)
							throws Exception {
						String accountName = (String) args[0];
						// Both null and the empty string are rejected before Register is
						// consulted, so an absent or blank name never reaches existAccountName.
						if (accountName == null || accountName.equals("")) {
							throw new SystemException("");
						}
						// The result of existAccountName is reported as isSuccess. Register
						// decides what true and false mean.
						return register.existAccountName(request, response, accountName);
					}

				});
	}

	/**
	 * 生成图片验证码
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/generateValidateCode")
	public void generateValidateImageCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// This endpoint is neither wrapped in invoke nor marked @ResponseBody. Register writes the
		// image to the response itself, so no JSON envelope is produced and any exception
		// propagates directly.
		register.generateValidateImageCode(request, response);
	}

	/**
	 * 发送手机验证码信息
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/sendMobileValidateCode")
	@ResponseBody
	public String sendMobileValidateCode(HttpServletRequest request, HttpServletResponse response) {
		// Two ordered inputs, accountName then mobile. The output list is null, so the service
		// declares no result and the filter returns null after sending.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"SendMobileValidateCode", new ServiceMessageParameter[] {
						new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("mobile", String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response,
							ServiceMessageContext context, String serviceName, String methodName, Object[] args)
							throws Exception {
						// Neither accountName nor mobile is checked at this layer, so null or
						// empty values go to Register as decoded. The literal true is passed
						// through unchanged.
						String accountName = (String) args[0];
						String mobile = (String) args[1];
						register.sendMobileValidateCode(request, response, accountName, mobile, true);
						return null;
					}

				});
	}

	/**
	 * 发送邮件验证码信息
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/sendEmailValidateCode")
	@ResponseBody
	public String sendEmailValidateCode(HttpServletRequest request, HttpServletResponse response) {
		// Has the same shape as sendMobileValidateCode, with email in place of mobile: two ordered
		// inputs and no declared output.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"SendEmailValidateCode", new ServiceMessageParameter[] {
						new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("email", String.class) }, null), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String accountName = (String) args[0];
				String email = (String) args[1];
				// Returns null because the context declares no output. A failed send can only
				// surface as an exception thrown from Register.
				register.sendEmailValidateCode(request, response, accountName, email, true);
				return null;
			}

		});
	}

	/**
	 * 验证注册图片验证码是否正确
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/verifyImageValidateCode")
	@ResponseBody
	public String verifyImageValidateCode(HttpServletRequest request, HttpServletResponse response) {
		// One input, imageValidateCode, and a Boolean isSuccess output. A null code is not
		// rejected here but is handed to Register as it is, unlike in verifyRegCustomer.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"VerifyImageValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter(
						"imageValidateCode", String.class) }, new ServiceMessageParameter[] { new ServiceMessageParameter(
						"isSuccess", Boolean.class) }), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String imageValidateCode = (String) args[0];
				return register.verifyImageValidateCode(request, response, imageValidateCode);
			}

		});
	}

	/**
	 * 验证手机验证码
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/verifyMobileValidateCode")
	@ResponseBody
	public String verifyMobileValidateCode(HttpServletRequest request, HttpServletResponse response) {
		// Three ordered inputs: accountName, mobile and the code. The filter reads args[0] to
		// args[2] by position, so reordering this parameter list without changing the casts below
		// would swap the values.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"VerifyMobileValidateCode", new ServiceMessageParameter[] {
						new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("mobile", String.class),
						new ServiceMessageParameter("mobileValidateCode", String.class) },
				new ServiceMessageParameter[] { new ServiceMessageParameter("isSuccess", Boolean.class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response,
							ServiceMessageContext context, String serviceName, String methodName, Object[] args)
							throws Exception {
						String accountName = (String) args[0];
						String mobile = (String) args[1];
						String mobileValidateCode = (String) args[2];
						// Register's verdict is returned as the isSuccess output.
						return register.verifyMobileValidateCode(request, response, accountName, mobile,
								mobileValidateCode);

					}

				});
	}

	/**
	 * 验证邮件验证码
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/verifyEmailValidateCode")
	@ResponseBody
	public String verifyEmailValidateCode(HttpServletRequest request, HttpServletResponse response) {
		// Has the same shape as verifyMobileValidateCode: args[1] is the email address and args[2]
		// is the email code.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"VerifyEmailValidateCode", new ServiceMessageParameter[] {
						new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("email", String.class),
						new ServiceMessageParameter("emailValidateCode", String.class) },
				new ServiceMessageParameter[] { new ServiceMessageParameter("isSuccess", Boolean.class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response,
							ServiceMessageContext context, String serviceName, String methodName, Object[] args)
							throws Exception {
						String accountName = (String) args[0];
						String email = (String) args[1];
						String emailValidateCode = (String) args[2];
						return register.verifyEmailValidateCode(request, response, accountName, email,
								emailValidateCode);
					}

				});
	}

	/**
	 * 获取用户基础安全问题
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/getSecurityQuestions")
	@ResponseBody
	public String getSecurityQuestions(HttpServletRequest request, HttpServletResponse response) {
		// The input list is null, so the filter ignores args. The output is an array of
		// SecurityQues.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"getSecurityQuestions", null, new ServiceMessageParameter[] { new ServiceMessageParameter(
						"securityQues", SecurityQues[].class) }), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				// Only the request and response are passed, so the questions returned do not
				// depend on any value in the request body.
				return register.getSecurityQuestions(request, response);
			}

		});
	}

	/**
	 * verifyRegCustomer 验证客户的登录用户名、邮箱、手机号码和各项验证码
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/verifyRegCustomer")
	@ResponseBody
	public String verifyRegCustomer(HttpServletRequest request, HttpServletResponse response) {
		// Six String inputs in a fixed order, which the filter reads by index 0 to 5, and one
		// CustomerVerifyInfo output.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"VerifyRegCustomer", new ServiceMessageParameter[] {
						new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("mobile", String.class),
						new ServiceMessageParameter("email", String.class),
						new ServiceMessageParameter("imageValidateCode", String.class),
						new ServiceMessageParameter("mobileValidateCode", String.class),
						new ServiceMessageParameter("emailValidateCode", String.class) },
				new ServiceMessageParameter[] { new ServiceMessageParameter("CustomerVerifyInfo",
						CustomerVerifyInfo.class) }), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String accountName = (String) args[0];
				String mobile = (String) args[1];
				String email = (String) args[2];
				String imageValidateCode = (String) args[3];
				// Only the image code is required at this layer. A null imageValidateCode stops
				// the call, while a null name, mobile, email, mobile code or email code is passed
				// on for Register to judge.
				if (imageValidateCode == null) {
					throw new SystemException("图片验证码为空");
				}
				String mobileValidateCode = (String) args[4];
				String emailValidateCode = (String) args[5];

				// Returns Register's CustomerVerifyInfo as the declared output.
				return register.verifyRegCustomer(request, response, accountName, mobile, email,
						imageValidateCode, mobileValidateCode, emailValidateCode);
			}

		});
	}

	/**
	 * 客户注册
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/registerCustomer")
	@ResponseBody
	public String registerCustomer(HttpServletRequest request, HttpServletResponse response) {
		// Takes a Customer object and a CustomerSecurityQues array decoded from the body. No
		// output is declared, so the response carries no result value from the filter.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"RegisterCustomer",
				new ServiceMessageParameter[] { new ServiceMessageParameter("customer", Customer.class),
						new ServiceMessageParameter("securityQues", CustomerSecurityQues[].class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response,
							ServiceMessageContext context, String serviceName, String methodName, Object[] args)
							throws Exception {
						// Neither the customer nor the question array is checked for null here.
						// Both go to registerCustomer exactly as decoded.
						Customer customer = (Customer) args[0];
						CustomerSecurityQues[] quess = (CustomerSecurityQues[]) args[1];
						register.registerCustomer(request, response, customer, quess);
						return null;
					}

				});
	}
}
