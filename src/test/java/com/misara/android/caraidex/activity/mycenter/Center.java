// Steps shared by the 个人中心 tests: a login through the app's own login screen, the screens the tab
// opens and closes, and the signed-in user's own calls to the server stand-in.
package com.misara.android.caraidex.activity.mycenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;

import host.Phone;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zenvetra.library.common.customui.GuideButton;

public class Center {
	public static final String PHONE = "13800138000";

	public static CarAidApplication app() {
		return (CarAidApplication) RuntimeEnvironment.getApplication();
	}

	public static ActivityController<ActivityMain> login() {
		return login(PHONE);
	}

	/** Logs in (password 123456) through the login screen, in 上海, and shows ActivityMain's 个人中心 tab. */
	public static ActivityController<ActivityMain> login(String phone) {
		ActivityController<ActivityMain> main = AccountSteps.loggedIn(31.2497, 121.4560, phone);
		AccountSteps.tab(main.get(), 1);
		return main;
	}

	/** Taps a view (a GuideButton's row) of the screen. */
	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		if (v instanceof GuideButton)
			v = v.findViewById(zenvetra.library.common.R.id.btnguide_layout_item);
		assertTrue(AccountSteps.tap(v));
		Phone.run(100);
	}

	/** Taps a view of the tab and returns the screen it started; the tab's activity goes to the back. */
	public static Activity open(ActivityController<ActivityMain> main, int id) {
		tap(main.get(), id);
		Activity screen = Phone.follow(main.get());
		main.pause();
		Phone.run(200);
		return screen;
	}

	/** The screen has closed: its result goes to the tab's activity, which comes to the front. */
	public static void back(ActivityController<ActivityMain> main, Activity screen, int requestCode) {
		assertTrue(screen.isFinishing());
		shadowOf(main.get()).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		main.resume();
		Phone.run(200);
	}

	public static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof GuideButton ? ((GuideButton) v).getOtherTextView().getText().toString() : ((TextView) v).getText().toString();
	}

	public static CustomTitle title(Activity a) {
		return (CustomTitle) a.findViewById(R.id.common_customtitle);
	}

	/** The signed-in user's own call. */
	public static JSONObject call(String type, String method, Object... parms) {
		return AccountSteps.callWith(app()._user.getToken(), type, method, parms);
	}
}
