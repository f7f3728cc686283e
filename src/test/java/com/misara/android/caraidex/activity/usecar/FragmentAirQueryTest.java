/*
 * Robolectric tests of the flight-lookup page, opened from the bottom field of the car-hire detail
 * in service type 4. One test looks up a flight, confirms the result dialog and checks that the
 * detail and the order's plan carry the flight; another walks through the hints for an empty
 * number, an unknown flight, an arrival city without service and a past date; the last checks that
 * the query button comes back after an offline failure.
 */
package com.misara.android.caraidex.activity.usecar;

import static com.misara.android.caraidex.activity.usecar.UseCarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misara.android.zdj.R;

import host.Phone;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenvetra.library.common.dialog.DateTimeDlgFragment;
import zenvetra.library.common.dialog.MessageDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class FragmentAirQueryTest {

	/** Job 41: 接机 looks the flight up, checks its arrival city has car hire, and keeps it with 完成. */
	@Test
	public void flightIsLookedUpCheckedAndKept() {
		final ActivityUseCarDetail a = detail(login(), 4);
		tap(a, R.id.usecardetail_text_gbottom);
		assertEquals("航班信息", title(a));
		// The number is typed in lower case while the dialog title expects upper case.
		type(a, R.id.airquery_edit_airnum, "ca1831");
		tap(a, R.id.airquery_btn_submit);
		assertTrue(Phone.runUntil(() -> shown(a, "airmsgDlg") != null, 10000));
		MessageDlgFragment dlg = shown(a, "airmsgDlg");
		assertEquals("CA1831", text(dlg, R.id.dlgmessage_text_title));
		// The content text is passed as the assertion message, so a failure shows what was
		// received.
		assertTrue(text(dlg, R.id.dlgmessage_text_content), text(dlg, R.id.dlgmessage_text_content).startsWith("航     路: 北京 -> 上海\n起飞时间: "));

		tap(dlg, R.id.dlgmessage_btn_ok);
		assertEquals("接机", title(a));
		assertEquals("CA1831\n上海上海浦东国际机场T2", text(a, R.id.usecardetail_text_gbottom));
		assertEquals("CA1831", a._useCarInfo.AirPlan.name);
	}

	/** The lookup's hints: no number, a past date, an unknown flight, an arrival city without car hire. */
	@Test
	public void lookupHintsForNoNumberPastDateUnknownFlightAndClosedCity() {
		final ActivityUseCarDetail a = detail(login(), 4);
		tap(a, R.id.usecardetail_text_gbottom);
		tap(a, R.id.airquery_btn_submit);
		assertEquals("请输入要查询的航班号!", toast());

		type(a, R.id.airquery_edit_airnum, "ZZ9999");
		tap(a, R.id.airquery_btn_submit);
		assertTrue(Phone.runUntil(() -> text(a, R.id.airquery_text_result).equals("查询失败,请检查输入的航班号和日期是否正确."), 10000));

		type(a, R.id.airquery_edit_airnum, "CZ3552");
		tap(a, R.id.airquery_btn_submit);
		assertTrue(Phone.runUntil(() -> text(a, R.id.airquery_text_result).startsWith("该城市暂未开通用车服务!\n航     路: 上海 -> 广州"), 10000));
		// A city without service is reported in the result text only; no confirmation dialog
		// opens.
		assertEquals(null, shown(a, "airmsgDlg"));

		tap(a, R.id.airquery_btn_time, R.id.btnguide_layout_item);
		DateTimeDlgFragment dlg = shown(a, "airdatetimeDlg");
		// One step down on the year moves the date into the past, so even a known flight number is
		// refused with the same hint as an empty one and the result text stays empty.
		tap(dlg, R.id.dlgdatetime_lv_year, R.id.btnnumber_btn_sub);
		tap(dlg, R.id.dlgdatetime_btn_ok);
		type(a, R.id.airquery_edit_airnum, "CA1831");
		tap(a, R.id.airquery_btn_submit);
		assertEquals("请输入要查询的航班号!", toast());
		assertEquals("", text(a, R.id.airquery_text_result));
	}

	/** A lookup whose connection drops gives 查询 back, so the user can query again. */
	@Test
	public void submitComesBackWhenTheLookupFails() throws IOException {
		final ActivityUseCarDetail a = detail(login(), 4);
		tap(a, R.id.usecardetail_text_gbottom);
		type(a, R.id.airquery_edit_airnum, "CA1831");
		// The failed query is expected to end with the timeout toast while the network is cut.
		Phone.offline(() -> {
			tap(a, R.id.airquery_btn_submit);
			assertTrue(Phone.runUntil(() -> "与服务器连接超时,请稍候再重试...".equals(toast()), 10000));
		});
		// Back online, the submit button must be enabled again with its original label.
		assertTrue(find(a, R.id.airquery_btn_submit).isEnabled());
		assertEquals("查询", text(a, R.id.airquery_btn_submit));
	}
}
