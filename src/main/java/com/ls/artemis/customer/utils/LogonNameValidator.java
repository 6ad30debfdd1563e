/*
 * Accepts a logon name in any one of three formats.
 */
package com.ls.artemis.customer.utils;

import java.util.regex.Pattern;

/**
 * 登录账号格式校验：账户名、电子邮箱或手机号码
 */
public class LogonNameValidator {

	/**
	 * 账户名：字母开头，字母、数字、下划线，4-20位
	 */
	private static final Pattern NAME = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,19}$");

	public static boolean isCheck(String logonName) {
		if (logonName == null) {
			return false;
		}
		// The account-name pattern is tried first, then email, then mobile; "alice01" passes the
		// first, while "13912345678" fails it because it starts with a digit, but passes as a
		// mobile.
		return NAME.matcher(logonName).matches() || RegExpValidator.isEmail(logonName)
				|| RegExpValidator.isMobile(logonName);
	}
}
