// Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is sent; each event is only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onPageStart(String page) { Log.d(TAG, "page start " + page); }
	public static void onPageEnd(String page) { Log.d(TAG, "page end " + page); }
	public static void onResume(Context context) { Log.d(TAG, "resume " + context.getClass().getSimpleName()); }
	public static void onPause(Context context) { Log.d(TAG, "pause " + context.getClass().getSimpleName()); }
	/**
	 * Changes no mode here; Umeng's SDK switches automatic activity duration tracking by it.
	 */
	public static void openActivityDurationTrack(boolean open) { Log.d(TAG, "activity duration track " + open); }
	public static void updateOnlineConfig(Context context) { Log.d(TAG, "update online config"); }
}
