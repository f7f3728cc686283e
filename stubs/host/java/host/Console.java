// The host's screen and touch for a person (Robolectric has neither): starts the server stand-in and
// the app from its launcher activity, then reads one command a line on standard input and prints what
// the phone shows. Started by stubs/host/start; the commands are listed in HELP.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.app.CarAidApplication;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = CarAidApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Console {
	private static final String HELP = "commands: show | tap <idname|text> | type <idname> <text> | row <idname> <n> | back"
			+ " | wait <seconds> | sms <from> <text> | pos <lat> <lon> | shot <file.png> | quit";

	/** An activity of the app's back stack. */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		boolean resumed = true;
	}

	private final List<Screen> _stack = new ArrayList<Screen>();
	private int _toasts;
	private final Set<Long> _downloaded = new HashSet<Long>();

	public static void main(String[] args) {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		// up before the app, which asks the server at its start; it runs outside Robolectric's sandbox
		Phone.server();
		Result result = JUnitCore.runClasses(Console.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void console() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle(0, null);
		System.out.println(HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (;;) {
			System.out.print("> ");
			System.out.flush();
			String line = in.readLine();
			if (line == null || line.trim().equals("quit")) {
				return;
			}
			try {
				if (command(line.trim().split("\\s+", 3))) {
					settle(500, top());
				}
			} catch (NoSuchElementException e) {
				System.out.println(e.getMessage());
			} catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
				System.out.println(HELP);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
			if (_stack.isEmpty()) {
				System.out.println("[app closed]");
				return;
			}
		}
	}

	/** Runs one command; true when the app is to be given time after it. */
	private boolean command(String[] a) throws Exception {
		switch (a[0]) {
		case "show":
			show();
			return false;
		case "tap":
			View v = find(a.length > 2 ? a[1] + " " + a[2] : a[1]);
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			v.performClick();
			return true;
		case "type":
			((EditText) find(a[1])).setText(a.length > 2 ? a[2] : "");
			return true;
		case "row":
			AdapterView<?> list = (AdapterView<?>) find(a[1]);
			int n = Integer.parseInt(a[2]);
			list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
			return true;
		case "back":
			Window.Callback focused = topDialog() != null ? topDialog() : top();
			focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return true;
		case "wait":
			settle((long) (Double.parseDouble(a[1]) * 1000), top());
			return false;
		case "sms":
			Phone.sms(a[1], a.length > 2 ? a[2] : "");
			return true;
		case "pos":
			Phone.setPosition(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
			return true;
		case "shot":
			shot(a[1]);
			return false;
		default:
			System.out.println(HELP);
			return false;
		}
	}

	/** Lets ms of the clock pass at the pace of real time, then follows the activities the app started and finished. */
	private void settle(long ms, Activity before) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			Phone.run(100);
			Thread.sleep(90);
		}
		downloads();
		boolean changed = true;
		while (changed) {
			changed = false;
			List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
			ShadowActivity.IntentForResult next;
			while (!_stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
				started.add(0, next);
			}
			for (ShadowActivity.IntentForResult s : started) {
				if (s.intent.getComponent() != null
						&& s.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					start(s.intent, s.requestCode);
					changed = true;
				} else {
					System.out.println("[intent] " + describe(s.intent));
				}
			}
			for (int i = _stack.size() - 1; i >= 0; i--) {
				Screen screen = _stack.get(i);
				if (screen.controller.get().isFinishing()) {
					if (screen.resumed) {
						screen.controller.pause().stop();
					}
					screen.controller.destroy();
					_stack.remove(i);
					if (i == _stack.size() && i > 0 && screen.requestCode >= 0) {
						ShadowActivity finished = shadowOf(screen.controller.get());
						shadowOf(_stack.get(i - 1).controller.get()).receiveResult(screen.intent, finished.getResultCode(),
								finished.getResultIntent());
					}
					changed = true;
				}
			}
			if (!_stack.isEmpty() && !_stack.get(_stack.size() - 1).resumed) {
				_stack.get(_stack.size() - 1).controller.restart().resume();
				_stack.get(_stack.size() - 1).resumed = true;
			}
			if (changed) {
				Phone.run(100);
			}
		}
		if (!_stack.isEmpty() && top() != before) {
			System.out.println("[screen] " + top().getClass().getSimpleName());
		}
		for (; _toasts < ShadowToast.shownToastCount(); _toasts++) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** The phone's download service: fetches what the app queued, then says it is done. */
	private void downloads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		try (Cursor c = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query())) {
			while (c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex("_id"));
				if (_downloaded.add(id)) {
					try (InputStream in = new URL(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI))).openStream()) {
						Files.copy(in, Paths.get(URI.create(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))),
								StandardCopyOption.REPLACE_EXISTING);
					}
					app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
					Phone.run(100);
				}
			}
		}
	}

	/** Starts an activity of the app on top of the stack, as the system would. */
	private void start(Intent intent, int requestCode) throws ClassNotFoundException {
		if (!_stack.isEmpty() && _stack.get(_stack.size() - 1).resumed) {
			_stack.get(_stack.size() - 1).controller.pause().stop();
			_stack.get(_stack.size() - 1).resumed = false;
		}
		Screen screen = new Screen();
		screen.intent = intent;
		screen.requestCode = requestCode;
		screen.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		_stack.add(screen);
		screen.controller.setup();
	}

	private Activity top() {
		return _stack.get(_stack.size() - 1).controller.get();
	}

	private static Dialog topDialog() {
		Dialog top = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				top = dialog;
			}
		}
		return top;
	}

	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			s.append(' ').append(intent.getData());
		}
		if (intent.getType() != null) {
			s.append(' ').append(intent.getType());
		}
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				s.append(' ').append(key).append('=').append(intent.getExtras().get(key));
			}
		}
		return s.toString();
	}

	/** The shown view with that id name or text; while a dialog is open, only its own views can be touched. */
	private View find(String name) {
		Dialog dialog = topDialog();
		View v = find((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView(), name);
		if (v == null) {
			throw new NoSuchElementException("no view " + name + " on the screen");
		}
		return v;
	}

	private View find(View v, String name) {
		if (!v.isShown()) {
			return null;
		}
		if (name.equals(idName(v)) || v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View v) {
		try {
			return v.getId() != View.NO_ID && v.getId() >>> 24 != 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void show() {
		System.out.println(top().getClass().getSimpleName());
		show(top().getWindow().getDecorView(), "  ");
		Dialog dialog = topDialog();
		if (dialog != null) {
			System.out.println("dialog:");
			show(dialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Prints the views that are on the screen: texts, clickable views with an id, and list rows. */
	private void show(View v, String indent) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		String id = idName(v);
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			System.out.println(indent + id + " [" + list.getCount() + " rows]");
			for (int i = 0; i < list.getChildCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getChildAt(i), row);
				System.out.println(indent + "  " + (list.getFirstVisiblePosition() + i) + ":" + row);
			}
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			boolean hint = t.getText().length() == 0 && t instanceof EditText;
			CharSequence text = hint ? t.getHint() : t.getText();
			if (id != null || text != null && text.length() > 0) {
				System.out.println(indent + (id != null ? id : "-") + (hint ? " (hint) " : " ") + "\"" + text + "\""
						+ (v.isEnabled() ? "" : " (disabled)"));
			}
		} else if (id != null && v.isClickable()) {
			System.out.println(indent + id + " [" + v.getClass().getSimpleName() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				show(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private static void texts(View v, StringBuilder row) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			row.append(' ').append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), row);
			}
		}
	}

	/** Saves the screen, with the open dialog over it, as a PNG. */
	private void shot(String file) throws Exception {
		View screen = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(screen, canvas);
		Dialog dialog = topDialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
			draw(d, canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/**
	 * Draws a window's views. Robolectric runs view animations by itself, not in drawn frames, so a view that
	 * a fragment animated out stays among its parent's disappearing children and would be drawn over the screen.
	 */
	private static void draw(View v, Canvas canvas) {
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				draw(((ViewGroup) v).getChildAt(i), null);
			}
		}
		if (canvas != null) {
			v.draw(canvas);
		}
	}
}
