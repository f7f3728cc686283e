/*
 * Walks ActivityGuide's registration and forgotten-password flows through their three steps
 * (phone, code, then password and name). The Phone harness delivers SMS and exposes the code the
 * server side sent. codeArrived is the synchronisation point: it waits until the code recorded for
 * the number equals guide._registerInfo.Code, so later steps type or receive the code the app
 * holds. Each test uses its own number, and registered(...) marks a number as taken before or
 * during a flow.
 */
package com.misara.android.caraidex.activity.guide;

import static com.misara.android.caraidex.activity.AccountSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zenvetra.library.common.utils.Md5;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/** R1 → R2 with the code that the SMS brings → R3 → Register → the login screen logs in by itself. */
	@Test
	public void registerWithTheCodeFromTheSmsThenLogsIn() {
		// A position is needed because a successful register ends in a login, which requires one.
		Phone.setPosition(LAT, LON);
		String phone = "13900001111";
		ActivityGuide guide = guide(ActivityGuide.s_showGuide);
		click(guide, R.id.guide_btn_register);
		type(guide, R.id.register1_edit_phone, phone);
		// The title's right button moves on from step one and asks for a code.
		click(guide, R.id.title_btn_right);
		// Step two exists once its code field can be found.
		assertTrue(Phone.runUntil(() -> guide.findViewById(R.id.register2_edit_code) != null, 15000));
		assertEquals("验证码已发送到" + phone + "。", text(guide, R.id.register2_text_content));
		String code = codeArrived(guide, phone);

		// The SMS carries the code in brackets; the app takes it from there and moves to step
		// three with the phone filled in, as the next assert checks.
		Phone.sms("1069000000", "您的验证码是[" + code + "],10分钟内有效。");
		Phone.run(300);
		assertEquals(phone, text(guide, R.id.register3_edit_phone));
		type(guide, R.id.register3_edit_password, "abc1234");
		type(guide, R.id.register3_edit_name, "李四");
		click(guide, R.id.register3_btn_register);
		// next waits for the activity the guide starts; a finished registration lands on
		// ActivityMain.
		ActivityMain main = (ActivityMain) next(guide, 20000);
		Phone.run(500);
		assertEquals("找代驾", title(main));
	}

	@Test
	public void eachStepHintsAtWhatIsMissingOrWrong() {
		ActivityGuide guide = guide(ActivityGuide.s_showGuide);
		click(guide, R.id.guide_btn_register);
		// Each row is input and expected toast: empty, too short, and the already registered seed
		// phone, which needs the server and so gets the longer budget.
		String[][] r1 = { { "", "请输入你的电话号码!" }, { "123", "请输入正确的电话号码!" }, { PHONE, "该号码已经注册过了!" } };
		for (String[] c : r1) {
			type(guide, R.id.register1_edit_phone, c[0]);
			click(guide, R.id.title_btn_right);
			assertTrue(c[1], toast(c[1], 15000));
			// The right button still reading "下一步" shows that the guide stayed on step one after
			// the refusal.
			assertEquals("下一步", text(guide, R.id.title_btn_right));
		}
		String phone = "13900002222";
		type(guide, R.id.register1_edit_phone, phone);
		click(guide, R.id.title_btn_right);
		assertTrue(Phone.runUntil(() -> guide.findViewById(R.id.register2_edit_code) != null, 15000));
		String code = codeArrived(guide, phone);
		// An empty code and a wrong five-digit code are both refused locally, so a short budget
		// suffices.
		String[][] r2 = { { "", "请输入你的验证码!" }, { "12345", "你输入的验证码不正确" } };
		for (String[] c : r2) {
			type(guide, R.id.register2_edit_code, c[0]);
			click(guide, R.id.title_btn_right);
			assertTrue(c[1], toast(c[1], 1000));
		}
		// The correct code moves on to step three.
		type(guide, R.id.register2_edit_code, code);
		click(guide, R.id.title_btn_right);
		// Rows are password, name and toast: empty password, five characters, then a valid
		// password with an empty name.
		String[][] r3 = { { "", "王五", "请输入你的密码" }, { "12345", "王五", "密码必须大于6位数" }, { "123456", "", "请重复输入你的称呼" } };
		for (String[] c : r3) {
			type(guide, R.id.register3_edit_password, c[0]);
			type(guide, R.id.register3_edit_name, c[1]);
			click(guide, R.id.register3_btn_register);
			assertTrue(c[2], toast(c[2], 1000));
		}

		// A second guide on the login screen checks the forgotten-password path, where an
		// unregistered number is refused.
		ActivityGuide login = guide(ActivityGuide.s_showLogin);
		click(login, R.id.login_btn_getpwd);
		assertEquals("忘记密码", title(login));
		type(login, R.id.register1_edit_phone, "13900009999");
		click(login, R.id.title_btn_right);
		assertTrue(toast("该号码未注册,请先注册!", 15000));
	}

	/** 忘记密码: R1 → R2 with the code typed → R3 "提交" → Update → logs in with the new password. */
	@Test
	public void forgottenPasswordIsResetThenLogsIn() throws Exception {
		Phone.setPosition(LAT, LON);
		String phone = "13900003333";
		// The number is registered with a first password before the reset flow starts.
		registered(phone, "111111");
		ActivityGuide guide = guide(ActivityGuide.s_showLogin);
		click(guide, R.id.login_btn_getpwd);
		type(guide, R.id.register1_edit_phone, phone);
		click(guide, R.id.title_btn_right);
		assertTrue(Phone.runUntil(() -> guide.findViewById(R.id.register2_edit_code) != null, 15000));
		assertEquals("忘记密码", title(guide));
		type(guide, R.id.register2_edit_code, codeArrived(guide, phone));
		click(guide, R.id.title_btn_right);
		// In reset mode the step-three button reads "提交" instead of the register label.
		assertEquals("提交", text(guide, R.id.register3_btn_register));
		type(guide, R.id.register3_edit_password, "222222");
		type(guide, R.id.register3_edit_name, "测试");
		click(guide, R.id.register3_btn_register);
		ActivityMain main = (ActivityMain) next(guide, 20000);
		Phone.run(500);
		assertEquals("找代驾", title(main));
		// A direct Login call with the MD5 of the new password confirms the server holds it.
		assertTrue(call("User", "Login", "userId", phone, "password", Md5.string2MD5("222222")).getBoolean("Success"));
	}

	/** Back from the dialer (the screen paused and resumed): the code that the SMS brings still goes on. */
	@Test
	public void codeSentBeforeAPauseStillGoesOn() {
		String phone = "13900004444";
		ActivityController<ActivityGuide> c = Robolectric.buildActivity(ActivityGuide.class,
				new Intent().putExtra(ActivityGuide.s_initType, ActivityGuide.s_showGuide)).setup();
		ActivityGuide guide = c.get();
		Phone.run(200);
		click(guide, R.id.guide_btn_register);
		type(guide, R.id.register1_edit_phone, phone);
		click(guide, R.id.title_btn_right);
		assertTrue(Phone.runUntil(() -> guide.findViewById(R.id.register2_edit_code) != null, 15000));
		String code = codeArrived(guide, phone);
		// Simulates leaving for another app and coming back while the code is pending.
		c.pause().stop().restart().start().resume();
		// Gives the code held by the app up to the budget to change after the resume. The result
		// is not asserted, so the test only requires that the SMS with the earlier code still
		// moves to step three.
		Phone.runUntil(() -> !code.equals(guide._registerInfo.Code), 3000);
		Phone.sms("1069000000", "您的验证码是[" + code + "],10分钟内有效。");
		Phone.run(300);
		assertEquals(phone, text(guide, R.id.register3_edit_phone));
	}

	/** The number is registered from another device meanwhile: the refusal hides the progress and the button takes a tap again. */
	@Test
	public void refusedRegisterHidesTheProgress() {
		String phone = "13900005555";
		ActivityGuide guide = guide(ActivityGuide.s_showGuide);
		click(guide, R.id.guide_btn_register);
		type(guide, R.id.register1_edit_phone, phone);
		click(guide, R.id.title_btn_right);
		assertTrue(Phone.runUntil(() -> guide.findViewById(R.id.register2_edit_code) != null, 15000));
		type(guide, R.id.register2_edit_code, codeArrived(guide, phone));
		click(guide, R.id.title_btn_right);
		// The number is taken between reaching step three and tapping register, so the server
		// refuses the register call.
		registered(phone, "111111");
		type(guide, R.id.register3_edit_password, "abc1234");
		type(guide, R.id.register3_edit_name, "李四");
		click(guide, R.id.register3_btn_register);
		assertTrue(toast("该号码已经注册过了", 15000));
		Phone.run(300);
		// After the refusal the register button is enabled and no progress dialog remains.
		assertTrue(guide.findViewById(R.id.register3_btn_register).isEnabled());
		assertNull(guide.getSupportFragmentManager().findFragmentByTag("progressDlg"));
	}

	/** Waits until the app has the code that the stand-in sent (GetValidateCode answers it), and returns it. */
	private static String codeArrived(ActivityGuide guide, String phone) {
		// sentCode is checked for null before equals, since no code may have been sent yet when
		// polling starts.
		assertTrue(Phone.runUntil(() -> Phone.server().sentCode(phone) != null && Phone.server().sentCode(phone).equals(guide._registerInfo.Code), 15000));
		return Phone.server().sentCode(phone);
	}
}
