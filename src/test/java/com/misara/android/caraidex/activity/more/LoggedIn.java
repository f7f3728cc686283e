package com.misara.android.caraidex.activity.more;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.zdj.R;

import host.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The seed user logs in through the app's own login screen, in 上海, and lands on the main screen's tab. */
class LoggedIn {

	static ActivityMain onTab(int tab) {
		ActivityGuide guide = loginScreen();
		((EditText) guide.findViewById(R.id.login_edit_phone)).setText("13800138000");
		((EditText) guide.findViewById(R.id.login_edit_password)).setText("123456");
		guide.findViewById(R.id.login_btn_login).performClick();
		assertTrue("login", Phone.runUntil(() -> guide.isFinishing(), 30000));
		ActivityMain main = (ActivityMain) Phone.follow(guide);
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(tab).performClick();
		Phone.run(300);
		return main;
	}

	/** The login screen (ActivityGuide with GuideActivity=2), the device in 上海. */
	static ActivityGuide loginScreen() {
		Phone.server();
		Phone.setPosition(31.2317, 121.4726);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGuide.class).putExtra(ActivityGuide.s_initType, 2);
		ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class, intent).setup().get();
		Phone.run(300);
		return guide;
	}

	/** A tap on a GuideButton lands on its inner item. */
	static void tap(View guideButton) {
		guideButton.findViewById(zenvetra.library.common.R.id.btnguide_layout_item).performClick();
	}

	/** The activity that from started, after its screen has settled. */
	static Activity follow(Activity from) {
		Activity next = Phone.follow(from);
		Phone.run(300);
		return next;
	}
}
