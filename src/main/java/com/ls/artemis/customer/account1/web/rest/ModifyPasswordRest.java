/*
 * Serves two JSON endpoints for a logged-in enterprise customer's password: one checks a submitted
 * password against the Customer held in the session, and the other delegates a change to
 * ModifyPassword and then writes that Customer back into the session. Each endpoint reads the
 * request body as a string and declares the expected message in a GeneralServiceMessageContext. It
 * hands both to the inherited invoke along with a filter whose invoke method does the work. The
 * filter's argument array follows the declared input order, so index 0 is the Token and business
 * values start at index 1. Both filters return null, matching the null output parameter list, and
 * any rejection surfaces as a SystemException.
 */
package com.ls.artemis.customer.account1.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.web.ModifyPassword;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.UserSessionUtils;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;
import com.ls.themis.core.authentication.UserObject;
import com.ls.themis.core.session.UserSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 企业用户密码修改的Controller
 */
@Controller
@RequestMapping("/rest/customer/security1")
public class ModifyPasswordRest extends CustomerRestService {

	/**
	 * Created once per controller object; under Spring's default singleton scope, this one
	 * instance is shared by all concurrent requests.
	 */
	private ModifyPassword modifyPassword = new ModifyPassword();

	@RequestMapping("/checkUserLicit")
	@ResponseBody
	public String checkUserLicit(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext("CheckUserLicit",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("Token", String.class),
								new ServiceMessageParameter("password",
										String.class) },
						null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						if (args.length == 0) {
							throw new SystemException("0001");
						}

						// Index 1 holds the password because index 0 is the Token, following the
						// order declared in the context above.
						String password = (String) args[1];

						UserSession session = getUserSession(request, response,
								context);

						// Without a user session, nothing is compared and the request fails with
						// code 1111.
						if (session == null) {
							throw new SystemException("1111");
						}

						/*
						 * 获取密码
						 */
						if (!Md5.validPasswd(password,
								((Customer) (session.getUserInfo().getAccountObject()))
										.getPassword())) {
							// Reached when Md5.validPasswd rejects the plain submitted password
							// against the stored value on the session Customer.
							throw new SystemException("0003");
						}

						return null;
					}
				});
	}

	/**
	 * 修改密码
	 * 
	 * 
	 * @return
	 */
	@RequestMapping("/modifyPassword")
	@ResponseBody
	public String modifyPassword(final HttpServletRequest request,
			final HttpServletResponse response) {

		String strByRequest = getStrByRequest(request);

		return invoke(
				request,
				response,
				strByRequest,
				new GeneralServiceMessageContext(
						"ModifyPassword",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("Token", String.class),
								new ServiceMessageParameter("sourcePassword",
										String.class),
								new ServiceMessageParameter("newPassword", String.class),
								new ServiceMessageParameter("confirmNewPassword",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// The three password inputs are checked only for null, so empty strings
						// still reach modifyCustomerPwd, which receives all three.
						String sourcePassword = (String) args[1];
						if (sourcePassword == null) {
							throw new SystemException("原密码输入为空");
						}

						String newPassword = (String) args[2];
						if (newPassword == null) {
							throw new SystemException("新密码输入为空");
						}

						String confirmNewPassword = (String) args[3];
						if (confirmNewPassword == null) {
							throw new SystemException("确认密码输入为空");
						}

						UserSession session = getUserSession(request, response,
								context);

						if (session == null) {
							throw new SystemException("1111");
						}

						/*
						 * 获取密码
						 */
						Customer customer = ((Customer) (session.getUserInfo().getAccountObject()));

						// The Customer object taken from the session is passed here, so the same
						// instance is what gets written back below.
						modifyPassword.modifyCustomerPwd(request, response,
								customer, sourcePassword, newPassword,
								confirmNewPassword);
						
						// The session is fetched again through UserSessionUtils, and the Customer
						// passed to modifyCustomerPwd is stored back under the UserInfo key so
						// later requests in this session read it from there.
						UserSession userSession = UserSessionUtils.getSession(request,
								response);
						UserObject userObject = userSession.getUserInfo();
						userObject.setAccountObject(customer);
						userSession.setValue("UserInfo", userObject);

						return null;
					}
				});
	}
}
