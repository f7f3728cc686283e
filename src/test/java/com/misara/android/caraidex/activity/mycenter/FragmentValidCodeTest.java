/*
 * Robolectric tests of the phone-verification page that ActivityMyCenter shows for extra 1.
 * verify() logs in, starts that screen, checks that a code is sent automatically and that the send
 * button counts down, and returns the activity. newProcess resets the static auto-send flag before
 * each test, and close tears the screen down after each one. The tests deliver an SMS through
 * Phone.sms and check how the page fills the code field and what it sends to the server.
 */
package com.misara.android.caraidex.activity.mycenter;

import static com.misara.android.caraidex.activity.mycenter.Center.PHONE;
import static com.misara.android.caraidex.activity.mycenter.Center.tap;
import static com.misara.android.caraidex.activity.mycenter.Center.text;
import static com.misara.android.caraidex.activity.mycenter.Center.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FragmentValidCodeTest {

	private ActivityController<ActivityMyCenter> _screen;

	/** A new process sends the code by itself once. */
	@Before
	public void newProcess() {
		// Static state outlives a single test in the same JVM, so the flag is reset here to let
		// each test start the way a fresh process would.
		ReflectionHelpers.setStaticField(FragmentValidCode.class, "s_autoSend", true);
	}

	/** The screen as ActivityMyCenter shows it for extra 1; nothing in the app starts it. */
	private Activity verify() {
		ActivityMain main = Center.login().get();
		// Kept in a field so close can take the activity through pause, stop and destroy.
		_screen = Robolectric.buildActivity(ActivityMyCenter.class,
				new Intent(main, ActivityMyCenter.class).putExtra("ActivityMyCenter", 1)).setup();
		Activity center = _screen.get();
		assertEquals("验证手机号码", title(center).getTitle().getText().toString());
		// The code goes out by itself once per process, and the button counts down.
		assertTrue(Phone.runUntil(() -> text(center, R.id.register2_btn_getcode).startsWith("重发验证码("), 20000));
		// The send button stays disabled while its countdown runs.
		assertFalse(center.findViewById(R.id.register2_btn_getcode).isEnabled());
		String first = text(center, R.id.register2_btn_getcode);
		// Waits until the label sorts lower than the first one read; for example "重发验证码(59)"
		// followed by "重发验证码(58)" compares lower.
		assertTrue(Phone.runUntil(() -> text(center, R.id.register2_btn_getcode).compareTo(first) < 0, 10000));
		return center;
	}

	/** Its countdown runs on AsyncTask's one thread until the screen pauses. */
	@After
	public void close() {
		_screen.pause().stop().destroy();
	}

	private static String sms(String code) {
		// Builds an SMS text with the code in square brackets, in the form the page reads the code
		// from.
		return "您的验证码是[" + code + "],10分钟内有效。";
	}

	@Test
	public void theCodeFromTheSmsVerifiesThePhone() {
		Activity center = verify();
		String code = Phone.server().sentCode(PHONE);
		// A matching code from this sender fills the field by itself and completes verification
		// without tapping next; the screen then finishes.
		Phone.sms("10690000", sms(code));
		assertEquals(code, text(center, R.id.register2_edit_code));
		assertTrue(Phone.runUntil(() -> "验证完成!".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertTrue(center.isFinishing());
	}

	@Test
	public void aMissingOrWrongCodeIsNotSent() {
		Activity center = verify();
		String code = Phone.server().sentCode(PHONE);
		// Uses a six-digit code that is sure to differ from the real one.
		Phone.sms("10690000", sms("000000".equals(code) ? "111111" : "000000"));
		// An SMS with a wrong code leaves the field empty.
		assertEquals("", text(center, R.id.register2_edit_code));
		tap(center, R.id.register2_btn_next);
		assertEquals("请输入你的验证码!", ShadowToast.getTextOfLatestToast());
		((EditText) center.findViewById(R.id.register2_edit_code)).setText(code + "1");
		tap(center, R.id.register2_btn_next);
		assertEquals("你输入的验证码不正确", ShadowToast.getTextOfLatestToast());
		Phone.run(500);
		// Neither a failed check nor the wait asks the server for a new code: the code it last
		// sent is unchanged.
		assertEquals(code, Phone.server().sentCode(PHONE));
	}
}
