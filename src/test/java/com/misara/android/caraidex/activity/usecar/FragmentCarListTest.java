/*
 * Two Robolectric tests of the car-list page that follows an order submit. One checks the
 * countdown and the first offer, then shows that a first tap on a row only marks it and a second
 * tap finishes the page and opens the order-info activity; the other lets the time run out and
 * checks the cancel dialog and the return to the order form.
 */
package com.misara.android.caraidex.activity.usecar;

import static com.misara.android.caraidex.activity.usecar.UseCarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenvetra.library.common.dialog.MessageDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentCarListTest {

	/** Job 44: the countdown runs while GetOrderSureDrivers is polled; a first tap selects a car, a second confirms it (UserSureOrder). */
	@Test
	public void offeredCarIsSelectedThenConfirmed() {
		final ActivityUseCarDetail a = offers(login());
		assertEquals("车辆列表", title(a));
		// The countdown text must show a number from 150 to 179 seconds when it is first read.
		assertTrue(text(a, R.id.carlist_text_loadContent), text(a, R.id.carlist_text_loadContent).matches("请在1[5-7]\\d秒内完成订单"));
		ListView cars = (ListView) find(a, R.id.carlist_listview);
		View row = cars.getAdapter().getView(0, null, cars);
		assertTrue(text(row, R.id.carlistitem_text_drivername), text(row, R.id.carlistitem_text_drivername).matches(".+ 已接单:\\d+次"));

		AccountSteps.row(cars, 0);
		Phone.run(300);
		// A selected row is recognised by its white select text.
		assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) find(cars.getAdapter().getView(0, null, cars), R.id.carlistitem_text_select)).getCurrentTextColor());
		// The first tap starts no activity; it only selects the car.
		assertNull(shadowOf(a).getNextStartedActivity());
		AccountSteps.row(cars, 0);
		assertTrue(Phone.runUntil(() -> a.isFinishing(), 10000));
		assertEquals(ActivityUseCarOrderInfo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** With no car confirmed in 3 minutes the order is cancelled and the page says so; OK returns to the order form. */
	@Test
	public void orderIsCancelledWhenTheThreeMinutesRunOut() {
		final ActivityUseCarDetail a = offers(login());
		// The wait is longer than the full three-minute window so that the timeout dialog has time
		// to appear.
		assertTrue(Phone.runUntil(() -> shown(a, "msgDlg2") != null, 400000));
		MessageDlgFragment dlg = shown(a, "msgDlg2");
		assertEquals("订单取消", text(dlg, R.id.dlgmessage_text_title));
		assertEquals("在规定时间内,没有完成操作,订单取消!\n点击确定返回", text(dlg, R.id.dlgmessage_text_content));
		assertEquals("订单已超时!", text(a, R.id.carlist_text_loadContent));
		tap(dlg, R.id.dlgmessage_btn_ok);
		// OK returns the page to the order form, whose title is 即刻出发.
		assertEquals("即刻出发", title(a));
	}
}
