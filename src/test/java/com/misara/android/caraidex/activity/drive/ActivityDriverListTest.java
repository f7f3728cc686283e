/*
 * Robolectric tests of the driver-list screen opened from the main screen's 代驾 tab. openList logs
 * in at a position and follows the title's right button into ActivityDriverList, which is kept in
 * _list. The list, map, driver profile and order form all live in that one activity and are
 * switched by the title's buttons, so helpers read views by id from _list and the title text tells
 * which page is showing. Some tests read the stub server's private maps by reflection, locking on
 * the server, to see the orders and vouchers the app caused.
 */
package com.misara.android.caraidex.activity.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.caraidex.struct.PreferentialInfo;
import com.misara.android.zdj.R;

import host.Phone;
import host.SmsApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.dialog.ProgressDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDriverListTest {
	/**
	 * Set by openList; every helper reads views from this activity.
	 */
	private ActivityDriverList _list;

	/** Logged in at the point, the 代驾 tab's "列表" opens the driver list. */
	private void openList(double lat, double lon) {
		// The right button of the main screen's title is what opens the list.
		ActivityMain main = AccountSteps.loggedIn(lat, lon, AccountSteps.PHONE).get();
		AccountSteps.tap(title(main).getRightButton());
		_list = (ActivityDriverList) Phone.follow(main);
	}

	private void openListNearPeoplesSquare() {
		// A point in central Shanghai where the stub has drivers; waits up to 10 s for the first
		// row to be drawn.
		openList(31.2317, 121.4726);
		assertTrue(Phone.runUntil(() -> row(0) != null, 10000));
	}

	/**
	 * Both the main screen and the list share this title view id.
	 */
	private static CustomTitle title(android.app.Activity a) {
		return (CustomTitle) a.findViewById(R.id.common_customtitle);
	}

	private String text(int id) {
		return ((TextView) _list.findViewById(id)).getText().toString();
	}

	/** The shown row of the i-th driver (the list's head view comes first), as the next frame draws it. */
	private View row(int i) {
		ListView lv = (ListView) _list.findViewById(R.id.driverlist_xlv);
		lv.computeScroll();
		return lv.getVisibility() == View.VISIBLE ? lv.getChildAt(i + 1) : null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The map's overlay of the named driver. */
	private View overlay(String name) {
		MapView map = (MapView) _list.findViewById(R.id.baidumap_mapview);
		for (int i = 0; i < map.getChildCount(); i++) {
			View v = map.getChildAt(i).findViewById(R.id.poi_text_name);
			if (v != null && ((TextView) v).getText().toString().equals(name))
				return map.getChildAt(i);
		}
		return null;
	}

	/** The driver's row in the list opens his profile. */
	private void openProfile(String name) {
		View row = null;
		for (int i = 0; i < _list._driverList.size() && row == null; i++)
			if (text(row(i), R.id.lvdriveritem_text_name).startsWith(name + " "))
				row = row(i);
		AccountSteps.tap(row.findViewById(R.id.lvdriveritem_layout_info));
		Phone.run(200);
		assertEquals("司机详情", title(_list).getTitle().getText().toString());
		View hint = _list.findViewById(R.id.driverdetail_text_hint);
		// Loading has ended once the hint is hidden or has left the loading text; waits up to 10
		// s.
		assertTrue(Phone.runUntil(() -> hint.getVisibility() == View.GONE || !text(R.id.driverdetail_text_hint).equals("加载评论中,请稍候..."), 10000));
	}

	/** The progress dialog while it is open, else null. */
	private ProgressDlgFragment progress() {
		// Only an added fragment counts, so a dismissed dialog still held by the manager reads as
		// closed.
		for (Fragment f : _list.getSupportFragmentManager().getFragments())
			if (f instanceof ProgressDlgFragment && f.isAdded())
				return (ProgressDlgFragment) f;
		return null;
	}

	/** A finger drags the view down, once the list's head animation has ended. */
	private void pull(View v, float fromY, float toY) {
		// Waits a second first so the head animation has finished before the drag.
		Phone.run(1000);
		v.computeScroll();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	@Test
	public void nearbyDriversAreListedNearestFirstAndReloadOnPull() {
		openListNearPeoplesSquare();
		assertEquals("司机列表", title(_list).getTitle().getText().toString());
		View first = row(0);
		// the header takes the address of the next fix
		assertTrue(Phone.runUntil(() -> text(row(0), R.id.lvdriveritem_text_addr).equals("上海市黄浦区人民大道"), 15000));
		// The count after the name varies, so only its digits are matched.
		assertTrue(text(first, R.id.lvdriveritem_text_name).matches("王建国 已代驾\\d+次"));
		assertEquals(5f, ((RatingBar) first.findViewById(R.id.lvdriveritem_ratingbar_stars)).getRating(), 0);
		// Distance is three digits in metres, such as 350米.
		assertTrue(text(first, R.id.lvdriveritem_text_distance).matches("\\d{3}米"));
		assertEquals("驾龄 12年 安全行驶48万公里", text(first, R.id.lvdriveritem_text_state));
		assertEquals("贵阳交警部门认证", text(first, R.id.lvdriveritem_text_police));
		// ArriveTime is checked on the data, not on a view.
		assertEquals("约2分钟到达", _list._driverList.get(0).ArriveTime);

		// the phone has moved to Beijing; pulling the list down locates it again and reloads
		Phone.setPosition(39.9055, 116.3976);
		// Drags from y 100 to 700, far enough to trigger the refresh.
		pull(_list.findViewById(R.id.driverlist_xlv), 100, 700);
		// Both the address and the nearest driver must change, which proves the list reloaded for
		// the new fix.
		assertTrue(Phone.runUntil(() -> row(0) != null && text(row(0), R.id.lvdriveritem_text_addr).equals("北京市东城区东长安街")
				&& text(row(0), R.id.lvdriveritem_text_name).startsWith("赵德胜 "), 15000));
	}

	@Test
	public void noDriverWithinReachShowsThePanel() {
		// At this point the stub offers no driver.
		openList(-33.8688, 151.2093);
		assertTrue(Phone.runUntil(() -> _list.findViewById(R.id.common_networkerror).getVisibility() == View.VISIBLE, 10000));
		assertEquals("没有找到司机?没关系", text(R.id.networkerror_text_content));
		// INVISIBLE, not GONE, while the panel covers it.
		assertEquals(View.INVISIBLE, _list.findViewById(R.id.driverlist_xlv).getVisibility());
		AccountSteps.tap(_list.findViewById(R.id.networkerror_btn_refresh));
		// Right after the tap the loading layout shows, before any reply.
		assertEquals(View.VISIBLE, _list.findViewById(R.id.driverlist_layout_load).getVisibility());
		assertTrue(Phone.runUntil(() -> _list.findViewById(R.id.common_networkerror).getVisibility() == View.VISIBLE, 10000));
	}

	@Test
	public void theMapShowsTheListedDriversAndOpensAProfileWithComments() {
		openListNearPeoplesSquare();
		// From the list the title's right button switches to the map.
		AccountSteps.tap(title(_list).getRightButton());
		Phone.run(200);
		assertEquals("地图", title(_list).getTitle().getText().toString());
		// Each listed driver has an overlay on the map.
		for (int i = 0; i < _list._driverList.size(); i++)
			assertNotNull(overlay(_list._driverList.get(i).TrueName));
		ViewGroup stars = (ViewGroup) overlay("王建国").findViewById(R.id.poi_layout_driverstars);
		// One child per star of the 5-star rating.
		assertEquals(5, stars.getChildCount());

		AccountSteps.tap(overlay("王建国"));
		Phone.run(200);
		assertEquals("司机详情", title(_list).getTitle().getText().toString());
		assertEquals("王建国", text(R.id.driverdetail_text_name));
		assertEquals(5f, ((RatingBar) _list.findViewById(R.id.driverdetail_ratingbar_stars)).getRating(), 0);
		// The hint shows the loading text until the comments arrive.
		assertEquals("加载评论中,请稍候...", text(R.id.driverdetail_text_hint));
		ListView comments = (ListView) _list.findViewById(R.id.driverdetail_listview);
		assertTrue(Phone.runUntil(() -> comments.getVisibility() == View.VISIBLE && comments.getChildCount() > 0, 10000));
		List<String> texts = new ArrayList<String>();
		collect(comments, texts);
		assertTrue(texts.toString(), texts.contains("开车很稳,准时到达"));
	}

	/**
	 * Gathers the text of every TextView under v, depth first.
	 */
	private static void collect(View v, List<String> texts) {
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	@Test
	public void aDriverWithoutCommentsInvitesAReview() {
		openListNearPeoplesSquare();
		openProfile("刘海峰");
		// With no comments the hint invites a review and the comment list is GONE.
		assertEquals("该司机无评论\n赶快去历史订单给司机评论吧", text(R.id.driverdetail_text_hint));
		assertEquals(View.GONE, _list.findViewById(R.id.driverdetail_listview).getVisibility());
	}

	@Test
	public void theMapsPhoneIconCallsCustomerService() {
		openListNearPeoplesSquare();
		AccountSteps.tap(title(_list).getRightButton());
		Phone.run(200);
		// On the map page the right button is the phone icon.
		AccountSteps.tap(title(_list).getRightButton());
		Phone.run(200);
		MessageDlgFragment dlg = (MessageDlgFragment) _list.getSupportFragmentManager().findFragmentByTag("callservicedlg");
		assertEquals("拨打电话", dlg.getTitle());
		assertEquals("你准备拨打车友助理的客服电话:\n4000000000\n确定要拨通吗?", dlg.getContent());
		AccountSteps.tap(dlg.getOKButton());
		// The intent is ACTION_DIAL, which opens the dialler with the number rather than placing
		// the call.
		Intent dial = shadowOf(_list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void bookingThisDriverSendsTheOrderForHimAndReturnsToTheProfile() {
		openListNearPeoplesSquare();
		openProfile("王建国");
		AccountSteps.tap(_list.findViewById(R.id.driverdetail_btn_sendorder));
		Phone.run(200);
		assertEquals(View.VISIBLE, _list.findViewById(R.id.common_customtitle).getVisibility());
		// The driver-count row is hidden because a driver is already chosen.
		assertEquals(View.GONE, _list.findViewById(R.id.driveorderinfo_layout_drivernum).getVisibility());
		// "获取您的优惠券" until the coupon reply
		assertTrue(Phone.runUntil(() -> progress() == null, 10000));
		AccountSteps.tap(_list.findViewById(R.id.driveorderinfo_btn_submit));
		Phone.run(100);
		MessageDlgFragment open = (MessageDlgFragment) _list.getSupportFragmentManager().findFragmentByTag("messageDlg");
		if (open != null) // an earlier booking is still open: book all the same
			AccountSteps.tap(open.getOKButton());
		assertTrue(Phone.runUntil(() -> "创建订单成功,请等待司机联系".equals(ShadowToast.getTextOfLatestToast()), 10000));
		Phone.run(200);
		assertEquals("司机详情", title(_list).getTitle().getText().toString());
		// Takes the last order in the map's iteration order as the one just made; the order
		// carries the chosen driver under _wanted.
		Map<String, Map<String, Object>> orders = ReflectionHelpers.getField(Phone.server(), "_driveOrders");
		Map<String, Object> last = null;
		for (Map<String, Object> o : orders.values())
			last = o;
		assertEquals("SH001", last.get("_wanted"));
	}

	@Test
	public void recommendingADriverBySmsEarnsAVoucher() {
		// Registers the SmsApp content provider under the sms authority before any screen opens.
		Robolectric.setupContentProvider(SmsApp.class, "sms");
		openListNearPeoplesSquare();
		openProfile("王建国");
		AccountSteps.tap(_list.findViewById(R.id.driverdetail_text_phone));
		Intent compose = shadowOf(_list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, compose.getAction());
		// The sms_body extra is the prefilled recommendation text.
		String body = compose.getStringExtra("sms_body");
		assertEquals("我在车友助理找到一位好司机:王建国,电话13916200001,代驾专业又放心,推荐给你!", body);

		// the user sends it to a friend from the SMS app
		Phone.sendSms("+86 139-0000-0099", body);
		Map<String, Map<String, Object>> users = ReflectionHelpers.getField(Phone.server(), "_users");
		assertTrue(Phone.runUntil(() -> {
			// The stub server's threads write _users, so reads lock on the server.
			synchronized (Phone.server()) {
				// The number is sent as "+86 139-0000-0099" and the voucher names 13900000099, so
				// the recipient is matched without the country code or dashes.
				return users.get(AccountSteps.PHONE).get("_coupons").toString().contains("推荐给13900000099");
			}
		}, 10000));
	}

	@Test
	public void theMapKeepsOneMarkerForThePhoneAndSizesTheDriversToTheirContent() {
		openListNearPeoplesSquare();
		AccountSteps.tap(title(_list).getRightButton());
		Phone.run(200);
		// Kept so the reflection reads below see the map's fields.
		Object map = ((MapView) _list.findViewById(R.id.baidumap_mapview)).getMap();
		// the phone moves on; the map's location client reports the next fix
		Phone.setPosition(31.2330, 121.4740);
		assertTrue(Phone.runUntil(() -> {
			// Polls the map's private location data for the new latitude.
			MyLocationData at = ReflectionHelpers.getField(map, "myLocationData");
			return at != null && at.latitude == 31.2330;
		}, 15000));
		// Only one marker after the new fix, so the phone's marker is moved rather than added
		// again.
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(map, "markers")).size());
		Phone.run(200);
		// Width is checked after 200 ms of layout, so the overlay has been measured.
		assertTrue(overlay("王建国").getWidth() > 0);
	}

	@Test
	public void aRefusedOrderCanBeSentAgain() {
		openListNearPeoplesSquare();
		openProfile("王建国");
		AccountSteps.tap(_list.findViewById(R.id.driverdetail_btn_sendorder));
		Phone.run(200);
		assertTrue(Phone.runUntil(() -> progress() == null, 10000));
		// a voucher that is no longer valid on the server
		PreferentialInfo gone = new PreferentialInfo();
		// Status 1 with SelectItem set marks it as a usable voucher chosen for this order.
		gone.CouponNo = "YH999999";
		gone.Status = 1;
		gone.SelectItem = true;
		((CarAidApplication) _list.getApplication())._preferentialMgr.getList().add(gone);
		View submit = _list.findViewById(R.id.driveorderinfo_btn_submit);
		AccountSteps.tap(submit);
		Phone.run(100);
		MessageDlgFragment open = (MessageDlgFragment) _list.getSupportFragmentManager().findFragmentByTag("messageDlg");
		if (open != null) // an earlier booking is still open: book all the same
			AccountSteps.tap(open.getOKButton());
		assertTrue(Phone.runUntil(() -> "优惠券YH999999不可用".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the refusal the submit button is enabled again, so the order can be re-sent.
		assertTrue(submit.isEnabled());
	}

	@Test
	public void sharingTwiceEarnsOneVoucherPerSms() {
		Robolectric.setupContentProvider(SmsApp.class, "sms");
		openListNearPeoplesSquare();
		openProfile("王建国");
		AccountSteps.tap(_list.findViewById(R.id.driverdetail_text_phone));
		// Two taps, yet only one SMS is sent below, which is what limits the voucher count.
		AccountSteps.tap(_list.findViewById(R.id.driverdetail_text_phone));
		String body = shadowOf(_list).getNextStartedActivity().getStringExtra("sms_body");
		Phone.sendSms("13900000098", body);
		Map<String, Map<String, Object>> users = ReflectionHelpers.getField(Phone.server(), "_users");
		assertTrue(Phone.runUntil(() -> granted(users, "推荐给13900000098") > 0, 10000));
		// A further second shows that no second voucher follows.
		Phone.run(1000);
		assertEquals(1, granted(users, "推荐给13900000098"));

		// back on the list, the SMS app sends it once more: the profile has closed and gives nothing
		AccountSteps.tap(title(_list).getLeftButton());
		Phone.run(200);
		// The body is sent again from the list page, after the profile has closed.
		Phone.sendSms("13900000097", body);
		Phone.run(2000);
		assertEquals(0, granted(users, "推荐给13900000097"));
		// The second SMS neither earns a voucher nor closes the list.
		assertFalse(_list.isFinishing());
	}

	/**
	 * Counts the times desc occurs in the voucher text by splitting on it. The -1 limit keeps
	 * trailing empty pieces, so a match at the very end still counts: "a推荐给X" splits into 2
	 * pieces, giving 1.
	 */
	private static int granted(Map<String, Map<String, Object>> users, String desc) {
		synchronized (Phone.server()) {
			String all = users.get(AccountSteps.PHONE).get("_coupons").toString();
			return all.split(desc, -1).length - 1;
		}
	}
}
