/*
 * Static helpers for calendar arithmetic, date and time text conversion, 64-bit big-endian and
 * little-endian byte packing, and time-zone offsets. The class has no fields; most methods build a
 * new SimpleDateFormat per call, so parse and format helpers can be chained, as addDay does by
 * formatting a Date and then reparsing it. Formatting uses the JVM default time zone, except in
 * the two Shanghai methods, which swap the global default around one format or parse and then
 * restore it. The zone helpers first render a zone as GMT+hh:mm text and then read digits out of
 * that text by position.
 */
package com.zenlavex.irhost.util;

import android.content.Context;

import com.zenlavex.smartcontrol.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 日期助手类
 * 
 */
public class DateUtil {
	/**
	 * 取得当月天数
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	@Deprecated
	public static int getDay(int year, int month) { // 计算 每个月有多少天
		Calendar cal = Calendar.getInstance();
		// Day is set to 1 before the month so the later computation cannot roll over, as it could
		// when today is the 31st and the target month has 30 days.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		// getActualMaximum respects leap years, so month 2 of a year divisible by 4 but not by 100
		// gives 29.
		int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return day;
	}

	/**
	 * Same result as getDay(int, int), but computed arithmetically without a Calendar; month is
	 * 1-based and any month outside 1..12 returns 0.
	 */
	public static int getDaysOfMonth(int year, int month) {
		int days = 0;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			// Gregorian leap rule: 1900 is divisible by 100 but not by 400, so it gets 28 days;
			// 2000 is divisible by 400, so it gets 29.
			days = ((year % 4) == 0 && ((year % 100) != 0 || (year % 400) == 0)) ? 29
					: 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		default:
			break;
		}
		return days;
	}

	/**
	 * 将byte数组（高位在前）转换成long
	 * 
	 * @param src
	 * @param beginIndex
	 * @return
	 */
	public static long byteTolong(byte[] src, int beginIndex) {
		// Each byte is masked with 0xff to stop sign extension, and widened to long before
		// shifting, because an int shift count of 32 or more wraps modulo 32. Requires eight
		// readable bytes starting at beginIndex.
		long l = 0;
		l |= (src[beginIndex + 7] & 0xff);
		l |= ((long) (src[beginIndex + 6] & 0xff) << 8);
		l |= ((long) (src[beginIndex + 5] & 0xff) << 16);
		l |= ((long) (src[beginIndex + 4] & 0xff) << 24);
		l |= ((long) (src[beginIndex + 3] & 0xff) << 32);
		l |= ((long) (src[beginIndex + 2] & 0xff) << 40);
		l |= ((long) (src[beginIndex + 1] & 0xff) << 48);
		l |= ((long) (src[beginIndex + 0] & 0xff) << 56);

		return l;

	}

	/**
	 * 将byte数组（低位在前）转换成long
	 * 
	 * @param src
	 * @param beginIndex
	 * @return
	 */
	public static long byteTolong2(byte[] src, int beginIndex) {
		// Mirror image of byteTolong: the byte at beginIndex is the least significant, so bytes 01
		// 00 00 00 00 00 00 00 give 1.
		long l = 0;
		l |= (src[beginIndex + 0] & 0xff);
		l |= ((long) (src[beginIndex + 1] & 0xff) << 8);
		l |= ((long) (src[beginIndex + 2] & 0xff) << 16);
		l |= ((long) (src[beginIndex + 3] & 0xff) << 24);
		l |= ((long) (src[beginIndex + 4] & 0xff) << 32);
		l |= ((long) (src[beginIndex + 5] & 0xff) << 40);
		l |= ((long) (src[beginIndex + 6] & 0xff) << 48);
		l |= ((long) (src[beginIndex + 7] & 0xff) << 56);

		return l;

	}

	/**
	 * long转换成byte数组
	 * 
	 * @param src
	 * @param beginIndex
	 * @param time
	 */
	public static void longTobyte(byte[] src, int beginIndex, long time) {
		// Writes the value as eight bytes, most significant first, so byteTolong on the same array
		// and offset returns the original value; the (byte) cast keeps only the low 8 bits of each
		// shift.
		src[beginIndex + 0] = (byte) (time >> 56);
		src[beginIndex + 1] = (byte) (time >> 48);
		src[beginIndex + 2] = (byte) (time >> 40);
		src[beginIndex + 3] = (byte) (time >> 32);
		src[beginIndex + 4] = (byte) (time >> 24);
		src[beginIndex + 5] = (byte) (time >> 16);
		src[beginIndex + 6] = (byte) (time >> 8);
		src[beginIndex + 7] = (byte) (time >> 0);
	}

	/**
	 * Checks if the passed in String is date like in the format "yyyyMMdd",
	 * "yyyy-MM-dd" or "yyyy/MM/dd".
	 *
	 * @param date
	 *            String to check
	 * @return boolean true/false if the passed in String is like a date
	 **/
	public static boolean isValidDate(String date) {
		if (date == null || date.length() < 8) {
			return false;
		}
		try {
			String[] format;
			// Position 4 follows the four-digit year; a dash or slash there selects separated
			// patterns, and anything else is treated as compact yyyyMMdd.
			char dateSpace = date.charAt(4);
			if (dateSpace == '-' || dateSpace == '/') {
				String strDateSpace = Character.toString(dateSpace);
				format = new String[] { "yyyy" + strDateSpace + "MM" + strDateSpace + "dd",
						"yyyy" + strDateSpace + "MM" + strDateSpace + "d",
						"yyyy" + strDateSpace + "M" + strDateSpace + "dd",
						"yyyy" + strDateSpace + "M" + strDateSpace + "d" };
			} else {
				format = new String[] { "yyyyMMdd" };
			}
			for (int i = 0; i < format.length; i++) {
				SimpleDateFormat formatter = new SimpleDateFormat(format[i]);
				formatter.setLenient(false);
				// Non-lenient parsing rejects out-of-range fields; reformatting and comparing with
				// the input also rejects text whose padding differs from the pattern, so a
				// single-digit month is accepted only by the later M patterns.
				String tmp = formatter.format(formatter.parse(date));
				if (date.equals(tmp)) {
					return true;
				}
			}

			return false;
		} catch (ParseException ex) {
			return false;
		}
	}

	/**
	 * Checks if the passed in String is datetime like in the format
	 * "yyyy-MM-dd HH:mm:ss".
	 * 
	 * @param date
	 *            String to check
	 * @return boolean true/false if the passed in String is like a date
	 **/
	public static boolean isValidTime(String date) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatter.setLenient(false);
			// DateFormat.parse(String) need not consume the whole text, so trailing characters
			// after the seconds still count as valid.
			formatter.parse(date);
			return true;
		} catch (ParseException ex) {
			return false;
		}
	}

	/**
	 * 字符串转换到时间格式
	 * 
	 * @param date
	 *            String 需要转换的字符串，格式 yyyy-MM-dd
	 * @return Date 返回转换后的时间
	 * @throws ParseException
	 *             转换异常
	 */
	public static Date strToDate(String date) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter.setLenient(false);
		return formatter.parse(date);
	}

	/**
	 * 字符串转换到时间格式
	 * 
	 * @param date
	 *            String 需要转换的字符串，格式 yyyy-MM-dd HH:mm:ss
	 * @return Date 返回转换后的时间，格式不合法时返回null
	 * @throws ParseException
	 *             转换异常
	 */
	public static Date strToTime(String date) throws ParseException {
		// The text is parsed twice, once to validate it and once to build the result; invalid text
		// yields null instead of an exception.
		if (!isValidTime(date)) {
			return null;
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatter.setLenient(false);
			return formatter.parse(date);
		}
	}

	/**
	 * 日期转换为字符串
	 * 
	 * @param date
	 *            Date 日期
	 * @return String 日期字符串，格式 yyyy-MM-dd
	 */
	public static String dateToStr(Date date) {
		if (date == null) {
			// A null date gives an empty string instead of an exception; timeToStr below does the
			// same.
			return "";
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			return formatter.format(date);
		}
	}

	/**
	 * 日期转换为字符串
	 * 
	 * @param date
	 *            Date 日期
	 * @return String 日期字符串，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String timeToStr(Date date) {
		if (date == null) {
			return "";
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return formatter.format(date);
		}
	}

	/**
	 * 得到系统当前的日期时间字符串
	 * 
	 * @return 时间字符串
	 */
	public static String getNowStr() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date Now = new java.util.Date();
		return formatter.format(Now);
	}
	
	/**
	 * 得到系统当前的日期时间字符串  yyyy-MM-dd HH:mm:ss
	 * 
	 * @return 时间字符串
	 */
	public static String getNow() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date Now = new java.util.Date();
		return formatter.format(Now);
	}

	public static java.util.Date getNowDate() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		java.util.Date Now = new java.util.Date();
		// Formatting and reparsing at second precision drops the milliseconds of the current
		// instant.
		String d = formatter.format(Now);
		try {
			Now = strToTime(d);
		} catch (ParseException e) {
			try {
				// If reparsing fails, Now is replaced with the fixed fallback instant; if that
				// parse also fails, Now keeps the full-precision current time.
				Now = strToTime("2008-08-08 20:00:00");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return Now;
	}

	/**
	 * 得到系统当前的日期字符串
	 * 
	 * @return 时间字符串
	 */
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date Now = new java.util.Date();
		return formatter.format(Now);
	}

	/**
	 * 得到系统当前的时间字符串
	 * 
	 * @return 时间字符串
	 */
	public static String getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		java.util.Date Now = new java.util.Date();
		return formatter.format(Now);
	}

	/**
	 * 得到当前日期的年份部分
	 * 
	 * @return int 当前年份
	 */
	public static int getYear() {
		java.util.Date Now = new java.util.Date();
		return getYear(Now);
	}

	/**
	 * 得到指定日期的年份部分
	 * 
	 * @param date
	 *            日期
	 * @return int 指定年份
	 */
	public static int getYear(java.util.Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		// Formatting with yyyy and parsing the text uses the default time zone, so the year can
		// differ from the UTC year near midnight on the last or first day of the year.
		return Integer.parseInt(formatter.format(date));
	}

	/**
	 * 得到当前日期的月份部分
	 * 
	 * @return int 当前月份
	 */
	public static int getMonth() {
		java.util.Date Now = new java.util.Date();
		return getMonth(Now);
	}

	/**
	 * 得到指定日期的月份部分
	 * 
	 * @param date
	 *            日期
	 * @return int 指定月份
	 */
	public static int getMonth(java.util.Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("M");
		// The pattern M is unpadded, but parseInt would read a padded value the same way.
		return Integer.parseInt(formatter.format(date));
	}

	/**
	 * 得到当前日期的天
	 * 
	 * @return int 当前天
	 */
	public static int getDay() {
		java.util.Date Now = new java.util.Date();
		return getDay(Now);
	}

	/**
	 * 得到指定日期的天
	 * 
	 * @param date
	 *            日期
	 * @return int 指定天
	 */
	public static int getDay(java.util.Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("d");
		return Integer.parseInt(formatter.format(date));
	}

	/**
	 * 按天增加日期
	 * 
	 * @param date
	 *            Date
	 * @param addCount
	 *            int 增加的天数
	 * @return Date
	 */
	public static Date addDay(Date date, int addCount) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		// Round-tripping through yyyy-MM-dd text cuts the time to midnight in the default zone
		// before the days are added; Calendar.add carries overflow into the month and year.
		calendar.setTime(strToDate(dateToStr(date)));
		calendar.add(Calendar.DATE, addCount);
		return calendar.getTime();
	}

	/**
	 * 按月增加日期
	 * 
	 * @param date
	 * @return
	 * @throws ParseException
	 */
	public static Date addMonth(Date date, int addCount) throws ParseException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(strToDate(dateToStr(date)));
		// Calendar.add clamps the day to the target month, so the 31st plus one month in a 30-day
		// month gives the 30th.
		calendar.add(Calendar.MONTH, addCount);
		return calendar.getTime();
	}

	/**
	 * 日期字符串转换成毫秒数
	 * 
	 * @param time
	 *            日期字符串。如：2012-03-17 22:21:08
	 * @return 毫秒数
	 */
	public static long dateStrToMillisecond(String time) {
		long millis = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Any failure, including null or malformed text, is swallowed and returns 0, the same
			// value as the epoch itself.
			millis = sdf.parse(time).getTime();
		} catch (Exception ex) {
		}
		return millis;
	}

	/**
	 * 毫秒数转换成日期
	 * 
	 * @param ms
	 *            毫秒数
	 * @return 日期。如：yyyy-MM-dd HH:mm:ss
	 */
	public static String millisecondToDateStr(long ms) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(ms);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(gc.getTime());
	}

	/**
	 * 毫秒转换成日期
	 * 
	 * @param ms
	 *            毫秒数
	 * @return 日期。如：yyyy-MM-dd HH:mm:ss
	 */
	public static String millisecondToDateString(long ms) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Format(Object) accepts a Number and treats it as epoch milliseconds, so this gives the
		// same result as millisecondToDateStr.
		return formatter.format(Long.valueOf(ms));

	}

	/**
	 * 毫秒转换成日期
	 * 
	 * @param ms
	 *            毫秒数
	 * @return 日程。如：HH:mm:ss
	 */
	public static String millisecondToDate(long ms) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(ms);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		// Only the time of day in the default zone is kept; the date part is dropped.
		return format.format(gc.getTime());
	}

	/**
	 * 把"11:11:11"格式的时间转化成秒
	 * 
	 * @param time
	 * @return
	 */
	public static int timeToSecond(String time) {
		// Needs exactly three colon-separated numeric fields, otherwise split indexing or parseInt
		// throws. Example: 01:02:03 gives 3600 + 120 + 3 = 3723.
		String[] my = time.split(":");
		int hour = Integer.parseInt(my[0]);
		int min = Integer.parseInt(my[1]);
		int sec = Integer.parseInt(my[2]);
		int zong = hour * 3600 + min * 60 + sec;
		return zong;
	}

	/**
	 * 秒--00:00:00
	 * 
	 * @param s
	 * @return
	 */
	public static String secondToTime(int s) {
		String out = "";

		// Hours are not wrapped at 24, so 90000 seconds gives 25:00:00; 3723 gives 01:02:03.
		int H = s / 3600;

		if (H < 10) {
			out += '0';
		}
		out += H;
		out += ":";

		int M = (s % 3600) / 60;
		if (M < 10) {
			out += '0';
		}
		out += M;

		out += ":";

		int S = s % 60;
		if (S < 10) {
			out += '0';
		}
		out += S;

		return out;
	}

	/**
	 * 取得当天的星期 0:SUN 1:MON 2:TUE 3:WED 4:THU 5:FRI 6:SAT
	 * 
	 * @return
	 */
	public static int getWeek() {
		Calendar c = Calendar.getInstance();
		// Calendar numbers Sunday as 1, so subtracting 1 maps Sunday to 0 and Saturday to 6.
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		return week;
	}

	/**
	 * 根据秒构建时间字符串
	 * 
	 * @param context
	 * @param second
	 *            给出的秒数
	 * @return 带时、分、秒单位的时间字符串
	 */
	public static String getTimeStr(Context context, int second) {
		String secStr = context.getString(R.string.sec);
		String minStr = context.getString(R.string.min);
		String hrStr = context.getString(R.string.hour);
		String ret = "";
		// Below a minute only seconds are shown, and below an hour only minutes and seconds; each
		// part is zero-padded to two digits and followed by its localized unit string.
		if (second < 60) {
			ret = second + secStr;
			if (second < 10)
				ret = "0" + second + secStr;
		} else if (second < 3600) {
			int min = second / 60;
			int sec = second % 60;
			String mStr = min + minStr;
			if (min < 10)
				mStr = "0" + min + minStr;
			String sStr = sec + secStr;
			if (sec < 10)
				sStr = "0" + sec + secStr;
			ret = mStr + sStr;
		} else {
			int hour = second / 3600;
			// Example: 3725 seconds gives hour 1 and lastSec 125, so min 2 and sec 5, producing 01
			// hour, 02 min, 05 sec.
			int lastSec = second - hour * 60 * 60;
			int min = lastSec / 60;
			int sec = lastSec % 60;
			String hStr = hour + hrStr;
			if (hour < 10)
				hStr = "0" + hStr;
			String mStr = min + minStr;
			if (min < 10)
				mStr = "0" + mStr;
			String sStr = sec + secStr;
			if (sec < 10)
				sStr = "0" + sStr;

			ret = hStr + mStr + sStr;
		}
		return ret;
	}

	/**
	 * 将date格式化为YYYY_MM_DD(2010-01-01)格式的字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String YYYY_MM_DD(Date date) {
		SimpleDateFormat format = new SimpleDateFormat();
		format.applyPattern("yyyy-MM-dd");
		return format.format(date);
	}

	public static String YYYY_MM_DD_hh_mm_ss(Date date) {
		SimpleDateFormat format = new SimpleDateFormat();
		// The lowercase hh pattern gives a 12-hour clock from 01 to 12 with no AM/PM marker.
		format.applyPattern("yyyy-MM-dd hh:mm:ss");
		return format.format(date);
	}

	/**
	 * 返回当前时区的整点小时偏移（取低8位），如GMT+08:00返回8
	 * 
	 * @return
	 */
	public static int getTimeZone() {
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// The short display name is expected to look like GMT+08:00; if it has neither plus nor
		// minus, the result stays 8.
		String tz = timeZone.getDisplayName(false, TimeZone.SHORT);

		int index, temp;
		index = temp = 1;
		int tzInt = 8;

		index = tz.indexOf("+");

		if (index == -1) {
			index = tz.indexOf("-");
			temp = -1;
		}

		if (index != -1) {
			// The two characters after the sign are read as the hour. Example: GMT-03:00 gives -3,
			// and masking with 0xff then returns 253, the unsigned byte form of -3.
			tzInt = Integer.valueOf(tz.substring(index + 1, index + 3))
					* temp;
		}
		// 时区信息byte->int->byte转换会出现高位损失
		return tzInt & 0x000000ff;
	}

	/**
	 * 格式化 字符串
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static String getTimeStr(int year, int month, int day, int hour,
			int minute, int second) {

		// Month, day, hour, minute and second are zero-padded to two digits, while the year is
		// printed as is; the result has the shape yyyy-MM-dd HH:mm:ss.
		String mStr = month < 10 ? "0" + month + "-" : month + "-";
		String dStr = day < 10 ? "0" + day + " " : day + " ";
		String hStr = hour < 10 ? "0" + hour + ":" : hour + ":";
		String minStr = minute < 10 ? "0" + minute + ":" : minute + ":";
		String minStrs = minute + ":";
		String sStr = second < 10 ? "0" + second : second + "";

		return year + "-" + mStr + dStr + hStr + minStr + sStr;

	}

	/**
	 * 格式化 字符串
	 * 
	 * @param hour
	 * @param minute
	 * @param second
	 * @return
	 */
	public static String getHHMMSS(int hour, int minute, int second) {

		// Each field is zero-padded only when below 10, so values of 100 or more print with three
		// digits.
		String hStr = hour < 10 ? "0" + hour + ":" : hour + ":";
		String minStr = minute < 10 ? "0" + minute + ":" : minute + ":";
		String minStrs = minute + ":";
		String sStr = second + "";
		sStr = second < 10 ? "0" + second : second + "";

		return hStr + minStr + sStr;

	}

	/**
	 * 按北京时间格式化时间
	 * 
	 * @param time
	 *            毫秒数
	 * @return
	 */
	public static String secondToBeijingTime(long time) {
		TimeZone tzDefault = TimeZone.getDefault();
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		// The formatter takes the JVM default zone when it is constructed, so the default is
		// switched to Asia/Shanghai first and restored once formatting is done; other threads see
		// the changed default meanwhile. Fields are separated by colons.
		TimeZone.setDefault(tz);
		SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
		String times = format.format(new Date(time));
		System.out.print("日期格式---->" + times);
		TimeZone.setDefault(tzDefault);
		return times;
	}

	/**
	 * 北京时间的日期字符串转换成毫秒数
	 * 
	 * @param time
	 *            日期字符串。如：2012-03-17 22:21:08
	 * @return 毫秒数
	 */
	public static long beijingDateStrToMillisecond(String time) {
		long millis = 0;
		TimeZone tzDefault = TimeZone.getDefault();
		try {
			TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");// CST  上海
			TimeZone.setDefault(tz);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			millis = sdf.parse(time).getTime();
		} catch (Exception ex) {
		} finally {
			// The finally block restores the previous default zone whether parsing succeeds or
			// not; a failed parse returns 0.
			TimeZone.setDefault(tzDefault);
		}
		return millis;
	}

	/**
	 * 毫秒数转换成日期 yyyy:MM:dd:HH:mm:ss
	 * 
	 * @param ms
	 *            毫秒数
	 * @return 日期。如：yyyy:MM:dd:HH:mm:ss
	 */
	public static String millisecondToDateStr2(long ms) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(ms);
		// Same colon-separated layout as secondToBeijingTime, but in the current default zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
		return format.format(gc.getTime());
	}

	public static String getTimeZoneById(String id) {

		TimeZone tz = TimeZone.getTimeZone(id);
		Calendar cal = GregorianCalendar.getInstance(tz);
		// The offset at the current instant is used, so daylight saving time is included.
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
		int H = offsetInMillis / 3600000;
		int m = offsetInMillis / 60000;
		// Integer division truncates toward zero, so for a -3:30 offset H is -3 and m is -210;
		// abs(-3) and abs(-210 % 60) give 03:30, and the sign is added back to make GMT-03:30.
		String offset = String.format("%02d:%02d", Math.abs(H),
				Math.abs(m % 60));
		offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
		return offset;
	}

	/**
	 * 获取时区Map表，tzInteger,tzdecimal,daylight
	 * 
	 * @return 时区Map表，tzInteger,tzdecimal,daylight
	 */
	public static Map<String, Integer> getTimeZoneMapById(String id) {
		Map<String, Integer> timeZoneMap = new HashMap<String, Integer>();
		Integer tzInteger = 8;
		Integer tzdecimal = 0;
		Integer daylight = 0;

		// Fields are read from the text built by getTimeZoneById, whose shape is GMT, a sign, then
		// hh:mm.
		String tz = getTimeZoneById(id);
		tz = tz.trim();

		TimeZone timeZone = TimeZone.getTimeZone(id);
		boolean daylightS = timeZone.inDaylightTime(new Date());

		daylight = daylightS ? 1 : 0;

		int index, temp;
		index = temp = 1;

		index = tz.indexOf("+");

		if (index == -1) {
			index = tz.indexOf("-");
			temp = -1;
		}

		if (index != -1) {
			// For GMT+05:30 the sign is at index 3, so characters 4 to 6 give 05, and tzInteger
			// becomes 5.
			tzInteger = Integer.parseInt(tz.substring(index + 1, index + 3)
					.trim()) * temp;
		}

		// Characters 6 to 8 are the colon and the first minute digit, for example :3 for
		// GMT+05:30; stripping non-digits leaves 3.
		String decimal_string = tz.substring(index + 3, index + 5).replaceAll(
				"\\D+", "");// 只取数字
		decimal_string = decimal_string.replaceAll("\r", "");
		decimal_string = decimal_string.replaceAll("\n", "");
		decimal_string = decimal_string.trim();

		int decimal = Integer.valueOf(decimal_string);

		// Any nonzero first minute digit sets tzdecimal to 5; a zero digit leaves it 0.
		if (decimal != 0)
			tzdecimal = 5;

		timeZoneMap.put("tzInteger", tzInteger);
		timeZoneMap.put("tzdecimal", tzdecimal);
		timeZoneMap.put("daylight", daylight);

		return timeZoneMap;

	}

	/**
	 * 返回ID
	 */
	public static String getTimeZoneIdDefault() {
		Calendar calendar = Calendar.getInstance();
		TimeZone timeZone = calendar.getTimeZone();
		// Calendar.getInstance uses the default zone, so this returns that zone's ID.
		String tzid = timeZone.getID();
		return tzid;
	}

	/**
	 * 从1900.1.1开始的秒数
	 */
	public static long getCurrentTimeMillis(Context context) {
		// 1900.1.1 到 1970.1.1 的秒数
		long durations = System.currentTimeMillis() / 1000 + 2208988800L;

		return durations;
	}

}
