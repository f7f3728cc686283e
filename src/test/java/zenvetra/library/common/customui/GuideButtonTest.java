/*
 * Builds a GuideButton inside TestActivity and sets its text, colour, left image, no right image
 * and default settings. It then checks the inner views this produces, and that a click on the
 * inner row reaches the listener set on the button.
 */
package zenvetra.library.common.customui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zenvetra.library.common.R;
import zenvetra.library.common.TestActivity;
import zenvetra.library.common.base.BaseApplication;
import zenvetra.library.common.utils.CommonFun;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class GuideButtonTest {

	/**
	 * Counts listener calls. JUnit makes a new instance per test, so it starts at 0.
	 */
	private int clicks;

	/** FragmentUseCarDetail's time row: coloured title, left image, default margins, a tap on the row reaches the listener. */
	@Test
	public void rowShowsTitleAndImagesAndPassesTaps() {
		TestActivity act = Robolectric.buildActivity(TestActivity.class).setup().get();
		GuideButton btn = new GuideButton(act);
		btn.setText("10:30", Color.rgb(66, 165, 239));
		btn.setLeftImage(R.drawable.ic_launcher);
		// A resource id of 0 leaves the right image hidden, as the GONE check below shows.
		btn.setRightImage(0);
		btn.defaultSettings();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks++;
			}
		});

		assertEquals("10:30", btn.getText());
		assertEquals(Color.rgb(66, 165, 239), btn.getMiddleTextView().getCurrentTextColor());
		assertEquals(R.drawable.ic_launcher, shadowOf(btn.getLeftImageView().getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, btn.getRightImageView().getVisibility());
		// defaultSettings gives both images a 10 dp margin, converted to pixels with the
		// activity's density.
		int margin = CommonFun.dip2px(act, 10);
		assertEquals(margin, ((ViewGroup.MarginLayoutParams) btn.getLeftImageView().getLayoutParams()).leftMargin);
		assertEquals(margin, ((ViewGroup.MarginLayoutParams) btn.getRightImageView().getLayoutParams()).rightMargin);

		// The click goes to the inner layout, not to the button itself, and must still reach the
		// button's listener.
		btn.findViewById(R.id.btnguide_layout_item).performClick();
		assertEquals(1, clicks);
	}
}
