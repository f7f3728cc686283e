/*
 * Opens ActivityMore's price fragments, either from the 更多 tab or directly by intent, and checks
 * what they list for the logged-in user's city. Fragments are looked up by their tags (price,
 * drivePrice, usecarPrice, callservicedlg) in ActivityMore's support fragment manager. The price
 * rows fill in later, so each test waits for their count before reading them. title(Fragment)
 * reads the CustomTitle inside a fragment's view.
 */
package com.misara.android.caraidex.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenvetra.library.common.dialog.MessageDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {

	/** Job 34: 更多 → 价格表 → 代驾: the city's time bands and rule, then a call to customer service. */
	@Test
	public void drivePricesOfTheLocatedCityAndTheServiceCall() {
		ActivityMain main = LoggedIn.onTab(2);
		LoggedIn.tap(main.findViewById(R.id.more_btn_price));
		ActivityMore more = (ActivityMore) LoggedIn.follow(main);
		// The price list fragment is registered under the tag "price".
		Fragment price = more.getSupportFragmentManager().findFragmentByTag("price");
		assertEquals("价格表", title(price).getTitle().getText());
		AccountSteps.tap(price.getView().findViewById(R.id.price_btn_drive));
		Phone.run(300);

		Fragment drive = more.getSupportFragmentManager().findFragmentByTag("drivePrice");
		LinearLayout rows = (LinearLayout) drive.getView().findViewById(R.id.driveprice_layout_price);
		// Three rows are expected; the first and third are checked, and the drive page's title is
		// the located city.
		assertTrue(Phone.runUntil(() -> rows.getChildCount() == 3, 20000));
		assertEquals("上海市", title(drive).getTitle().getText());
		assertEquals("时间段       07:00-22:00        39.0元", ((TextView) rows.getChildAt(0)).getText());
		assertEquals("时间段       00:00-07:00        79.0元", ((TextView) rows.getChildAt(2)).getText());
		String rule = ((TextView) drive.getView().findViewById(R.id.driveprice_text_no1)).getText().toString();
		// Only the start of the rule text is checked, since the rest varies with the city's data.
		assertTrue(rule, rule.startsWith("起步价含"));

		AccountSteps.tap(drive.getView().findViewById(R.id.services_btn_call));
		Phone.run(300);
		// The confirmation dialog shows the service number, and OK starts a dial intent for it.
		MessageDlgFragment dlg = (MessageDlgFragment) more.getSupportFragmentManager().findFragmentByTag("callservicedlg");
		assertEquals("你准备拨打车友助理的客服电话:\n4000000000\n确定要拨通吗?",
				((TextView) dlg.getView().findViewById(R.id.dlgmessage_text_content)).getText().toString());
		AccountSteps.tap(dlg.getOKButton());
		// getNextStartedActivity consumes the started intent, so it is read only once.
		Intent dial = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getData().toString());
	}

	/**
	 * Job 35, as far as the code reaches it: the price list hides the car-hire entry; its page,
	 * opened by that entry's own listener, asks for the city's car-hire prices and lists them.
	 */
	@Test
	public void carHireEntryIsHiddenAndItsPageListsTheCitysPrices() {
		ActivityMain main = LoggedIn.onTab(2);
		LoggedIn.tap(main.findViewById(R.id.more_btn_price));
		ActivityMore more = (ActivityMore) LoggedIn.follow(main);
		View entry = more.findViewById(R.id.price_btn_usecar);
		// The car-hire entry is GONE in the price list.
		assertEquals(View.GONE, entry.getVisibility());
		// performClick runs the listener even on a view that is not shown.
		entry.performClick(); // no finger can reach the hidden entry: its own listener stands in
		Phone.run(600);

		Fragment page = more.getSupportFragmentManager().findFragmentByTag("usecarPrice");
		assertEquals("上海市", title(page).getTitle().getText());
		LinearLayout rows = (LinearLayout) page.getView().findViewById(R.id.usecarprice_layout_desc);
		// Forty rows are expected: child 0 is a heading, child 2 an entry with its type and price
		// text, and child 10 another heading.
		assertTrue(Phone.runUntil(() -> rows.getChildCount() == 40, 20000));
		assertEquals("即刻出发", ((TextView) rows.getChildAt(0)).getText());
		assertEquals("经济", ((TextView) rows.getChildAt(2).findViewById(R.id.usecar_price_type)).getText());
		assertEquals("起步价:49.0元/每小时\n超时费:0.5元/1分钟\n超公里费:2.8元/每公里",
				((TextView) rows.getChildAt(2).findViewById(R.id.usecar_price_des)).getText().toString());
		assertEquals("接机", ((TextView) rows.getChildAt(10)).getText());

		// The page's left button returns to the price list, whose own left button then finishes
		// ActivityMore.
		AccountSteps.tap(title(page).getLeftButton());
		Phone.run(600);
		Fragment price = more.getSupportFragmentManager().findFragmentByTag("price");
		assertTrue(price.getView().isShown());
		AccountSteps.tap(title(price).getLeftButton());
		assertTrue(more.isFinishing());
	}

	/** ActivityMore started on its car-hire price page lists the city's prices. */
	@Test
	public void startedOnTheCarHirePricePageListsThePrices() {
		ActivityMain main = LoggedIn.onTab(2);
		// The s_priceusecar extra makes ActivityMore start directly on the car-hire price page.
		ActivityMore more = Robolectric.buildActivity(ActivityMore.class,
				new Intent(main, ActivityMore.class).putExtra(ActivityMore.s_initType, ActivityMore.s_priceusecar)).setup().get();
		Phone.run(300);
		Fragment page = more.getSupportFragmentManager().findFragmentByTag("usecarPrice");
		assertTrue(page != null && page.getView().isShown());
		LinearLayout rows = (LinearLayout) page.getView().findViewById(R.id.usecarprice_layout_desc);
		assertTrue(Phone.runUntil(() -> rows.getChildCount() == 40, 20000));
	}

	/**
	 * Reads the CustomTitle from a fragment's view, so it fails if the fragment has no view yet.
	 */
	static CustomTitle title(Fragment page) {
		return (CustomTitle) page.getView().findViewById(R.id.common_customtitle);
	}
}
