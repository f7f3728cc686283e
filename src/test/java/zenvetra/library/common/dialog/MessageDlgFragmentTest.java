/*
 * Shows MessageDlgFragment both through its static helper and through show with a tag. It then
 * checks titles, content, button labels, which button rows are visible and what a button click
 * does. The static idle and text helpers are also used by the other dialog tests.
 */
package zenvetra.library.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
public class MessageDlgFragmentTest {

	private TestActivity act;
	private int clicks;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(TestActivity.class).setup().get();
	}

	/** ActivityMain's "登录异常": one OK button, whose listener is set after showOneBtnDlg returns. */
	@Test
	public void oneButtonDialogShowsTitleAndContentAndOkRunsTheListener() {
		MessageDlgFragment dlg = MessageDlgFragment.showOneBtnDlg(act, "登录异常", "你的帐号已在其他地方登录,请注意安全!");
		dlg.setOkLinstener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks++;
			}
		});
		// Lets the main looper run its queued work, so the dialog's view exists before it is read.
		idle();

		assertSame(dlg, act.getBaseFragmentManager().findFragmentByTag("messageDlg"));
		assertTrue(dlg.getDialog().isShowing());
		assertEquals("登录异常", text(dlg, R.id.dlgmessage_text_title));
		assertEquals("你的帐号已在其他地方登录,请注意安全!", text(dlg, R.id.dlgmessage_text_content));
		assertEquals(View.VISIBLE, dlg.getView().findViewById(R.id.dlgmessage_layout_ok).getVisibility());
		assertEquals(View.GONE, dlg.getView().findViewById(R.id.dlgmessage_layout_cancel).getVisibility());
		assertEquals(View.GONE, dlg.getView().findViewById(R.id.dlgmessage_layout_set).getVisibility());

		dlg.getOKButton().performClick();
		idle();
		assertEquals(1, clicks);
		// With a listener set, OK runs it once and the dialog stays open.
		assertTrue(dlg.getDialog().isShowing());
	}

	/** CallServiceDlg and FragmentCarList: custom labels, a third button, text changed while shown, and no listener means dismiss. */
	@Test
	public void buttonsWithoutListenerDismissAndSettersApplyWhileShown() {
		MessageDlgFragment dlg = new MessageDlgFragment();
		dlg.setTitle("拨打电话");
		dlg.setOkButtonText("拨打");
		dlg.setSetButtonText("设置");
		dlg.setSetBtnVisiable(View.VISIBLE);
		dlg.show(act.getBaseFragmentManager(), "callservicedlg");
		idle();

		assertEquals("拨打", dlg.getOKButton().getText().toString());
		// No cancel label was set, so the button keeps the item_cancel string.
		assertEquals(act.getString(R.string.item_cancel), dlg.getCancelButton().getText().toString());
		assertEquals("设置", dlg.getSetButton().getText().toString());
		assertEquals(View.VISIBLE, dlg.getView().findViewById(R.id.dlgmessage_layout_set).getVisibility());

		dlg.setTitle("取消订单");
		dlg.setContent("确定要取消吗?");
		// These setters ran while the dialog was shown, and the views carry the new text without
		// another idle.
		assertEquals("取消订单", text(dlg, R.id.dlgmessage_text_title));
		assertEquals("确定要取消吗?", text(dlg, R.id.dlgmessage_text_content));

		dlg.getCancelButton().performClick();
		idle();
		// No listener was set on cancel, so its click dismisses, and after idle the tag is gone
		// from the manager.
		assertNull(act.getBaseFragmentManager().findFragmentByTag("callservicedlg"));
	}

	@Test
	public void noActivityShowsNothing() {
		// A null activity gets null back rather than a dialog.
		assertNull(MessageDlgFragment.showOneBtnDlg(null, "t", "c"));
	}

	static void idle() {
		// Runs the tasks queued on Robolectric's main looper, so pending fragment commits and
		// dismissals take effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(android.support.v4.app.Fragment f, int id) {
		// getView is null until the fragment's view is built, so call this only after idle.
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}
}
