package com.garlerel.zjjk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。时间范围的两端都包含在内：开始为当天零点，结束为最后一天的最后一毫秒。
 */
public class DateUtil {
	/** 日期 */
	public static final String PATTERN_1 = "yyyy-MM-dd";
	/** 日期和时间(含秒) */
	public static final String PATTERN_2 = "yyyy-MM-dd HH:mm:ss";
	/** 日期和时间 */
	public static final String PATTERN_3 = "yyyy-MM-dd HH:mm";
	/** 年 */
	public static final String PATTERN_5 = "yyyy";
	/** 中文日期 */
	public static final String PATTERN_6 = "yyyy年MM月dd日";

	private static final String[] WEEK_DAYS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	public static String convertLongTime2Str(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * 解析失败时返回0
	 */
	public static long convertStrTime2Long(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getTodayTime(String pattern) {
		return convertLongTime2Str(System.currentTimeMillis(), pattern);
	}

	/**
	 * 用于按天分组的日期：今天、昨天，其余为PATTERN_1
	 */
	public static String getToCompareDate(long time) {
		Calendar today = dayStart(Calendar.getInstance());
		long todayStart = today.getTimeInMillis();
		today.add(Calendar.DAY_OF_MONTH, -1);
		long yesterdayStart = today.getTimeInMillis();
		if (time >= todayStart && time < todayStart + 24L * 3600 * 1000) {
			return "今天";
		} else if (time >= yesterdayStart && time < todayStart) {
			return "昨天";
		}
		return convertLongTime2Str(time, PATTERN_1);
	}

	/**
	 * 当前日期 {yyyy, MM, dd}
	 */
	public static String[] getNowDate() {
		return getTodayTime(PATTERN_1).split("-");
	}

	/**
	 * 本周(周一至周日)的起止日期，PATTERN_1
	 */
	public static String[] getWeek() {
		return getWeek(Calendar.getInstance());
	}

	static String[] getWeek(Calendar day) {
		Calendar c = dayStart(day);
		// 周一为一周的第一天：周日往前6天，其余往前(星期几-2)天
		int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -offset);
		String start = convertLongTime2Str(c.getTimeInMillis(), PATTERN_1);
		c.add(Calendar.DAY_OF_MONTH, 6);
		String end = convertLongTime2Str(c.getTimeInMillis(), PATTERN_1);
		return new String[] { start, end };
	}

	/**
	 * 某月第一天和最后一天，PATTERN_1，month为1..12
	 */
	public static String[] getMonthStartAndEndStr(int year, int month) {
		long[] range = getMonthStartAndEndLong(year, month);
		return new String[] { convertLongTime2Str(range[0], PATTERN_1), convertLongTime2Str(range[1], PATTERN_1) };
	}

	/**
	 * 某月的起止时间，month为1..12
	 */
	public static long[] getMonthStartAndEndLong(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		long start = c.getTimeInMillis();
		c.add(Calendar.MONTH, 1);
		return new long[] { start, c.getTimeInMillis() - 1 };
	}

	/**
	 * 某年的起止时间
	 */
	public static long[] getYearStartAndEndLong(int year) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, Calendar.JANUARY, 1);
		long start = c.getTimeInMillis();
		c.add(Calendar.YEAR, 1);
		return new long[] { start, c.getTimeInMillis() - 1 };
	}

	public static int getCurYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * 星期几，如"周一"
	 */
	public static String getWeekDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return WEEK_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Calendar dayStart(Calendar day) {
		Calendar c = (Calendar) day.clone();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
}
