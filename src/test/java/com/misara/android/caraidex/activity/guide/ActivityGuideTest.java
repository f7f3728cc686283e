/*
 * Exercises ActivityGuide's intro pager and login screen through the AccountSteps helpers (guide,
 * click, type, toast, login, title) and the Phone harness, which sets the device position and
 * advances the app. Each test opens the guide with an s_initType extra, sets a position where the
 * login must go through, and asserts on titles, toasts and started activities. progress reads the
 * text of a shown ProgressDlgFragment, so a wait can watch the loading step come and go.
 */
package com.misara.android.caraidex.activity.guide;

import static com.misara.android.caraidex.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenvetra.library.common.dialog.ProgressDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class ActivityGuideTest {
	@Test
	public void introPagesThroughFourPagesAndOpensLoginOrRegister() {
		ActivityGuide guide = guide(ActivityGuide.s_showGuide);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_verticalpage_view);
		Set<String> seen = new HashSet<String>();
		// Each page is selected without animation and the text of every child the pager holds is
		// collected; the set drops pages seen more than once.
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			Phone.run(100);
			for (int c = 0; c < pager.getChildCount(); c++)
				seen.add(((TextView) pager.getChildAt(c).findViewById(R.id.verticalpage_text_des)).getText().toString());
		}
		// Exactly these four descriptions must have been shown, with none missing and no others.
		assertEquals(new HashSet<String>(Arrays.asList("信用卡支付\n先用后付等您来体验", "每次选择   都是美好", "以前你等车 现在车等你!", "车友助理   更美好  更自然")), seen);

		click(guide, R.id.guide_btn_login);
		assertEquals("登录", title(guide));
		// Back from the login screen returns to the intro, so its register button can be tapped
		// next.
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Phone.run(200);
		click(guide, R.id.guide_btn_register);
		assertEquals("会员注册", title(guide));
		assertEquals(View.VISIBLE, guide.findViewById(R.id.register1_edit_phone).getVisibility());
	}

	@Test
	public void loginOpensTheMainScreen() {
		// The position is set before the screen opens, so the login does not stop at the location
		// failure.
		Phone.setPosition(LAT, LON);
		ActivityGuide guide = guide(ActivityGuide.s_showLogin);
		assertEquals("登录", title(guide));
		ActivityMain main = login(guide, PHONE, PASSWORD);
		Phone.run(500);
		assertEquals("找代驾", title(main));
		assertFalse(main.isFinishing());
	}

	@Test
	public void loginChecksPhoneAndPasswordBeforeAnyCall() {
		Phone.setPosition(LAT, LON);
		ActivityGuide guide = guide(ActivityGuide.s_showLogin);
		// Each row is phone, password and expected toast: an empty phone, a ten-digit phone, an
		// eleven-digit phone starting with 12, and a single-space password, which counts as empty.
		String[][] cases = { { "", PASSWORD, "电话号码不能为空!" }, { "1380013800", PASSWORD, "请输入正确的电话号码!" },
				{ "12800138000", PASSWORD, "请输入正确的电话号码!" }, { PHONE, " ", "密码不能为空!" } };
		for (String[] c : cases) {
			type(guide, R.id.login_edit_phone, c[0]);
			type(guide, R.id.login_edit_password, c[1]);
			click(guide, R.id.login_btn_login);
			assertTrue(c[2], toast(c[2], 1000));
		}
		// No activity was started across all four rejected attempts.
		assertEquals(null, shadowOf(guide).peekNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersError() {
		Phone.setPosition(LAT, LON);
		ActivityGuide guide = guide(ActivityGuide.s_showLogin);
		type(guide, R.id.login_edit_phone, PHONE);
		type(guide, R.id.login_edit_password, "654321");
		click(guide, R.id.login_btn_login);
		// The larger budget covers the round trip to the server, whose error text is shown as the
		// toast.
		assertTrue(toast("密码错误", 15000));
		Phone.run(1500);
		// After the refusal the guide stays open on its login screen.
		assertFalse(guide.isFinishing());
		assertEquals("登录", title(guide));
	}

	/** No fix yet: the login is not sent; the fix that comes later loads the city's service data, and the login screen stays, with nobody logged in. */
	@Test
	public void loginWithoutAFixAsksToRetryAndTheLateFixLoadsTheCitysData() {
		// No position is set here, so the first login attempt is refused locally.
		ActivityGuide guide = guide(ActivityGuide.s_showLogin);
		CarAidApplication app = (CarAidApplication) guide.getApplication();
		type(guide, R.id.login_edit_phone, PHONE);
		type(guide, R.id.login_edit_password, PASSWORD);
		click(guide, R.id.login_btn_login);
		assertTrue(toast("定位失败!请重试", 1000));

		Phone.setPosition(LAT, LON);
		// Once the position arrives, the progress dialog shows the loading text while the city's
		// data is fetched.
		assertTrue(Phone.runUntil(() -> progress(guide).equals("获取数据..."), 15000));
		assertTrue(Phone.runUntil(() -> app._usecarPriceMgr != null, 20000));
		// runUntil returning false means the guide did not finish within the budget.
		assertFalse(Phone.runUntil(guide::isFinishing, 2000));
		// An empty string from progress means no progress dialog view is left.
		assertEquals("", progress(guide));
		assertEquals(null, shadowOf(guide).peekNextStartedActivity());
		assertEquals("上海市", app._usecarPriceMgr.getCity());
		assertTrue(app._user.getLocalService().localHaveDrive());
		// With the city's data loaded, a second login goes through to ActivityMain.
		assertEquals(ActivityMain.class, login(guide, PHONE, PASSWORD).getClass());
	}

	/**
	 * Returns the content text of the first ProgressDlgFragment that has a view, or "" when none
	 * is shown.
	 */
	private static String progress(ActivityGuide guide) {
		for (Object f : guide.getSupportFragmentManager().getFragments())
			if (f instanceof ProgressDlgFragment && ((ProgressDlgFragment) f).getView() != null)
				return ((TextView) ((ViewGroup) ((ProgressDlgFragment) f).getView()).findViewById(R.id.dlgprogress_text_content)).getText().toString();
		return "";
	}
}
