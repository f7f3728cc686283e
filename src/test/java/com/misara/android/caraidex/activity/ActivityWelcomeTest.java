/*
 * Robolectric tests of three starts of the splash screen: a fresh install, a stored login, and a
 * launch by another app with credentials in its intent. Each builds and sets up ActivityWelcome
 * and follows it to ActivityGuide. Where a login is expected, the test follows on to ActivityMain,
 * with long timeouts for the splash delay and the login.
 */
package com.misara.android.caraidex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;

import zenvetra.library.common.utils.Md5;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomeTest {
	@Test
	public void firstStartStoresThePromoPictureAndOpensTheIntro() {
		Activity splash = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		CarAidApplication app = (CarAidApplication) splash.getApplication();

		// The promo address stored in the config points at the stub server on Phone.PORT.
		assertTrue(Phone.runUntil(() -> app._config.getStartActivityPic().startsWith("http://127.0.0.1:" + Phone.PORT + "/"), 5000));
		// the splash waits 3 s on its own thread, then opens the intro
		Phone.runUntil(() -> splash.isFinishing(), 6000);
		Activity guide = Phone.follow(splash);
		assertEquals(ActivityGuide.class, guide.getClass());
		Phone.run(500);

		Button login = (Button) guide.findViewById(R.id.guide_btn_login);
		// A fresh start shows the intro with both entry buttons and the vertical pager visible.
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.guide_btn_register).getVisibility());
		assertTrue(guide.findViewById(R.id.viewpager_verticalpage_view).isShown());
	}

	/** A stored login opens the login screen, which logs in by itself. */
	@Test
	public void storedLoginLogsInOnStart() {
		Phone.setPosition(AccountSteps.LAT, AccountSteps.LON);
		CarAidApplication app = (CarAidApplication) RuntimeEnvironment.getApplication();
		// The phone number and the MD5 of the password are stored in the config beforehand, as a
		// remembered login.
		app._config.setPhoneNO(AccountSteps.PHONE);
		app._config.setPassword(Md5.string2MD5(AccountSteps.PASSWORD));
		Activity splash = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		// 8 s to get past the splash, then up to 20 s for the automatic login to reach
		// ActivityMain.
		Activity guide = AccountSteps.next(splash, 8000);
		assertEquals("登录", AccountSteps.title(guide));
		assertEquals(AccountSteps.PHONE, AccountSteps.text(guide, R.id.login_edit_phone));
		Activity main = AccountSteps.next(guide, 20000);
		assertEquals(ActivityMain.class, main.getClass());
	}

	/** Another app starts the splash with its platform and the user's phone and password: they are kept and logged in with. */
	@Test
	public void partnerAppLaunchKeepsTheCredentialsAndLogsIn() {
		Phone.setPosition(AccountSteps.LAT, AccountSteps.LON);
		// The password extra is already MD5-hashed.
		Intent intent = new Intent().putExtra("platformId", 2).putExtra("phone", AccountSteps.PHONE)
				.putExtra("password", Md5.string2MD5(AccountSteps.PASSWORD));
		Activity splash = Robolectric.buildActivity(ActivityWelcome.class, intent).setup().get();
		CarAidApplication app = (CarAidApplication) splash.getApplication();
		// Checked straight after setup: the extras are already in the config, with platformId 2
		// kept as login mode 2.
		assertEquals(AccountSteps.PHONE, app._config.getPhoneNo());
		assertEquals(2, app._config.getLoginMode());
		Activity guide = AccountSteps.next(splash, 8000);
		assertEquals("登录", AccountSteps.title(guide));
		Activity main = AccountSteps.next(guide, 20000);
		assertEquals(ActivityMain.class, main.getClass());
	}
}
