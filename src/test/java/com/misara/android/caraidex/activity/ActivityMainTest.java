/*
 * Robolectric tests of the logged-in main screen. Before each test the phone is placed at a fixed
 * position and the login screen, opened from the intro, is signed in with the shared test account;
 * the resulting ActivityMain is kept for the test to drive. The tests cover the three tabs' labels
 * and icons, the badge on the personal-centre tab and the double-back exit. They also cover two
 * ways back to the login screen: a second login of the same account from elsewhere, and logging
 * out from the personal centre.
 */
package com.misara.android.caraidex.activity;

import static com.misara.android.caraidex.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.FreshApplication;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.Md5;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	/**
	 * Set anew before each test by logIn, so no test sees another's screen.
	 */
	private ActivityMain main;

	@Before
	public void logIn() {
		// Set first, so the position is already in place when the login starts.
		Phone.setPosition(LAT, LON);
		main = login(guide(ActivityGuide.s_showLogin), PHONE, PASSWORD);
		// Lets 500 ms pass on the phone before any test body runs.
		Phone.run(500);
	}

	@Test
	public void eachTabShowsItsOwnLabelAndIcon() {
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		// Labels and icons follow the tab order; index 1 is the personal centre, which the later
		// tests tap and badge.
		String[] labels = { "代驾", "个人中心", "更多" };
		int[] icons = { R.drawable.selector_tab_driver_btn, R.drawable.selector_tab_mycenter_btn, R.drawable.selector_tab_more_btn };
		assertEquals(3, tabs.getTabCount());
		for (int i = 0; i < 3; i++) {
			View tab = tabs.getChildTabViewAt(i);
			assertEquals(labels[i], ((TextView) tab.findViewById(R.id.textview)).getText().toString());
			// The label is also the failure message, so a wrong icon names its tab.
			// getCreatedFromResId gives the resource the drawable was inflated from.
			assertEquals(labels[i], icons[i], shadowOf(((ImageView) tab.findViewById(R.id.imageview)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void myCenterHintShowsOnThePersonalCenterTab() {
		main.setMyCenterHint("1");
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		TextView hint = (TextView) tabs.getChildTabViewAt(1).findViewById(R.id.texthint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		assertEquals("1", hint.getText().toString());
		// Only the personal-centre tab shows the hint; the tab after it keeps its hint GONE.
		assertEquals(View.GONE, tabs.getChildTabViewAt(2).findViewById(R.id.texthint).getVisibility());
	}

	@Test
	public void backTwiceWithinASecondExits() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first press only warns with a toast, checked within 500 ms, and the activity keeps
		// running.
		assertTrue(toast("再按一次退出程序", 500));
		assertFalse(main.isFinishing());
		// The second press comes straight after the first and runs inside exitStatus, which
		// returns the status the app exits with; 0 is expected, and the activity then finishes.
		assertEquals(Integer.valueOf(0), FreshApplication.exitStatus(
				() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
		assertTrue(main.isFinishing());
	}

	/** The same account logs in on another device; the next call of this one is refused with -1000. */
	@Test
	public void loginElsewhereShowsTheLoginErrorAndItsOkLogsOut() throws Exception {
		// Logs the same account in again straight against the server, password sent as upper-case
		// MD5, playing the other device.
		assertTrue(call("User", "Login", "userId", PHONE, "password", Md5.string2MD5(PASSWORD).toUpperCase()).getBoolean("Success"));
		AccountSteps.tap(((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1));
		// The refusal shows up as the fragment tagged messageDlg; waits up to 15 s for it.
		assertTrue(Phone.runUntil(() -> dialog(main, "messageDlg") != null, 15000));
		MessageDlgFragment dlg = dialog(main, "messageDlg");
		assertEquals("登录异常|你的帐号已在其他地方登录,请注意安全!", shown(dlg));
		AccountSteps.tap(dlg.getOKButton());
		ActivityGuide guide = (ActivityGuide) next(main, 5000);
		Phone.run(300);
		assertEquals("登录", title(guide));
		assertEquals(PHONE, text(guide, R.id.login_edit_phone));
	}

	@Test
	public void logoutFromMyCenterAsksThenOpensTheLoginScreen() {
		CarAidApplication app = (CarAidApplication) main.getApplication();
		AccountSteps.tap(((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(1));
		// Waits up to 15 s for the user-info update flag to clear before pressing the title's
		// right button.
		Phone.runUntil(() -> !app._user._updateInfo, 15000);
		assertEquals("个人中心", title(main));
		click(main, R.id.title_btn_right);
		MessageDlgFragment dlg = dialog(main, "logoutdlg");
		assertEquals("登出|你确定要登出吗?", shown(dlg));
		AccountSteps.tap(dlg.getOKButton());
		ActivityGuide guide = (ActivityGuide) next(main, 5000);
		Phone.run(300);
		assertEquals("登录", title(guide));
		assertEquals(PHONE, text(guide, R.id.login_edit_phone));
		// Logging out keeps the phone number in the login form but clears the stored password.
		assertEquals("", app._config.getPassword());
	}
}
