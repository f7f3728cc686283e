/*
 * One Robolectric test that follows a car-hire order from the car list, where two taps on the
 * first row confirm it, to the order-info page. The page adapter is filled by an asynchronous
 * reply, so the test polls before reading it, then adds two ride preferences as chips, deletes
 * one, forces a refused delete by changing the order number, and finally cancels the order and
 * checks that it has left the pages.
 */
package com.misara.android.caraidex.activity.usecar;

import static com.misara.android.caraidex.activity.usecar.UseCarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.adapter.Adapter_UseCarOrderInfo;
import com.misara.android.caraidex.struct.Order_UseCarInfo;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityUseCarOrderInfoTest {

	/** Job 45: as the car list opens it after a confirm: the booked order's page, ride preferences (UserMessage), cancel. */
	@Test
	public void bookedOrderGetsPreferencesAndIsCancelled() {
		ActivityUseCarDetail carList = offers(login());
		final String orderNo = carList._useCarInfo.OrderNo;
		ListView cars = (ListView) find(carList, R.id.carlist_listview);
		// The first tap selects the car and the second confirms it, which finishes the list and
		// opens the order page.
		AccountSteps.row(cars, 0);
		AccountSteps.row(cars, 0);
		assertTrue(Phone.runUntil(() -> carList.isFinishing(), 10000));
		final ActivityUseCarOrderInfo a = (ActivityUseCarOrderInfo) Phone.follow(carList);
		assertEquals("预约订单", title(a));
		final Adapter_UseCarOrderInfo pages = (Adapter_UseCarOrderInfo) ((ViewPager) find(a, R.id.driveorderinfo_viewpager)).getAdapter();
		// Pages appear only after the order-info reply, so the test waits for the list to fill.
		assertTrue(Phone.runUntil(() -> !pages.getList().isEmpty(), 10000));
		Order_UseCarInfo order = pages.getList().get(0);
		assertEquals(orderNo, order.OrderNo);
		FragmentOrderDetail page = (FragmentOrderDetail) pages.getItem(0);
		assertTrue(text(page, R.id.orderdetail_text_servicetype).startsWith("即刻出发\n"));
		assertEquals(order.CarLevelStr() + "\n" + order.CarNo, text(page, R.id.orderdetail_text_carinfo));

		tap(page, R.id.orderdetail_btn_showother);
		// Each preference checkbox is tapped through its inner item layout.
		tap(page, R.id.orderdetail_cb_other1, R.id.usecarcb_layout_item);
		tap(page, R.id.orderdetail_cb_other4, R.id.usecarcb_layout_item);
		tap(page, R.id.orderdetail_text_ok);
		final LinearLayout chips = (LinearLayout) find(page, R.id.orderdetail_layout_showother);
		// Two ticked preferences should produce two chips once the server accepts them.
		assertTrue(Phone.runUntil(() -> chips.getChildCount() == 2, 10000));
		// Tapping a chip's image reveals its delete text, which the next tap uses.
		tap(chips.getChildAt(0), R.id.itemshowother_image);
		tap(chips.getChildAt(0), R.id.itemshowother_text_del);
		assertTrue(Phone.runUntil(() -> chips.getChildCount() == 1, 10000));
		order.OrderNo = "U0"; // unknown to the server, which refuses the chip's delete
		System.setProperty("stubserver.replyDelayMs", "150"); // a phone network's delay: the dialog shows before the reply
		tap(chips.getChildAt(0), R.id.itemshowother_image);
		tap(chips.getChildAt(0), R.id.itemshowother_text_del);
		assertTrue(Phone.runUntil(() -> "订单不存在".equals(toast()), 10000));
		// After the refusal the progress dialog must be gone, which the added reply delay makes
		// visible to the test.
		assertNull(shown(a, "progressDlg"));
		System.clearProperty("stubserver.replyDelayMs");
		// The real number is restored so that the cancel below targets the booked order.
		order.OrderNo = orderNo;

		tap(page, R.id.orderdetail_text_cancelorder);
		tap(shown(a, "messageDlg"), R.id.dlgmessage_btn_ok);
		assertTrue(Phone.runUntil(() -> "取消订单成功".equals(toast()), 10000));
		// Done once the list is empty or its first order is a different one.
		assertTrue(Phone.runUntil(() -> pages.getList().isEmpty() || !pages.getList().get(0).OrderNo.equals(orderNo), 10000));
		for (Order_UseCarInfo o : pages.getList())
			assertFalse(o.OrderNo.equals(orderNo));
		// Page 0 is the no-order page exactly when no orders remain.
		assertEquals(pages.getList().isEmpty(), pages.getItem(0) instanceof FragmentNoOrder);
	}
}
