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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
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
	private static final String HELP = "commands: show | tap <idname|text> | type <idname> <text|stars> | row <idname> <n> | back"
			+ " | wait <seconds> | sms <from> <text> | send <number> | pos <lat> <lon> | start <Activity> [key=value ...]"
			+ " | shot <file.png> | quit";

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
	/** The text of the last SMS the app composed in the phone's SMS app, not yet sent. */
	private String _sms;
	private Bitmap _frame;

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
		Robolectric.setupContentProvider(SmsApp.class, "sms");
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
			View marker = v;
			while (marker.getParent() instanceof View && !(marker.getParent() instanceof MapView)) {
				marker = (View) marker.getParent();
			}
			if (marker.getParent() instanceof MapView) {
				// the map stand-in lays its markers over each other; on a real map the finger reaches this one
				marker.performClick();
			} else {
				touch(v, 0.5f);
			}
			return true;
		case "type":
			View field = find(a[1]);
			if (field instanceof RatingBar) {
				// a finger on the middle of the n-th star
				RatingBar stars = (RatingBar) field;
				float inner = stars.getWidth() - stars.getPaddingLeft() - stars.getPaddingRight();
				float x = stars.getPaddingLeft() + inner * (Float.parseFloat(a[2]) - 0.5f) / stars.getNumStars();
				touch(stars, Math.max(0, x) / stars.getWidth());
			} else {
				((EditText) field).setText(a.length > 2 ? a[2] : "");
			}
			return true;
		case "row":
			AdapterView<?> list = (AdapterView<?>) find(a[1]);
			View row = list.getChildAt(Integer.parseInt(a[2]) - list.getFirstVisiblePosition());
			if (row == null) {
				throw new NoSuchElementException("no row " + a[2] + " of " + a[1] + " on the screen");
			}
			touch(row, 0.5f);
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
		case "send":
			if (_sms == null) {
				throw new NoSuchElementException("no SMS composed");
			}
			Phone.sendSms(a[1], _sms);
			_sms = null;
			return true;
		case "start":
			start(intent(a[1], a.length > 2 ? a[2].split("\\s+") : new String[0]), -1);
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
			frame();
			Thread.sleep(90);
		}
		downloads();
		boolean changed = true;
		while (changed) {
			changed = false;
			// what the activities started, a finishing one's too, is opened before finished ones leave the stack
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
					if (Intent.ACTION_SENDTO.equals(s.intent.getAction()) && "smsto".equals(s.intent.getScheme())) {
						_sms = s.intent.getStringExtra("sms_body");
					}
				}
			}
			boolean opened = changed;
			for (int i = _stack.size() - 1; i >= 0 && !opened; i--) {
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
		frame();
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

	/** An intent for the app's activity of that simple name with the extras key=value (numbers as ints), as am start makes it. */
	private static Intent intent(String name, String[] extras) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			if (info.name.endsWith("." + name)) {
				Intent intent = new Intent().setClassName(app, info.name);
				for (String extra : extras) {
					String[] kv = extra.split("=", 2);
					if (kv[1].matches("-?\\d{1,9}")) {
						intent.putExtra(kv[0], Integer.parseInt(kv[1]));
					} else {
						intent.putExtra(kv[0], kv[1]);
					}
				}
				return intent;
			}
		}
		throw new NoSuchElementException("no activity " + name + " in the app");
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

	/**
	 * A finger's tap on v, at fx of its width and half its height, scrolled onto the screen first: the window
	 * hands it to whatever clickable view is under the finger, as the phone's touch screen would.
	 */
	private void touch(View v, float fx) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() * fx, y = at[1] + v.getHeight() / 2f;
		Window.Callback window = topDialog() != null ? topDialog() : top();
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
			event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
			window.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private View find(View v, String name) {
		if (!v.isShown()) {
			return null;
		}
		if (name.equals(idName(v)) || v instanceof TextView && name.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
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

	/** Prints the views that are on the screen: texts, clickable views with an id, stars, web addresses, list rows and map markers. */
	private void show(View v, String indent) {
		// the web page stand-in lays out no content
		if (!v.isShown() || !(v instanceof WebView) && !v.getGlobalVisibleRect(new Rect())) {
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
		} else if (v instanceof RatingBar) {
			System.out.println(indent + id + " [" + ((RatingBar) v).getRating() + " of " + ((RatingBar) v).getNumStars() + " stars]");
		} else if (v instanceof WebView) {
			System.out.println(indent + id + " [WebView " + ((WebView) v).getUrl() + "]");
		} else if (v instanceof MapView) {
			System.out.println(indent + id + " [map, " + ((MapView) v).getChildCount() + " markers]");
			for (int i = 0; i < ((MapView) v).getChildCount(); i++) {
				StringBuilder title = new StringBuilder();
				texts(((MapView) v).getChildAt(i), title);
				System.out.println(indent + "  marker:" + title);
			}
			return;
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
		Bitmap bitmap = frame();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** Draws the phone's next frame: the screen, with the open dialog over it (drawing runs the views' scroll animations). */
	private Bitmap frame() {
		if (_stack.isEmpty()) {
			return _frame;
		}
		View screen = top().getWindow().getDecorView();
		if (screen.getWidth() == 0 || screen.getHeight() == 0) {
			return _frame;
		}
		if (_frame == null || _frame.getWidth() != screen.getWidth() || _frame.getHeight() != screen.getHeight()) {
			_frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		}
		_frame.eraseColor(0);
		Canvas canvas = new Canvas(_frame);
		draw(screen, canvas);
		Dialog dialog = topDialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
			draw(d, canvas);
		}
		return _frame;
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
