/*
 * Tests the car detail screen for the 日租, 接机 and 送机 service types. It covers creating a 日租 order
 * for a time picked in the date-time dialog, the checks that block order creation, the map's start
 * position, and how a 送机 order shows its flight's departure time. Each test builds the screen with
 * UseCarSteps.detail, then drives it by tapping view ids and reading texts and toasts.
 */
package com.misara.android.caraidex.activity.usecar;

import static com.misara.android.caraidex.activity.usecar.UseCarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import zenvetra.library.common.dialog.DateTimeDlgFragment;
import zenvetra.library.common.utils.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class FragmentUseCarDetailTest {

	/** Jobs 38-39: 日租 offers the city's car types, takes the time from the dialog and creates the order. */
	@Test
	public void dayCarOrderIsCreatedForTheTimePickedInTheDialog() {
		// areaData loads the city's car types before the screen is built, so the boxes carry the
		// names checked below.
		final ActivityUseCarDetail a = detail(areaData(login()), 2);
		assertEquals("日租", title(a));
		assertEquals("豪华型", text(a, R.id.usecardetail_cb_luxruy, R.id.usecarcb_text_content));

		// The time row is a GuideButton. The tap goes to its inner layout, which passes the click
		// on to the row's listener.
		tap(a, R.id.usecardetail_btn_time, R.id.btnguide_layout_item);
		DateTimeDlgFragment dlg = shown(a, "datetimeDlg");
		// Adding a year puts the time far beyond the 40-minute minimum that order creation
		// requires.
		tap(dlg, R.id.dlgdatetime_lv_year, R.id.btnnumber_btn_add); // next year: no wrap at any hour, day or month
		// The dialog's time is read before OK so that it matches what the dialog hands back. The
		// substrings below assume the yyyy-MM-dd HH:mm layout.
		String picked = StringUtils.getDateTimeStr(dlg.getCalendar());
		tap(dlg, R.id.dlgdatetime_btn_ok);
		// For example, "2031-03-05 14:20" must show as "03月05日  14:20": month from chars 5-7, day
		// from chars 8-10, then the time.
		assertEquals(picked.substring(5, 7) + "月" + picked.substring(8, 10) + "日  " + picked.substring(11),
				text(a, R.id.usecardetail_btn_time, R.id.btnguide_text_middle));

		tap(a, R.id.usecardetail_btn_create);
		// A created order moves the screen to the car list once the server answers. The test
		// allows up to 15 s.
		assertTrue(Phone.runUntil(() -> title(a).equals("车辆列表"), 15000));
		assertEquals(picked, a._useCarInfo.BookTime);
		assertEquals(15, a._useCarInfo.CarType);
		// Order numbers handed back for these orders begin with U.
		assertTrue(a._useCarInfo.OrderNo.startsWith("U"));
		// Cancelling ends both the order and the car list's countdown before the test finishes.
		cancel(a);
	}

	/** CreateOrder's checks: a car type, a time over 40 minutes ahead, a flight (接机), an airport (送机, none known after a plain login). */
	@Test
	public void createNeedsCarTypeLaterTimeFlightAndAirport() {
		CarAidApplication app = login();
		ActivityUseCarDetail a = detail(app, 2);
		// After one tap on each of the four boxes, no car type is left checked, which creation
		// refuses with the toast below.
		for (int box : new int[] { R.id.usecardetail_cb_income, R.id.usecardetail_cb_cosy, R.id.usecardetail_cb_business, R.id.usecardetail_cb_luxruy })
			tap(a, box, R.id.usecarcb_layout_item);
		tap(a, R.id.usecardetail_btn_create);
		assertEquals("请选择车型", toast());

		// Checking 舒适 again clears the car-type check, so the next refusal comes from the time.
		tap(a, R.id.usecardetail_cb_cosy, R.id.usecarcb_layout_item);
		tap(a, R.id.usecardetail_btn_time, R.id.btnguide_layout_item);
		DateTimeDlgFragment dlg = shown(a, "datetimeDlg");
		// Taking a year off puts the time in the past, which fails the 40-minute rule.
		tap(dlg, R.id.dlgdatetime_lv_year, R.id.btnnumber_btn_sub);
		tap(dlg, R.id.dlgdatetime_btn_ok);
		tap(a, R.id.usecardetail_btn_create);
		assertEquals("你选择的预约时间也过期.", toast());

		// Type 4 shows a flight-search link at the bottom instead of an address. Creation is
		// refused until a flight is chosen.
		a = detail(app, 4);
		assertEquals("查询航班信息", text(a, R.id.usecardetail_text_gbottom));
		tap(a, R.id.usecardetail_btn_create);
		assertEquals("请选择航班信息!", toast());

		a = detail(app, 8);
		assertEquals("点击选择机场", text(a, R.id.usecardetail_text_gbottom));
		tap(a, R.id.usecardetail_btn_create);
		assertEquals("请点击选择机场!", toast());
		// After the refused create, the button is still enabled.
		assertTrue(a.findViewById(R.id.usecardetail_btn_create).isEnabled());
	}

	/** The map opens on the user's position, in degrees. */
	@Test
	public void mapCentresOnTheUser() {
		// Without areaData, the map still opens on the fix that login submitted.
		ActivityUseCarDetail a = detail(login(), 1);
		LatLng centre = ReflectionHelpers.getField(ReflectionHelpers.getField(((MapView) find(a, R.id.baidumap_mapview)).getMap(), "status"), "target");
		assertEquals(31.2317, centre.latitude, 1e-6);
		assertEquals(121.4726, centre.longitude, 1e-6);
	}

	/** 送机 for an order that has the flight's departure time opens on that time. */
	@Test
	public void airportDropOffOpensOnTheDepartureTime() {
		ActivityUseCarDetail a = detail(login(), 8);
		// The departure time is set directly on the order's flight before the airport picker is
		// opened.
		a._useCarInfo.AirPlan.DepTime = "2030-01-02 08:30";
		// The round trip to the airport picker and back brings the departure time into the top
		// text: "2030-01-02 08:30" shows as "01月02日  08:30".
		tap(a, R.id.usecardetail_text_gbottom);
		tap(a, R.id.title_btn_left);
		assertEquals("送机", title(a));
		assertEquals("01月02日  08:30", text(a, R.id.usecardetail_text_gtop));
	}
}
