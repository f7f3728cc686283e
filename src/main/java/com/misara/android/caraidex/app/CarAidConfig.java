package com.misara.android.caraidex.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login and app settings kept in the private "caraid_config" preferences file, so they survive
 * restarts (the welcome screen auto-logins from them).
 */
public class CarAidConfig {
	private static final String s_phoneNo = "phoneNo";
	private static final String s_password = "password";
	private static final String s_autoLogin = "autoLogin";
	private static final String s_loginMode = "loginMode";
	private static final String s_smsCodeTime = "smsCodeTime";
	private static final String s_startActivityPic = "startActivityPic";
	private static final String s_orderNo = "orderNo";

	private static CarAidConfig s_config;

	private SharedPreferences _pref;

	private CarAidConfig(Context context) {
		_pref = context.getSharedPreferences("caraid_config", Context.MODE_PRIVATE);
	}

	/** One instance per process. */
	public static CarAidConfig getInstance(Context context) {
		if (s_config == null) {
			s_config = new CarAidConfig(context.getApplicationContext());
		}
		return s_config;
	}

	/** Removes every setting; getters then return their defaults. */
	public void clear() {
		_pref.edit().clear().commit();
	}

	public void setPhoneNO(String phoneNo) {
		_pref.edit().putString(s_phoneNo, phoneNo).commit();
	}

	public String getPhoneNo() {
		return _pref.getString(s_phoneNo, "");
	}

	/** The MD5 of the password, as sent at login. */
	public void setPassword(String password) {
		_pref.edit().putString(s_password, password).commit();
	}

	public String getPassword() {
		return _pref.getString(s_password, "");
	}

	public void setAutoLogin(boolean autoLogin) {
		_pref.edit().putBoolean(s_autoLogin, autoLogin).commit();
	}

	public boolean isAutoLogin() {
		return _pref.getBoolean(s_autoLogin, false);
	}

	/** 1: 本应用自身的登录方式 (the default) */
	public void setLoginMOde(int mode) {
		_pref.edit().putInt(s_loginMode, mode).commit();
	}

	public int getLoginMode() {
		return _pref.getInt(s_loginMode, 1);
	}

	/** Epoch milliseconds of the last verification-code request. */
	public void setSmsCodeTime(long time) {
		_pref.edit().putLong(s_smsCodeTime, time).commit();
	}

	public long getSmsCodeTime() {
		return _pref.getLong(s_smsCodeTime, 0);
	}

	/** URL of the splash picture; "" when none is stored. */
	public void setStartActivityPic(String url) {
		_pref.edit().putString(s_startActivityPic, url).commit();
	}

	public String getStartActivityPic() {
		return _pref.getString(s_startActivityPic, "");
	}

	/** Appends the order number to the ";"-separated list of orders placed on this device. */
	public void addOrderNo(String orderNo) {
		_pref.edit().putString(s_orderNo, _pref.getString(s_orderNo, "") + orderNo + ";").commit();
	}
}
