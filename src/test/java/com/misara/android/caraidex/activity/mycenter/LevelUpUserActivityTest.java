/*
 * A single test of LevelUpUserActivity. The upgrade button shows a ProgressDialog, the Back key
 * closes only that dialog, and the screen's own back button finishes the activity.
 */
package com.misara.android.caraidex.activity.mycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.KeyEvent;

import com.misara.android.caraidex.activity.AccountSteps;
import com.misara.android.zdj.R;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LevelUpUserActivityTest {

	/** Member upgrade (no caller in the app): 升级会员 shows the loading dialog, Back closes only that, the back button leaves. */
	@Test
	public void upgradeShowsLoadingAndTheBackButtonLeaves() {
		LevelUpUserActivity a = Robolectric.buildActivity(LevelUpUserActivity.class).setup().get();
		AccountSteps.tap(a.findViewById(R.id.levelupuser_btn_levelup));
		ProgressDialog dlg = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("加载数据", shadowOf(dlg).getTitle());
		assertEquals("正在读取中...", shadowOf(dlg).getMessage());

		// onKeyDown returning true means the key was handled; the short run then lets the dialog
		// dismissal take effect.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Phone.run(100);
		assertFalse(dlg.isShowing());
		// Back closed only the dialog, so the activity is still open.
		assertFalse(a.isFinishing());

		AccountSteps.tap(a.findViewById(R.id.levelupuser_btn_back));
		assertTrue(a.isFinishing());
	}
}
