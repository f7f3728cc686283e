/*
 * Robolectric tests that drive the driving tab of ActivityMain from end to end against the server
 * that Phone runs. Each test first calls login, which sets the shared _main and _app fields that
 * every helper reads, so login must come before anything else. openForm opens the order form and
 * waits for its coupon request to finish, and submit taps submit and then hands the form's result
 * back to ActivityMain by hand. The tests then poll with Phone.runUntil, watching the tab's button
 * text, hint, car animation and sounds as orders are created, polled, refused, booked or cut off
 * from the network.
 */
package com.misara.android.caraidex.activity.tabitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.drive.ActivityDriveOrderInfo;
import com.misara.android.caraidex.activity.mycenter.ActivityOrder;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.struct.PreferentialInfo;
import com.misara.android.zdj.R;

import host.Phone;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.dialog.ProgressDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabDriveTest {
	/**
	 * Set by login and read by every helper and test; it stays null until login runs.
	 */
	private ActivityMain _main;
	private CarAidApplication _app;

	/**
	 * Logs in at the given latitude and longitude, so the server sees the user at that point; the
	 * app object is kept so tests can reach its managers.
	 */
	private void login(double lat, double lon) {
		_main = AccountSteps.loggedIn(lat, lon, AccountSteps.PHONE).get();
		_app = (CarAidApplication) _main.getApplication();
	}

	private ActivityDriveOrderInfo openForm() {
		// The delay holds the reply long enough for the progress dialog to appear, which the first
		// wait below depends on; the property is cleared again before returning so that later
		// requests reply at once.
		System.setProperty("stubserver.replyDelayMs", "150"); // a phone network's delay: the dialog shows before the reply
		AccountSteps.tap(_main.findViewById(R.id.drive_btn_searchdriver));
		ActivityDriveOrderInfo form = (ActivityDriveOrderInfo) Phone.follow(_main);
		// "获取您的优惠券" until the coupon reply
		assertTrue(Phone.runUntil(() -> dialog(form, ProgressDlgFragment.class) != null, 5000));
		// The form is only usable once the coupon reply has arrived and the dialog has gone;
		// returning earlier would let tests read voucher text before it is filled.
		assertTrue(Phone.runUntil(() -> dialog(form, ProgressDlgFragment.class) == null, 10000));
		System.clearProperty("stubserver.replyDelayMs");
		return form;
	}

	/** Taps submit (confirming when a booking is still open); the form closes and its result reaches ActivityMain as the system would deliver it. */
	private void submit(ActivityDriveOrderInfo form) {
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_btn_submit));
		// If the form is still open after the tap, it has stopped to ask about an earlier
		// unfinished order.
		if (!form.isFinishing()) {
			// an earlier booking is still open: create the new order all the same
			Phone.run(100);
			AccountSteps.tap(dialog(form, MessageDlgFragment.class).getOKButton());
		}
		assertTrue(form.isFinishing());
		// Robolectric does not route a finished activity's result back by itself, so it is passed
		// to ActivityMain here as if the system had delivered it.
		shadowOf(_main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first fragment of the given class that is still added, or null when there is
	 * none; openForm relies on that null to see that a dialog has closed, and fragments that are
	 * listed but no longer added are skipped.
	 */
	private static <T extends Fragment> T dialog(android.support.v4.app.FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f) && f.isAdded())
				return cls.cast(f);
		return null;
	}

	/**
	 * True while the tab's car image is animating; the cast assumes that the image's drawable is
	 * an AnimationDrawable.
	 */
	private boolean carRuns() {
		return ((AnimationDrawable) ((ImageView) _main.findViewById(R.id.drive_image_run)).getDrawable()).isRunning();
	}

	/**
	 * Finds the tab fragment by its tag, reads its private _sound pool by reflection, and asks the
	 * Robolectric shadow whether that resource was played.
	 */
	private boolean played(int res) {
		Fragment tab = _main.getSupportFragmentManager().findFragmentByTag("代驾");
		return shadowOf((SoundPool) ReflectionHelpers.getField(tab, "_sound")).wasResourcePlayed(res);
	}

	@Test
	public void orderForNowGetsANearbyDriver() {
		login(31.2317, 121.4726);
		ActivityDriveOrderInfo form = openForm();
		assertEquals("上海市黄浦区人民大道", text(form, R.id.driveorderinfo_edit_addr));
		assertEquals(AccountSteps.PHONE, text(form, R.id.driveorderinfo_edit_phone));
		assertEquals("1", text(form, R.id.driveorderinfo_text_drivernum));
		assertEquals("半小时以内", text(form, R.id.driveorderinfo_text_booknum));
		// One step down from the default half-hour option gives an immediate order, so the tab
		// starts searching for a driver at once.
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_btn_bookminus));
		assertEquals("立即代驾", text(form, R.id.driveorderinfo_text_booknum));
		submit(form);

		Button search = (Button) _main.findViewById(R.id.drive_btn_searchdriver);
		assertEquals("创建订单中...", search.getText().toString());
		assertTrue(carRuns());
		assertTrue(played(R.raw.one_click));
		// After the create reply the button moves from creating the order to assigning a driver,
		// and it stays disabled until the poll reports a driver.
		assertTrue(Phone.runUntil(() -> search.getText().toString().equals("调配司机中..."), 10000));
		assertEquals("订单发送成功,调配司机中...", text(_main, R.id.drive_text_hint));
		assertFalse(search.isEnabled());
		// GetUserOrderInfo every 5 s until the stand-in assigns a driver
		assertTrue(Phone.runUntil(() -> text(_main, R.id.drive_text_hint).startsWith("司机:"), 40000));
		// The driver's name is the non-blank run between the prefix and the suffix.
		assertTrue(text(_main, R.id.drive_text_hint).matches("司机:\\S+为你服务"));
		assertEquals("寻找代驾", search.getText().toString());
		assertTrue(search.isEnabled());
		assertFalse(carRuns());
		assertTrue(played(R.raw.complete));
	}

	@Test
	public void bookingForLaterIsConfirmedAndListedUnderBookings() {
		login(31.2317, 121.4726);
		ActivityDriveOrderInfo form = openForm();
		// One step up from the default half hour turns the order into a booking for within the
		// hour.
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_btn_bookadd));
		assertEquals("1小时以内", text(form, R.id.driveorderinfo_text_booknum));
		submit(form);
		assertTrue(Phone.runUntil(() -> text(_main, R.id.drive_text_hint).equals("你已经预约成功."), 20000));
		assertEquals("寻找代驾", text(_main, R.id.drive_btn_searchdriver));

		// The title's left button on the main screen opens the order list, which is shown for
		// driving bookings.
		AccountSteps.tap(title(_main).getLeftButton());
		ActivityOrder orders = (ActivityOrder) Phone.follow(_main);
		assertEquals("代驾预约", title(orders).getTitle().getText().toString());
		LinearLayout rows = (LinearLayout) orders.findViewById(R.id.noworder_layout_order);
		// The order number is taken from ActivityMain's own order state after the booking, so the
		// row can be matched to it.
		String no = _main._orderStatusInfo.OrderNo;
		// Rows are added after the list's own server reply, so the test polls instead of reading
		// them at once.
		assertTrue(Phone.runUntil(() -> row(rows, no) != null, 10000));
		View row = row(rows, no);
		assertEquals("订单编号:" + no + "\n预约地址:上海市黄浦区人民大道", ((TextView) row.findViewById(R.id.noworderitem_text_content)).getText().toString());
		assertEquals("订单状态:预约订单", ((TextView) row.findViewById(R.id.noworderitem_text_status)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.noworderitem_text_booktime)).getText().toString().matches("预约时间: \\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
	}

	private static CustomTitle title(android.app.Activity a) {
		return (CustomTitle) a.findViewById(R.id.common_customtitle);
	}

	/**
	 * Scans the list's child rows and returns the first row whose content text contains the order
	 * number, or null when no row matches yet.
	 */
	private static View row(LinearLayout rows, String orderNo) {
		for (int i = 0; i < rows.getChildCount(); i++)
			if (((TextView) rows.getChildAt(i).findViewById(R.id.noworderitem_text_content)).getText().toString().contains(orderNo))
				return rows.getChildAt(i);
		return null;
	}

	@Test
	public void anUnfinishedOrderAsksBeforeTheNextOne() {
		login(31.2317, 121.4726);
		// The first submit uses the default half-hour option and leaves an open booking behind,
		// which makes the next submit stop to ask.
		submit(openForm());
		assertTrue(Phone.runUntil(() -> text(_main, R.id.drive_text_hint).equals("你已经预约成功."), 20000));

		ActivityDriveOrderInfo form = openForm();
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_btn_submit));
		// Gives the confirmation dialog time to attach before it is looked up.
		Phone.run(100);
		assertFalse(form.isFinishing());
		MessageDlgFragment dlg = dialog(form, MessageDlgFragment.class);
		assertEquals("提示", dlg.getTitle());
		assertEquals("　　你现在有未完成的订单,确定要再创建新的订单吗?", dlg.getContent());
		assertEquals("预约", dlg.getSetButton().getText().toString());
		AccountSteps.tap(dlg.getOKButton());
		assertTrue(form.isFinishing());
		// A confirmed submit finishes the form with result code 1, the value of
		// Activity.RESULT_FIRST_USER.
		assertEquals(1, shadowOf(form).getResultCode());
	}

	@Test
	public void noDriverInReachEndsTheSearch() {
		// Guiyang: the stand-in has no driver within 50 km
		login(26.587995, 106.711903);
		ActivityDriveOrderInfo form = openForm();
		// An immediate order is needed here so that the server tries to assign a driver and then
		// fails.
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_btn_bookminus));
		submit(form);
		assertTrue(Phone.runUntil(() -> text(_main, R.id.drive_text_hint).equals("无法调配司机,创建失败..."), 40000));
		assertEquals("寻找代驾", text(_main, R.id.drive_btn_searchdriver));
		assertTrue(_main.findViewById(R.id.drive_btn_searchdriver).isEnabled());
		assertFalse(carRuns());
	}

	@Test
	public void withoutNetworkThePanelOffersRefreshAndTheServiceLine() throws IOException {
		login(31.2317, 121.4726);
		ActivityDriveOrderInfo form = openForm();
		// The submit and the wait run with the network cut; the assertions after the block run
		// with it back, and the panel and toast are expected to stay as they were.
		Phone.offline(() -> {
			submit(form);
			assertTrue(Phone.runUntil(() -> _main.findViewById(R.id.common_networkerror).getVisibility() == View.VISIBLE, 20000));
		});
		assertEquals("网络中断了?没关系", text(_main, R.id.networkerror_text_content));
		assertEquals("与服务器连接超时,请稍候再重试...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, _main.findViewById(R.id.drive_layout_normal).getVisibility());
		assertEquals("寻找代驾", text(_main, R.id.drive_btn_searchdriver));
		assertFalse(carRuns());

		AccountSteps.tap(_main.findViewById(R.id.networkerror_btn_call));
		Intent dial = shadowOf(_main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		// Refresh is tapped online; it swaps the error panel back for the normal layout.
		AccountSteps.tap(_main.findViewById(R.id.networkerror_btn_refresh));
		assertEquals(View.GONE, _main.findViewById(R.id.common_networkerror).getVisibility());
		assertEquals(View.VISIBLE, _main.findViewById(R.id.drive_layout_normal).getVisibility());
	}

	@Test
	public void aRefusedOrderShowsTheServersReasonInThePanel() {
		login(31.2317, 121.4726);
		ActivityDriveOrderInfo form = openForm();
		// a voucher that is no longer valid on the server
		PreferentialInfo gone = new PreferentialInfo();
		gone.CouponNo = "YH999999";
		gone.Status = 1;
		gone.SelectItem = true;
		// Adding the voucher straight to the app's list, marked selected, makes the form send it
		// with the order, and the server refuses it by number.
		_app._preferentialMgr.getList().add(gone);
		submit(form);
		assertTrue(Phone.runUntil(() -> _main.findViewById(R.id.common_networkerror).getVisibility() == View.VISIBLE, 10000));
		assertEquals("优惠券YH999999不可用", text(_main, R.id.networkerror_text_content));
		assertEquals("寻找代驾", text(_main, R.id.drive_btn_searchdriver));
		assertTrue(_main.findViewById(R.id.drive_btn_searchdriver).isEnabled());
	}

	@Test
	public void vouchersArePickedOnePerDriver() {
		login(31.2317, 121.4726);
		// vouchers the user earned by recommending drivers
		int[] granted = { 0 };
		CarAidNetworkNotify count = new CarAidNetworkNotify() {
			public void onSuccess(int id, Object p) {
				granted[0]++;
			}

			public void onNoNetwork(int id, Object p) {
			}

			public void onError(int id, Object p) {
			}
		};
		for (int i = 1; i <= 3; i++)
			_app.shareDriverRQ("1390000000" + i, count);
		assertTrue(Phone.runUntil(() -> granted[0] == 3, 10000));

		ActivityDriveOrderInfo form = openForm();
		// Two drivers allow two vouchers, as both hint lines then state.
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_btn_add));
		assertEquals("2", text(form, R.id.driveorderinfo_text_drivernum));
		// the first voucher is chosen when the form opens
		assertTrue(text(form, R.id.driveorderinfo_text_preferential).matches(".+ \\d+\\.\\d元"));
		assertEquals("你可以使用2张代金券,已选择了1张", text(form, R.id.driveorderinfo_text_hint));
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_text_preferential));
		Phone.run(200);
		ViewPager pager = (ViewPager) form.findViewById(R.id.driveorderinfo_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("代金券选择", title(form).getTitle().getText().toString());
		assertEquals("你能使用2张代金券,选择了1张", text(form, R.id.preferential_text_hint));

		ListView list = (ListView) form.findViewById(R.id.preferential_listview);
		// Row 0 is already chosen, so picking row 1 reaches the limit of two and picking row 2 is
		// refused with a toast.
		AccountSteps.row(list, 1);
		AccountSteps.row(list, 2);
		assertEquals("你只能选择2张代金券!", ShadowToast.getTextOfLatestToast());
		// two chosen for two drivers: the page closes by itself
		assertTrue(Phone.runUntil(() -> pager.getCurrentItem() == 0, 5000));
		assertEquals("你可以使用2张代金券,已选择了2张", text(form, R.id.driveorderinfo_text_hint));
		assertTrue(text(form, R.id.driveorderinfo_text_preferential).matches(".+ \\d+\\.\\d元"));

		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_text_preferential));
		// The no-use button clears every choice and returns to the form page at once.
		AccountSteps.tap(form.findViewById(R.id.preferential_btn_nouse));
		assertEquals(0, pager.getCurrentItem());
		assertEquals("无可用的代金券", text(form, R.id.driveorderinfo_text_preferential));
		assertEquals("你可以使用2张代金券,已选择了0张", text(form, R.id.driveorderinfo_text_hint));
	}

	@Test
	public void theFormOpensWithoutNetworkAndShowsTheVoucherHintOnline() throws IOException {
		login(31.2317, 121.4726);
		Phone.offline(() -> {
			AccountSteps.tap(_main.findViewById(R.id.drive_btn_searchdriver));
			ActivityDriveOrderInfo form = (ActivityDriveOrderInfo) Phone.follow(_main);
			// Gives the failed coupon request time to end and to close its progress dialog.
			Phone.run(2000);
			// "获取您的优惠券" has closed: the request failed
			assertEquals(null, dialog(form, ProgressDlgFragment.class));
			AccountSteps.tap(title(form).getLeftButton());
			// The form is closed with the left title button, and its result is handed back as
			// submit does.
			shadowOf(_main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		});
		// online, with a voucher earned by recommending a driver, which arrives after the form has been drawn
		_app.shareDriverRQ("13900000001", null);
		// The server's user map is read by reflection, and the read is synchronized on the server
		// because the server thread changes it.
		Map<String, Map<String, Object>> users = ReflectionHelpers.getField(Phone.server(), "_users");
		assertTrue(Phone.runUntil(() -> {
			synchronized (Phone.server()) {
				return users.get(AccountSteps.PHONE).get("_coupons").toString().contains("推荐给13900000001");
			}
		}, 10000));
		// Reopened online, the form fetches the voucher that has just been granted and shows the
		// hint for one voucher, chosen.
		ActivityDriveOrderInfo form = openForm();
		assertEquals(View.VISIBLE, form.findViewById(R.id.driveorderinfo_text_hint).getVisibility());
		assertEquals("你可以使用1张代金券,已选择了1张", text(form, R.id.driveorderinfo_text_hint));
	}

	@Test
	public void aFailedPollLetsTheUserSearchAgain() {
		login(31.2317, 121.4726);
		ActivityDriveOrderInfo form = openForm();
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_btn_bookminus));
		submit(form);
		Button search = (Button) _main.findViewById(R.id.drive_btn_searchdriver);
		assertTrue(Phone.runUntil(() -> search.getText().toString().equals("调配司机中..."), 10000));
		// the server no longer knows the order
		Map<String, Map<String, Object>> orders = ReflectionHelpers.getField(Phone.server(), "_driveOrders");
		synchronized (Phone.server()) {
			orders.remove(_main._orderStatusInfo.OrderNo);
		}
		assertTrue(Phone.runUntil(() -> search.isEnabled(), 10000));
		assertEquals("寻找代驾", search.getText().toString());
		// and still after a look at another tab
		AccountSteps.tab(_main, 1);
		AccountSteps.tab(_main, 0);
		assertTrue(_main.findViewById(R.id.drive_btn_searchdriver).isEnabled());
	}

	@Test
	public void aMinuteWithoutNetworkLetsTheUserSearchAgain() throws IOException {
		login(31.2317, 121.4726);
		ActivityDriveOrderInfo form = openForm();
		AccountSteps.tap(form.findViewById(R.id.driveorderinfo_btn_bookminus));
		submit(form);
		Button search = (Button) _main.findViewById(R.id.drive_btn_searchdriver);
		assertTrue(Phone.runUntil(() -> search.getText().toString().equals("调配司机中..."), 10000));
		// the order was created over a minute ago
		_main._orderStatusInfo.CreateTime -= 61000;
		Phone.offline(() -> assertTrue(Phone.runUntil(() -> search.isEnabled(), 10000)));
		assertEquals("寻找代驾", search.getText().toString());
		AccountSteps.tab(_main, 1);
		AccountSteps.tab(_main, 0);
		assertTrue(_main.findViewById(R.id.drive_btn_searchdriver).isEnabled());
	}

	@Test
	public void theCarAnimationEndsWithItsTab() {
		login(31.2317, 121.4726);
		// Threads are counted before the tab switch; leaving the tab should end exactly one
		// animation thread.
		int running = animationThreads();
		AccountSteps.tab(_main, 1);
		assertTrue(Phone.runUntil(() -> animationThreads() == running - 1, 3000));
	}

	/**
	 * Counts stack frames, across all live threads, whose method is run in a class whose name ends
	 * in DriveAnimationView.
	 */
	private static int animationThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().endsWith("DriveAnimationView") && e.getMethodName().equals("run"))
					n++;
		return n;
	}
}
