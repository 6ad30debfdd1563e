/*
 * Static format checks; each returns false for null through the shared matches helper.
 */
package com.ls.artemis.customer.utils;

import java.util.regex.Pattern;

/**
 * 常用格式校验
 */
public class RegExpValidator {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 1, then 3 to 9, then nine more digits, 11 in all: "13912345678" passes, and "12345678901"
	 * fails on its second digit.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * The lookaheads require at least one digit and one letter: "abc123" passes, while "abcdef"
	 * and "123456" fail.
	 */
	private static final Pattern NUM_ABC = Pattern.compile("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z0-9]{6,16}$");

	/**
	 * 电子邮箱
	 */
	public static boolean isEmail(String str) {
		return matches(EMAIL, str);
	}

	/**
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobile(String str) {
		return matches(MOBILE, str);
	}

	/**
	 * 数字与字母组合，6-16位
	 */
	public static boolean isNumABC(String str) {
		return matches(NUM_ABC, str);
	}

	private static boolean matches(Pattern pattern, String str) {
		return str != null && pattern.matcher(str).matches();
	}
}
