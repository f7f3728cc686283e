/*
 * Checks that ActivityMore shows the right title and text for pages opened from three places: the
 * 更多 tab of ActivityMain, the agreement link on register step three, and the two links of the
 * bind-card screen. Each case taps the entry, follows the started activity, and compares its title
 * and content with string resources through assertPage. It then closes the page and checks that
 * the opener is showing again. The tab case hands the cancelled result back to main by hand with
 * receiveResult.
 */
package com.misara.android.caraidex.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 36: the text pages of ActivityMore, from the 更多 tab, the register screen and the bind-card screen. */
@RunWith(RobolectricTestRunner.class)
public class MorePagesTest {

	/** 活动详情, 活动新闻, 帮助, 代驾服务协议 from the 更多 tab; the title's back returns to the tab. */
	@Test
	public void textPagesOfTheMoreTabAndBackToTheTab() {
		// Tab 2 is the 更多 tab.
		ActivityMain main = LoggedIn.onTab(2);
		// Each row holds the entry's view id, the expected title resource and the expected content
		// resource.
		int[][] pages = { { R.id.more_btn_activedes, R.string.more_activedes_title, R.string.more_activedes_content },
				{ R.id.more_btn_activenews, R.string.more_activenews_title, R.string.more_activenews_content },
				{ R.id.more_btn_help, R.string.more_help_title, R.string.more_help_content },
				{ R.id.more_btn_protocol, R.string.more_protocol_title, R.string.more_protocol_content } };
		for (int[] page : pages) {
			LoggedIn.tap(main.findViewById(page[0]));
			// The started intent is read before following it, because receiveResult needs that
			// same intent to route the result.
			Intent opened = shadowOf(main).peekNextStartedActivity();
			Activity more = LoggedIn.follow(main);
			assertPage(more, page[1], page[2]);
			// The title's left button closes the page.
			AccountSteps.tap(((CustomTitle) more.findViewById(R.id.common_customtitle)).getLeftButton());
			assertTrue(more.isFinishing());
			shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
			Phone.run(300);
			// After the page closes, the tab host is still on the 更多 tab.
			assertEquals(2, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		}
	}

	/** The agreement link of the register screen (R3, after phone and code); back returns to R3. */
	@Test
	public void agreementFromTheRegisterScreenAndBack() {
		Phone.setPosition(AccountSteps.LAT, AccountSteps.LON);
		// Reaches register step three the short way: the code is copied from
		// guide._registerInfo.Code instead of arriving by SMS.
		ActivityGuide guide = AccountSteps.guide(ActivityGuide.s_showLogin);
		AccountSteps.tap(guide.findViewById(R.id.login_btn_register));
		Phone.run(600);
		((EditText) guide.findViewById(R.id.register1_edit_phone)).setText("13900139036");
		AccountSteps.tap(((CustomTitle) guide.findViewById(R.id.common_customtitle)).getRightButton());
		// The wait needs both the step-two field and a non-empty code, since the code is typed
		// next.
		assertTrue(Phone.runUntil(() -> guide.findViewById(R.id.register2_edit_code) != null && !guide._registerInfo.Code.isEmpty(), 20000));
		Phone.run(600);
		((EditText) guide.findViewById(R.id.register2_edit_code)).setText(guide._registerInfo.Code);
		AccountSteps.tap(((CustomTitle) guide.findViewById(R.id.common_customtitle)).getRightButton());
		Phone.run(600);

		AccountSteps.tap(guide.findViewById(R.id.register3_text_click));
		Activity more = LoggedIn.follow(guide);
		assertPage(more, R.string.more_protocol_title, R.string.more_protocol_content);
		// Back closes the agreement page; the guide stays open with step three's register button
		// still shown.
		back(more);
		assertTrue(more.isFinishing());
		assertFalse(guide.isFinishing());
		assertTrue(guide.findViewById(R.id.register3_btn_register).isShown());
	}

	/** The two links of the bind-card screen (a user with no card: 信用卡 → 开始绑定信用卡); back returns to it. */
	@Test
	public void authorizationAndAgreementFromTheBindCardScreen() {
		// The seed user is set to have no card so the card screen offers binding; the finally
		// block restores the bound card for other tests.
		Phone.server().setCardBound("13800138000", false);
		try {
			ActivityMain main = LoggedIn.onTab(1);
			LoggedIn.tap(main.findViewById(R.id.mycenter_btn_mycard));
			Activity center = LoggedIn.follow(main);
			LoggedIn.tap(center.findViewById(R.id.card_btn_jumptobind));
			Phone.run(600);
			// Rows are link view id, title resource and content resource.
			int[][] links = { { R.id.bindcar_text_authorize, R.string.more_authorizeprotocol_title, R.string.more_authorizeprotocol_content },
					{ R.id.bindcar_text_usecarprotocol, R.string.more_protocol_title, R.string.more_protocol_content } };
			for (int[] link : links) {
				AccountSteps.tap(center.findViewById(link[0]));
				Activity more = LoggedIn.follow(center);
				assertPage(more, link[1], link[2]);
				back(more);
				assertTrue(more.isFinishing());
				// The bind form is still shown after each page closes.
				assertTrue(center.findViewById(R.id.bindcard_edit_name).isShown());
			}
		} finally {
			Phone.server().setCardBound("13800138000", true);
		}
	}

	/**
	 * Fails unless the activity is ActivityMore and its title and content text equal the given
	 * string resources.
	 */
	private static void assertPage(Activity more, int title, int content) {
		assertEquals(ActivityMore.class, more.getClass());
		assertEquals(more.getString(title), ((CustomTitle) more.findViewById(R.id.common_customtitle)).getTitle().getText().toString());
		assertEquals(more.getString(content), ((TextView) more.findViewById(R.id.moretext_text_content)).getText().toString());
	}

	/**
	 * Both key down and key up are sent, then the app runs so the close takes effect.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Phone.run(300);
	}
}
