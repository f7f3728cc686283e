/*
 * Shows ProgressDlgFragment two ways: through show with the activity, and through show with a
 * manager and tag. It checks the dialog's text, whether the spinner is visible and whether back or
 * dismiss closes it.
 */
package zenvetra.library.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zenvetra.library.common.dialog.MessageDlgFragmentTest.idle;

import android.view.View;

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
public class ProgressDlgFragmentTest {

	private TestActivity act;

	@Before
	public void setUp() {
		// setup takes the activity through create, start and resume, so dialogs can be shown on
		// it.
		act = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	/** ActivityMain.showDlgProgress / hideDlgProgress: text and spinner, back does not close it, dismiss does. */
	@Test
	public void progressShowsTextAndSpinnerUntilDismissed() {
		ProgressDlgFragment dlg = new ProgressDlgFragment();
		dlg.setContent("提交中...");
		dlg.showProgressBar(true);
		// Not cancelable, so the back press below leaves the dialog showing.
		dlg.setCancelable(false);
		dlg.show(act);
		idle();

		assertTrue(dlg.getDialog().isShowing());
		assertEquals("提交中...", dlg.getTextViewContent().getText().toString());
		assertEquals(View.VISIBLE, dlg.getView().findViewById(R.id.dlgprogress_progressbar).getVisibility());
		dlg.getDialog().onBackPressed();
		idle();
		assertTrue(dlg.getDialog().isShowing());

		// Only dismiss closes it; after idle the fragment is no longer added.
		dlg.dismiss();
		idle();
		assertFalse(dlg.isAdded());
	}

	/** FragmentQuickuseCheck never turns the spinner on; a shown dialog takes new text at once. */
	@Test
	public void spinnerIsOffUnlessAskedAndTextChangesWhileShown() {
		ProgressDlgFragment dlg = new ProgressDlgFragment();
		dlg.setContent("提交中,请稍候...");
		dlg.show(act.getSupportFragmentManager(), "progressDlg");
		idle();
		// showProgressBar was never called, so the spinner is GONE.
		assertEquals(View.GONE, dlg.getView().findViewById(R.id.dlgprogress_progressbar).getVisibility());

		dlg.setContent("读取订单中...");
		// Read right after setContent with no idle, so a shown dialog updates its text at once.
		assertEquals("读取订单中...", dlg.getTextViewContent().getText().toString());
	}
}
