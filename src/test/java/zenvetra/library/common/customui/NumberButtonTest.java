/*
 * Drives a NumberButton through its add and sub buttons and setContentText, checking the shown
 * text and each value handed to the change listener. A fresh button and listener are built for
 * every test.
 */
package zenvetra.library.common.customui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zenvetra.library.common.R;
import zenvetra.library.common.TestActivity;
import zenvetra.library.common.base.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class NumberButtonTest {

	private NumberButton btn;
	private final List<Integer> notified = new ArrayList<Integer>();

	@Before
	public void setUp() {
		btn = new NumberButton(Robolectric.buildActivity(TestActivity.class).setup().get());
		btn.setContentChangeNotify(new NumberButton.ContentChangeNotify() {
			@Override
			public void onContentChangeNotify(View sender, int nowValue) {
				notified.add(nowValue);
			}
		});
	}

	@Test
	public void stepsStayWithinMinAndMax() {
		btn.setMinNumber(1);
		btn.setMaxNumber(5);
		btn.setStepValue(2);
		// From 1 in steps of 2 the adds give 3, then 5, and a third add stays at 5 but still
		// notifies; the subs mirror this back down to 1.
		btn.setContentText(1);
		add();
		add();
		add();
		assertEquals("5", shown());
		sub();
		sub();
		sub();
		assertEquals("1", shown());
		// The expected list ends with the six clicks, so these out-of-range values send no
		// notification and the text stays "1".
		btn.setContentText(9);
		btn.setContentText(0);
		assertEquals("1", shown());
		assertEquals(Arrays.asList(1, 3, 5, 5, 3, 1, 1), notified);
	}

	/** The minute picker of the date-time dialog: 0..59 in steps of 15, two digits, wrapping both ways. */
	@Test
	public void dateTimeModeWrapsAndPadsToTwoDigits() {
		btn.setDateTimeType();
		btn.setMinNumber(0);
		btn.setMaxNumber(59);
		btn.setStepValue(15);
		btn.setContentText(5);
		assertEquals("05", shown());
		btn.setContentText(45);
		// 45 plus 15 is 60, past 59, so the value wraps to 0 and shows "00"; sub from 0 wraps back
		// to 45.
		add();
		assertEquals("00", shown());
		sub();
		assertEquals("45", shown());
		assertEquals(Arrays.asList(5, 45, 0, 45), notified);
	}

	private void add() {
		btn.findViewById(R.id.btnnumber_btn_add).performClick();
	}

	private void sub() {
		btn.findViewById(R.id.btnnumber_btn_sub).performClick();
	}

	private String shown() {
		return ((TextView) btn.findViewById(R.id.btnnumber_edit_content)).getText().toString();
	}
}
