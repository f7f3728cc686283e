/*
 * Robolectric tests of the recharge flow reached from the user centre, covering a voucher code, an
 * Alipay web payment and a membership purchase. rechargeType opens the type screen and picks one
 * type. ok fills the single input and confirms. leave backs out to the main tab. Each test checks
 * the balance or membership shown on the main tab against what the server now reports.
 */
package com.misara.android.caraidex.activity.mycenter;

import static com.misara.android.caraidex.activity.mycenter.Center.PHONE;
import static com.misara.android.caraidex.activity.mycenter.Center.back;
import static com.misara.android.caraidex.activity.mycenter.Center.call;
import static com.misara.android.caraidex.activity.AccountSteps.callWith;
import static com.misara.android.caraidex.activity.mycenter.Center.open;
import static com.misara.android.caraidex.activity.mycenter.Center.tap;
import static com.misara.android.caraidex.activity.mycenter.Center.text;
import static com.misara.android.caraidex.activity.mycenter.Center.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zenvetra.library.common.dialog.MessageDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

	private static double balance() throws Exception {
		// Reads the balance from the server's user info so expected values do not depend on
		// earlier tests.
		return call("User", "GetInfo").getJSONObject("Result").getDouble("Balance");
	}

	private static Activity rechargeType(ActivityController<ActivityMain> main, int button) {
		Activity center = open(main, R.id.mycenter_btn_pay);
		assertEquals("充值类型", title(center).getTitle().getText().toString());
		tap(center, button);
		return center;
	}

	private static void ok(Activity center, String value) {
		((EditText) center.findViewById(R.id.userpay_edit_content)).setText(value);
		tap(center, R.id.userpay_btn_ok);
	}

	/** Back through the recharge types to the tab. */
	private static void leave(ActivityController<ActivityMain> main, Activity center) {
		// The first left tap returns from the input screen to the type list, the short run lets
		// that finish, and the second tap leaves the type list.
		AccountSteps.tap(title(center).getLeftButton());
		Phone.run(200);
		AccountSteps.tap(title(center).getLeftButton());
		back(main, center, 2);
	}

	@Test
	public void aVoucherCodeRaisesTheBalance() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		// Read before recharging; the main tab must end up showing this balance plus 100.
		double before = balance();
		Activity center = rechargeType(main, R.id.selectpay_btn_preferential);
		assertEquals("优惠券充值", title(center).getTitle().getText().toString());

		ok(center, "CZ100B002");
		assertTrue(Phone.runUntil(() -> "充值成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
		Phone.run(200);
		// After a successful recharge the screen returns to the type list by itself.
		assertEquals("充值类型", title(center).getTitle().getText().toString());
		AccountSteps.tap(title(center).getLeftButton());
		back(main, center, 2);
		// The label joins Java's double string with the currency text; for example a balance of
		// 50.0 must become "余额:150.0 元".
		assertTrue(Phone.runUntil(() -> text(main.get(), R.id.mycenter_btn_pay).equals("余额:" + (before + 100) + " 元"), 20000));
	}

	@Test
	public void aBadCodeIsRefusedAndASessionTakenElsewhereLogsOut() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		Activity center = rechargeType(main, R.id.selectpay_btn_preferential);
		ok(center, "");
		assertEquals("请输入优惠券编号!", ShadowToast.getTextOfLatestToast());
		// Redeems this code directly on the server first, so the app's own attempt finds it
		// already used.
		call("User", "Recharge", "no", "YH30C002", "money", 0, "type", "102");
		ok(center, "YH30C002");
		assertTrue(Phone.runUntil(() -> "充值卡号无效或已被使用".equals(ShadowToast.getTextOfLatestToast()), 20000));

		// A new login for the same account made outside the app replaces the app's session. The
		// next recharge then ends the screen, and the main activity shows the logged-elsewhere
		// dialog.
		callWith("", "User", "Login", "userId", PHONE, "password", "E1DB6F0379E148A24BE84916D1457BD0", "version", "");
		ok(center, "CZ50A001");
		assertTrue(Phone.runUntil(() -> center.isFinishing(), 20000));
		back(main, center, 2);
		MessageDlgFragment dlg = (MessageDlgFragment) main.get().getSupportFragmentManager().findFragmentByTag("messageDlg");
		assertEquals("你的帐号已在其他地方登录,请注意安全!", dlg.getContent());
		AccountSteps.tap(dlg.getOKButton());
		// Confirming that dialog starts ActivityGuide.
		assertEquals(ActivityGuide.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anAlipayTopUpOpensThePaymentPageAndTheTabShowsWhatWasPaid() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		double before = balance();
		Activity center = rechargeType(main, R.id.selectpay_btn_alipay);
		assertEquals("支付宝充值", title(center).getTitle().getText().toString());
		ok(center, "abc");
		// Non-numeric input is rejected and the field is cleared.
		assertEquals("请输入充值的金额!", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(center, R.id.userpay_edit_content));

		ok(center, "100");
		Activity pay = Phone.follow(center);
		assertEquals("支付宝充值", title(pay).getTitle().getText().toString());
		WebView page = (WebView) pay.findViewById(R.id.alipay_webview_pay);
		// The amount is sent in double form (100.0) together with the user id.
		assertEquals("http://www.carpay.example/Pay/Alipay?money=100.0&userId=" + PHONE, shadowOf(page).getLastLoadedUrl());
		// The payment provider (not here) took the money.
		Phone.server().addBalance(PHONE, 100);
		pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first Back only warns that a second press leaves the payment page; the left title
		// button finishes it at once.
		assertEquals("在按一次退出支付.", ShadowToast.getTextOfLatestToast());
		AccountSteps.tap(title(pay).getLeftButton());
		assertTrue(pay.isFinishing());

		// Robolectric does not deliver the result by itself, so onActivityResult is called by hand
		// with request code 103 and the payment screen's result code.
		shadowOf(center).callOnActivityResult(103, shadowOf(pay).getResultCode(), null);
		leave(main, center);
		assertTrue(Phone.runUntil(() -> text(main.get(), R.id.mycenter_btn_pay).equals("余额:" + (before + 100) + " 元"), 20000));
	}

	@Test
	public void aMembershipBoughtHereShowsOnTheTabAndTheOrderForm() {
		ActivityController<ActivityMain> main = Center.login();
		Activity center = rechargeType(main, R.id.selectpay_btn_member);
		assertEquals("会员充值", title(center).getTitle().getText().toString());
		// Membership purchase takes no typed amount, so the input field is hidden.
		assertEquals(View.GONE, center.findViewById(R.id.userpay_edit_content).getVisibility());

		// Tapping this membership option buys it immediately, with no amount or confirmation.
		tap(center, R.id.ll_zx);
		assertEquals("订购尊享会员成功！", ShadowToast.getTextOfLatestToast());
		leave(main, center);
		assertEquals("尊享会员", text(main.get(), R.id.mycenter_text_usertype));

		AccountSteps.tab(main.get(), 0);
		Activity form = open(main, R.id.drive_btn_searchdriver);
		// The purchase is also reflected on the drive order form as 3 remaining free drives.
		assertEquals("剩余免费代驾 3次", text(form, R.id.tv_free_dj));
	}
}
