/*
 * Shows a DateTimeDlgFragment on a started activity and checks three things: the pickers it lays
 * out, the calendar it hands back and which pickers a visibility flag hides. Each show is followed
 * by idle, so the fragment's view exists before any lookup.
 */
package zenvetra.library.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static zenvetra.library.common.dialog.MessageDlgFragmentTest.idle;
import static zenvetra.library.common.dialog.MessageDlgFragmentTest.text;

import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import zenvetra.library.common.R;
import zenvetra.library.common.TestActivity;
import zenvetra.library.common.base.BaseApplication;
import zenvetra.library.common.customui.NumberButton;
import zenvetra.library.common.utils.StringUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DateTimeDlgFragmentTest {

	private TestActivity act;
	/**
	 * Set only by the OK listener, so it stays null unless OK is clicked.
	 */
	private Calendar picked;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	/** FragmentUseCarDetail.initDateTimeDlg: opens on the booking time under its title; OK hands back the picked time. */
	@Test
	public void opensOnTheGivenTimeAndOkHandsBackThePickedTime() {
		Calendar booking = Calendar.getInstance();
		// clear zeroes every field first, so only the date and time set next remain in the
		// calendar.
		booking.clear();
		booking.set(2015, Calendar.MARCH, 4, 10, 30);
		final DateTimeDlgFragment dlg = new DateTimeDlgFragment();
		dlg.setOkLinstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picked = dlg.getCalendar();
				dlg.dismiss();
			}
		});
		dlg.setTitle("设置时间");
		dlg.setCalendar(booking);
		dlg.show(act.getBaseFragmentManager(), "datetimeDlg");
		idle();

		assertEquals("设置时间", text(dlg, R.id.dlgdatetime_text_title));
		// Calendar.MARCH is 2, but the month picker shows the 1-based "03".
		assertEquals("03", value(dlg, R.id.dlgdatetime_btn_month));
		assertEquals("30", value(dlg, R.id.dlgdatetime_btn_minute));
		// One add moves the minute from 30 to 45, which the expected "10:45" below confirms.
		picker(dlg, R.id.dlgdatetime_btn_minute).findViewById(R.id.btnnumber_btn_add).performClick();
		dlg.getOKButton().performClick();
		// Runs the dismiss the listener queued, after which the fragment is no longer added.
		idle();

		assertEquals("2015-03-04 10:45", StringUtils.getDateTimeStr(picked));
		assertFalse(dlg.isAdded());
	}

	/** FragmentAirQuery picks a date only (bits 12 = hour|minute, 8 = GONE); the month picker shows 1..12 and writes Calendar's 0..11. */
	@Test
	public void flaggedPickersHideAndMonthWrapsIntoTheCalendar() {
		DateTimeDlgFragment dlg = new DateTimeDlgFragment();
		dlg.setBtnVisibility(DateTimeDlgFragment.s_hourBit | DateTimeDlgFragment.s_minuteBit, View.GONE);
		dlg.show(act.getBaseFragmentManager(), "airdatetimeDlg");
		idle();

		assertEquals(View.GONE, picker(dlg, R.id.dlgdatetime_btn_hour).getVisibility());
		assertEquals(View.GONE, picker(dlg, R.id.dlgdatetime_btn_minute).getVisibility());
		assertEquals(View.VISIBLE, picker(dlg, R.id.dlgdatetime_btn_day).getVisibility());
		assertEquals(View.VISIBLE, picker(dlg, R.id.dlgdatetime_lv_year).getVisibility());

		NumberButton month = picker(dlg, R.id.dlgdatetime_btn_month);
		// Month 12 on the picker is stored as Calendar.DECEMBER, 11; one add wraps the picker to
		// "01", stored as JANUARY, 0.
		month.setContentText(12);
		assertEquals(Calendar.DECEMBER, dlg.getCalendar().get(Calendar.MONTH));
		month.findViewById(R.id.btnnumber_btn_add).performClick();
		assertEquals("01", value(dlg, R.id.dlgdatetime_btn_month));
		assertEquals(Calendar.JANUARY, dlg.getCalendar().get(Calendar.MONTH));
	}

	private static NumberButton picker(DateTimeDlgFragment dlg, int id) {
		// The dialog's pickers are NumberButtons in its fragment view, which exists only after
		// idle.
		return (NumberButton) dlg.getView().findViewById(id);
	}

	private static String value(DateTimeDlgFragment dlg, int id) {
		// Reads the text of the picker's inner content field, the same view NumberButtonTest
		// reads.
		return ((TextView) picker(dlg, id).findViewById(R.id.btnnumber_edit_content)).getText().toString();
	}
}
