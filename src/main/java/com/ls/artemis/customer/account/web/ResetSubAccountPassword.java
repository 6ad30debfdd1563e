/*
 * Resets a sub-account's password after an email verification code has been checked.
 * sendEmailValidateCode looks up the account. Web callers must name the account's parent; they get
 * a random code that is emailed, recorded through the service, and stored in the HTTP session with
 * the address and the time it was made. Web-service callers hand the whole send to the service.
 * verifyEmailValidateCode tries the session copy first and falls back to the service's own check.
 * resetSubAccountPassword can decrypt the passwords, then requires that verification to pass
 * before the service performs the reset.
 */
package com.ls.artemis.customer.account.web;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.service.IResetSubAccountPasswordService;
import com.ls.artemis.customer.utils.RSAUtils;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.platform.SystemException;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ResetSubAccountPassword {
	public static final String VALIDATE_EMAIL_KEY = "reset.sub.validateEMail"; // 发送验证码邮箱
	public static final String EMAIL_VALIDATE_CODE_KEY = "reset.sub.emailValidateCode"; // 邮箱验证码
	public static final String EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY = "reset.sub.emailValidateCodeGenerteTime"; // 邮箱验证码生成时间
	/**
	 * Holds the service most recently fetched by getResetSubAccountPwd; nothing reads the field
	 * directly.
	 */
	private IResetSubAccountPasswordService resetSubAccountPasswordService;

	/**
	 * Looks the service up in the application context on every call and stores it in the field.
	 * All service calls in this class go through here.
	 */
	private IResetSubAccountPasswordService getResetSubAccountPwd() {
		this.resetSubAccountPasswordService = ApplicationContextUtils
				.findInterfaceService(IResetSubAccountPasswordService.class);
		return this.resetSubAccountPasswordService;
	}

	public void sendEmailValidateCode(HttpServletRequest request,
			HttpServletResponse response, String parentId,
			String accountName, boolean webService) throws Exception {
		// A null or empty name fails with "0001" before any account lookup.
		if ((accountName == null) || (accountName.equals("")))
			throw new SystemException("0001");

		Customer customer = (Customer) AccountManager.getInstance()
				.getAccount(accountName);
		if (customer == null)
			throw new SystemException("V002");

		// Only the web path checks that the account belongs to parentId. The web-service path
		// skips the parent check and the session, and passes the customer id to the service
		// instead.
		if (!(webService)) {
			if (!(customer.getParentId().equals(parentId)))
				throw new SystemException("0001");

			sendEmailValidateCode(request.getSession(), accountName,
					customer.getEmail());
		} else {
			getResetSubAccountPwd().sendEmailValidateCode(customer.getId(),
					accountName, customer.getEmail());
		}
	}

	/**
	 * Throttles resends using the interval the service reports in seconds, scaled by 1000 to
	 * milliseconds. For example, with a 60-second interval and the last code made 30 s ago, the
	 * method returns silently, and the earlier code stays in the session and remains the one to
	 * enter.
	 */
	private void sendEmailValidateCode(HttpSession session, String accountName,
			String eMail) throws Exception {
		Date lastGenerateDate = (Date) session
				.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		if ((lastGenerateDate != null)
				&& (new Date().getTime() < lastGenerateDate.getTime() + this
						.getResetSubAccountPwd()
						.getEmailValidateCodeGenerateTimeInterval() * 1000)) {
			return;
		}

		String code = RandomCodeUtils.getRandom6Num();

		// The email is sent before the session is updated, so a failing send leaves any earlier
		// code, address and time in place.
		this.getResetSubAccountPwd().sendEmail(accountName, eMail, code);

		this.getResetSubAccountPwd().updateEmailState(accountName, eMail, code,
				"1");

		// These three attributes are exactly what the private verifyEmailValidateCode reads and
		// then clears.
		session.setAttribute(VALIDATE_EMAIL_KEY, eMail);

		session.setAttribute(EMAIL_VALIDATE_CODE_KEY, code);

		session.setAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY,
				new Date());
	}

	/**
	 * Takes parentId from the stored account, not from the caller. When the session check returns
	 * false, the service decides instead. A wrong code found in the session throws "V004" from the
	 * session check, so the service fallback is not reached in that case.
	 */
	public boolean verifyEmailValidateCode(HttpServletRequest request,
			HttpServletResponse response, String accountName, String eMail,
			String code) throws Exception {
		Customer customer = (Customer) AccountManager.getInstance()
				.getAccount(accountName);
		if (customer == null)
			throw new SystemException("V002");

		String parentId = customer.getParentId();

		if (!(verifyEmailValidateCode(request.getSession(),
				parentId, accountName, eMail, code))) {
			return this.getResetSubAccountPwd().verifyEmailValidateCode(
					parentId, accountName, eMail, code);
		}

		return true;
	}

	private boolean verifyEmailValidateCode(HttpSession session,
			String parentId, String accountName, String eMail,
			String code) throws Exception {
		// With no address in the session, this returns false so that the public method falls back
		// to the service.
		if (session.getAttribute(VALIDATE_EMAIL_KEY) == null) {
			return false;
		}

		Date lastGenerateDate = (Date) session
				.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);

		String validateEMail = session.getAttribute(VALIDATE_EMAIL_KEY)
				.toString();

		String codeInSession = session.getAttribute(
				EMAIL_VALIDATE_CODE_KEY).toString();

		// Expiry uses the service's effective time in seconds. With 300 and a code made at time t,
		// a check at t+301 s returns false. The address comparison ignores case; a null eMail
		// never matches, so the method returns false.
		if ((validateEMail == null)
				|| (codeInSession == null)
				|| (lastGenerateDate == null)
				|| ((new Date().getTime() > lastGenerateDate.getTime() + this
						.getResetSubAccountPwd()
						.getEmailValidateCodeEffectiveTime() * 1000))
				|| (!(validateEMail.equalsIgnoreCase(eMail)))) {
			return false;
		}

		// All three attributes are removed before the code is compared, so each stored code allows
		// one attempt; a wrong code also consumes it.
		session.removeAttribute(VALIDATE_EMAIL_KEY);

		session.removeAttribute(EMAIL_VALIDATE_CODE_KEY);

		session.removeAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);

		// The code comparison ignores case as well.
		boolean result = codeInSession.equalsIgnoreCase(code);

		if (!(result))
			throw new SystemException("V004");

		this.getResetSubAccountPwd().updateEmailState(accountName, eMail, code,
				"1");

		return result;
	}

	public void resetSubAccountPassword(HttpServletRequest request,
			HttpServletResponse response, String accountName,
			String newPassword, String confirmPassword, Boolean isEncrypt)
			throws Exception {
		if ((accountName == null) || (accountName.equals("")))
			throw new SystemException("0001");
		if ((newPassword == null) || (newPassword.equals("")))
			throw new SystemException("0001");

		// Both passwords are decrypted only when the flag is true. confirmPassword is not checked
		// for null or empty here.
		if (isEncrypt.booleanValue()) {
			newPassword = RSAUtils.decryptStringByJs(newPassword);
			confirmPassword = RSAUtils.decryptStringByJs(confirmPassword);
		}

		Customer customer = (Customer) AccountManager.getInstance()
				.getAccount(accountName);

		// An account that is missing or has an empty id fails with "V002".
		if ((customer != null) && !(customer.getId().equals(""))) {
			String parentId = customer.getParentId();

			// With null email and code, the session check always returns false, because the
			// address never matches null. The outcome therefore comes from the service's
			// verifyEmailValidateCode, called with nulls.
			if (!(this.verifyEmailValidateCode(request, response, accountName,
					null, null))) {
				throw new SystemException("V004");
			}

			// This class never compares newPassword with confirmPassword; both go to the service.
			this.getResetSubAccountPwd().resetSubAccountPassword(
					parentId, accountName, newPassword,
					confirmPassword);
		} else {
			throw new SystemException("V002");
		}
	}
}
