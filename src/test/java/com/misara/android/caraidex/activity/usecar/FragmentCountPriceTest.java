/*
 * Checks the fare estimate page reached from the car detail screen. One test picks a drop-off
 * through the address search, then checks the price split into base, distance and time parts for
 * two car types. One checks the toasts shown when the estimate lacks its input, and the base-only
 * fare of service type 2. One reads the map's centre. The distance and time amounts depend on a
 * route from the map service, so they are checked by their shape and range rather than by exact
 * value.
 */
package com.misara.android.caraidex.activity.usecar;

import static com.misara.android.caraidex.activity.usecar.UseCarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FragmentCountPriceTest {

	/** Job 42: from 我的位置 to a picked drop-off, the driving route priced by the city's rule of the checked car type. */
	@Test
	public void fareIsEstimatedFromTheRouteAndTheCityRule() {
		// Service type 1 needs a drop-off, which the next steps supply through the address search
		// opened from the bottom text.
		final ActivityUseCarDetail a = detail(areaData(login()), 1);
		tap(a, R.id.usecardetail_text_gbottom);
		type(a, R.id.autoaddress_edit_content, "浦东");
		final ListView list = (ListView) find(a, R.id.autoaddress_listview);
		// The suggestions arrive asynchronously, so the looper runs until two are listed and fails
		// after 5000 ms.
		assertTrue(Phone.runUntil(() -> list.getAdapter().getCount() == 2, 5000));
		// Picking the second suggestion sets the drop-off. The 300 ms run lets the return to the
		// detail page settle.
		AccountSteps.row(list, 1);
		Phone.run(300);

		tap(a, R.id.usecardetail_btn_price);
		assertEquals("车费预估", title(a));
		// Waits up to 10 s until the distance and time amounts differ, which is taken as the sign
		// that the route has been priced.
		assertTrue(Phone.runUntil(() -> !text(a, R.id.countprice_text_kmmoney).equals(text(a, R.id.countprice_text_timemoney)), 10000));
		// 经济 in 上海: 49 元 with 10 km and 60 min, then 2.8 元 a km and 0.5 元 a minute
		assertEquals("￥49.0", text(a, R.id.countprice_text_minmoney));
		// money drops the leading currency sign before parsing, so "￥92.4" gives 92.4.
		double km = money(a, R.id.countprice_text_kmmoney), min = money(a, R.id.countprice_text_timemoney);
		// Each part must be a whole number of unit charges. For example, km = 92.4 gives 92.4 /
		// 2.8 = 33.0, which equals its rounding within 1e-6.
		assertEquals(Math.round(km / 2.8), km / 2.8, 1e-6);
		assertEquals(Math.round(min / 0.5), min / 0.5, 1e-6);
		// Bounds rather than exact values, because the route's length and duration come from the
		// map service.
		assertTrue(km > 80 && km < 120 && min > 5 && min < 30);
		// The total is the base fare plus both parts, for example 49 + 92.4 + 12.0 = 153.4.
		assertEquals(49 + km + min, Double.parseDouble(text(a, R.id.countprice_text_price)), 1e-6);
		assertNull(toast());
		assertNull(shown(a, "progressDlg"));

		// Checking the luxury box reprices the same route. The base is 199, and the km and minute
		// counts recovered from the 经济 amounts are charged 8 and 1.5 each. For example, 33 km and
		// 24 min give 199 + 264 + 36 = 499.
		tap(a, R.id.countprice_cb_luxruy, R.id.usecarcb_layout_item);
		assertEquals("￥199.0", text(a, R.id.countprice_text_minmoney));
		assertEquals(199 + km / 2.8 * 8 + min / 0.5 * 1.5, Double.parseDouble(text(a, R.id.countprice_text_price)), 1e-6);
	}

	/** The estimate needs a drop-off (即刻出发), a flight (接机), an airport (送机); 日租 shows the base fare alone. */
	@Test
	public void estimateNeedsDropOffFlightOrAirportAndDayCarIsTheBaseFare() {
		// The three toast checks run without areaData. Only the 日租 estimate below loads the city's
		// price data.
		CarAidApplication app = login();
		tap(detail(app, 1), R.id.usecardetail_btn_price);
		assertEquals("输入终点才能进行车费预估", toast());
		tap(detail(app, 4), R.id.usecardetail_btn_price);
		assertEquals("请选择航班信息!", toast());
		tap(detail(app, 8), R.id.usecardetail_btn_price);
		assertEquals("请点击选择机场!", toast());

		// Type 2 is the 日租 service. Its estimate is the base fare alone, so the distance part
		// stays at ￥0.0.
		ActivityUseCarDetail a = detail(areaData(app), 2);
		tap(a, R.id.usecardetail_btn_price);
		assertEquals("车费预估", title(a));
		assertEquals("399.0", text(a, R.id.countprice_text_price));
		assertEquals("￥0.0", text(a, R.id.countprice_text_kmmoney));
	}

	/** The fare page's map centres on the user's position, in degrees. */
	@Test
	public void mapCentresOnTheUser() {
		ActivityUseCarDetail a = detail(areaData(login()), 2);
		tap(a, R.id.usecardetail_btn_price);
		assertEquals("车费预估", title(a));
		// The centre is read by reflection, through the map's status field and then its target.
		LatLng centre = ReflectionHelpers.getField(ReflectionHelpers.getField(((MapView) find(a, R.id.baidumap_mapview)).getMap(), "status"), "target");
		// These are the coordinates that UseCarSteps.login submits as the device fix.
		assertEquals(31.2317, centre.latitude, 1e-6);
		assertEquals(121.4726, centre.longitude, 1e-6);
	}

	/**
	 * Strips the first character, the currency sign. On an empty text, substring(1) throws before
	 * any parsing.
	 */
	private static double money(ActivityUseCarDetail a, int id) {
		return Double.parseDouble(text(a, id).substring(1));
	}
}
