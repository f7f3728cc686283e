/*
 * Drives a login on ActivityGuide before the device has any position, and checks the location
 * failure toast. It then checks that the position set afterwards is resolved into the shared
 * application's _myLocation, followed by the data-loading progress. Once a first address is held,
 * moving the device does not replace it. _myLocation on the application object is the state the
 * steps observe between calls.
 */
package com.misara.android.caraidex.activity.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zenvetra.library.common.dialog.ProgressDlgFragment;

@RunWith(RobolectricTestRunner.class)
public class ActivityGuideLocationTest {

	/** Login without a fix asks for one (getMyLocation(notify, false)): the fix reaches the screen once, then location stops. */
	@Test
	public void loginWaitsForTheFixThenLocationStops() {
		CarAidApplication app = (CarAidApplication) RuntimeEnvironment.getApplication();
		// The s_initType extra set to s_showLogin opens the guide directly on its login screen.
		Intent intent = new Intent(app, ActivityGuide.class).putExtra(ActivityGuide.s_initType, ActivityGuide.s_showLogin);
		ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class, intent).setup().get();
		// Lets the login screen settle before its fields are typed into.
		Phone.run(200);
		((EditText) guide.findViewById(R.id.login_edit_phone)).setText("13800138000");
		((EditText) guide.findViewById(R.id.login_edit_password)).setText("123456");
		AccountSteps.tap(guide.findViewById(R.id.login_btn_login));
		// No position has been set yet, so the tap ends in the location failure toast rather than
		// a login request.
		assertEquals("定位失败!请重试", ShadowToast.getTextOfLatestToast());

		Phone.setPosition(31.2397, 121.4998);
		// runUntil returns whether _myLocation became non-null within its budget.
		assertTrue(Phone.runUntil(() -> app._myLocation != null, 20000));
		assertEquals("上海市", app._myLocation.getCity());
		assertEquals("上海市浦东新区世纪大道1号", app._myLocation.getAddrStr());
		Phone.run(100);
		// The progress dialog is found by its "progressDlg" tag; its text shows that data loading
		// follows the first location.
		ProgressDlgFragment dlg = (ProgressDlgFragment) guide.getSupportFragmentManager().findFragmentByTag("progressDlg");
		assertEquals("获取数据...", dlg.getContent());

		// A second position far from the first plus a long run: the unchanged address at the next
		// line shows no later location replaced the first.
		Phone.setPosition(39.9029, 116.4270);
		Phone.run(25000);
		assertEquals("上海市浦东新区世纪大道1号", app._myLocation.getAddrStr());
	}
}
