// Steps shared by the 个人中心 tests: a login through the app's own login screen, the screens the tab
// opens and closes, and the tests' own calls to the server stand-in.
package com.misara.android.caraidex.activity.mycenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.misara.android.caraidex.activity.ActivityMain;
import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.customtool.CustomTitle;
import com.misara.android.zdj.R;

import host.Phone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import zenvetra.library.common.customui.GuideButton;

public class Center {
	public static final String PHONE = "13800138000";

	public static CarAidApplication app() {
		return (CarAidApplication) RuntimeEnvironment.getApplication();
	}

	public static ActivityController<ActivityMain> login() {
		return login(PHONE);
	}

	/** Logs in (password 123456) through the login screen, in 上海, and shows ActivityMain's 个人中心 tab. */
	public static ActivityController<ActivityMain> login(String phone) {
		Phone.server();
		Phone.setPosition(31.2497, 121.4560);
		assertTrue(Phone.runUntil(() -> app()._myLocation != null, 30000));
		Intent intent = new Intent(app(), ActivityGuide.class).putExtra("GuideActivity", 2);
		Activity guide = Robolectric.buildActivity(ActivityGuide.class, intent).setup().get();
		((EditText) guide.findViewById(R.id.login_edit_phone)).setText(phone);
		((EditText) guide.findViewById(R.id.login_edit_password)).setText("123456");
		tap(guide, R.id.login_btn_login);
		assertTrue(Phone.runUntil(() -> guide.isFinishing(), 30000));
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class,
				shadowOf(guide).getNextStartedActivity()).setup();
		tab(main.get(), 1);
		return main;
	}

	public static void tab(ActivityMain main, int index) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		Phone.run(200);
	}

	/** Taps a view (a GuideButton's row) of the screen. */
	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		if (v instanceof GuideButton)
			v = v.findViewById(zenvetra.library.common.R.id.btnguide_layout_item);
		assertTrue(v.performClick());
		Phone.run(100);
	}

	/** Taps a view of the tab and returns the screen it started; the tab's activity goes to the back. */
	public static Activity open(ActivityController<ActivityMain> main, int id) {
		tap(main.get(), id);
		Activity screen = Phone.follow(main.get());
		main.pause();
		Phone.run(200);
		return screen;
	}

	/** The screen has closed: its result goes to the tab's activity, which comes to the front. */
	public static void back(ActivityController<ActivityMain> main, Activity screen, int requestCode) {
		assertTrue(screen.isFinishing());
		shadowOf(main.get()).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		main.resume();
		Phone.run(200);
	}

	public static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof GuideButton ? ((GuideButton) v).getOtherTextView().getText().toString() : ((TextView) v).getText().toString();
	}

	public static CustomTitle title(Activity a) {
		return (CustomTitle) a.findViewById(R.id.common_customtitle);
	}

	/** A test's own call to the server stand-in in the app's envelope; parms are name, value pairs. */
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

	/** The signed-in user's own call. */
	public static JSONObject call(String type, String method, Object... parms) {
		return callWith(app()._user.getToken(), type, method, parms);
	}

	/** A new user, registered with the stand-in's own calls. */
	public static String register(String phone) {
		callWith("", "User", "GetValidateCode", "phoneNo", phone);
		callWith("", "User", "Register", "userId", phone, "validCode", Phone.server().sentCode(phone), "password",
				"E10ADC3949BA59ABBE56E057F20F883E", "nickName", "");
		return phone;
	}

	/** An SMS from 10690000 as the radio delivers it: one GSM deliver PDU with UCS-2 text. */
	public static void sms(Context context, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no service centre, SMS-DELIVER, the sender, protocol 0, UCS-2, the time stamp
		pdu.writeBytes(new byte[] { 0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 });
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(ud.length);
		pdu.writeBytes(ud);
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		Phone.run(100);
	}
}
