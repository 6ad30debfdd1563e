/*
 * Exposes the password-reset flow as HTTP endpoints under /rest/customer/resetPassword, and every
 * step goes to one shared ResetPassword helper. Most endpoints hand the request string and a
 * GeneralServiceMessageContext of ordered inputs and outputs to the inherited invoke method. An
 * anonymous filter then reads args by position, usually throws a SystemException when the account
 * name is null, and calls the helper. Two endpoints bypass invoke: one streams the image code to
 * the response, and the other handles a link carrying an email key by verifying the key and
 * redirecting the browser to a step-two page. The remaining endpoints cover looking up the
 * account, listing reset ways and security questions, sending and verifying codes, and finally
 * resetting the password.
 */
package com.ls.artemis.customer.account1.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSafeInfo;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.web.ResetPassword;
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
 * 
 * 处理重置密码跳转
 * 
 */
@Controller
@RequestMapping("/rest/customer/resetPassword")
public class ResetPasswordRest extends CustomerRestService {
	/**
	 * Created once with the controller and shared by every endpoint, including the email-link
	 * redirect, so any state ResetPassword holds is common to all requests handled here.
	 */
	private ResetPassword resetPassword = new ResetPassword();

	/**
	 * checkAccountName 检查用户账户名是否存在或者系统注册图片验证码是否正确
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/checkAccountName")
	@ResponseBody
	public String checkAccountName(HttpServletRequest request, HttpServletResponse response) {
		// Inputs are username and validateCode, in that order. The output is a CustomerSafeInfo
		// object rather than a flag.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext("CheckAccountName",
				new ServiceMessageParameter[] { new ServiceMessageParameter("username", String.class),
						new ServiceMessageParameter("validateCode", String.class) }, new ServiceMessageParameter[] { new ServiceMessageParameter(
						"customerSafeInfo", CustomerSafeInfo.class) }), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String username = (String) args[0];
				// Only null is rejected, so an empty username passes through, whereas the
				// registration check also refuses the empty string. validateCode is not checked
				// and may be null.
				if (username == null) {
					throw new SystemException("用户名为空");
				}
				String validateCode = (String) args[1];
				// existAccountName receives both the name and the code in a single call.
				return resetPassword.existAccountName(request, response, username, validateCode);
			}

		});
	}

	/**
	 * succeedCustomer 根据账户名获取客户信息
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/succeedCustomer")
	@ResponseBody
	public String succeedCustomer(HttpServletRequest request, HttpServletResponse response) {
		// Declares accountName as its only input and a Customer as its output.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"CheckAccountName", new ServiceMessageParameter[] { new ServiceMessageParameter("accountName",
						String.class) }, new ServiceMessageParameter[] { new ServiceMessageParameter("customer",
						Customer.class) }), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String accountName = (String) args[0];
				if (accountName == null) {
					throw new SystemException("用户名为空");
				}
				// Returns the Customer that succeedCustomer produces for the name. The behaviour
				// for an unknown name is decided in that method.
				return resetPassword.succeedCustomer(request, response, accountName);
			}

		});
	}
	
	/**
	 * 获取密码重置时的图片验证码
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/validateImageCode")
	public void generateValidateImageCode(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Bypasses invoke and @ResponseBody, because the helper writes the image to the response
		// directly, so this endpoint returns no JSON.
		resetPassword.generateValidateImageCode(request, response);
	}
	
	/**
	 * A) 获得重置密码的方式 B) 输入登录用户名，检查该用户是否合法
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/getWayOfReset")
	@ResponseBody
	public String getWayOfReset(HttpServletRequest request, HttpServletResponse response) {
		// The output wayOfModify is a String array, so the client receives a list of values for
		// the account rather than a single one.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext("GetWayOfReset",
				new ServiceMessageParameter[] { new ServiceMessageParameter("accountName", String.class) }, new ServiceMessageParameter[] { new ServiceMessageParameter(
						"wayOfModify", String[].class) }), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String accountName = (String) args[0];
				if (accountName == null) {
					throw new SystemException("用户名为空");
				}
				// A null name is refused above, but an empty name still reaches getWayOfReset.
				return resetPassword.getWayOfReset(request, response, accountName);
			}

		});
	}

	/**
	 * 获得安全问题
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/getSafeQuestions")
	@ResponseBody
	public String getSafeQuestions(HttpServletRequest request, HttpServletResponse response) {
		// The output securityQuess is a SecurityQues array for the named account. Answers come
		// back to verifySafeInfo as a CustomerSecurityQues array.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"GetSafeQuestions", new ServiceMessageParameter[] { new ServiceMessageParameter("accountName",
						String.class) }, new ServiceMessageParameter[] { new ServiceMessageParameter("securityQuess",
						SecurityQues[].class) }), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String accountName = (String) args[0];
				if (accountName == null) {
					throw new SystemException("用户名为空");
				}
				return resetPassword.getCustomerSafeQuestion(request, response, accountName);
			}

		});
	}

	/**
	 * 安全信息验证
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/verifySafeInfo")
	@ResponseBody
	public String verifySafeInfo(HttpServletRequest request, HttpServletResponse response) {
		// Five ordered inputs, read as args[0] to args[4]: name, question answers, chosen way,
		// mobile code and email code. The Boolean output verify carries the helper's verdict.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext("VerifySafeInfo",
				new ServiceMessageParameter[] { new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("customerSecurityQuess", CustomerSecurityQues[].class),
						new ServiceMessageParameter("wayOfModify", String.class),
						new ServiceMessageParameter("mobileValidate", String.class),
						new ServiceMessageParameter("emailValidate", String.class), },
				new ServiceMessageParameter[] { new ServiceMessageParameter("verify", Boolean.class) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response,
							ServiceMessageContext context, String serviceName, String methodName, Object[] args)
							throws Exception {
						String accountName = (String) args[0];
						CustomerSecurityQues[] quess = (CustomerSecurityQues[]) args[1];
						String wayOfModify = (String) args[2];
						String mobileValidate = (String) args[3];
						String emailValidate = (String) args[4];
						// Refuses only when the way, the mobile code and the email code are all
						// null. For example, a null way, a present mobile code and a null email
						// code pass this check. accountName and the answers are not checked here.
						if (wayOfModify == null && mobileValidate == null && emailValidate == null) {
							throw new SystemException("请选择安全验证方式");
						}
						// This call and verifyEmailValidateCodeRest reach the same verifySafeInfo,
						// both with a final false, so a change to that method's signature affects
						// both.
						return resetPassword.verifySafeInfo(request, response, accountName, quess, wayOfModify,
								mobileValidate, emailValidate, false);
					}
				});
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
		// Unlike the registration version, only accountName is read and no mobile number is taken
		// from the request. The context declares no output.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"SendMobileValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter("accountName",
						String.class) }, null), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String accountName = (String) args[0];
				if (accountName == null) {
					throw new SystemException("用户名为空");
				}
				// Returns null because no output is declared. A failed send surfaces as an
				// exception from the helper.
				resetPassword.sendMobileValidateCode(request, response, accountName, true);
				return null;
			}

		});
	}

	/**
	 * 发送电子邮箱验证码
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/sendEmailValidateCode")
	@ResponseBody
	public String sendEmailValidateCode(HttpServletRequest request, HttpServletResponse response) {
		// Has the same shape as the mobile endpoint: one accountName input, no address read from
		// the request and no declared output.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"SendEmailValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter("accountName",
						String.class) }, null), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String accountName = (String) args[0];
				if (accountName == null) {
					throw new SystemException("用户名为空");
				}
				resetPassword.sendEmailValidateCode(request, response, accountName, true);
				return null;
			}
		});
	}

	/**
	 * 邮箱验证码链接跳转
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/verifyEmailValidateCodeRest")
	public String verifyEmailValidateCodeRest(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Must run before the first getParameter call, because the servlet API ignores the
		// character encoding once parameters have been read.
		request.setCharacterEncoding("UTF-8");
		// The link supplies the code as activeKey and the account as accountName. Neither value is
		// checked for null before use.
		String emailValidateCode=request.getParameter("activeKey");
		String accountName=request.getParameter("accountName");
		// Uses the same verifySafeInfo as the JSON endpoint, passing no question answers, the
		// fixed way string "1", an empty mobile code and the link key as the email code.
		boolean flag = resetPassword.verifySafeInfo(request, response, accountName, null, "1", "", emailValidateCode, false);
		if (flag) {
			// On success the browser is redirected with the name appended as key. For example,
			// accountName alice gives /interfaces/password-find/find-step2.html?key=alice.
			return "redirect:/interfaces/password-find/find-step2.html?key="+ accountName ;
		} else{
			// A failed check throws instead of redirecting. This method does not run through
			// invoke, so the exception leaves the controller directly.
			throw new SystemException("验证失败");
		}
		
	}

	/**
	 * verifyImageValidateCode 验证图片验证码信息
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/verifyImageValidateCode")
	@ResponseBody
	public String verifyImageValidateCode(HttpServletRequest request, HttpServletResponse response) {
		// Unlike the registration counterpart, a null image code is rejected here before the
		// helper is called.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"VerifyImageValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter(
						"imageValidateCode", String.class) }, new ServiceMessageParameter[] { new ServiceMessageParameter(
						"isSuccess", Boolean.class) }), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
					String serviceName, String methodName, Object[] args) throws Exception {
				String imageValidateCode = (String) args[0];
				if (imageValidateCode == null) {
					throw new SystemException("图片验证码为空");
				}
				return resetPassword.verifyImageValidateCode(request, response, imageValidateCode);
			}
		});
	}

	/**
	 * resetPassword 重置密码
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/resetPassword")
	@ResponseBody
	public String resetPassword(HttpServletRequest request, HttpServletResponse response) {
		// Three ordered inputs and a Boolean isSuccess output.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext("ResetPassword",
				new ServiceMessageParameter[] { new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("newPassword", String.class),
						new ServiceMessageParameter("confirmPassword", String.class), },
				new ServiceMessageParameter[] { new ServiceMessageParameter("isSuccess", Boolean.class), }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response,
							ServiceMessageContext context, String serviceName, String methodName, Object[] args)
							throws Exception {
						// Each field is checked for null in order, so the first missing one
						// decides the message. For example, a present name with a null newPassword
						// throws the new-password message before confirmPassword is read.
						String accountName = (String) args[0];
						if (accountName == null) {
							throw new SystemException("用户名为空");
						}
						String newPassword = (String) args[1];
						if (newPassword == null) {
							throw new SystemException("用户新密码输入为空");
						}
						String confirmPassword = (String) args[2];
						if (confirmPassword == null) {
							throw new SystemException("用户确认密码输入为空");
						}
						// Comparing newPassword with confirmPassword is left to the helper. This
						// layer only ensures that neither is null, so two empty strings still
						// reach it.
						return resetPassword.resetPassword(request, response, accountName, newPassword, confirmPassword);
					}
				});
	}

}
