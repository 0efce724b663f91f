/*
 * Date and time helpers for parsing, for relative and chat-style display, and for birth-date
 * ranges and age. The static initializer takes the application context and default locale when the
 * class loads, so ZenraliaApp must already hold its context before any method here is first used;
 * the relative-time labels come from that context. The two shared patterns are kept in ThreadLocal
 * holders because SimpleDateFormat is not safe to share between threads, while the other methods
 * build a fresh formatter on each call.
 */
package com.zenralia.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenralia.R;
import com.zenralia.common.ZenraliaApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {

	private static Context appContext;
	private static Locale locale;

	static {
		appContext = ZenraliaApp.getContext().getApplicationContext();
		locale = Locale.getDefault();

	}

	private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
					.getDefault());
		}

	};

	private static final ThreadLocal<SimpleDateFormat> yearFormat = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy", Locale.getDefault());
		}

	};

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * 两个日期之间相差多少分钟
	 * 
	 * @param one
	 * @param two
	 * @return
	 */
	public static int minutesBetween(Date one, Date two) {
		int minutes = 0;
		if (one != null && two != null) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(one);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(two);
			// The result is the first date minus the second, truncated toward zero, so dates 90
			// seconds apart give 1 and a later first date gives a positive result. If either date
			// is null the result is 0.
			minutes = (int) ((c1.getTimeInMillis() - c2.getTimeInMillis()) / (60 * 1000));
		}
		return minutes;
	}

	/**
	 * 两个日期之间相差多少秒
	 * 
	 * @param one
	 * @param two
	 * @return
	 */
	public static int secondsBetween(Date one, Date two) {
		int seconds = 0;
		if (one != null && two != null) {
			Calendar c1 = Calendar.getInstance();
			c1.setTime(one);
			Calendar c2 = Calendar.getInstance();
			c2.setTime(two);
			seconds = (int) ((c1.getTimeInMillis() - c2.getTimeInMillis()) / 1000);
		}
		return seconds;
	}

	/**
	 * 获取当前时间的传入时间所在的 个性化显示的时间 即1分钟内 刚刚 1小时内 XX分钟 24小时内 XX小时 1年内 MM-dd
	 * HH:mm 1年之前（或大于1年） yyyy-MM-dd HH:mm
	 * 
	 * @param time
	 * @return
	 */
	public static String formatRelativeTime(long time) {
		String formatTime;
		Calendar cal = Calendar.getInstance();
		Date curDate = new Date(cal.getTimeInMillis());
		SimpleDateFormat shortFormat = new SimpleDateFormat("MM-dd HH:mm",
				locale);
		SimpleDateFormat longFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				locale);
		long curT = curDate.getTime();
		long oldT = time;
		// This is the number of seconds elapsed since time, and a future time gives a negative
		// value and so the just-now label. 3000 s shows 50 plus the minute label, 5400 s shows 1
		// plus the hour label, and a year is counted as a flat 365 days.
		long diffSeconds = (curT - oldT) / 1000;
		if (diffSeconds < 60) {
			formatTime = appContext.getString(R.string.just);
		} else if ((diffSeconds >= 60) && (diffSeconds < 60 * 60)) {
			formatTime = (diffSeconds / 60) + appContext.getString(R.string.minute);
		} else if ((diffSeconds >= (60 * 60))
				&& (diffSeconds < (60 * 60 * 24))) {
			int hours = (int) (diffSeconds / 3600);
			formatTime = hours + appContext.getString(R.string.hour);
		} else if ((diffSeconds >= (60 * 60 * 24))
				&& (diffSeconds < (60 * 60 * 24 * 365))) {
			Date date = new Date(time);
			formatTime = shortFormat.format(date);
		} else {
			Date date = new Date(time);
			formatTime = longFormat.format(date);
		}
		return formatTime;
	}

	public static String formatChatTime(long time) {
		String result = "";
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", locale);

		Calendar cal = new GregorianCalendar();
		Calendar calNow = new GregorianCalendar();
		cal.setTimeInMillis(time);
		int year = cal.get(Calendar.YEAR);
		int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
		calNow.setTime(new Date());
		int nowYear = calNow.get(Calendar.YEAR);
		int nowDayOfYear = calNow.get(Calendar.DAY_OF_YEAR);
		// Days are compared by calendar year and day of year, not by elapsed time. Something from
		// late last night counts as yesterday even if it was only minutes ago, and a time in the
		// previous year takes the full format even on the first day of a new year.
		if (nowYear != year) {
			// 去年或往年
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
		} else if (nowDayOfYear - dayOfYear > 2) {
			// 今年的前天以前
			formatter = new SimpleDateFormat("MM-dd HH:mm", locale);
		} else if (nowDayOfYear - dayOfYear > 1) {
			result = appContext.getString(R.string.before_yesterday) + " ";
			formatter = new SimpleDateFormat("HH:mm", locale);
		} else if (nowDayOfYear - dayOfYear > 0) {
			result = appContext.getString(R.string.yesterday) + " ";
			formatter = new SimpleDateFormat("HH:mm", locale);
		}

		// Same-day times and future times in the same year keep the plain HH:mm formatter;
		// DateFormat.format accepts the boxed long as a millisecond count.
		result += formatter.format(time);

		return result;
	}

	/**
	 * 判断是否与当前时间在同一年
	 * 
	 * @param sdate
	 * @return
	 */
	public static boolean isThisYear(long sdate) {
		boolean result = false;
		Date time = new Date(sdate);
		Date today = new Date();
		if (time != null) {
			String nowDate = yearFormat.get().format(today);
			String timeDate = yearFormat.get().format(time);
			if (nowDate.equals(timeDate)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 将字符串转位date类型, 格式：yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static Date parseDateTime(String sdate) {
		Date time = null;
		try {
			// Text that does not match yyyy-MM-dd HH:mm:ss gives null rather than an exception.
			time = dateTimeFormat.get().parse(sdate);
		} catch (ParseException px) {
		}
		return time;
	}
	
	// 生日 Start!
	public static long getLatestBirthDateMillis() {
		// 最晚出生日期：12年前的12月31日
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getCurrentTimeMillis());
		int year = calendar.get(Calendar.YEAR) - 12;
		// set(year, month, day) leaves the hour, minute and second fields untouched, so the result
		// is the last day of the year twelve years back at the current time of day.
		calendar.set(year, Calendar.DECEMBER, 31);
		return calendar.getTimeInMillis();
	}

	public static long getEarliestBirthDateMillis() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getCurrentTimeMillis());
		// This mirrors the latest bound: the first day of the year 88 years back, again at the
		// current time of day.
		int year = calendar.get(Calendar.YEAR) - 88;
		calendar.set(year, Calendar.JANUARY, 1);
		return calendar.getTimeInMillis();
	}

	/**
	 * 长整型转时间 yyyy-MM-dd
	 * 
	 * @param time
	 * @return
	 */
	public static String formatDate(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
		Date date = new Date(time);
		return dateFormat.format(date);
	}
	
	public static String formatChineseDate(long time) {
		String result = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", locale);
		try {
			// A formatting failure is printed, and an empty string is returned.
			result = dateFormat.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String formatChineseMonthDay(long time) {
		String result = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm", locale);
		try {
			result = dateFormat.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String formatBirthDate(Date birth) {
		String birthDate;
		if (birth == null) {
			// A null date falls back to the same fixed default string that parseBirthDate uses for
			// empty input.
			birthDate = "1994-01-01";
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
			birthDate = sdf.format(birth);
		}
		return birthDate;
	}

	public static Date parseBirthDate(String birth) {
		if (TextUtils.isEmpty(birth)) {
			// 设置一下默认值, 以免转出来Null
			birth = "1994-01-01";
		}
		// If parsing fails this initial value survives, so a malformed string yields the current
		// moment rather than null.
		Date birthDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", locale);
		try {
			birthDate = sdf.parse(birth);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return birthDate;
	}

	public static int getAge(Date birth) {
		int age;
		if (birth == null) {
			// With no birth date the age defaults to 21. Otherwise the years are subtracted, less one
			// while this year's birthday is still to come.
			age = 21;
		} else {
			Calendar birthCal = Calendar.getInstance();
			birthCal.setTime(birth);

			Calendar nowCal = Calendar.getInstance();
			nowCal.setTimeInMillis(getCurrentTimeMillis());
			age = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
			// Month is zero-based, so month*100+day orders dates within a year. A birthday on the
			// 15th of March gives 215, and the 10th of March now gives 210, which is smaller, so a
			// year is taken off.
			if (nowCal.get(Calendar.MONTH) * 100 + nowCal.get(Calendar.DAY_OF_MONTH)
					< birthCal.get(Calendar.MONTH) * 100 + birthCal.get(Calendar.DAY_OF_MONTH)) {
				age--;
			}
		}
		return age;
	}

	public static int[] getYearMonthDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is returned as 0.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		return new int[] { year, month, day };
	}
	// 生日 End!
}
