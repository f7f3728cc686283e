/*
 * Robolectric tests of the voucher list. The first two tests check that the list shows only what
 * the app's PreferentialMgr holds, which is filled when the drive order form loads. Until then the
 * list screen shows its no-data layout. The last test drives Adapter_Preferential directly with
 * hand-written JSON to check used and non-expiring rows and the reuse of a row view.
 */
package com.misara.android.caraidex.activity.mycenter;

import static com.misara.android.caraidex.activity.mycenter.Center.app;
import static com.misara.android.caraidex.activity.mycenter.Center.back;
import static com.misara.android.caraidex.activity.mycenter.Center.call;
import static com.misara.android.caraidex.activity.mycenter.Center.open;
import static com.misara.android.caraidex.activity.mycenter.Center.tap;
import static com.misara.android.caraidex.activity.mycenter.Center.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.adapter.Adapter_Preferential;
import com.misara.android.caraidex.struct.PreferentialMgr;
import com.misara.android.zdj.R;

import host.Phone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zenvetra.library.common.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class FragmentPreferentialTest {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theVouchersTheOrderFormLoadedAreListed() throws Exception {
		ActivityController<ActivityMain> main = Center.login();
		// Tab 0 holds the drive order form; opening it is what loads the voucher list into the
		// application.
		AccountSteps.tab(main.get(), 0);
		Activity form = open(main, R.id.drive_btn_searchdriver);
		// The vouchers are only available once the manager's list is non-null; the test then
		// leaves the form and returns to the centre tab.
		assertTrue(Phone.runUntil(() -> app()._preferentialMgr.getList() != null, 20000));
		AccountSteps.tap(title(form).getLeftButton());
		back(main, form, 1);
		AccountSteps.tab(main.get(), 1);

		Activity vouchers = open(main, R.id.mycenter_btn_preferential);
		assertEquals("代金券", title(vouchers).getTitle().getText().toString());
		// The server's active coupons, status 1, are compared index by index with the adapter
		// rows, so both must be in the same order.
		JSONArray server = call("Coupon", "GetCoupons", "status", 1).getJSONArray("Result");
		ListView list = (ListView) vouchers.findViewById(R.id.preferential_listview);
		ListAdapter rows = list.getAdapter();
		assertTrue(rows.getCount() > 0);
		assertEquals(server.length(), rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			JSONObject coupon = server.getJSONObject(i);
			// The amount is shown as an integer string.
			assertEquals(String.valueOf(coupon.getInt("Amount")), text(row, R.id.preferentialitem_text_money));
			assertEquals(coupon.getString("CouponDesc"), text(row, R.id.preferentialitem_text_name));
			// The date text is a fixed prefix followed by a year starting with 20, and the
			// countdown reads "还有N天过期" for some number N.
			assertTrue(text(row, R.id.preferentialitem_text_date).startsWith("有效期至20"));
			assertTrue(text(row, R.id.preferentialitem_text_numday).matches("还有\\d+天过期"));
		}
		AccountSteps.tap(title(vouchers).getLeftButton());
		assertTrue(vouchers.isFinishing());
	}

	@Test
	public void beforeTheOrderFormLoadedThemThereIsNothingToBrowse() {
		ActivityController<ActivityMain> main = Center.login();
		Activity vouchers = open(main, R.id.mycenter_btn_preferential);
		// No drive form was opened in this test, so nothing is loaded and the no-data layout
		// shows.
		assertTrue(vouchers.findViewById(R.id.preferential_layout_nodata).isShown());
		tap(vouchers, R.id.preferential_btn_jump);
		assertEquals("目前暂无活动!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usedAndLastingVouchersAreMarked() throws Exception {
		PreferentialMgr mgr = new PreferentialMgr();
		// The first voucher has status 2 and expires 3 days from now (86_400_000 ms × 3 =
		// 259,200,000 ms). The second has status 1 and ExpiredTime 0.
		mgr.init("[{\"Amount\":20.9,\"Status\":2,\"CouponNo\":\"A\",\"CouponDesc\":\"d\",\"OrderNo\":\"D1\",\"ExpiredTime\":"
				+ (System.currentTimeMillis() + 86_400_000L * 3) + "},{\"Amount\":10,\"Status\":1,\"ExpiredTime\":0}]");
		// The adapter needs a real activity context, so an ActivityOrder is built with extra 0
		// just to supply one.
		BaseActivity screen = Robolectric.buildActivity(ActivityOrder.class, new Intent().putExtra("ActivityOrder", 0)).setup().get();
		Adapter_Preferential adapter = new Adapter_Preferential(screen, mgr.getList());
		View used = adapter.getView(0, null, null);
		// 20.9 is shown as "20", so the amount is truncated, not rounded.
		assertEquals("20", text(used, R.id.preferentialitem_text_money));
		// Status 2 replaces the day count with the used label.
		assertEquals("已使用", text(used, R.id.preferentialitem_text_numday));
		// ExpiredTime 0 is shown as no expiry instead of as a date.
		assertEquals("长期有效", text(adapter.getView(1, null, null), R.id.preferentialitem_text_date));
		// the used row's view, bound again to the lasting voucher
		assertEquals("", text(adapter.getView(1, used, null), R.id.preferentialitem_text_numday));
	}
}
