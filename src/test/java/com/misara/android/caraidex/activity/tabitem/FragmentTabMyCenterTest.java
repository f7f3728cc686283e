/*
 * Two Robolectric tests of the personal-centre tab, using the Center helpers to log in and to call
 * the server directly. The first compares the name, member type, balance and card state shown on
 * screen with fixed values and with the User GetInfo reply; the second taps the title's left
 * button and waits until the server reports one more share voucher than before.
 */
package com.misara.android.caraidex.activity.tabitem;

import static com.misara.android.caraidex.activity.mycenter.Center.call;
import static com.misara.android.caraidex.activity.mycenter.Center.text;
import static com.misara.android.caraidex.activity.mycenter.Center.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.mycenter.Center;
import com.misara.android.zdj.R;

import host.Phone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabMyCenterTest {

	@Test
	public void showsNameMemberTypeBalanceAndCard() throws Exception {
		ActivityMain main = Center.login().get();
		JSONObject user = call("User", "GetInfo").getJSONObject("Result");

		assertEquals("个人中心", title(main).getTitle().getText().toString());
		assertEquals("张先生", text(main, R.id.mycenter_text_name));
		assertEquals("高级会员", text(main, R.id.mycenter_text_usertype));
		// The expected text is built from the double that Java formats, so a balance of 12.5 must
		// appear as "余额:12.5 元".
		assertEquals("余额:" + user.getDouble("Balance") + " 元", text(main, R.id.mycenter_btn_pay));
		assertEquals("已绑定", text(main, R.id.mycenter_btn_mycard));
	}

	@Test
	public void aCompletedShareEarnsTheShareVoucher() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		int before = shareVouchers();

		AccountSteps.tap(title(main.get()).getLeftButton());
		// The voucher is granted after an asynchronous share, so the count is polled for up to 20
		// seconds.
		assertTrue(Phone.runUntil(() -> shareVouchers() == before + 1, 20000));
	}

	private static int shareVouchers() {
		// Counts the marker in the serialized coupon list by splitting with limit -1, which keeps
		// the trailing empty pieces: a text holding the marker twice splits into three pieces,
		// giving 2.
		return call("Coupon", "GetCoupons", "status", 1).optJSONArray("Result").toString().split("分享奖励优惠券", -1).length - 1;
	}
}
