/*
 * Checks that the splash's promo picture is cached. A first ActivityWelcome stores the promo
 * address in the config and leaves one file in the cache directory. A second ActivityWelcome then
 * shows a 480 by 800 bitmap as its background.
 */
package com.misara.android.caraidex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityWelcomePromoTest {

	/** The splash fetches the server's promo picture into the caches; the next splash shows it at once from there. */
	@Test
	public void theNextSplashShowsThePromoFromTheCache() {
		CarAidApplication app = (CarAidApplication) RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ActivityWelcome.class).setup();
		assertTrue(Phone.runUntil(() -> app._config.getStartActivityPic().endsWith("/pic/promo.png"), 10000));
		File dir = app.getCacheDir();
		// Exactly one regular file in the cache directory; subfolders are not counted.
		assertTrue("not cached on disk", Phone.runUntil(() -> dir.listFiles(File::isFile).length == 1, 10000));

		// Built right after, with no further waiting, so the picture must come from the cache
		// during setup.
		Activity next = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) next.findViewById(R.id.welcome_image_bg)).getDrawable()).getBitmap();
		// 480 by 800 is the size the test expects of the cached promo picture.
		assertEquals(480, shown.getWidth());
		assertEquals(800, shown.getHeight());
	}
}
