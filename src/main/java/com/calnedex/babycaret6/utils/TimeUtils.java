package com.calnedex.babycaret6.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期字符串工具：日期为 "yyyy-MM-dd"，时间为 "yyyy-MM-dd HH:mm:ss"
 */
public class TimeUtils {

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return format("yyyy-MM-dd", c.getTime());
	}

	/** 今天 */
	public static String getCurrentDate() {
		return day(0);
	}

	/** 昨天 */
	public static String getLastDay() {
		return day(-1);
	}

	public static String getTCurrentDate() {
		return getCurrentDate();
	}

	public static String getTLastDay() {
		return getLastDay();
	}

	/** "yyyy-MM-dd HH:mm:ss" 转为毫秒，格式不对时返回 0 */
	public static long getTime(String datetime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
					.parse(datetime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 毫秒转为 "yyyy-MM-dd HH:mm" */
	public static String getTimeToMinutes(long time) {
		return format("yyyy-MM-dd HH:mm", new Date(time));
	}
}
