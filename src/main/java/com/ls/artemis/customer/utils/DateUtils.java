/*
 * Shifts a date by a signed count of seconds, minutes or hours through one Calendar-based helper,
 * returning a new Date.
 */
package com.ls.artemis.customer.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期计算：某一时间前后若干秒、分钟、小时的时间（n 为负则向前）；时间为空（从未发生）时按很久以前计
 */
public class DateUtils {

	public static Date getLastorSecondsTime(Date date, int seconds) {
		return add(date, Calendar.SECOND, seconds);
	}

	public static Date getLastorMinutesTime(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	public static Date getLastorHoursTime(Date date, int hours) {
		return add(date, Calendar.HOUR_OF_DAY, hours);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		// A null date starts from the epoch, so getLastorMinutesTime(null, 30) gives the epoch
		// plus 30 minutes, earlier than any real timestamp.
		calendar.setTime(date == null ? new Date(0) : date);
		calendar.add(field, amount);
		return calendar.getTime();
	}
}
