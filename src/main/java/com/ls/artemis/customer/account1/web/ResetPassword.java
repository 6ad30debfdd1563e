/*
 * Runs a multi-step password reset over HTTP session state. A request first names the account by
 * user name, email or mobile and passes an image code. It then picks one of the configured reset
 * ways and proves it with security answers, an SMS code or an email code, and finally submits the
 * new password. Session attributes keyed by the constants carry the entered name, the image code,
 * the pending SMS code with its mobile and send time, the chosen way index and the verification
 * state of each way; the reset service mirrors those states in stored verify info. verifySafeInfo
 * picks a row of way keys by index and hands it to the service, while the constructor registers
 * the three inner verifiers under those same keys. resetPassword repeats verifySafeInfo with no
 * answers or codes and lastVerify set, so each verifier decides from outcomes recorded by earlier
 * steps before the hashed password is stored and the states are cleared.
 */
package com.ls.artemis.customer.account1.web;

import com.ls.artemis.customer.account1.delegate.IResetPasswordDelegate;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSafeInfo;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.object.SafeVerificationParameter;
import com.ls.artemis.customer.account1.object.VerificationParmeter;
import com.ls.artemis.customer.account1.service.IResetPasswordService;
import com.ls.artemis.customer.account1.service.VerificationFactory;
import com.ls.artemis.customer.account1.service.VerificationProvider;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.common.object.SecurityQues;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.BuildValidatorCode;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 *密码重置的类。
 */
public class ResetPassword {

	/**
	 * 验证码在session中的key
	 */
	public static final String IMAGE_VALIDATE_CODE_KEY = "resetImageValidateCode";

	/**
	 * 当前用户名称保持在session中的key
	 */
	public static final String CUSTOMER_ACCOUNT_KEY = "customerAccount";

	/**
	 * 手机验证码的手机号码存在session里的key
	 */
	public static final String VALIDATE_MOBILE_KEY = "resetValidateMobile";

	/**
	 * 保存在session中的手机验证码的key
	 */
	public static final String MOBILE_VALIDATE_CODE_KEY = "resetMobileValidateCode";

	/**
	 * 保存在session中的手机验证码生成时间的key
	 */
	public static final String MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY = "resetMobileValidateCodeGenerteTime";

	/**
	 * 保存在 session中的是否进行了手机验证码验证的key
	 */
	private static final String MOBILE_SEC_VALIDATE_STATE = "resetSecValidateState";

	/**
	 * Session key for the question check outcome: the delegate's question-success state after
	 * correct answers, its initial state otherwise; verifyQuestions reads it on later checks and
	 * resetPassword removes it after a reset.
	 */
	private static final String QUESTION_VALIDATE_STATE = "questionValidateState";

	/**
	 * 用户选择的安全设置方式。
	 */
	private static final String CUSTOMER_CHOOSE_WAY_OF_RESET = "wayOfReset";

	/**
	 * Overwritten by every getResetPasswordService call, so it holds the latest lookup rather than
	 * acting as a cache.
	 */
	private IResetPasswordService resetPasswordService;
	/**
	 * Likewise replaced on every getResetPasswordDelegate call, possibly by the fallback delegate.
	 */
	private IResetPasswordDelegate resetPasswordDelegate;

	/**
	 * Each instance registers its own verifier objects with the shared VerificationProvider; the
	 * inner classes are non-static, so the registered verifiers call back into the instance that
	 * created them.
	 */
	public ResetPassword() {
		// 初始化验证工厂。
		initVerificationFactory();
	}

	/**
	 *初始化重置时的<安全方式>(验证实现)
	 */
	private void initVerificationFactory() {
		// 安全问题的验证，验证是否正确。
		VerificationProvider.getInstance().addVerifyFactory(
				WayOfRestSafe.SEC_QUESTION_KEY, new QuestionRestVerification());
		// 手机验证码的验证。
		VerificationProvider.getInstance().addVerifyFactory(
				WayOfRestSafe.SEC_MOBILE_KEY, new MobileRestVerification());
		// 邮件验证码的验证。
		VerificationProvider.getInstance().addVerifyFactory(
				WayOfRestSafe.SEC_EMAIL_KEY, new EmailRestVerification());
	}
	
	/**
	 * 返回密码重置Service
	 * @return
	 */
	public IResetPasswordService getResetPasswordService() {
		// The service is looked up from the application context on each call, and every method
		// here goes through this getter rather than the field.
		resetPasswordService = ApplicationContextUtils
				.findInterfaceService(IResetPasswordService.class);
		return this.resetPasswordService;
	}
	
	/**
	 * 返回密码重置Delegate
	 * @return
	 */
	public IResetPasswordDelegate getResetPasswordDelegate() {
		// A failed lookup is treated like a missing bean so that the fallback below still applies.
		try {
			resetPasswordDelegate = ApplicationContextUtils
					.findInterfaceService(IResetPasswordDelegate.class);
		} catch (Exception e) {
			resetPasswordDelegate = null;
		}
		if (this.resetPasswordDelegate == null) {
			// Fallback delegate with fixed verify states: "0" initial, "1" email success, "2"
			// mobile success, "3" question success, and null content and ways. Session and stored
			// states are compared against these strings, so the same delegate values must be used
			// for writing and for checking.
			resetPasswordDelegate = new IResetPasswordDelegate() {
				public MobileContent getMobileContent() {
					return null;
				}

				public EmailContent getResetEmailContent() {
					return null;
				}

				public String[][] getWayOfModify(AccountObject accountObject) {
					return null;
				}

				public String getEmailSuccessVerifyState() {
					return "1";
				}

				public String getInitalVerifyState() {
					return "0";
				}

				public String getMobileSuccessVerifyState() {
					return "2";
				}

				public String getQuestionSuccessVerifyState() {
					return "3";
				}

				public void addVerificationFactory(String key,
						VerificationFactory verify) {
				}
			};
		}

		return resetPasswordDelegate;
	}

	protected void log(String message) {
		// Writes to standard output, prefixed with the runtime class's simple name.
		System.out.println("[" + getClass().getSimpleName() + "]  " + message);
	}

	/**
	 * 根据用户名找到用户。
	 *
	 * @param request
	 *            ServletRequest
	 * @param response
	 *            ServletResponse
	 * @param accountName
	 * @return 用户
	 */
	public Customer succeedCustomer(HttpServletRequest request,
			HttpServletResponse response, String accountName) {
		// Only the name is set on the probe, so this finds users by user name alone and, unlike
		// getAccount, skips the session name check.
		Customer customer = new Customer();
		customer.setName(accountName);
		return getResetPasswordService().getAccount(customer);
	}

	/**
	 * 查找用户
	 *
	 * @param session
	 * @param accountName
	 * @return
	 */
	private Customer getAccount(HttpSession session, String accountName) {
		/*
		 * 处理用户名输入不一致问题。如果与session中保存的用户名不一致，且不是该用户的账户名，则抛出异常。
		 */
		String sessionAccountName = (String) session
				.getAttribute(CUSTOMER_ACCOUNT_KEY);
		if (sessionAccountName != null && !accountName.equals(sessionAccountName)) {
			Customer sessionCustomer = getAccount(session, sessionAccountName);
			if (sessionCustomer == null || !accountName.equals(sessionCustomer.getName())) {
				throw new SystemException("用户名输入不正确，请重新输入");
			}
		}
		/*
		 * 如果和前台输入一致，则根据accountName来获取用户。
		 */
		Customer customer = new Customer();
		// The probe field is chosen by format, testing email first, then mobile, and falling back
		// to user name; the service looks the user up by whichever field is set.
		if (RegExpValidator.isEmail(accountName)) {
			customer.setEmail(accountName);
		} else if (RegExpValidator.isMobile(accountName)) {
			customer.setMobile(accountName);
		} else {
			customer.setName(accountName);
		}
		return getResetPasswordService().getAccount(customer);
	}

	/**
	 * 点击下一页，判断用户名，手机，邮箱是否存在, 保持用户名在session中，以备以后使用.
	 *
	 * @param request
	 * @param response
	 * @param accountName
	 * @throws Exception
	 */
	public CustomerSafeInfo existAccountName(HttpServletRequest request,
			HttpServletResponse response, String accountName,
			String imageValidateCode) throws Exception {
		Customer customer = new Customer();
		if (RegExpValidator.isEmail(accountName)) {
			customer.setEmail(accountName);
		} else if (RegExpValidator.isMobile(accountName)) {
			customer.setMobile(accountName);
		} else {
			customer.setName(accountName);
		}
		// 保持用户名在session中。
		request.getSession()
				.setAttribute(CUSTOMER_ACCOUNT_KEY, accountName);
		// The name is stored before the image code is checked, so even a failed attempt replaces
		// the session name that later getAccount calls compare against. The check also consumes
		// the image code, so each attempt needs a new image.
		if (!verifyImageValidateCode(request, response, imageValidateCode)) {
			throw new SystemException("图片验证码验证失败");
		}
		CustomerSafeInfo safeInfo = new CustomerSafeInfo();

		// 如果用户名，邮箱，手机中的一个存在，则返回成功。
		Customer hasCust = getAccount(request.getSession(), accountName);
		// No matching user returns the fresh CustomerSafeInfo with no flag set here, rather than
		// raising an error.
		if (hasCust == null) {
			return safeInfo;
		}
		if (hasCust.getId() != null) {
			safeInfo.setExistAccount(true);
		}
		// A null address and an empty one both count as not bound.
		if (hasCust.getSecEmail() != null && !hasCust.getSecEmail().equals("")) {
			safeInfo.setExistSecEmail(true);
		}
		if (hasCust.getSecMobile() != null && !hasCust.getSecMobile().equals("")) {
			safeInfo.setExistSecMobile(true);
		}
		// This resolves the user a second time, through existSafeQuestion.
		safeInfo.setExistSecQuest(existSafeQuestion(request.getSession(), accountName));
		return safeInfo;
	}

	/**
	 * 生成图片验证码
	 *
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public void generateValidateImageCode(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// An expiry in the past plus the no-cache headers stop the browser from reusing an old
		// image whose code no longer matches the session.
		response.setContentType("image/jpeg");
		response.setDateHeader("Expires", -1);
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		// 生成验证码.
		String validateCode = BuildValidatorCode.generateValidatorCode(4);

		// Storing the code replaces any earlier one, so only the most recently served image can
		// validate.
		request.getSession().setAttribute(IMAGE_VALIDATE_CODE_KEY,
				validateCode);
		int width = 100;
		int height = 36;
		BuildValidatorCode.buildAndOutputValidatorImg(width, height, response
				.getOutputStream(), validateCode);
	}

	/**
	 * 获取用户可选的密码修改方式.
	 *
	 * @param request
	 * @param response
	 * @param customerAccountName
	 *            存在session里面的事用户前台输入的。
	 * @return
	 */
	public String[] getWayOfReset(HttpServletRequest request,
			HttpServletResponse response, String customerAccountName) {
		Customer customer = getAccount(request.getSession(), customerAccountName);
		List pass = new ArrayList();
		// 需要用户选择的一些方式（手机，邮箱，安全问题 等的配置值）。
		String[][] allOfChoiceValue = getResetPasswordService().getWayOfReset(customer);
		// This returns row indexes, not way keys: with three configured rows the result is
		// {"0","1","2"}, and these strings are what verifySafeInfo later parses as wayOfReset.
		for (int i = 0; i < allOfChoiceValue.length; i++) {
			pass.add(String.valueOf(i));
		}
		return (String[]) pass.toArray(new String[0]);
	}

	/**
	 * 获取用户的安全问题.
	 *
	 * @param request
	 * @param response
	 * @param customerName
	 *            存在session里面的事用户前台输入的。
	 * @return
	 * @throws Exception
	 */
	public SecurityQues[] getCustomerSafeQuestion(HttpServletRequest request,
			HttpServletResponse response, String customerName) throws Exception {
		Customer customer = getAccount(request.getSession(), customerName);
		// The questions are fetched by the resolved user's id, so the entered name may be a user
		// name, email or mobile.
		return getResetPasswordService().getCustomerSafeQuestion(customer.getId());
	}

	/**
	 * 判断安全问题是否存在。
	 *
	 * @param session
	 * @param customerName
	 * @return
	 */
	public boolean existSafeQuestion(HttpSession session, String customerName) {
		Customer customer = getAccount(session, customerName);
		// Resolving the user first means the session name check in getAccount applies here too.
		return getResetPasswordService().existSafeQuestion(customer.getId());
	}

	/**
	 * 发送手机验证码。
	 *
	 * @param request
	 * @param response
	 * @param customerName
	 *            存在session里面的事用户前台输入的。
	 * @throws Exception
	 */
	public void sendMobileValidateCode(HttpServletRequest request,
			HttpServletResponse response, String customerName, boolean readConfig) throws Exception {
		Customer customer = getAccount(request.getSession(), customerName);
		// With readConfig false, the code is kept in this session through the protected overload.
		// With true, a 6-digit code is generated here and sending, together with the chosen way,
		// is handed to the service, and no code is stored in the session.
		if (!readConfig) {
			sendMobileValidateCode(request.getSession(), customer);
		} else {

			String mobileValidateCode = RandomCodeUtils.getRandom6Num();
			String customerWayOfReset = null;
			// The chosen way comes from the session if verifySafeInfo already stored it, otherwise
			// from the stored verify info; having neither is an error.
			if (request.getSession().getAttribute(
					CUSTOMER_CHOOSE_WAY_OF_RESET) == null) {
				CustomerVerifyInfo verification = getResetPasswordService()
						.selectVerifyInfo(customer.getName());
				if (verification == null || verification.getCustomerChooseWay() == null
						|| verification.getCustomerChooseWay().equals("")) {
					throw new SystemException("请选择安全修改方式");
				}
				customerWayOfReset = verification.getCustomerChooseWay();
			} else {
				customerWayOfReset = (String) request.getSession().getAttribute(
						CUSTOMER_CHOOSE_WAY_OF_RESET);
			}
			getResetPasswordService()
					.sendMobile(customer, mobileValidateCode, customerWayOfReset);

		}

	}

	/**
	 * 发送手机验证码。
	 *
	 * @param session
	 * @param customer
	 * @throws Exception
	 */
	protected void sendMobileValidateCode(HttpSession session, Customer customer)
			throws Exception {
		Date generateDate = (Date) session
				.getAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
		Date currentDate = new Date();
		// Resend throttle: a new code is refused until the service's interval has passed since the
		// last send. Before the first send no time is stored, so there is no limit.
		if (generateDate != null) {
			Date afterDate = DateUtils.getLastorSecondsTime(generateDate,
					getResetPasswordService().getMobileValidateCodeGenerateTimeInterval());
			if (!currentDate.after(afterDate)) {
				throw new SystemException("请不要稍等后再重新发送.");
			}
		}
		// The code exists only locally until sendSMS returns; if the bound mobile is empty or
		// sending throws, the session is left unchanged.
		String resetMobileValidateCode = RandomCodeUtils.getRandom6Num();
		// 发送手机短信
		if (customer.getSecMobile() == null || customer.getSecMobile().equals("")) {
			throw new SystemException("绑定的安全手机号码为空");
		}

		getResetPasswordService().sendSMS(customer.getSecMobile(), resetMobileValidateCode);
		// The mobile, code and send time are stored together, because both verify methods read all
		// three and the send time also drives the throttle above.
		session.setAttribute(VALIDATE_MOBILE_KEY, customer.getSecMobile());
		session.setAttribute(MOBILE_VALIDATE_CODE_KEY, resetMobileValidateCode);
		session.setAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY,
				new Date());
		// Resetting the mobile state to initial means a code verified earlier no longer counts
		// once a new one has been sent.
		session.setAttribute(MOBILE_SEC_VALIDATE_STATE,
				getResetPasswordDelegate().getInitalVerifyState());

	}

	/**
	 * 发送邮件验证码
	 *
	 * @param request
	 * @param response
	 * @param customerName
	 *            存在session里面的事用户前台输入的。
	 * @throws Exception
	 */
	public void sendEmailValidateCode(HttpServletRequest request,
			HttpServletResponse response, String customerName, boolean readConfig) throws Exception {
		Customer customer = getAccount(request.getSession(), customerName);
		// Unlike the mobile path, the email code is never kept in the session; checking it is left
		// to the service through EmailRestVerification.
		String resetEmailValidateCode = RandomCodeUtils.getRandom6Abc();
		String customerChooseWayOfReset = null;
		if (request.getSession().getAttribute(CUSTOMER_CHOOSE_WAY_OF_RESET) == null) {

			CustomerVerifyInfo verification = getResetPasswordService().selectVerifyInfo(customer.getName());

			if (verification == null || verification.getCustomerChooseWay() == null
					|| verification.getCustomerChooseWay().equals("")) {
				throw new SystemException("请选择安全修改方式");
			}
			customerChooseWayOfReset = verification.getCustomerChooseWay();
		} else {
			customerChooseWayOfReset = (String) request.getSession().getAttribute(
					CUSTOMER_CHOOSE_WAY_OF_RESET);
		}
		getResetPasswordService().sendEmail(customer, resetEmailValidateCode, customerChooseWayOfReset);

	}

	/**
	 * 验证修改方法。
	 *
	 * @param request
	 * @param response
	 * @param customerName
	 *            存在session里面的事用户前台输入的。
	 * @param customerSecurityQuestion
	 * @param wayOfReset
	 * @param mobileSecValidateCode
	 * @param emailSecValidateCode
	 * @param lastVerify
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public boolean verifySafeInfo(HttpServletRequest request,
			HttpServletResponse response, String customerName,
			CustomerSecurityQues[] customerSecurityQuestion, String wayOfReset,
			String mobileSecValidateCode, String emailSecValidateCode,
			boolean lastVerify) throws Exception {

		// Resolving the user also applies the session name check, so verification runs against the
		// account entered first or another identifier of the same user.
		Customer customer = getAccount(request.getSession(), customerName);
		String[][] allOfChoiceValue = getResetPasswordService().getWayOfReset(customer);
		// wayOfReset is a row index from getWayOfReset. A non-numeric value throws
		// NumberFormatException, and an index outside the rows throws
		// ArrayIndexOutOfBoundsException.
		int choice = Integer.parseInt(wayOfReset);
		// 记录用户的选择结果，以备改密时使用.
		request.getSession().setAttribute(CUSTOMER_CHOOSE_WAY_OF_RESET, wayOfReset);
		// The row holds way keys matching the WayOfRestSafe constants under which the constructor
		// registers the verifiers.
		String[] wayOfChoiceValue = allOfChoiceValue[choice];
		if (wayOfChoiceValue == null) {
			return false;
		}
		String verifyMobile = customer.getSecMobile();
		// A row that includes the mobile way fails early when the user has no security mobile
		// bound.
		if (verifyMobile == null && Arrays.asList(wayOfChoiceValue).contains(WayOfRestSafe.SEC_MOBILE_KEY)) {
			throw new SystemException("绑定的安全手机号码为空");
		}
		SafeVerificationParameter par = new SafeVerificationParameter(request
				.getSession(), verifyMobile, mobileSecValidateCode, customer
				.getSecEmail(), emailSecValidateCode, customerSecurityQuestion,
				customer.getName(), wayOfReset, lastVerify);

		// The parameter bundles the session, the bound mobile and email, and the submitted codes
		// and answers. On the final call from resetPassword the codes and answers are null, so the
		// verifiers rely on recorded states.
		return getResetPasswordService().verifySafeInfo(wayOfChoiceValue, par);
	}

	/**
	 * 安全问题是否正确？
	 *
	 * @param verificationParameter
	 * @param customer
	 * @return
	 * @throws Exception
	 */
	private boolean verifyQuestions(
			SafeVerificationParameter verificationParameter, Customer customer)
			throws Exception {
		boolean result = false;
		// Submitted answers mean a fresh check whose outcome is recorded below; no answers means a
		// later check that reads what earlier steps recorded.
		if (verificationParameter.getCustomerSecurityQues() != null) {// 确定性的验证
			result = getResetPasswordService().verifyCustomerSafeQuestion(
					customer.getId(),
					verificationParameter.getCustomerSecurityQues());
		} else {// 最终的验证，在此期间可有用户setAttribute()
			// With no session state, the stored state decides. No stored record passes
			// intermediate checks but fails the final one; otherwise any stored state other than
			// initial counts as passed.
			if (verificationParameter.getSession().getAttribute(
					QUESTION_VALIDATE_STATE) == null) {
				CustomerVerifyInfo customerVerifyMode = getResetPasswordService()
						.selectVerifyInfo(customer.getName());
				if (customerVerifyMode == null) {
					// 如果不是最后的验证则返回true,是最后的验证返回false。
					return !verificationParameter.isLastVerify();
				}
				String oldState = getResetPasswordService().getStateByWayDb(
						customer,
						verificationParameter.getCustomerChooseWay(),
						QuestionRestVerification.class);

				if (oldState.equals(getResetPasswordDelegate()
						.getInitalVerifyState())) {
					return false;
				} else {
					return true;
				}
			} else if (verificationParameter.getSession().getAttribute(
					QUESTION_VALIDATE_STATE).equals(
					getResetPasswordDelegate()
							.getQuestionSuccessVerifyState())) {
				return true;
			} else if (verificationParameter.getSession().getAttribute(
					QUESTION_VALIDATE_STATE).equals(
					getResetPasswordDelegate().getInitalVerifyState())) {
				return false;
			}
		}
		// 将其验证状态保存在session中
		if (result) {
			// A session state that is neither success nor initial falls through with result false
			// and is overwritten with initial here. The outcome goes to both the session and the
			// stored verify info, so a check can still read it when the session holds no state.
			verificationParameter.getSession().setAttribute(
					QUESTION_VALIDATE_STATE,
					getResetPasswordDelegate()
							.getQuestionSuccessVerifyState());
			getResetPasswordService().updateVerifyState(
					customer,
					null,
					null,
					verificationParameter.getCustomerChooseWay(),
					QuestionRestVerification.class,
					getResetPasswordDelegate()
							.getQuestionSuccessVerifyState());

		} else {
			verificationParameter.getSession().setAttribute(
					QUESTION_VALIDATE_STATE,
					getResetPasswordDelegate().getInitalVerifyState());
			getResetPasswordService().updateVerifyState(
					customer,
					null,
					null,
					verificationParameter.getCustomerChooseWay(),
					QuestionRestVerification.class,
					getResetPasswordDelegate().getInitalVerifyState());

		}

		return result;

	}

	/**
	 * 手机验证码是否正确。
	 *
	 * @param session
	 * @param customerAccountName
	 *            用户前台输入的用户名
	 * @param verifyMobile
	 *            用户填写的手机号码
	 * @param validateCode
	 *            用户输入的手机验证码
	 * @param lastVerify
	 *            是否是最后的验证
	 * @return
	 * @throws Exception
	 */
	private boolean verifyMobileValidateCode(HttpSession session,
			String customerAccountName,
			String verifyMobile, String validateCode, boolean lastVerify)
			throws Exception {
		boolean result = false;
		Customer customer = getAccount(session, customerAccountName);
		// With no code submitted, the recorded mobile state decides. With none yet, intermediate
		// checks pass and the final one (lastVerify) fails; the initial state fails; any other
		// state, such as mobile success, passes.
		if (validateCode == null || validateCode.equals("")) {
			if (session.getAttribute(MOBILE_SEC_VALIDATE_STATE) == null) {
				return !lastVerify;
			} else if (session.getAttribute(MOBILE_SEC_VALIDATE_STATE).equals(
					getResetPasswordDelegate().getInitalVerifyState())) {
				return result;
			} else {
				return !result;
			}
		}
		if (session.getAttribute(VALIDATE_MOBILE_KEY) != null) {
			String sessionValidateMobile = session.getAttribute(VALIDATE_MOBILE_KEY).toString();
			String sessionValidateCode = session.getAttribute(MOBILE_VALIDATE_CODE_KEY).toString();
			Date generateDate = (Date) session.getAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
			Date currentDate = new Date();
			// The code is accepted only within the service's effective time after sending and only
			// for the mobile it was sent to. On that match all three session values are removed
			// before comparing, so each sent code is compared once whether or not it is right; a
			// time or mobile mismatch leaves them in place.
			if ((sessionValidateMobile != null && !currentDate.after(DateUtils
					.getLastorMinutesTime(generateDate, getResetPasswordService().getMobileValidateCodeEffectiveTime())))
					&& verifyMobile != null && sessionValidateMobile.equalsIgnoreCase(verifyMobile)) {
				// 保存在session中的手机号码是和用户输入的一致
				session.removeAttribute(VALIDATE_MOBILE_KEY);
				session.removeAttribute(MOBILE_VALIDATE_CODE_KEY);
				session.removeAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
				result = validateCode.equalsIgnoreCase(sessionValidateCode);
			}
			// Success is recorded in the session and, together with the chosen way, in the stored
			// verify info; the way must already be in the session, and verifySafeInfo stores it
			// before handing off to the service.
			if (result) {
				session.setAttribute(MOBILE_SEC_VALIDATE_STATE,
						getResetPasswordDelegate().getMobileSuccessVerifyState());
				String customerChooseWayOfReset = null;
				if (session.getAttribute(CUSTOMER_CHOOSE_WAY_OF_RESET) == null) {
					throw new SystemException("请选选择验证方式");
				}
				customerChooseWayOfReset = (String) session.getAttribute(
						CUSTOMER_CHOOSE_WAY_OF_RESET);
				getResetPasswordService().updateVerifyState(
						customer,
						verifyMobile,
						null,
						customerChooseWayOfReset,
						MobileRestVerification.class,
						getResetPasswordDelegate().getMobileSuccessVerifyState());
			}
		}
		return result;
	}

	/**
	 * 验证图片验证码是否与生成的一致。
	 *
	 * @param request
	 * @param response
	 * @param validateCode
	 *            用户输入的验证码
	 * @return
	 * @throws Exception
	 */
	public boolean verifyImageValidateCode(HttpServletRequest request,
			HttpServletResponse response, String validateCode) throws Exception {
		// With no generated code in the session the check fails, so the image must be requested
		// first.
		if (request.getSession().getAttribute(IMAGE_VALIDATE_CODE_KEY) == null) {
			return false;
		}
		String sessionBuildCode = request.getSession().getAttribute(
				IMAGE_VALIDATE_CODE_KEY).toString();
		if (sessionBuildCode != null) {
			// The code is removed before comparing, so each image allows one attempt; the
			// comparison ignores case.
			request.getSession().removeAttribute(IMAGE_VALIDATE_CODE_KEY);
			return sessionBuildCode.equalsIgnoreCase(validateCode);
		}
		return true;
	}

	/**
	 * 验证 session中的手机验证码和用户提交的是否一致。
	 *
	 * @param session
	 * @param customer
	 * @param validateCode
	 * @return
	 * @throws Exception
	 */
	protected boolean verifyMobileValidateCode(HttpSession session,
			Customer customer, String validateCode) throws Exception {
		boolean result = false;
		Date generateDate = (Date) session
				.getAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
		if (session.getAttribute(VALIDATE_MOBILE_KEY) == null) {
			return result;
		}
		String sessionValidateMobile = session.getAttribute(VALIDATE_MOBILE_KEY).toString();
		String sessionValidateCode = session.getAttribute(MOBILE_VALIDATE_CODE_KEY).toString();
		if (sessionValidateMobile != null && sessionValidateCode != null && generateDate != null) {
			Date currentDate = new Date();
			// Expiry here counts the effective time in seconds: with a value of 300 and a code
			// sent at t ms, the code stays valid up to t + 300000 ms.
			if (currentDate.getTime() > (generateDate.getTime() + getResetPasswordService()
					.getMobileValidateCodeEffectiveTime() * 1000)) {
				return result;
			}
			// The code is consumed only when the stored mobile matches the user's bound mobile,
			// and removal comes before the comparison, so a wrong code still uses it up.
			if (customer.getSecMobile() != null
					&& sessionValidateMobile
							.equalsIgnoreCase(customer.getSecMobile())) {
				session.removeAttribute(VALIDATE_MOBILE_KEY);
				session.removeAttribute(MOBILE_VALIDATE_CODE_KEY);
				session.removeAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
				result = sessionValidateCode.equalsIgnoreCase(validateCode);
			}
		}
		return result;
	}

	/**
	 * 根据用户选择的密码重置方式来验证用户的信息是否正确，如果正确则重置用户的密码。
	 *
	 * @param request
	 * @param response
	 * @param customerAccountName
	 *            用户前台输入的用户名
	 * @param password
	 * @param confirmPassword
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public boolean resetPassword(HttpServletRequest request,
			HttpServletResponse response, String customerAccountName,
			String password, String confirmPassword) throws Exception {
		String customerChooseWayOfReset = null;
		// The password checks run first: it must be non-empty, equal to the confirmation, and
		// accepted by RegExpValidator.isNumABC.
		if (password == null || password.equals("")) {
			throw new SystemException("密码不能为空.");
		}
		if (!password.equals(confirmPassword)) {
			throw new SystemException("两次密码输入不同.");
		}
		if (!RegExpValidator.isNumABC(password)) {
			throw new SystemException("密码需数字字母组合.");
		}

		Customer customer = getAccount(request.getSession(), customerAccountName);
		// 首先更新用户选择密码修改方式
		if (request.getSession().getAttribute(CUSTOMER_CHOOSE_WAY_OF_RESET) == null) {

			// The chosen way is resolved the same way as in the send methods: from the session
			// first, then from the stored verify info, and missing from both is an error.
			CustomerVerifyInfo verification = getResetPasswordService().selectVerifyInfo(
					customer.getName());
			if (verification == null || verification.getCustomerChooseWay() == null
					|| verification.getCustomerChooseWay().equals("")) {
				throw new SystemException("请选择安全修改方式");
			}
			customerChooseWayOfReset = verification.getCustomerChooseWay();
		} else {
			customerChooseWayOfReset = request.getSession().getAttribute(CUSTOMER_CHOOSE_WAY_OF_RESET).toString();
		}

		// Final check: no answers or codes and lastVerify true, so each verifier decides from
		// recorded states. The user's name is passed instead of the entered identifier, and
		// getAccount accepts it when the session name resolves to the same user.
		boolean isCanReset = verifySafeInfo(request, response, customer.getName(), null, customerChooseWayOfReset, null, null, true);
		if (isCanReset) {
			// 用户判断为可以修改密码之处,重置密码，重置成功后，删除保存的用户验证状态.
			customer.setPassword(Md5.getEncryptedPwd(password));
			// The customer now carries the Md5.getEncryptedPwd form of the password. After it is
			// stored, the verify info and the session states are cleared, so another reset must
			// verify again.
			AccountManager.getInstance().updateAccount(customer);
			getResetPasswordService().deleteVerifyInfo(customer.getName());

			if (request.getSession().getAttribute(QUESTION_VALIDATE_STATE) != null) {
				request.getSession().removeAttribute(QUESTION_VALIDATE_STATE);
			}
			if (request.getSession().getAttribute(MOBILE_SEC_VALIDATE_STATE) != null) {
				request.getSession().removeAttribute(MOBILE_SEC_VALIDATE_STATE);
			}
			if (request.getSession().getAttribute(CUSTOMER_CHOOSE_WAY_OF_RESET) != null) {
				request.getSession().removeAttribute(CUSTOMER_CHOOSE_WAY_OF_RESET);
			}
			return isCanReset;
		} else {
			// Callers get either true or this exception; false is never returned.
			throw new SystemException("安全校验未通过");

		}
	}

	/**
	 * 验证安全手机的验证工厂实现类。
	 */
	public class MobileRestVerification implements VerificationFactory {

		/**
		 * The session-based check runs first. If the session still has no mobile state afterwards,
		 * meaning no code was sent or verified through this session, the service checks the code
		 * instead, as when it was sent with readConfig true.
		 */
		public boolean verify(VerificationParmeter para) throws Exception {
			SafeVerificationParameter verificationParameter = (SafeVerificationParameter) para;
			boolean result = verifyMobileValidateCode(verificationParameter.getSession(),
					para.getAccountName(), verificationParameter.getVerifyMobile(),
					verificationParameter.getVerifyMobileValidateCode(),
					verificationParameter.isLastVerify());
			if (verificationParameter.getSession().getAttribute(MOBILE_SEC_VALIDATE_STATE) == null) {
				result = getResetPasswordService().verifyMobileValidateCode(verificationParameter);
			}
			return result;
		}
	}

	/**
	 * 验证回答问题的验证工厂实现类。
	 */
	public class QuestionRestVerification implements VerificationFactory {

		public boolean verify(VerificationParmeter para) throws Exception {
			SafeVerificationParameter verificationParameter = (SafeVerificationParameter) para;
			Customer customer = getAccount(
					verificationParameter.getSession(), verificationParameter.getAccountName());
			// A user without security questions passes this way outright; the user lookup above
			// still runs first, so its session name check applies.
			if (!existSafeQuestion(verificationParameter.getSession(), verificationParameter.getAccountName())) {
				return true;
			}
			return verifyQuestions(verificationParameter, customer);
		}
	}

	/**
	 * 验证安全邮件的验证工厂实现类。
	 */
	public class EmailRestVerification implements VerificationFactory {

		public boolean verify(VerificationParmeter para) throws Exception {
			SafeVerificationParameter verificationParameter = (SafeVerificationParameter) para;
			// Checking the email code is left wholly to the service, which was given the code when
			// it was sent.
			return getResetPasswordService().verifyEmailValidateCode(verificationParameter);
		}
	}

	/**
	 * 用户修改密码 选择方式的key
	 */
	public class WayOfRestSafe {
		/**
		 * Way keys: the constructor registers a verifier under each one, and verifySafeInfo tests
		 * the chosen row for the mobile key.
		 */
		public static final String SEC_MOBILE_KEY = "rest.way.sec.mobile";
		public static final String SEC_EMAIL_KEY = "rest.way.sec.email";
		public static final String SEC_QUESTION_KEY = "rest.way.sec.question";
	}
}
