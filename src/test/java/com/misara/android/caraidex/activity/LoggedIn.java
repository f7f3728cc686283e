package com.misara.android.caraidex.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The seed user logged in through the app's own login screen, on ActivityMain's 代驾 tab. */
public final class LoggedIn {
	public static final String PHONE = "13800138000";

	public static ActivityMain main(double lat, double lon) {
		Phone.server();
		CarAidApplication app = (CarAidApplication) RuntimeEnvironment.getApplication();
		Phone.setPosition(lat, lon);

		Intent intent = new Intent(app, ActivityGuide.class).putExtra(ActivityGuide.s_initType, ActivityGuide.s_showLogin);
		ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class, intent).setup().get();
		assertTrue(Phone.runUntil(() -> app._myLocation != null, 5000));
		((EditText) guide.findViewById(R.id.login_edit_phone)).setText(PHONE);
		((EditText) guide.findViewById(R.id.login_edit_password)).setText("123456");
		guide.findViewById(R.id.login_btn_login).performClick();
		assertTrue(Phone.runUntil(guide::isFinishing, 20000));
		return (ActivityMain) Phone.follow(guide);
	}
}
