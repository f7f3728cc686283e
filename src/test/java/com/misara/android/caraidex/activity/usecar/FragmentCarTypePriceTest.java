/*
 * Drives the car-type price page opened from the 送机 detail screen, using the shared UseCarSteps
 * helpers. It logs in, loads the city's area data, opens the price link, checks the list's row
 * count and the fields of its last row, then goes back with the title's left button.
 */
package com.misara.android.caraidex.activity.usecar;

import static com.misara.android.caraidex.activity.usecar.UseCarSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.misara.android.zdj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentCarTypePriceTest {

	/** Job 43: the price table of the service type, one row per car type, from the city's rules. */
	@Test
	public void carTypePricesOfTheServiceTypeAreListed() {
		// areaData runs before detail so the city's price rules are in the application when the
		// page opens. Type 8 is the service whose detail page is titled 送机, as the check after the
		// back tap shows.
		ActivityUseCarDetail a = detail(areaData(login()), 8);
		tap(a, R.id.usecardetail_text_openprice);
		assertEquals("车型价格明细", title(a));
		ListView list = (ListView) find(a, R.id.cartypeprice_listview);
		assertEquals(4, list.getAdapter().getCount());
		// Index 3 is the last of the four rows. Passing a null convertView makes the adapter build
		// a fresh row to read.
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("豪华", text(row, R.id.cartypepriceitem_text_typename));
		assertEquals("起步价:439.0元(含1个半小时或30公里)", text(row, R.id.cartypepriceitem_text_min));
		assertEquals("超时费:1.5元/1分钟\n超公里费:8.0元/每公里", text(row, R.id.cartypepriceitem_text_other));
		assertEquals("经济型送机:起步价119元,含30公里90分钟;超出后每1公里2.8元,每1分钟0.5元。", text(a, R.id.cartypeprice_textt_desc));

		// The left title button leaves the price page. The title reading 送机 again shows that the
		// detail page is back on top.
		tap(a, R.id.title_btn_left);
		assertEquals("送机", title(a));
	}
}
