package com.misara.android.caraidex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.zdj.R;

import host.Phone;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.Md5;

/** Steps the account tests share. */
public class AccountSteps {
	public static final String PHONE = "13800138000", PASSWORD = "123456";
	/** 人民广场, 上海市 */
	public static final double LAT = 31.2317, LON = 121.4726;

	/** ActivityGuide as the splash or ActivityMain open it: 1 intro, 2 login. */
	public static ActivityGuide guide(int type) {
		ActivityGuide guide = Robolectric.buildActivity(ActivityGuide.class, new Intent().putExtra(ActivityGuide.s_initType, type)).setup().get();
		Phone.run(200);
		return guide;
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		tap(a.findViewById(id));
		Phone.run(200);
	}

	/** A finger on the view: it fails, as a phone's screen would, when the view isn't shown or is disabled. Returns whether a listener took it. */
	public static boolean tap(View v) {
		assertTrue(v + " is not shown", v.isShown() && v.isEnabled());
		return v.performClick();
	}

	/** A finger on the shown row at that position of the list. */
	public static void row(AdapterView<?> list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue("row " + position + " is not shown", row != null && row.isShown());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String title(Activity a) {
		return text(a, R.id.title_text_title);
	}

	/** Waits up to realMs for a toast with that text. */
	public static boolean toast(String text, long realMs) {
		return Phone.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), realMs);
	}

	/** Waits until the activity has opened the next one and closed; returns the one it opened, or null. */
	public static Activity next(Activity from, long realMs) {
		Phone.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null && from.isFinishing(), realMs);
		return Phone.follow(from);
	}

	/** The login screen at that fix, where the user (password 123456) has logged in; it has opened ActivityMain and closed. */
	public static ActivityGuide submitLogin(double lat, double lon, String phone) {
		Phone.setPosition(lat, lon);
		ActivityGuide guide = guide(ActivityGuide.s_showLogin);
		assertTrue(Phone.runUntil(() -> ((CarAidApplication) guide.getApplication())._myLocation != null, 30000));
		type(guide, R.id.login_edit_phone, phone);
		type(guide, R.id.login_edit_password, PASSWORD);
		click(guide, R.id.login_btn_login);
		assertTrue(Phone.runUntil(guide::isFinishing, 30000));
		return guide;
	}

	/** ActivityMain as the login at that fix opened it, on its 代驾 tab. */
	public static ActivityController<ActivityMain> loggedIn(double lat, double lon, String phone) {
		return Robolectric.buildActivity(ActivityMain.class, shadowOf(submitLogin(lat, lon, phone)).getNextStartedActivity()).setup();
	}

	public static void tab(ActivityMain main, int index) {
		tap(((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index));
		Phone.run(200);
	}

	/** Logs in on the login screen as the user does, and returns ActivityMain. */
	public static ActivityMain login(ActivityGuide guide, String phone, String password) {
		type(guide, R.id.login_edit_phone, phone);
		type(guide, R.id.login_edit_password, password);
		click(guide, R.id.login_btn_login);
		return (ActivityMain) next(guide, 20000);
	}

	/** The message dialog shown under that tag ("messageDlg" for one-button dialogs), or null. */
	public static MessageDlgFragment dialog(FragmentActivity a, String tag) {
		MessageDlgFragment dlg = (MessageDlgFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		return dlg != null && dlg.isVisible() ? dlg : null;
	}

	/** Title and text of the dialog as shown, "title|text". */
	public static String shown(MessageDlgFragment dlg) {
		return ((TextView) dlg.getView().findViewById(R.id.dlgmessage_text_title)).getText() + "|"
				+ ((TextView) dlg.getView().findViewById(R.id.dlgmessage_text_content)).getText();
	}

	/** A call to the stand-in in the app's envelope, as another device or a test makes it; parms are name, value pairs. */
	public static JSONObject callWith(String token, String type, String method, Object... parms) {
		try {
			JSONObject p = new JSONObject();
			for (int i = 0; i < parms.length; i += 2)
				p.put((String) parms[i], parms[i + 1]);
			byte[] body = new JSONObject().put("TypeName", type).put("Method", method).put("Token", token).put("Parms", p)
					.toString().getBytes(StandardCharsets.UTF_8);
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Phone.PORT + "/api").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Another device's call, with no token. */
	public static JSONObject call(String type, String method, Object... parms) {
		return callWith("", type, method, parms);
	}

	/** Registers the phone on the stand-in from another device. */
	public static void registered(String phone, String password) {
		call("User", "GetValidateCode", "phoneNo", phone);
		call("User", "Register", "userId", phone, "validCode", Phone.server().sentCode(phone), "password", Md5.string2MD5(password),
				"nickName", "测试");
	}
}
