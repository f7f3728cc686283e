/*
 * Checks how StringUtils turns a Calendar into date, time and date-time text and how it pulls
 * bracketed text and phone numbers out of strings. It also checks that Md5.string2MD5 gives
 * lowercase hex. It runs under plain JUnit.
 */
package zenvetra.library.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

public class StringUtilsTest {

	/** FragmentUseCarDetail stores BookTime with getDateTimeStr and reads it back with the mask "yy-MM-dd HH:mm". */
	@Test
	public void bookTimeReadsBackAsTheSameMinute() throws Exception {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2015, Calendar.MARCH, 4, 9, 5);

		String text = StringUtils.getDateTimeStr(cal);
		assertEquals("2015-03-04 09:05", text);
		// The four-digit year "2015" parses literally even under the two-letter "yy" mask, so
		// reading the string back gives the same instant as cal.
		assertEquals(cal.getTimeInMillis(),
				new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault()).parse(text).getTime());
		assertEquals("2015-03-04", StringUtils.getDateStr(cal));
		// The time form keeps seconds, which clear left at zero.
		assertEquals("09:05:00", StringUtils.getTimeStr(cal));
	}

	@Test
	public void formatsInTheCalendarsOwnTimeZone() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		cal.setTimeInMillis(0);
		TimeZone saved = TimeZone.getDefault();
		// Epoch 0 is 08:00 in GMT+08:00 but 00:00 in GMT, so "08:00" shows the formatter follows
		// the calendar's zone, not the default; finally restores the default for later tests.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
		try {
			assertEquals("1970-01-01 08:00", StringUtils.getDateTimeStr(cal));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	/** FragmentValidCode pulls the code out of the SMS text and compares it with the one the server sent. */
	@Test
	public void smsCodeIsTakenFromBetweenTheBrackets() {
		assertEquals("123456", StringUtils.getSubString('[', ']', "验证码[123456],请勿泄露[x]", 0));
		// Starting at index 4 skips the first '[', at index 3, so the next pair gives "x".
		assertEquals("x", StringUtils.getSubString('[', ']', "验证码[123456],请勿泄露[x]", 4));
		assertEquals("", StringUtils.getSubString('[', ']', "验证码123456", 0));
		assertEquals("", StringUtils.getSubString('[', ']', "验证码[123456", 0));
		assertEquals("", StringUtils.getSubString('[', ']', null, 0));
	}

	/** FragmentDriverDetail shares to getPhone(sms address); FragmentBindCard checks isMobilePhone. */
	@Test
	public void smsAddressBecomesAnElevenDigitMobileNumber() {
		// Spaces, hyphens and a leading 86 are dropped down to eleven digits; a short number such
		// as "86123" is kept as it is.
		assertEquals("13800138000", StringUtils.getPhone("+86 138-0013-8000"));
		assertEquals("13800138000", StringUtils.getPhone("8613800138000"));
		assertEquals("86123", StringUtils.getPhone("86123"));
		assertEquals("", StringUtils.getPhone(null));
		assertTrue(StringUtils.isMobilePhone("13800138000"));
		// A mobile number here is eleven digits starting with 1: the first fails on its leading
		// digit, the second has only ten.
		assertFalse(StringUtils.isMobilePhone("23800138000"));
		assertFalse(StringUtils.isMobilePhone("1380013800"));
		assertFalse(StringUtils.isMobilePhone(null));
	}

	/** Login and register send string2MD5(password); the server compares 32 lowercase hex digits. */
	@Test
	public void md5IsThirtyTwoLowercaseHexDigits() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5.string2MD5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.string2MD5(""));
	}
}
