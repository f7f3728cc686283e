/*
 * Robolectric tests of the order-history screen opened from the user centre. finishedOrders
 * creates a finished drive order and a finished car-hire order through direct server calls. The
 * tests then compare what the screen shows with what the server's order listing returns: the list
 * rows, the rating detail page, the invoice form, and the empty and offline states. Rows are found
 * by their view tag, which holds the order number. finishedOrders sets a system property, and
 * normalFinish clears it after every test so the setting does not carry into later tests in the
 * same JVM.
 */
package com.misara.android.caraidex.activity.mycenter;

import static com.misara.android.caraidex.activity.mycenter.Center.back;
import static com.misara.android.caraidex.activity.mycenter.Center.call;
import static com.misara.android.caraidex.activity.mycenter.Center.open;
import static com.misara.android.caraidex.activity.mycenter.Center.tap;
import static com.misara.android.caraidex.activity.mycenter.Center.text;
import static com.misara.android.caraidex.activity.mycenter.Center.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.zdj.R;

import host.Phone;

import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zenvetra.library.common.dialog.ProgressDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentHistoryTest {
	/**
	 * Booking address used for both orders; the drive row's address text is expected to echo it
	 * after a fixed prefix.
	 */
	private static final String ADDR = "上海市静安区秣陵路303号";

	@After
	public void normalFinish() {
		// System properties live for the whole JVM, so a value left here would still apply to
		// every test that runs afterwards.
		System.clearProperty("stubserver.finishSeconds");
	}

	/** A drive and a car-hire order of the signed-in user, finished by the stand-in (the test's own calls). */
	private static String[] finishedOrders() throws Exception {
		// Set before the first order is created so the setting covers both orders made below.
		System.setProperty("stubserver.finishSeconds", "1");
		// CreateOrder returns the new order number in Result, and every later call identifies the
		// order by that number.
		String car = call("UseCar", "CreateOrder", "areaName", "上海市", "serviceType", 1, "carType", 15, "bookAddr", ADDR)
				.getString("Result");
		call("UseCar", "GetOrderSureDrivers", "orderNo", car);
		// Only the second response is read: its first offer supplies the DriverID and CarNo that
		// UserSureOrder confirms, so the order gets a driver before it can finish.
		JSONObject offer = call("UseCar", "GetOrderSureDrivers", "orderNo", car).getJSONArray("Result").getJSONObject(0);
		call("UseCar", "UserSureOrder", "orderNo", car, "driverId", offer.getString("DriverID"), "carNo", offer.getString("CarNo"));
		String drive = call("Drive", "CreateDriveOrder", "bookAddr", ADDR, "longitude", 121.456, "latitude", 31.2497, "bookTime", 0)
				.getString("Result");
		call("User", "GetUserOrderInfo", "orderNo", drive);
		call("User", "GetUserOrderInfo", "orderNo", drive);
		// Polls until the server lists both orders among the finished ones, waiting up to 20000
		// ms; if they never appear, the test fails here instead of at a later UI lookup.
		assertTrue(Phone.runUntil(() -> order("Drive", drive) != null && order("UseCar", car) != null, 20000));
		// Drive order first, car-hire order second; the tests index the array in that order.
		return new String[] { drive, car };
	}

	/** The finished order as the server lists it, else null. */
	private static JSONObject order(String type, String no) {
		// Filters the user's orders by number and status 128. It returns the first match, or null
		// when Result is an empty array, which is the absence the polling above waits on.
		return call(type, "GetUserOrders", "orderNo", no, "status", 128).optJSONArray("Result").optJSONObject(0);
	}

	private static String field(View v, int id) {
		// Reads the text of a TextView child, so UI values can be compared as plain strings.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(Activity center, String no) {
		// Scans the order container linearly and matches each child's tag against the order
		// number. It returns null when no row matches, which tests use both to wait for a row and
		// to check that a tab hides one.
		LinearLayout rows = (LinearLayout) center.findViewById(R.id.orderhistory_layout_order);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (no.equals(rows.getChildAt(i).getTag()))
				return rows.getChildAt(i);
		return null;
	}

	/**
	 * Opens the history screen, waits for the order's row, switches to the given tab and opens
	 * that row's detail. The row is looked up again after the tab switch, so the order must be
	 * listed under that tab.
	 */
	private static Activity detail(ActivityController<ActivityMain> main, String no, int tab) {
		Activity center = open(main, R.id.mycenter_btn_myorder);
		assertTrue(Phone.runUntil(() -> row(center, no) != null, 20000));
		tap(center, tab);
		AccountSteps.tap(row(center, no));
		Phone.run(200);
		// The title changes to the order-detail heading only once the detail view has replaced the
		// list.
		assertEquals("订单详情", title(center).getTitle().getText().toString());
		return center;
	}

	@Test
	public void bothKindsOfOrderAreListedAndOneIsRated() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		String[] no = finishedOrders();
		Activity center = open(main, R.id.mycenter_btn_myorder);
		assertEquals("历史订单", title(center).getTitle().getText().toString());
		// The history opens on the drive tab, so the drive row appears without a tab switch.
		assertTrue(Phone.runUntil(() -> row(center, no[0]) != null, 20000));
		View drive = row(center, no[0]);
		assertEquals("开始位置:" + ADDR, field(drive, R.id.orderhistory_item_text_addr));
		// The price text is Java's double-to-string of the server's ShouldAmount; for example 35.0
		// must show as "金额:35.0元", not "35元".
		assertEquals("金额:" + order("Drive", no[0]).getDouble("ShouldAmount") + "元", field(drive, R.id.orderhistory_item_text_price));

		tap(center, R.id.orderhistory_btn_usecar);
		// On the car-hire tab the drive order's row is gone, which shows that the tabs filter by
		// order type.
		assertEquals(null, row(center, no[0]));
		AccountSteps.tap(row(center, no[1]));
		Phone.run(200);
		// The detail layout's first message child carries the order number as its content text.
		View fields = ((LinearLayout) center.findViewById(R.id.orderdiscuss_layout_msg)).getChildAt(0);
		assertEquals(no[1], field(fields, R.id.orderdiscuss_item_content));
		// the driver's stars, not the user's own (unrated) score
		assertEquals(order("UseCar", no[1]).getInt("DriverScore"),
				(int) ((RatingBar) center.findViewById(R.id.orderdiscuss_ratingbar_show)).getRating());

		// The discuss button exposes the editable rating bar and text box; the send button then
		// posts 4 stars with the comment.
		tap(center, R.id.orderdiscuss_btn_discuss);
		((RatingBar) center.findViewById(R.id.orderdiscuss_ratingbar_discuss)).setRating(4);
		((EditText) center.findViewById(R.id.orderdiscuss_edit_discuss)).setText("车很干净");
		tap(center, R.id.orderdiscuss_btn_send);
		assertTrue(Phone.runUntil(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// After a successful post the send button switches to its edit-comment label, and the
		// server holds the new score and text.
		assertEquals("修改评论", text(center, R.id.orderdiscuss_btn_send));
		assertEquals(4, order("UseCar", no[1]).getInt("Score"));
		assertEquals("车很干净", order("UseCar", no[1]).getString("CommentContent"));
	}

	@Test
	public void aDriveOrderIsRatedAndItsSavedRatingUnlocksForAChange() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		String no = finishedOrders()[0];
		Activity center = detail(main, no, R.id.orderhistory_btn_drive);
		tap(center, R.id.orderdiscuss_btn_discuss);
		((RatingBar) center.findViewById(R.id.orderdiscuss_ratingbar_discuss)).setRating(5);
		((EditText) center.findViewById(R.id.orderdiscuss_edit_discuss)).setText("准时");
		tap(center, R.id.orderdiscuss_btn_send);
		assertTrue(Phone.runUntil(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(5, order("Drive", no).getInt("Score"));

		// The left title button goes from the detail back to the list; the row is then opened
		// again to reload the saved comment.
		AccountSteps.tap(title(center).getLeftButton());
		Phone.run(200);
		AccountSteps.tap(row(center, no));
		Phone.run(200);
		EditText edit = (EditText) center.findViewById(R.id.orderdiscuss_edit_discuss);
		assertEquals("准时", edit.getText().toString());
		// A reloaded rating is shown but disabled, so it cannot be changed without first tapping
		// discuss and send.
		assertFalse(edit.isEnabled());
		tap(center, R.id.orderdiscuss_btn_discuss);
		// With a saved rating, this tap re-enables editing instead of sending, and the button goes
		// back to its publish label.
		tap(center, R.id.orderdiscuss_btn_send);
		assertTrue(edit.isEnabled());
		assertEquals("发布评论", text(center, R.id.orderdiscuss_btn_send));
	}

	@Test
	public void anInvoiceIsCheckedFieldByFieldThenSentOnceForTheTotal() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		String no = finishedOrders()[0];
		// Taken from the server so the prefilled amounts can be checked against the exact value.
		double total = order("Drive", no).getDouble("ShouldAmount");
		Activity center = detail(main, no, R.id.orderhistory_btn_drive);
		tap(center, R.id.orderdiscuss_btn_share);
		assertEquals("开发票", title(center).getTitle().getText().toString());
		// Both the order total and this invoice's amount start as String.valueOf(total).
		assertEquals(String.valueOf(total), text(center, R.id.invoice_edit_totalmoney));
		assertEquals(String.valueOf(total), text(center, R.id.invoice_edit_money));

		// Each step changes one field, submits, and expects the toast for the first check that
		// still fails; earlier fields stay filled, so the order of rows matters. Amounts above the
		// total, zero and a lone dot are all rejected. After the name step the address prompt
		// already appears, which means the phone field starts filled. Clearing that field shows
		// the phone check runs before the address check.
		Object[][] steps = { { R.id.invoice_edit_money, "", "请输入本次开票金额" },
				{ R.id.invoice_edit_money, String.valueOf(total + 1), "本次开票金额输入有误,请重新输入" },
				{ R.id.invoice_edit_money, "0", "本次开票金额输入有误,请重新输入" },
				{ R.id.invoice_edit_money, ".", "本次开票金额输入有误,请重新输入" },
				{ R.id.invoice_edit_money, String.valueOf(total), "请输入发票内容" },
				{ R.id.invoice_edit_content, "代驾服务费", "请输入发票抬头" },
				{ R.id.invoice_edit_title, "个人", "请输入收件人姓名" },
				{ R.id.invoice_edit_name, "张先生", "请输入邮寄地址" },
				{ R.id.invoice_edit_phone, "", "请输入收件人联系方式" },
				{ R.id.invoice_edit_phone, "13800138000", "请输入邮寄地址" },
				{ R.id.invoice_edit_addr, ADDR, "请输入邮政编码" } };
		for (Object[] step : steps) {
			((EditText) center.findViewById((Integer) step[0])).setText((String) step[1]);
			// The right title button is the submit action for the invoice form.
			AccountSteps.tap(title(center).getRightButton());
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		// The postal code is the only required field without a default.
		assertEquals("", text(center, R.id.invoice_edit_code));
		((EditText) center.findViewById(R.id.invoice_edit_code)).setText("200070");
		AccountSteps.tap(title(center).getRightButton());
		// The in-progress label is set at the tap itself, before the server answers.
		assertEquals("提交中...", title(center).getRightButton().getText().toString());
		assertTrue(Phone.runUntil(() -> title(center).getRightButton().getText().toString().equals("提交完成"), 20000));

		// A second invoice for the same total is refused by the server.
		AccountSteps.tap(title(center).getLeftButton());
		Phone.run(200);
		tap(center, R.id.orderdiscuss_btn_share);
		// The amount field is left at its prefilled total, so this request asks for the full total
		// again.
		for (int id : new int[] { R.id.invoice_edit_content, R.id.invoice_edit_title, R.id.invoice_edit_name, R.id.invoice_edit_addr,
				R.id.invoice_edit_code })
			((EditText) center.findViewById(id)).setText("x");
		AccountSteps.tap(title(center).getRightButton());
		// The server refuses the second invoice because the amount exceeds what the order can
		// still be invoiced for.
		assertTrue(Phone.runUntil(() -> "发票金额超出订单可开票金额".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// After the refusal the submit button is enabled again, so the user can retry.
		assertTrue(title(center).getRightButton().isEnabled());
	}

	@Test
	public void aFailedLoadHidesTheProgressAndLeavesRefreshToRetry() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		// Every request made inside this block runs without a network, so the history load fails.
		Phone.offline(() -> {
			Activity center = open(main, R.id.mycenter_btn_myorder);
			Button refresh = title(center).getRightButton();
			// After the failed load the refresh button must end up visible and enabled; the tap
			// below starts a second attempt.
			assertTrue(Phone.runUntil(() -> refresh.isShown() && refresh.isEnabled(), 20000));
			assertTrue(AccountSteps.tap(refresh));
			// The retry also fails, and the progress dialog must then be closed.
			assertTrue(Phone.runUntil(() -> progress(center) == null, 20000));
		});
	}

	/** The progress dialog while it is open, else null. */
	private static ProgressDlgFragment progress(Activity center) {
		// Returns the first attached ProgressDlgFragment. instanceof also skips any null entries
		// in the fragment list.
		for (Fragment f : ((ActivityMyCenter) center).getSupportFragmentManager().getFragments())
			if (f instanceof ProgressDlgFragment && f.isAdded())
				return (ProgressDlgFragment) f;
		return null;
	}

	@Test
	public void anEmptyHistorySendsTheUserToOrderADriver() {
		// "139" plus a number from 10000000 to 99999999 gives an 11-digit phone number, so each
		// run registers a new account with no orders.
		String phone = "139" + (10000000 + new Random().nextInt(90000000));
		AccountSteps.registered(phone, "123456");
		ActivityController<ActivityMain> main = Center.login(phone);
		Activity center = open(main, R.id.mycenter_btn_myorder);
		assertTrue(Phone.runUntil(() -> center.findViewById(R.id.orderhistory_layout_zero).isShown(), 20000));
		// The empty-state button text depends on the tab: it offers a drive order on one tab and a
		// car-hire order on the other.
		assertEquals("去发送一个代驾", text(center, R.id.orderhistory_btn_jump));
		tap(center, R.id.orderhistory_btn_usecar);
		assertEquals("去发送一个用车", text(center, R.id.orderhistory_btn_jump));

		tap(center, R.id.orderhistory_btn_jump);
		back(main, center, 2);
		// Tab 0 is the tab the jump button is expected to bring the user back to.
		assertEquals(0, ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
	}
}
