// The host's side of the phone for the console and the tests (Robolectric has no screen, clock or
// GPS of its own): the server stand-in on loopback, the device position, the clock and its zone
// (Asia/Shanghai, as on the phones in China the app is for), the activities that the app starts,
// incoming SMS and the SMS app's sent ones, and the phone's network dropped for a while.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.CarAidServer;

public class Phone {
	/** The port of res/values/strings_more.xml's server_url. */
	public static final int PORT = 8086;
	private static CarAidServer s_server;

	/** Starts the server stand-in once per process, and sets the phone's clock zone. */
	public static synchronized CarAidServer server() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		if (s_server == null) {
			try {
				s_server = CarAidServer.start(PORT);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return s_server;
	}

	/** Gives the device a GPS and a network fix at that point. */
	public static void setPosition(double latitude, double longitude) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).setProviderEnabled(provider, true);
			shadowOf(lm).setLastKnownLocation(provider, fix);
		}
	}

	/** Every connection of the phone is dropped while r runs. */
	public static void offline(Runnable r) throws IOException {
		ProxySelector network = ProxySelector.getDefault();
		try (ServerSocket cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try {
					while (true)
						cut.accept().close();
				} catch (IOException e) {
				}
			}).start();
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					return Collections.singletonList(new Proxy(Proxy.Type.HTTP, cut.getLocalSocketAddress()));
				}

				public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				}
			});
			r.run();
		} finally {
			ProxySelector.setDefault(network);
		}
	}

	/** Lets ms of the main looper's clock pass, in steps, giving the app's network threads real time to answer. */
	public static void run(long ms) {
		long step = 100;
		for (long t = 0; t < ms; t += step) {
			pause(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - t)));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most realMs of real time; returns the condition. */
	public static boolean runUntil(BooleanSupplier condition, long realMs) {
		long end = System.currentTimeMillis() + realMs;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			pause(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return condition.getAsBoolean();
	}

	/** The next activity that from started inside the app, started as the system would; null when none. */
	public static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** An incoming SMS as the radio hands it over: SMS_RECEIVED with SMS-DELIVER PDUs in UCS2, 70 characters each. */
	public static void sms(String from, String text) {
		String digits = from.replace("+", "");
		List<Object> pdus = new ArrayList<Object>();
		for (int start = 0; start == 0 || start < text.length(); start += 70) {
			byte[] body = text.substring(start, Math.min(text.length(), start + 70)).getBytes(StandardCharsets.UTF_16BE);
			ByteArrayOutputStream pdu = new ByteArrayOutputStream();
			pdu.write(0x00); // no service centre address
			pdu.write(0x04); // SMS-DELIVER, no more messages
			pdu.write(digits.length());
			pdu.write(from.startsWith("+") ? 0x91 : 0x81);
			for (int i = 0; i < digits.length(); i += 2) {
				int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
				pdu.write(high << 4 | digits.charAt(i) - '0');
			}
			pdu.write(0x00); // protocol identifier
			pdu.write(0x08); // UCS2
			pdu.writeBytes(new byte[] { 0x42, 0x10, 0x10, 0, 0, 0, 0 }); // 2024-01-01 00:00:00 UTC
			pdu.write(body.length);
			pdu.writeBytes(body);
			pdus.add(pdu.toByteArray());
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", pdus.toArray()).putExtra("format", "3gpp"));
		run(100);
	}

	/** The user sends an SMS from the phone's SMS app (the provider SmsApp, registered as "sms"). */
	public static void sendSms(String to, String body) {
		ContentValues sent = new ContentValues();
		sent.put("address", to);
		sent.put("body", body);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/outbox"), sent);
		run(100);
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
