/*
 * Robolectric tests of the quick-order flow used without logging in. A contact form with an
 * address taken from the location fix leads to the SMS code page, and a correct code places a
 * drive order marked IsQuick. firstOpening resets the static auto-send flag before each test so
 * the code page requests a code by itself. open builds the activity directly from an Intent.
 */
package com.misara.android.caraidex.activity.quickuse;

import static com.misara.android.caraidex.activity.usecar.UseCarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.misara.android.caraidex.activity.usecar.UseCarSteps;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityQuickUseTest {
	/**
	 * Guest number whose sent code is read back from the test server.
	 */
	private static final String GUEST = "13900139000";

	/** The code page asks for a code by itself the first time the app opens it. */
	@Before
	public void firstOpening() {
		ReflectionHelpers.setStaticField(FragmentQuickuseCheck.class, "s_autoSend", true);
	}

	/** As ActivityGuide.jumpToQuickUse starts it, without login: contact and located address, the SMS code, CreateDriveOrder with IsQuick. */
	@Test
	public void quickOrderIsSentWithTheSmsCode() {
		// Sets a position and waits for the application's location fix, so the address field is
		// prefilled when the form opens.
		Phone.setPosition(31.2317, 121.4726);
		final CarAidApplication app = (CarAidApplication) RuntimeEnvironment.getApplication();
		assertTrue(Phone.runUntil(() -> app._myLocation != null, 10000)); // located while on the login screen
		final ActivityQuickUse a = open();
		assertEquals("快速使用", title(a));
		assertEquals("上海市黄浦区人民大道", text(a, R.id.quickuse_edit_addr));
		type(a, R.id.quickuse_edit_name, "王先生");
		type(a, R.id.quickuse_edit_phone, GUEST);
		tap(a, R.id.quickuse_btn_send);

		assertEquals("验证手机号码", title(a));
		// The code page names the number the code was sent to.
		assertEquals("你的手机号" + GUEST + "将收到我们下发的短信验证码", text(a, R.id.register2_text_content));
		assertTrue(Phone.runUntil(() -> text(a, R.id.register2_btn_getcode).startsWith("重发验证码("), 10000));
		// The next button rejects first an empty code and then a wrong one, each with its own
		// toast.
		tap(a, R.id.register2_btn_next);
		assertEquals("请输入你的验证码!", toast());
		type(a, R.id.register2_edit_code, "abc");
		tap(a, R.id.register2_btn_next);
		assertEquals("你输入的验证码不正确", toast());

		type(a, R.id.register2_edit_code, Phone.server().sentCode(GUEST));
		tap(a, R.id.register2_btn_next);
		// A correct code sends the order; the next button then shows the waiting-for-driver text.
		assertTrue(Phone.runUntil(() -> text(a, R.id.register2_btn_next).equals("等待司机联系"), 10000));
		assertEquals("发送成功,请等待司机联系!", toast());
		// The order sent must carry the quick flag.
		assertTrue(a._orderInfo.IsQuick);

		tap(a, R.id.title_btn_left); // 上一步, which also ends the code countdown
		// Going back keeps the contact details already entered.
		assertEquals("王先生", text(a, R.id.quickuse_edit_name));
	}

	/** FragmentQuickuseInfo's checks, in order: name, phone, a valid phone, the address (no fix to fill it in). */
	@Test
	public void contactNeedsNameValidPhoneAndAddress() {
		ActivityQuickUse a = open();
		tap(a, R.id.quickuse_btn_send);
		assertEquals("请输入姓名", toast());
		type(a, R.id.quickuse_edit_name, "王先生");
		tap(a, R.id.quickuse_btn_send);
		assertEquals("请输入联系方式", toast());
		// A 10-digit number passes the empty check but fails the phone-format check.
		type(a, R.id.quickuse_edit_phone, "1390013900");
		tap(a, R.id.quickuse_btn_send);
		assertEquals("请输入正确的电话号码!", toast());
		type(a, R.id.quickuse_edit_phone, GUEST);
		tap(a, R.id.quickuse_btn_send);
		// No location fix was waited for here, so the address is still empty and the form stays on
		// its first page.
		assertEquals("请输入出发地点", toast());
		assertEquals("快速使用", title(a));
	}

	private static ActivityQuickUse open() {
		return Robolectric.buildActivity(ActivityQuickUse.class, new Intent(RuntimeEnvironment.getApplication(), ActivityQuickUse.class)).setup().get();
	}

	@Test
	public void aCodeForOneNumberDoesNotVerifyAnother() {
		Phone.setPosition(31.2317, 121.4726);
		final CarAidApplication app = (CarAidApplication) RuntimeEnvironment.getApplication();
		assertTrue(Phone.runUntil(() -> app._myLocation != null, 10000));
		final ActivityQuickUse a = open();
		type(a, R.id.quickuse_edit_name, "王先生");
		type(a, R.id.quickuse_edit_phone, GUEST);
		tap(a, R.id.quickuse_btn_send);
		assertTrue(Phone.runUntil(() -> text(a, R.id.register2_btn_getcode).startsWith("重发验证码("), 10000));
		// The code that was sent for GUEST, later tried against another number.
		String code = Phone.server().sentCode(GUEST);

		tap(a, R.id.title_btn_left); // 上一步, to another number within the minute
		type(a, R.id.quickuse_edit_phone, "13900139001");
		tap(a, R.id.quickuse_btn_send);
		assertEquals("你的手机号13900139001将收到我们下发的短信验证码", text(a, R.id.register2_text_content));
		// The first number's code is entered for the second number.
		type(a, R.id.register2_edit_code, code);
		tap(a, R.id.register2_btn_next);
		// Allows time for the asynchronous check; it ends with the code-error toast and the
		// contact form's title.
		Phone.run(2000);
		assertEquals("获取验证码异常!", toast());
		assertEquals("快速使用", title(a));
	}
}
