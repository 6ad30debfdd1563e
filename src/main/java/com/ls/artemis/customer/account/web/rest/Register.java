/*
 * Exposes the registration and account REST endpoints under /rest/customer/register: account-name
 * checks, an image captcha, activation messages, SMS codes, and creating, reading, updating and
 * cancelling accounts. Each JSON endpoint passes the request body from getStrByRequest and a
 * GeneralServiceMessageContext of named, typed parameters to the inherited invoke. An anonymous
 * filter's invoke then reads args by position, in the declared parameter order. State shared
 * between calls lives in the HTTP session: validatorCode comes from generateValidateCode, and
 * phone, phoneCode, createTime and phoneCodeFailures come from sendMobileValidateCode, so the
 * image or SMS must be requested before its check. Failures are reported by throwing
 * SystemException with a code.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerEmailContent;
import com.ls.artemis.customer.account.service.AccountExtProvider;
import com.ls.artemis.customer.account.service.IAccountService;
import com.ls.artemis.customer.account.service.IRegisterService;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.RSAUtils;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.BuildValidatorCode;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.core.authentication.UserObject;
import com.ls.themis.core.session.UserSession;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The class-level mapping prefixes every method path, so checkAccountName is reached at
 * /rest/customer/register/checkAccountName.
 */
@Controller
@RequestMapping("/rest/customer/register")
public class Register extends CustomerRestService {

	/**
	 * Config key read through SystemConfigUtils on every activation send; its value goes to both
	 * sendActiveMessage and sendActivate after the server address parts.
	 */
	public static final String PROCESS_MESSAGE_URL = "process.register.activate.email.url";
	
	public static final String MODIFY_EMAIL_URL = "modify.email.url";
	
	/**
	 * Config key whose value is passed as the last argument of both activation send calls.
	 */
	public static final String EMAIL_CONTENT_TYPE = "email.content.type";
	
	public static final String MODIFY_EMAIL_CONTENT_TYPE = "modify.email.content.type";
	
	/**
	 * Config key for the integer period that DateUtils.getLastorMinutesTime adds to the stored
	 * createTime to give the SMS code's expiry.
	 */
	public static final String MOBILE_VERCODE_VALID_PERIOD = "activate.mobile.vercode.valid.period";

	/**
	 * Number of wrong SMS codes after which verifyInputMobileValidateCode drops phoneCode from the
	 * session, so later guesses can no longer match.
	 */
	public static final int CODE_TRIES = 5;

	@Autowired
	private IRegisterService registerUserService;
	@Autowired
	private IAccountService accountService;

	/**
	 * Returns null when the interface lookup throws. Callers then fall back to Customer.class as
	 * the account parameter type, and otherwise use the provider's extension class.
	 */
	private AccountExtProvider getAccountExtProvider() {
		try {
			return ApplicationContextUtils.findInterfaceService(AccountExtProvider.class);
		} catch (Exception e) {
			return null;// 完全正常
		}
	}

	/**
	 * * @Title: checkAccountName
	 * * @Description: 验证输入的用户名
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/checkAccountName")
	@ResponseBody
	public String checkAccountName(HttpServletRequest request, HttpServletResponse response) {
		// A single accountName parameter; a null return from the filter means the name is free.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"CheckAccountName", new ServiceMessageParameter[] { new ServiceMessageParameter("accountName", String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// A null or empty name is rejected with 0001 before any service call.
						if (args[0] == null || "".equals(args[0])) {
							throw new SystemException("0001");
						}

						String accountName = args[0].toString();
						// cleanRegAccountName runs before both checks, so both see the state it
						// leaves.
						registerUserService.cleanRegAccountName(accountName);
						boolean checkAccountName = registerUserService.checkAccountName(accountName);
						boolean checkRegAccountName = registerUserService.checkRegAccountName(accountName);
						// An existing account takes precedence: if both checks are true, R001 is
						// thrown, not V025.
						if (checkAccountName) {
							throw new SystemException("R001");
						} else if (checkRegAccountName) {
							throw new SystemException("V025");
						}
						// Reached only when both checks returned false.
						return null;
					}
				});
	}

	/**
	 * * @Title: generateValidateCode
	 * * @Description: 生成验证码
	 * * @param @param request
	 * * @param @param response
	 * * @param @param session
	 * * @throws IOException
	 */
	@RequestMapping("/generateValidateCode")
	public void generateValidateCode(HttpServletRequest request, HttpServletResponse response, HttpSession session) throws IOException {

		response.setContentType("image/jpeg");
		// 无缓存
		response.setDateHeader("expries", -1);
		// These headers, with the date header above, ask clients not to cache, so each request
		// shows the newly generated code.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		// 产生验证码
		String validatorCode = BuildValidatorCode.generateValidatorCode(4);
		// The code is stored before the image is written. Any later request in the same session
		// sees this value, and each call replaces the previous one.
		session.setAttribute("validatorCode", validatorCode);
		// 验证码输出
		BuildValidatorCode.buildAndOutputValidatorImg(100, 36, response.getOutputStream(), validatorCode);
	}

	/**
	 * * @Title: checkValidatorCode
	 * * @Description: 验证输入是否正确
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/checkValidateCode")
	@ResponseBody
	public String checkValidatorCode(HttpServletRequest request, HttpServletResponse response) {
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"CheckValidatorCode", new ServiceMessageParameter[] { new ServiceMessageParameter("validateCode", String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						if (args[0] == null || "".equals(args[0])) {
							throw new SystemException("0001");
						}
						String validateCode = args[0].toString();
						// If no image was generated, sessionCode is null and equalsIgnoreCase
						// returns false, so the result is 0002.
						String sessionCode = (String) request.getSession().getAttribute("validatorCode");
						// The comparison ignores case, so input "ab3x" matches a stored "AB3X".
						if (validateCode == null || !validateCode.equalsIgnoreCase(sessionCode)) {
							throw new SystemException("0002");
						}
						// The code is removed only on success, so a wrong guess leaves it valid
						// for another try, while a correct one cannot be reused.
						request.getSession().removeAttribute("validatorCode");
						return null;
					}
				});
	}

	/**
	 * * @Title: sendActiveMessage
	 * * @Description: 发送电子邮件(端)
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/sendActiveMessage")
	@ResponseBody
	public String sendActiveMessage(HttpServletRequest request, HttpServletResponse response) {
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"sendActiveMessage", new ServiceMessageParameter[] { new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("validateCode", String.class), new ServiceMessageParameter("platform", String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						String accountName = (String) args[0];
						String validateCode = (String) args[1];
						String platform = (String) args[2];
						// The same captcha check as checkValidatorCode runs first, so a code
						// already consumed by checkValidateCode fails here with 0002.
						String sessionCode = (String) request.getSession().getAttribute("validatorCode");
						if (validateCode == null || !validateCode.equalsIgnoreCase(sessionCode)) {
							throw new SystemException("0002");
						}
						// The captcha is consumed before the platform branch, so it is used up
						// even if sending later fails.
						request.getSession().removeAttribute("validatorCode");
						// The web and mobile branches pass identical arguments: the request's
						// context path, scheme, host, port as a string, the account name and two
						// config values. Any other platform value sends nothing, and the call
						// still returns null.
						if (platform.equals(IRegisterService.PLATFORM.WEB_PLATFORM)) {
							registerUserService.sendActiveMessage(request.getContextPath(), request.getScheme(), request.getServerName(),
									Integer.toString(request.getServerPort()), accountName, SystemConfigUtils.getStringProperty(PROCESS_MESSAGE_URL),
									SystemConfigUtils.getStringProperty(EMAIL_CONTENT_TYPE));
						} else if (platform.equals(IRegisterService.PLATFORM.MOBILE_PLATFORM)) {
							registerUserService.sendActiveMessage(request.getContextPath(), request.getScheme(), request.getServerName(),
									Integer.toString(request.getServerPort()), accountName, SystemConfigUtils.getStringProperty(PROCESS_MESSAGE_URL),
									SystemConfigUtils.getStringProperty(EMAIL_CONTENT_TYPE));
						}

						// Returns null whether or not a message was sent.
						return null;
					}
				});
	}

	/**
	 * * @Title: verifyMobileValidateCode
	 * * @Description: 验证手机动态码
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/verifyMobileValidateCode")
	@ResponseBody
	public String verifyMobileValidateCode(HttpServletRequest request, HttpServletResponse response) {
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"verifyMobileValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter("mobileNumber", String.class),
						new ServiceMessageParameter("mobileValidateCode", String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						String mobileNumber = (String) args[0];
						String mobileValidateCode = (String) args[1];
						// Only delegates the number and code to processActivate; no session state
						// from sendMobileValidateCode is consulted here.
						registerUserService.processActivate(mobileNumber, mobileValidateCode);
						return null;
					}
				});
	}

	/**
	 * * @Title: sendActiveMessageAgain
	 * * @Description: 重新发送邮件(明)
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/sendActiveMessageAgain")
	@ResponseBody
	public String sendActiveMessageAgain(HttpServletRequest request, HttpServletResponse response) {
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"sendActiveMessage", new ServiceMessageParameter[] { new ServiceMessageParameter("accountName", String.class),
						new ServiceMessageParameter("validateCode", String.class), new ServiceMessageParameter("platform", String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
					String methodName, Object[] args) throws Exception {
				
				String accountName = (String) args[0];
				String validateCode = (String) args[1];
				String platform = (String) args[2];
				// Same captcha check and consumption as sendActiveMessage, but both platform
				// branches call sendActivate instead of sendActiveMessage.
				String sessionCode = (String) request.getSession().getAttribute("validatorCode");
				if (validateCode == null || !validateCode.equalsIgnoreCase(sessionCode)) {
					throw new SystemException("0002");
				}
				request.getSession().removeAttribute("validatorCode");
				// Any other platform value sends nothing and returns null.
				if (platform.equals(IRegisterService.PLATFORM.WEB_PLATFORM)) {
					registerUserService.sendActivate(request.getContextPath(), request.getScheme(), request.getServerName(),
							Integer.toString(request.getServerPort()), accountName, SystemConfigUtils.getStringProperty(PROCESS_MESSAGE_URL),
							SystemConfigUtils.getStringProperty(EMAIL_CONTENT_TYPE));
				} else if (platform.equals(IRegisterService.PLATFORM.MOBILE_PLATFORM)) {
					registerUserService.sendActivate(request.getContextPath(), request.getScheme(), request.getServerName(),
							Integer.toString(request.getServerPort()), accountName, SystemConfigUtils.getStringProperty(PROCESS_MESSAGE_URL),
							SystemConfigUtils.getStringProperty(EMAIL_CONTENT_TYPE));
				}
					
				return null;
			}
		});
	}

	/**
	 * * @Title: sendMobileValidateCode
	 * * @Description: 发送通知信息
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/sendMobileValidateCode")
	@ResponseBody
	public String sendMobileValidateCode(HttpServletRequest request, HttpServletResponse response) {
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"SendMobileValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter("mobileNumber", String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// The random six-digit code is produced before the number is validated,
						// and it is discarded if validation fails.
						String mobileNumber = (String) args[0];
						// 产生随机数
						String random6Num = RandomCodeUtils.getRandom6Num();
						// An invalid number throws V015 before any SMS is sent or session state
						// changes.
						if (!RegExpValidator.isMobile(mobileNumber)) {
							throw new SystemException("V015");
						}
						// The session is updated only after sendMobileSMS returns, so if sending
						// throws, any earlier phone, code and time stay in place.
						registerUserService.sendMobileSMS(mobileNumber, random6Num);
						request.getSession().setAttribute("phone", mobileNumber);
						// phone, phoneCode and createTime are the state
						// verifyInputMobileValidateCode checks, and removing phoneCodeFailures
						// gives each new code a fresh CODE_TRIES budget.
						request.getSession().setAttribute("phoneCode", random6Num);
						request.getSession().setAttribute("createTime", new Date());
						request.getSession().removeAttribute("phoneCodeFailures");

						return null;
					}
				});
	}

	/**
	 * * @Title: verifyInputMobileValidateCode
	 * * @Description: 验证手机验证码（web）
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/verifyInputMobileValidateCode")
	@ResponseBody
	public String verifyInputMobileValidateCode(HttpServletRequest request, HttpServletResponse response) {
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"VerifyInputMobileValidateCode", new ServiceMessageParameter[] { new ServiceMessageParameter("mobileNumber", String.class),
						new ServiceMessageParameter("validateCode", String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						// Checks are ordered: number format (V015), expiry (V008), number matches
						// the one the code was sent to (V011), then code match (V010).
						String mobileNumber = (String) args[0];
						String validateCode = (String) args[1];
						if (!RegExpValidator.isMobile(mobileNumber)) {
							throw new SystemException("V015");
						}
						String phoneCode = (String) request.getSession().getAttribute("phoneCode");
						String phone = (String) request.getSession().getAttribute("phone");
						// The expiry limit is createTime moved by the configured valid period, so
						// the code is accepted only while the current time is strictly before it.
						Date lastorMinutesTime = DateUtils.getLastorMinutesTime((Date) request.getSession().getAttribute("createTime"),
								SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD));
						// Expiry is tested before the number and code, so an expired code gives
						// V008 even when the input is also wrong.
						if (!new Date().before(lastorMinutesTime)) {
							throw new SystemException("V008");
						}

						// The submitted number must equal the session's phone, ignoring case; with
						// no code ever sent, phone is null and this throws V011.
						if (mobileNumber == null || !mobileNumber.equalsIgnoreCase(phone)) {
							throw new SystemException("V011");
						} else if (phoneCode == null || !phoneCode.equalsIgnoreCase(validateCode)) {
							// The failure count starts at 1 and grows by one per wrong code. On
							// the fifth failure, 5 >= CODE_TRIES, phoneCode is removed. From then
							// on phoneCode is null, every try throws V010 and the count keeps
							// rising.
							Integer failures = (Integer) request.getSession().getAttribute("phoneCodeFailures");
							failures = failures == null ? 1 : failures + 1;
							request.getSession().setAttribute("phoneCodeFailures", failures);
							if (failures >= CODE_TRIES) {
								request.getSession().removeAttribute("phoneCode");
							}
							throw new SystemException("V010");
						}
						// A correct code is removed at once, so it verifies only once. phone and
						// createTime stay until the next send.
						request.getSession().removeAttribute("phoneCode");
						return null;
					}
				});
	}

	/**
	 * * @Title: getAccount
	 * * @Description:根据用户名加载帐户信息（用于修改用户信息） 
	 * * @param @param request
	 * * @param @param response
	 * * @param @return
	 * * @param @throws Exception 设定文件   
	 * * @return
	 * String    返回类型 
	 * * @throws
	 */
	@RequestMapping("/getAccount")
	@ResponseBody
	public String getAccount(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The output parameter "account" uses the provider's extension class when one is found and
		// Customer.class otherwise, matching the type of the returned object.
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("getAccount", new ServiceMessageParameter[] { new ServiceMessageParameter(
						"username", String.class) }, new ServiceMessageParameter[] { new ServiceMessageParameter("account",
						getAccountExtProvider() == null ? Customer.class : getAccountExtProvider().getAccountExtClassType()) }),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {
						// A missing args array or an empty one is rejected with 0001; a null
						// username itself is passed on to AccountManager.
						if (args == null || args.length == 0) {
							throw new SystemException("0001");
						}
						String username = (String) args[0];
						// With no provider, the cast asserts that the loaded account is a
						// Customer. With a provider, the AccountManager result is returned as is.
						return getAccountExtProvider() == null ? (Customer) AccountManager.getInstance().getAccount(username)
								: AccountManager.getInstance().getAccount(username);
					}
				});
	}

	/**
	 * * @Title: addAccount
	 * * @Description: 用户注册信息
	 * * @param @param request
	 * * @param @param response
	 * * @param @return
	 * * @param @throws Exception 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/addAccount")
	@ResponseBody
	public String addAccount(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The account parameter type follows the same provider rule as getAccount. A second
		// Boolean "encrypt" says whether the password arrives encrypted.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext("AddAccount",
				new ServiceMessageParameter[] {
						new ServiceMessageParameter("account", getAccountExtProvider() == null ? Customer.class : getAccountExtProvider()
								.getAccountExtClassType()), new ServiceMessageParameter("encrypt", Boolean.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						AccountObject account = (AccountObject) args[0];
						boolean encrypt = (Boolean) args[1];
						// When encrypt is true, the password is replaced by
						// RSAUtils.decryptStringByJs's result before saving, so addAccount
						// receives the decrypted value.
						if (encrypt) {
							account.setPassword(RSAUtils.decryptStringByJs(account.getPassword()));
						}
						AccountManager.getInstance().addAccount(account);
						return null;
					}
				});
	}

	/**
	 * * @Title: updateAccount
	 * * @Description:修改用户信息 
	 * * @param @param request
	 * * @param @param response
	 * * @param @return
	 * * @param @throws Exception 设定文件   
	 * * @return
	 * String    返回类型 
	 * * @throws
	 */
	@RequestMapping("/updateAccount")
	@ResponseBody
	public String updateAccount(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("UpdateAccount", new ServiceMessageParameter[] {  new ServiceMessageParameter(
						"account", getAccountExtProvider() == null ? Customer.class : getAccountExtProvider().getAccountExtClassType()) },
						null), new AbstractBaseService.DefaultInvokeServiceFilter() {

					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {

						AccountObject account = (AccountObject) args[0];
						// Updates are allowed only for the logged-in user's own account: the
						// session must exist and its Customer id must equal the submitted
						// account's id, otherwise 1111.
						UserSession session = getUserSession(request, response, context);
						if (session == null || !((Customer) session.getUserInfo().getAccountObject()).getId().equals(((Customer) account).getId())) {
							throw new SystemException("1111");
						}
						// The update runs before the reload below, so the session receives the
						// stored state rather than the submitted object.
						AccountManager.getInstance().updateAccount(account);

						UserObject userInfo = session.getUserInfo();
						// The account is reloaded by name and written back under "UserInfo", so
						// later requests in this session see the updated account.
						userInfo.setAccountObject(AccountManager.getInstance().getAccount(((Customer) account).getName()));
						session.setValue("UserInfo", userInfo);
						return null;
					}
				});
	}

	/**
	 * * @Title: sendEmail
	 * * @Description: 发送邮件
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("sendEmail")
	@ResponseBody
	public String sendEmail(HttpServletRequest request, HttpServletResponse response) {
		// Passes the deserialized CustomerEmailContent straight to the service with no session or
		// captcha check.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"sendActiveMessage", new ServiceMessageParameter[] { new ServiceMessageParameter("customerEmailContent",
						CustomerEmailContent.class) }, null), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
					String methodName, Object[] args) throws Exception {
				CustomerEmailContent content = (CustomerEmailContent) args[0];
				registerUserService.sendEmail(content);
				return null;
			}
		});
	}

	/**
	 * * @Title: sendMobile
	 * * @Description: 发送短信
	 * * @param @param request
	 * * @param @param response
	 * * @param @return 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("sendMobile")
	@ResponseBody
	public String sendMobile(HttpServletRequest request, HttpServletResponse response) {
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext(
				"sendActiveMessage", new ServiceMessageParameter[] { new ServiceMessageParameter("mobileContent", MobileContent.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
							String methodName, Object[] args) throws Exception {
						MobileContent content = (MobileContent) args[0];
						// Passes the deserialized MobileContent straight to sendMobile with no
						// session or captcha check.
						registerUserService.sendMobile(content);
						return null;
					}
				});
	}

	/**
	 * * @Title: CancelAccount
	 * * @Description: 注销用户状态
	 * * @param @param request
	 * * @param @param response
	 * * @param @return
	 * * @param @throws Exception 设定文件
	 * * @return
	 * String    返回类型
	 * * @throws
	 */
	@RequestMapping("/CancelAccount")
	@ResponseBody
	public String CancelAccount(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only an account name is taken. It is handed to IAccountService rather than to the
		// registration service that the other endpoints use.
		return invoke(request, response, getStrByRequest(request), new GeneralServiceMessageContext("AddCancelAccount",
				new ServiceMessageParameter[] { new ServiceMessageParameter("accountName", String.class) }, null), new AbstractBaseService.DefaultInvokeServiceFilter() {

			@Override
			public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context, String serviceName,
					String methodName, Object[] args) throws Exception {
				String accountName = (String) args[0];
				// The result of CancelAccount is not inspected; only a thrown exception reports
				// failure to the caller.
				accountService.CancelAccount(accountName);
				return null;
			}
		});
	}

}
