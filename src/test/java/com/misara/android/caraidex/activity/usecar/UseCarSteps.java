// Shared steps of the car-hire, quick-order and upgrade tests.
package com.misara.android.caraidex.activity.usecar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;
import com.misara.android.zdj.R;

import host.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UseCarSteps {
	public static final String PHONE = "13800138000";

	private static CarAidNetworkNotify s_area; // kept: CarAidNetworkListener holds its notify weakly
	private static String s_waitFor;

	/** At a fix in 上海, logs the seed user (card bound) in through the login screen. */
	public static CarAidApplication login() {
		Phone.server().setCardBound(PHONE, true);
		final CarAidApplication app = (CarAidApplication) RuntimeEnvironment.getApplication();
		ActivityGuide guide = AccountSteps.submitLogin(31.2317, 121.4726, PHONE);
		assertTrue(app._user.isLogin());
		shadowOf(guide).getNextStartedActivity(); // ActivityMain, which the tests do not follow
		return app;
	}

	/** The located city's area data, loaded with the three calls of ActivityGuide's chain (which never runs after a login with a fix). */
	public static CarAidApplication areaData(final CarAidApplication app) {
		s_area = new CarAidNetworkNotify() {
			@Override
			public void onSuccess(int type, Object ret) {
				CarAidResponseEx res = (CarAidResponseEx) ret;
				if (res.checkMethod("GetAreaServiceByCoordinate")) {
					res.getAreaServiceByCoordinate(app._user.getLocalService());
					s_waitFor = "GetAirport";
					app.getAirportRQ(app._myLocation.getCity(), this);
				} else if (res.checkMethod("GetAirport")) {
					res.getAirport(app._user.getLocalService());
					s_waitFor = "GetAreaPriceRule";
					app.getAreaPriceRuleRQ("02", this);
				} else {
					app.updateUseCarPrice(res.getResult());
					s_waitFor = null;
				}
			}

			@Override
			public void onNoNetwork(int type, Object ret) {
			}

			@Override
			public void onError(int type, Object ret) {
			}
		};
		s_waitFor = "GetAreaServiceByCoordinate";
		app.getAreaServiceByCoordinateRQ(s_area);
		assertTrue(Phone.runUntil(() -> s_waitFor == null, 20000));
		return app;
	}

	/** ActivityUseCarDetail as FragmentTabUseCar starts it for a service type, once its car types are shown. */
	public static ActivityUseCarDetail detail(CarAidApplication app, int type) {
		final ActivityUseCarDetail a = Robolectric.buildActivity(ActivityUseCarDetail.class,
				new Intent(app, ActivityUseCarDetail.class).putExtra(ActivityUseCarDetail.s_initType, type)).setup().get();
		// the city's car types have come in and their boxes are drawn
		assertTrue(Phone.runUntil(() -> app._carTypeList != null && !app._carTypeList.isEmpty()
				&& a.findViewById(R.id.usecardetail_cb_income).isShown(), 15000));
		return a;
	}

	/** A 即刻出发 order created on the detail page, once the car list shows the cars offered for it. */
	public static ActivityUseCarDetail offers(CarAidApplication app) {
		final ActivityUseCarDetail a = detail(app, 1);
		tap(a, R.id.usecardetail_btn_create);
		assertTrue(Phone.runUntil(() -> a.findViewById(R.id.carlist_listview) != null
				&& ((ListView) a.findViewById(R.id.carlist_listview)).getAdapter().getCount() > 0, 60000));
		return a;
	}

	/** Cancels the car list's order with its title button and dialog, which also ends the list's countdown. */
	public static void cancel(ActivityUseCarDetail a) {
		tap(a, R.id.title_btn_left);
		tap(shown(a, "msgCancelDlg"), R.id.dlgmessage_btn_ok);
	}

	/** The view at the path of ids under an Activity, a Fragment or a View. */
	public static View find(Object root, int... ids) {
		View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView()
				: root instanceof Fragment ? ((Fragment) root).getView() : (View) root;
		for (int id : ids)
			v = v.findViewById(id);
		return v;
	}

	public static void tap(Object root, int... ids) {
		AccountSteps.tap(find(root, ids));
		Phone.run(300);
	}

	public static void type(Object root, int id, String text) {
		((EditText) find(root, id)).setText(text);
	}

	public static String text(Object root, int... ids) {
		return ((TextView) find(root, ids)).getText().toString();
	}

	public static String title(Object root) {
		return text(root, R.id.title_text_title);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The added fragment (dialog) with that tag, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Fragment> T shown(Activity a, String tag) {
		Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		return f != null && f.isAdded() ? (T) f : null;
	}
}
