/*
 * Static string helpers with no shared state: an emptiness test, Calendar formatting in the
 * calendar's own time zone, extraction of text between two delimiters, and checks and
 * normalisation for Chinese mobile numbers.
 */
package zenvetra.library.common.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 字符串工具: 空串判断, 日期时间格式化(按Calendar自身的时区), 短信验证码和手机号的提取
 */
public class StringUtils {

	/** null或""时为true, 不做trim */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 按mask格式化, 使用Calendar自身的时区 */
	public static String getDateTimeToString(Calendar cal, String mask) {
		SimpleDateFormat format = new SimpleDateFormat(mask, Locale.ENGLISH);
		// Without this line the formatter uses the device's default time zone, so a calendar set
		// to GMT+08:00 would print device-local hours.
		format.setTimeZone(cal.getTimeZone());
		return format.format(cal.getTime());
	}

	/** yyyy-MM-dd HH:mm */
	public static String getDateTimeStr(Calendar cal) {
		return getDateTimeToString(cal, "yyyy-MM-dd HH:mm");
	}

	/** yyyy-MM-dd */
	public static String getDateStr(Calendar cal) {
		return getDateTimeToString(cal, "yyyy-MM-dd");
	}

	/** HH:mm:ss */
	public static String getTimeStr(Calendar cal) {
		return getDateTimeToString(cal, "HH:mm:ss");
	}

	/** 取src中从fromIndex起第一个begin与其后第一个end之间的内容; 找不到时为"" */
	public static String getSubString(char begin, char end, String src, int fromIndex) {
		if (src == null) {
			return "";
		}
		int start = src.indexOf(begin, fromIndex);
		if (start < 0) {
			return "";
		}
		// The search starts at start + 1 so the begin character is not taken as the end, which
		// matters when begin equals end. For example, getSubString('[', ']', "a[1234]b", 0) gives
		// "1234".
		int stop = src.indexOf(end, start + 1);
		if (stop < 0) {
			return "";
		}
		return src.substring(start + 1, stop);
	}

	/** 11位数字, 以1开头 */
	public static boolean isMobilePhone(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** 把短信地址变成11位手机号: 去掉空格, '-', 以及+86/86前缀 */
	public static String getPhone(String address) {
		if (address == null) {
			return "";
		}
		String phone = address.replaceAll("[\\s-]", "");
		if (phone.startsWith("+86")) {
			phone = phone.substring(3);
		} else if (phone.startsWith("86") && phone.length() == 13) {
			phone = phone.substring(2);
		}
		return phone;
	}
}
