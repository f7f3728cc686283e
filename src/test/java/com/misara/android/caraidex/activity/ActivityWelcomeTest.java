package com.misara.android.caraidex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {

	@Test
	public void firstStartStoresThePromoPictureAndOpensTheIntro() {
		Phone.server();
		Activity splash = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		CarAidApplication app = (CarAidApplication) splash.getApplication();

		assertTrue(Phone.runUntil(() -> app._config.getStartActivityPic().startsWith("http://127.0.0.1:" + Phone.PORT + "/"), 5000));
		// the splash waits 3 s on its own thread, then opens the intro
		Phone.runUntil(() -> splash.isFinishing(), 6000);
		Activity guide = Phone.follow(splash);
		assertEquals(ActivityGuide.class, guide.getClass());
		Phone.run(500);

		Button login = (Button) guide.findViewById(R.id.guide_btn_login);
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_btn_register).getVisibility());
		assertTrue(guide.findViewById(R.id.viewpager_verticalpage_view).isShown());
	}
}
