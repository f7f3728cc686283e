/*
 * Robolectric tests of the credit-card screen. One test shows a bound card and unbinds it. The
 * other walks the bind form's field checks and then opens the bank page in a WebView. Whether
 * PHONE's card is bound is set directly on the test server. seedCardBound sets it back to bound
 * after every test, so a test starts with a bound card unless it changes that first.
 */
package com.misara.android.caraidex.activity.mycenter;

import static com.misara.android.caraidex.activity.mycenter.Center.PHONE;
import static com.misara.android.caraidex.activity.mycenter.Center.back;
import static com.misara.android.caraidex.activity.mycenter.Center.open;
import static com.misara.android.caraidex.activity.mycenter.Center.tap;
import static com.misara.android.caraidex.activity.mycenter.Center.text;
import static com.misara.android.caraidex.activity.mycenter.Center.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zenvetra.library.common.dialog.MessageDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyCardTest {

	@After
	public void seedCardBound() {
		// Restores the bound state after each test, including the test that unbinds the card, so
		// test order does not matter.
		Phone.server().setCardBound(PHONE, true);
	}

	@Test
	public void theBoundCardIsShownAndUnbound() {
		ActivityController<ActivityMain> main = Center.login();
		Activity center = open(main, R.id.mycenter_btn_mycard);
		assertEquals("信用卡详情", title(center).getTitle().getText().toString());
		assertEquals("招商银行", text(center, R.id.card_text_bankname));
		// The card number shown must equal the server's BankCodeNo for the logged-in user.
		assertEquals(Center.call("User", "GetInfo").optJSONObject("Result").optString("BankCodeNo"), text(center, R.id.card_text_bankcard));

		tap(center, R.id.card_btn_unbind);
		// The unbind result arrives asynchronously as a dialog tagged "messageDlg", so the test
		// waits for that fragment before reading it.
		assertTrue(Phone.runUntil(() -> ((ActivityMyCenter) center).getSupportFragmentManager().findFragmentByTag("messageDlg") != null, 20000));
		MessageDlgFragment dlg = (MessageDlgFragment) ((ActivityMyCenter) center).getSupportFragmentManager().findFragmentByTag("messageDlg");
		assertEquals("解除绑定成功!", dlg.getContent());
		AccountSteps.tap(dlg.getOKButton());
		back(main, center, 2);
		// Back on the main tab, the card entry must switch to its unbound label.
		assertTrue(Phone.runUntil(() -> text(main.get(), R.id.mycenter_btn_mycard).equals("未绑定"), 20000));
	}

	@Test
	public void theBindFormChecksItsFieldsThenOpensTheBankPage() {
		// Set before login so the screen opens in its not-yet-bound state.
		Phone.server().setCardBound(PHONE, false);
		ActivityController<ActivityMain> main = Center.login();
		Activity center = open(main, R.id.mycenter_btn_mycard);
		assertEquals("信用卡尚未进行绑定", text(center, R.id.card_text_bindstate));
		tap(center, R.id.card_btn_jumptobind);
		assertEquals("信用卡绑定", title(center).getTitle().getText().toString());

		// ID number rules as exercised here: 17 characters are rejected, as are an X in the middle
		// and an uppercase Y at the end, while 18 characters ending in lowercase x pass. A
		// 10-digit phone starting with 2 is rejected.
		Object[][] steps = { { R.id.bindcard_edit_name, "", "名字不能为空!" },
				{ R.id.bindcard_edit_name, "张三", "请输入您的身份证号!" },
				{ R.id.bindcard_edit_personid, "31010119800101123", "您输入的身份证号有误!" },
				{ R.id.bindcard_edit_personid, "3101011980010X1234", "您输入的身份证号有误!" },
				{ R.id.bindcard_edit_personid, "31010119800101123Y", "您输入的身份证号有误!" },
				{ R.id.bindcard_edit_personid, "31010119800101123x", "请输入您的开户预存电话!" },
				{ R.id.bindcard_edit_phone, "2380013800", "请输入您的开户预存电话有误!" } };
		for (Object[] step : steps) {
			((EditText) center.findViewById((Integer) step[0])).setText((String) step[1]);
			AccountSteps.tap(title(center).getRightButton());
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		((EditText) center.findViewById(R.id.bindcard_edit_phone)).setText("13912345678");
		AccountSteps.tap(title(center).getRightButton());
		// With every field valid, submitting opens the bank page as a separate activity.
		Activity bank = Phone.follow(center);
		assertEquals("信用卡绑定", title(bank).getTitle().getText().toString());
		// The page URL carries the account phone, the bound phone, the URL-encoded name and the ID
		// number as query parameters.
		assertEquals("http://www.carpay.example/Pay/BoundOrderWap?merchantUserId=" + PHONE
				+ "&mobileNum=13912345678&userName=%E5%BC%A0%E4%B8%89&idNum=31010119800101123x",
				shadowOf((WebView) bank.findViewById(R.id.alipay_webview_pay)).getLastLoadedUrl());

		// The bank (not here) bound the card.
		Phone.server().setCardBound(PHONE, true);
		// Backs out of the bank page, the bind form and the card screen in turn; the short run
		// lets the first navigation finish before the next tap.
		AccountSteps.tap(title(bank).getLeftButton());
		AccountSteps.tap(title(center).getLeftButton());
		Phone.run(200);
		AccountSteps.tap(title(center).getLeftButton());
		back(main, center, 2);
		// The main tab must pick up the bound state that was set on the server while the bank page
		// was open.
		assertTrue(Phone.runUntil(() -> text(main.get(), R.id.mycenter_btn_mycard).equals("已绑定"), 20000));
	}
}
