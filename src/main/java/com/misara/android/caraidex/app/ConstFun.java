package com.misara.android.caraidex.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.misara.android.zdj.R;

import zenvetra.library.common.utils.CommonFun;
import zenvetra.library.common.utils.SysServiceUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App helpers shared by the screens: server address, error codes, phone checks, dial/SMS jumps
 * and display formats.
 */
public class ConstFun {
	/** 服务器时区(北京时间) */
	private static final String s_serverTimeZone = "GMT+08:00";
	/** 估算到达时间用的行驶速度,米/分钟 */
	private static final double s_metrePerMinute = 500;

	/**
	 * Read from the string resources, so it needs CarAidApplication.onCreate to have run.
	 */
	public static String getServerUrl() {
		return CarAidApplication.getInstance().getString(ConstDef.s_testUrl ? R.string.server_test_url : R.string.server_url);
	}

	/**
	 * Takes the code part of "#code:description" (CarAidResponse.getErrorCode), or the whole
	 * error text. Anything that is not a number gives 0.
	 */
	public static int getErrorInt(String code) {
		int ret = 0;
		if (code != null) {
			if (code.indexOf('#') != -1)
				code = code.substring(code.indexOf('#') + 1);
			if (code.indexOf(':') != -1)
				code = code.substring(0, code.indexOf(':'));
			try {
				ret = Integer.parseInt(code.trim());
			} catch (NumberFormatException e) {
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Shows a hint when the number is not a mobile number (11 digits, 13/15/18...).
	 */
	public static boolean isMobileNo(Context context, String mobileNo) {
		boolean ret = mobileNo != null && mobileNo.matches("\\d{11}") && CommonFun.isMobileNo(mobileNo);
		if (!ret)
			CommonFun.showHintMsg(context, "请输入正确的电话号码!");
		return ret;
	}

	/** 打开拨号界面 */
	public static void jumpTocall(Context context, String phoneNo) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
		context.startActivity(intent);
	}

	/** 打开短信编辑界面,phoneNo为空时不指定收件人 */
	public static void jumpToMsg(Context context, String phoneNo, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNo));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}

	/**
	 * Shares the driver by SMS. The body must stay exactly DriverShareContent, because
	 * SmsObserver compares the sent message with it.
	 */
	public static void jumpToShare(Context context, String trueName, String phoneNo) {
		jumpToMsg(context, "", DriverShareContent(trueName, phoneNo));
	}

	public static String DriverShareContent(String trueName, String phoneNo) {
		return "我在车友助理找到一位好司机:" + trueName + ",电话" + phoneNo + ",代驾专业又放心,推荐给你!";
	}

	/**
	 * 双击返回键退出,第一次按下时提示并返回false
	 */
	public static boolean exitApp_doubleBack(Context context) {
		return CommonFun.exitApp_doubleBack(context, "再按一次退出程序");
	}

	public static String getCurrentVersionName(Context context) {
		return SysServiceUtils.getAndroidVersion(context).getAppVersion();
	}

	/** 由距离(米)估算司机到达时间 */
	public static String getMinuteFromDistance(double distance) {
		int minute = (int) Math.ceil(distance / s_metrePerMinute);
		return "约" + Math.max(minute, 1) + "分钟到达";
	}

	/** 距离(米)的显示文字 */
	public static String getDistanceFromDouble(double distance) {
		if (distance < 1000)
			return (int) distance + "米";
		return String.format(Locale.ENGLISH, "%.1f公里", distance / 1000);
	}

	/**
	 * Switches the calendar to the server's zone (Beijing time). Set the instant afterwards; the
	 * zone then only changes the formatted fields.
	 */
	public static Calendar updateTimeZone(Calendar cal) {
		cal.setTimeZone(TimeZone.getTimeZone(s_serverTimeZone));
		return cal;
	}
}
