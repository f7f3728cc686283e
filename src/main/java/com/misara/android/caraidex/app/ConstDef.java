package com.misara.android.caraidex.app;

/**
 * App-wide switches. Both are set at run time (ActivityWelcome), so they are not final.
 */
public class ConstDef {
	/** true: ConstFun.getServerUrl returns the test server (server_test_url) */
	public static boolean s_testUrl = false;
	/** true: CarAidBaiduMgr.getBaiduKey returns the test key */
	public static boolean s_testBaiduKey = false;
}
