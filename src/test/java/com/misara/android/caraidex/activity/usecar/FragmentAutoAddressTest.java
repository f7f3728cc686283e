/*
 * Two Robolectric tests of the address-search page opened from the car-hire detail in service type
 * 1. The first types a search, waits for the suggestion list to reach three entries with the
 * current position kept first, taps a suggestion and checks that it fills the drop-off field; the
 * second checks that typed text alone is refused when 完成 is tapped.
 */
package com.misara.android.caraidex.activity.usecar;

import static com.misara.android.caraidex.activity.usecar.UseCarSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentAutoAddressTest {

	/** Job 40: as the user types, the search's suggestions follow "我的位置"; the tapped one becomes the drop-off. */
	@Test
	public void dropOffIsPickedFromTheSuggestionsListedAsTheUserTypes() {
		ActivityUseCarDetail a = detail(login(), 1);
		assertEquals("终点", text(a, R.id.usecardetail_text_gbottom));
		tap(a, R.id.usecardetail_text_gbottom);
		assertEquals("详细地址", title(a));
		final ListView list = (ListView) find(a, R.id.autoaddress_listview);
		// Before anything is typed, the first entry shows the user's current address.
		assertEquals("上海市黄浦区人民大道", text(list.getAdapter().getView(0, null, list), R.id.itemautoaddress_text_first));

		type(a, R.id.autoaddress_edit_content, "虹桥");
		// Suggestions arrive asynchronously, so the test waits until the list holds three entries.
		assertTrue(Phone.runUntil(() -> list.getAdapter().getCount() == 3, 5000));
		assertEquals("我的位置", text(list.getAdapter().getView(0, null, list), R.id.itemautoaddress_text_second));
		assertEquals("上海虹桥国际机场", text(list.getAdapter().getView(1, null, list), R.id.itemautoaddress_text_first));
		assertEquals("上海市长宁区", text(list.getAdapter().getView(1, null, list), R.id.itemautoaddress_text_second));
		AccountSteps.row(list, 1);
		// Lets the page switch back to the detail before its fields are read.
		Phone.run(300);

		assertEquals("即刻出发", title(a));
		assertEquals("上海市长宁区上海虹桥国际机场", text(a, R.id.usecardetail_text_gbottom));
		// The pick-up field keeps the current-position entry.
		assertEquals("我的位置", text(a, R.id.usecardetail_text_gtop));
	}

	/** 完成 takes only an entry tapped in the list, not typed text. */
	@Test
	public void typedTextIsNotTakenWithoutAListEntry() {
		ActivityUseCarDetail a = detail(login(), 1);
		tap(a, R.id.usecardetail_text_gtop);
		type(a, R.id.autoaddress_edit_content, "外滩");
		// Gives the search time to answer, so the refusal below cannot come from an empty list.
		Phone.run(500);
		tap(a, R.id.title_btn_right);
		assertEquals("请从列表内选择地址", toast());
		assertEquals("详细地址", title(a));
	}
}
