/*
 * Runs the flow that replaces a customer's security mobile number: it sends SMS and email codes,
 * tracks progress in HTTP session attributes and in stored verify info, and checks a chosen set of
 * verification methods. The chosen way is an index into the service's ways table, kept in the
 * session under CUSTOMER_CHOOSE_WAY_OF_MODIFY, or else read from stored verify info.
 * verifySafeInfo hands the verification names for that index to the service. The three inner
 * classes are registered with VerificationProvider under those same names in the constructor.
 * verifyNewSafeInfo combines that check with a code check for the new number and, only when both
 * pass, saves the number and clears the session progress.
 */
package com.ls.artemis.customer.account1.web;

import com.ls.artemis.customer.account1.delegate.IModifySafeMobileDelegate;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.object.SafeVerificationParameter;
import com.ls.artemis.customer.account1.object.VerificationParmeter;
import com.ls.artemis.customer.account1.service.IModifySafeMobileService;
import com.ls.artemis.customer.account1.service.VerificationFactory;
import com.ls.artemis.customer.account1.service.VerificationProvider;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.common.object.SecurityQues;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ModifySafeMobile {
	/**
	 * These three keys describe one sent SMS code: the target mobile, the code and the send time.
	 * They are written together and removed together after a matching check.
	 */
	private static final String VALIDATE_MOBILE_KEY = "modifyValidateMobile";
	private static final String MOBILE_VALIDATE_CODE_KEY = "modifyMobileValidateCode";
	private static final String MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY = "modifyMobileValidateCodeGenerteTime";
	/**
	 * Progress values stored under these keys are compared with the delegate's state strings. In
	 * the default delegate these are "0" for initial, "1" for question passed and "3" for mobile
	 * passed.
	 */
	private static final String QUESTION_VALIDATE_STATE = "questionValidateState";
	private static final String MOBILE_SEC_VALIDATE_STATE = "mobileSecValidateState";
	/**
	 * Holds the session key for the chosen way index, stored as a string such as "0".
	 */
	private String CUSTOMER_CHOOSE_WAY_OF_MODIFY = "customer.choose.safe.way";

	private IModifySafeMobileService modifySafeMobileService;
	private IModifySafeMobileDelegate modifySafeMobileDelegate;

	/**
	 * Resolves the service from the application context on every call, so the field is just the
	 * last lookup result.
	 */
	protected IModifySafeMobileService getModifySafeMobileService() {
		this.modifySafeMobileService = ApplicationContextUtils
				.findInterfaceService(IModifySafeMobileService.class);
		return this.modifySafeMobileService;
	}

	protected IModifySafeMobileDelegate getMobileDelegate() {
		// Any exception from the lookup is treated like an absent delegate, so this method never
		// returns null.
		try {
			this.modifySafeMobileDelegate = ApplicationContextUtils
					.findInterfaceService(IModifySafeMobileDelegate.class);
		} catch (Exception ex) {
			this.modifySafeMobileDelegate = null;
		}

		// Fall back to a default delegate when none is registered
		if (this.modifySafeMobileDelegate == null) {
			// The default delegate supplies fixed state codes "0" to "3" and reads email and SMS
			// templates from files. The file paths come from system configuration.
			this.modifySafeMobileDelegate = new IModifySafeMobileDelegate() {
				public String[][] getWayOfModify(AccountObject accountObject) {
					return null;
				}

				public EmailContent getEmailContent() {
					return TxtReaderUtil
							.readEmailFile(TxtReaderUtil
									.readEmailPath(SystemConfigUtils
											.getStringProperty("modify.safeM.email.code.path")));
				}

				public MobileContent getMobileContent() {
					return TxtReaderUtil
							.readMobileFile(TxtReaderUtil
									.readMobilePath(SystemConfigUtils
											.getStringProperty("modify.safeM.mobile.code.path")));
				}

				// Forwards to the VerificationProvider singleton, the same registry the
				// constructor fills.
				public void addVerificationFactory(String name, VerificationFactory factory) {
					VerificationProvider.getInstance().addVerifyFactory(name, factory);
				}

				public String getInitVerifyState() {
					return "0";
				}

				public String getQuestionSuccessVerifyState() {
					return "1";
				}

				public String getEmailSuccessVerifyState() {
					return "2";
				}

				public String getMobileSuccessVerifyState() {
					return "3";
				}
			};
		}
		return this.modifySafeMobileDelegate;
	}

	/**
	 * Each new instance registers its own three inner verifiers with the provider singleton under
	 * fixed names.
	 */
	public ModifySafeMobile() {
		initVerificationFactory();
	}

	private void initVerificationFactory() {
		VerificationProvider.getInstance().addVerifyFactory("way.sec.question", new QuestionVerification());
		VerificationProvider.getInstance().addVerifyFactory("way.sec.mobile", new MobileVerification());
		VerificationProvider.getInstance().addVerifyFactory("way.sec.email", new EmailVerification());
	}

	protected void log(String message) {
		System.out.println("[" + getClass().getSimpleName() + "]  " + message);
	}

	/**
	 * Returns the indexes of the available ways as strings, not their contents. With three ways
	 * the result is {"0","1","2"}. verifySafeInfo later parses these back with Integer.parseInt.
	 */
	public String[] getWayOfModify(HttpServletRequest request, HttpServletResponse response, Customer customer) {
		List<String> wayList = new ArrayList<String>();
		String[][] waysOfModify = getModifySafeMobileService().getWayOfModify(customer);
		for (int i = 0; i < waysOfModify.length; i++) {
			wayList.add(String.valueOf(i));
		}
		return wayList.toArray(new String[0]);
	}

	public boolean existSafeQuestion(String customerId) {
		return getModifySafeMobileService().existSafeQuestion(customerId);
	}

	public SecurityQues[] selectCustomerSecurityQues(HttpServletRequest request, HttpServletResponse response,
			String customerId) {
		return getModifySafeMobileService().getCustomerSecurityQues(customerId);
	}

	/**
	 * With sendNow false, the checked private path is taken, which validates, throttles and keeps
	 * the code in the session. With sendNow true, a code is generated and passed straight to the
	 * service with the chosen way, and nothing is put in the session.
	 */
	public void sendMobileValidateCode(HttpServletRequest request, HttpServletResponse response, Customer customer,
			String mobile, boolean sendNow) throws Exception {
		if (!sendNow) {
			sendMobileValidateCode(request.getSession(), response, customer, mobile);
		} else {
			String validateCode = RandomCodeUtils.getRandom6Num();
			String customerChooseWay = null;
			// The session value wins. Stored verify info is the fallback, and a missing or empty
			// stored way aborts with an exception. sendEmailValidateCode and verifyNewSafeInfo
			// repeat this lookup.
			if (request.getSession().getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY) == null) {
				CustomerVerifyInfo customerVerifyInfo = getModifySafeMobileService()
						.selectVerifyInfo(customer.getName());
				if ((customerVerifyInfo == null) || (customerVerifyInfo.getCustomerChooseWay() == null)
						|| (customerVerifyInfo.getCustomerChooseWay().equals(""))) {
					throw new SystemException("请选择安全修改方式");
				}
				customerChooseWay = customerVerifyInfo.getCustomerChooseWay();
			} else {
				customerChooseWay = (String) request.getSession().getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY);
			}
			getModifySafeMobileService().sendMobile(customer, mobile, validateCode, customerChooseWay);
		}
	}

	private boolean checkSafeBinding(String mobileOrEmail) {
		return getModifySafeMobileService().checkSafeMobileBinding(mobileOrEmail);
	}

	private void sendMobileValidateCode(HttpSession session, HttpServletResponse response, Customer customer,
			String mobile) throws Exception {
		// The checks run in order: mobile format, then that any number other than the current
		// security mobile is not already bound, then the resend interval.
		if (!RegExpValidator.isMobile(mobile)) {
			throw new SystemException("手机格式不正确");
		}
		if ((!mobile.equals(customer.getSecMobile())) && (checkSafeBinding(mobile))) {
			throw new SystemException("该账号已被绑定过");
		}
		Date lastActionTime = (Date) session.getAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
		Date currentTime = new Date();
		// A resend is allowed only once the current time is strictly after the last send time plus
		// the configured interval in seconds. For example, sent at 10:00:00 with a 60 s interval,
		// a request at 10:01:00 is still refused.
		if ((lastActionTime != null) && (!currentTime.after(
				DateUtils.getLastorSecondsTime(lastActionTime, getModifySafeMobileService().getMobileValidateCodeGenerateTimeInterval())))) {
			throw new SystemException("请不要稍等后再重新发送.");
		}

		String mobileValidateCode = RandomCodeUtils.getRandom6Num();
		if ((mobile != null) && (!mobile.equals(""))) {
			getModifySafeMobileService().sendSMS(mobile, mobileValidateCode);
			// The service sends the SMS before anything is stored, so if sendSMS throws, the
			// previous code record in the session stays in place.
			session.setAttribute(VALIDATE_MOBILE_KEY, mobile);
			session.setAttribute(MOBILE_VALIDATE_CODE_KEY, mobileValidateCode);
			session.setAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY, new Date());
			// Sending to the current security mobile resets its session state to initial. After
			// that, a check on that number without a code fails until the new code is verified.
			if (mobile.equals(customer.getSecMobile())) {
				session.setAttribute(MOBILE_SEC_VALIDATE_STATE, getMobileDelegate().getInitVerifyState());
			}
		} else
			throw new SystemException("发送的手机号码为空");
	}

	public void sendEmailValidateCode(HttpServletRequest request, HttpServletResponse response, Customer customer,
			String email) throws Exception {
		// The email code is six characters from getRandom6Abc. It is not kept in the session but
		// passed to the service with the chosen way.
		String emailValidateCode = RandomCodeUtils.getRandom6Abc();
		String customerChooseWay = null;
		if (request.getSession().getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY) == null) {
			CustomerVerifyInfo customerVerifyInfo = getModifySafeMobileService().selectVerifyInfo(customer.getName());
			if ((customerVerifyInfo == null) || (customerVerifyInfo.getCustomerChooseWay() == null)
					|| (customerVerifyInfo.getCustomerChooseWay().equals(""))) {
				throw new SystemException("请选择安全修改方式");
			}
			customerChooseWay = customerVerifyInfo.getCustomerChooseWay();
		} else {
			customerChooseWay = (String) request.getSession().getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY);
		}
		getModifySafeMobileService().sendEmail(customer, email, emailValidateCode, customerChooseWay);
	}

	/**
	 * Parses customerChooseWay as an index into the service's ways table. A non-numeric value
	 * throws NumberFormatException and an out-of-range one throws ArrayIndexOutOfBoundsException.
	 * A null entry at that index makes the check return false.
	 */
	public boolean verifySafeInfo(HttpServletRequest request, HttpServletResponse response, String accountName,
			CustomerSecurityQues[] customerSecurityQuesList, String customerChooseWay, String mobileSecValidateCode,
			String emailSecValidateCode, boolean lastVerify) throws Exception {
		Customer customer = (Customer) AccountManager.getInstance().getAccount(accountName);
		String[][] waysOfModify = getModifySafeMobileService().getWayOfModify(customer);
		int way = Integer.parseInt(customerChooseWay);
		// The chosen way is written to the session before the index is used, so later steps see it
		// even if this call fails.
		request.getSession().setAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY, customerChooseWay);
		String[] verifications = waysOfModify[way];
		if (verifications == null) {
			return false;
		}
		String mobileNO = customer.getSecMobile();
		// A bound security mobile is only required when the chosen way includes way.sec.mobile.
		if (mobileNO == null && Arrays.asList(verifications).contains("way.sec.mobile")) {
			throw new SystemException("绑定的安全手机号码为空");
		}
		// Bundles the session, the account's stored mobile and email, both submitted codes, the
		// question answers, the chosen way and lastVerify. The service receives this bundle with
		// the verification names.
		SafeVerificationParameter svp = new SafeVerificationParameter(request.getSession(), mobileNO, mobileSecValidateCode,
				customer.getSecEmail(), emailSecValidateCode, customerSecurityQuesList, customer.getName(), customerChooseWay,
				lastVerify);
		return getModifySafeMobileService().verifySafeInfo(verifications, svp);
	}

	/**
	 * The outcome depends on whether validateMobile is the account's current security mobile. For
	 * that number with no code, session state decides. For that number with a code, or for any
	 * other number, the stored send record must exist, still be within its effective time in
	 * minutes, and name the same mobile ignoring case. Only then are the codes compared, ignoring
	 * case.
	 */
	public boolean verifyMobileValidateCode(HttpSession session, String accountName, String validateMobile,
			String validateCode, boolean lastVerify) throws Exception {
		boolean flag = false;
		Customer customer = (Customer) AccountManager.getInstance().getAccount(accountName);
		if (validateMobile.equals(customer.getSecMobile())) {
			if ((validateCode == null) || (validateCode.equals(""))) {
				// With no state recorded, the result is !lastVerify, so an intermediate step
				// passes and the final step fails. Initial state gives false, and any other state
				// gives true.
				if (session.getAttribute(MOBILE_SEC_VALIDATE_STATE) == null) {
					return !lastVerify;
				}
				if (session.getAttribute(MOBILE_SEC_VALIDATE_STATE).equals(getMobileDelegate().getInitVerifyState())) {
					flag = false;
				} else
					return !flag;
			} else {
				if (session.getAttribute(VALIDATE_MOBILE_KEY) == null)
					return flag;
				String realMobile = session.getAttribute(VALIDATE_MOBILE_KEY).toString();
				String realCode = session.getAttribute(MOBILE_VALIDATE_CODE_KEY).toString();
				Date validateCodeGenerateTime = (Date) session
						.getAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
				Date currentDate = new Date();
				// For example, a code sent at 10:00 with a 5-minute effective time is accepted up
				// to and including 10:05; only a time strictly after that fails.
				if (((realMobile != null) && (!currentDate
						.after(DateUtils.getLastorMinutesTime(validateCodeGenerateTime,
								getModifySafeMobileService().getMobileValidateCodeEffectiveTime()))))
						&& (validateMobile != null) && (realMobile.equalsIgnoreCase(validateMobile))) {
					// The record is removed before the codes are compared, so a wrong code also
					// uses it up and a new code must be sent.
					session.removeAttribute(VALIDATE_MOBILE_KEY);
					session.removeAttribute(MOBILE_VALIDATE_CODE_KEY);
					session.removeAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);

					flag = validateCode.equalsIgnoreCase(realCode);
				}

				// A match records success both in the session and in the stored verify state for
				// the chosen way. The chosen way must already be in the session, or the call
				// throws even though the code matched.
				if (flag) {
					session.setAttribute(MOBILE_SEC_VALIDATE_STATE, getMobileDelegate().getMobileSuccessVerifyState());
					String customerChooseWay = null;
					if (session.getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY) == null) {
						throw new SystemException("请选选择验证方式");
					}
					customerChooseWay = (String) session.getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY);
					getModifySafeMobileService().updateVerifyState(customer, validateMobile, null, customerChooseWay,
							MobileVerification.class, getMobileDelegate().getMobileSuccessVerifyState());
				}
			}
		} else {
			// For a number other than the current security mobile, only the one-time code is
			// checked and no verify state is written.
			if (session.getAttribute(VALIDATE_MOBILE_KEY) == null)
				return flag;
			String realMobile = session.getAttribute(VALIDATE_MOBILE_KEY).toString();
			String realCode = session.getAttribute(MOBILE_VALIDATE_CODE_KEY).toString();
			Date validateCodeGenerateTime = (Date) session
					.getAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
			Date currentDate = new Date();
			if (((realMobile != null) && (!currentDate
					.after(DateUtils.getLastorMinutesTime(validateCodeGenerateTime,
							getModifySafeMobileService().getMobileValidateCodeEffectiveTime()))))
					&& (validateMobile != null) && (realMobile.equalsIgnoreCase(validateMobile))) {
				session.removeAttribute(VALIDATE_MOBILE_KEY);
				session.removeAttribute(MOBILE_VALIDATE_CODE_KEY);
				session.removeAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
				flag = validateCode.equalsIgnoreCase(realCode);
			}
		}
		return flag;
	}

	public void verifyNewSafeInfo(HttpServletRequest request, HttpServletResponse response, Customer customer,
			String validateMobile, String validateCode) throws Exception {
		// A new number already bound elsewhere is rejected before any verification runs.
		if ((!validateMobile.equals(customer.getSecMobile())) && (checkSafeBinding(validateMobile))) {
			throw new SystemException("该账号已被绑定过");
		}
		String customerChooseWay = null;
		if (request.getSession().getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY) == null) {
			CustomerVerifyInfo customerVerifyInfo = getModifySafeMobileService().selectVerifyInfo(customer.getName());
			if ((customerVerifyInfo == null) || (customerVerifyInfo.getCustomerChooseWay() == null)
					|| (customerVerifyInfo.getCustomerChooseWay().equals(""))) {
				throw new SystemException("请选择安全修改方式");
			}
			customerChooseWay = customerVerifyInfo.getCustomerChooseWay();
		} else {
			customerChooseWay = request.getSession().getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY).toString();
		}
		// Both checks run with lastVerify true. verifySafeInfo gets null answers and codes, so the
		// inner verifiers decide from progress recorded in earlier steps rather than from new
		// input.
		boolean safeFlag = verifySafeInfo(request, response, customer.getName(), null, customerChooseWay, null,
				null, true);
		boolean mobileFlag = verifyMobileValidateCode(request.getSession(), customer.getName(),
				validateMobile, validateCode, true);

		// On success, the number is saved on the account and the stored verify info is deleted.
		// The question, mobile and chosen-way session keys are also cleared, so a later change
		// starts over. Any failure throws instead of returning false.
		if ((safeFlag) && (mobileFlag)) {
			customer.setSecMobile(validateMobile);
			AccountManager.getInstance().updateAccount(customer);
			getModifySafeMobileService().deleteVerifyInfo(customer.getName());
			if (request.getSession().getAttribute(QUESTION_VALIDATE_STATE) != null) {
				request.getSession().removeAttribute(QUESTION_VALIDATE_STATE);
			}
			if (request.getSession().getAttribute(MOBILE_SEC_VALIDATE_STATE) != null) {
				request.getSession().removeAttribute(MOBILE_SEC_VALIDATE_STATE);
			}
			if (request.getSession().getAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY) != null)
				request.getSession().removeAttribute(this.CUSTOMER_CHOOSE_WAY_OF_MODIFY);
		} else
			throw new SystemException("安全校验未通过");
	}

	/**
	 * Checks the security mobile through the outer verifyMobileValidateCode. If no mobile state
	 * exists in the session afterwards, the service's own check replaces that result.
	 */
	public class MobileVerification implements VerificationFactory {
		public MobileVerification() {
		}

		public boolean verify(VerificationParmeter verificationParameter) throws Exception {
			SafeVerificationParameter svp = (SafeVerificationParameter) verificationParameter;
			boolean flag = verifyMobileValidateCode(svp.getSession(), verificationParameter.getAccountName(),
					verificationParameter.getVerifyMobile(), verificationParameter.getVerifyMobileValidateCode(),
					svp.isLastVerify());
			if (svp.getSession().getAttribute(MOBILE_SEC_VALIDATE_STATE) == null) {
				flag = getModifySafeMobileService().verifyMobileValidateCode(svp);
			}
			return flag;
		}
	}

	/**
	 * Leaves the email check entirely to the service; no session state is touched here.
	 */
	public class EmailVerification implements VerificationFactory {
		public EmailVerification() {
		}

		public boolean verify(VerificationParmeter verificationParameter) throws Exception {
			SafeVerificationParameter svp = (SafeVerificationParameter) verificationParameter;
			return ModifySafeMobile.this.getModifySafeMobileService().verifyEmailValidateCode(svp);
		}
	}

	/**
	 * Passes outright when the customer has no security question. Submitted answers are checked by
	 * the service, and pass or fail is written both to the session and to stored verify state.
	 * Without answers, earlier progress decides: session state if present, otherwise the stored
	 * state for the chosen way.
	 */
	public class QuestionVerification implements VerificationFactory {
		public QuestionVerification() {
		}

		public boolean verify(VerificationParmeter verificationParameter) throws Exception {
			SafeVerificationParameter svp = (SafeVerificationParameter) verificationParameter;
			Customer customer = (Customer) AccountManager.getInstance()
					.getAccount(svp.getAccountName());
			if (!ModifySafeMobile.this.existSafeQuestion(customer.getId())) {
				return true;
			}
			boolean flag = false;
			if (svp.getCustomerSecurityQues() != null) {
				flag = ModifySafeMobile.this.getModifySafeMobileService().verifySafeQuestionAnswer(
						customer.getId(), svp.getCustomerSecurityQues());
			} else {
				if (svp.getSession().getAttribute(QUESTION_VALIDATE_STATE) == null) {
					CustomerVerifyInfo customerVerify = ModifySafeMobile.this.getModifySafeMobileService()
							.selectVerifyInfo(customer.getName());
					// With no stored verify info, the result is !lastVerify: it passes on
					// intermediate steps and fails on the final one.
					if (customerVerify == null) {
						return !svp.isLastVerify();
					}
					String state = ModifySafeMobile.this.getModifySafeMobileService().getStateByWayDb(customer,
							svp.getCustomerChooseWay(), QuestionVerification.class);
					// Any stored state other than the initial one counts as passed.
					if (state.equals(ModifySafeMobile.this.getMobileDelegate().getInitVerifyState())) {
						return false;
					} else
						return true;
				} else {
					// A session value that is neither the success nor the initial state falls
					// through with flag false, and is then recorded as initial.
					if (svp.getSession().getAttribute(QUESTION_VALIDATE_STATE)
							.equals(ModifySafeMobile.this.getMobileDelegate().getQuestionSuccessVerifyState())) {
						return true;
					}
					if (svp.getSession().getAttribute(QUESTION_VALIDATE_STATE)
							.equals(ModifySafeMobile.this.getMobileDelegate().getInitVerifyState())) {
						return false;
					}
				}
			}
			// A failure is recorded as well, which resets an earlier success back to the initial
			// state in both places.
			if (flag) {
				svp.getSession().setAttribute(QUESTION_VALIDATE_STATE,
						ModifySafeMobile.this.getMobileDelegate().getQuestionSuccessVerifyState());

				ModifySafeMobile.this.getModifySafeMobileService().updateVerifyState(customer, null, null,
						svp.getCustomerChooseWay(), QuestionVerification.class,
						ModifySafeMobile.this.getMobileDelegate().getQuestionSuccessVerifyState());
			} else {
				svp.getSession().setAttribute(QUESTION_VALIDATE_STATE,
						ModifySafeMobile.this.getMobileDelegate().getInitVerifyState());

				ModifySafeMobile.this.getModifySafeMobileService().updateVerifyState(customer, null, null,
						svp.getCustomerChooseWay(), QuestionVerification.class,
						ModifySafeMobile.this.getMobileDelegate().getInitVerifyState());
			}
			return flag;
		}
	}
}
