/*
 * Robolectric tests of the app-update flow against the stub server, which offers version 1.1 to an
 * app at 1.0. setUp waits for the application to load its version info and mounts external
 * storage, where the download is written. Each test reaches the update dialog from the main
 * screen, the login screen or ClassUpdate, presses a button and follows what happens. The cases
 * are the platform DownloadManager, the app's own download when enqueue fails, a reply without a
 * length, and a forced update whose cancel quits. assertInstallerOpens closes the download cases
 * by checking the install intent and that the file matches the stub's apk byte for byte.
 */
package com.misara.android.caraidex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.misara.android.caraidex.activity.guide.ActivityGuide;
import com.misara.android.caraidex.app.CarAidApplication;
import com.misara.android.caraidex.app.ClassUpdate;
import com.misara.android.caraidex.app.FreshApplication;
import com.misara.android.caraidex.network.CarAidNetworkNotify;
import com.misara.android.caraidex.network.CarAidResponseEx;

import com.sun.net.httpserver.HttpServer;

import host.Phone;
import stubserver.CarAidServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import zenvetra.library.common.dialog.MessageDlgFragment;
import zenvetra.library.common.utils.Md5;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainUpdateTest {

	/**
	 * MIME type the install intent must carry.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	/**
	 * Only the forced-update test changes the stub server.
	 */
	private CarAidServer server;
	/**
	 * The same application object the screens use; tests poll its fields directly.
	 */
	private CarAidApplication app;

	@Before
	public void setUp() {
		server = Phone.server();
		app = (CarAidApplication) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The tests read app._versionInfo, so nothing starts until the version reply is in,
		// waiting up to 20 s.
		assertTrue(Phone.runUntil(() -> app._initVersionInfo, 20000));
	}

	/** A newer build on the server: the main screen asks, 更新 hands the file to the download service, and its end opens the installer. */
	@Test
	public void mainScreenOffersTheNewBuildAndInstallsTheDownload() throws Exception {
		Activity main = loggedInMain();
		MessageDlgFragment dlg = updateDialog(main);
		assertEquals("更新程序", dlg.getTitle());
		assertTrue(dlg.getContent(), dlg.getContent().startsWith("有新版本了,建议更新到最新版\n当前版本:1.0\n更新版本:1.1"));
		assertEquals("不更新", dlg.getCancelButton().getText().toString());
		AccountSteps.tap(dlg.getOKButton());

		// the phone's download service fetches the file, then says it is done
		Cursor c = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
		// Reads back the row that pressing OK enqueued.
		assertTrue(c.moveToFirst());
		String local = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).substring(7);
		assertTrue(local.endsWith("/Download/CarAidUser.apk"));
		// The test plays the download service: it fetches the requested URL and writes the body to
		// the destination, replacing any earlier copy.
		try (InputStream in = new URL(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI))).openStream()) {
			Files.copy(in, Paths.get(local), StandardCopyOption.REPLACE_EXISTING);
		}
		// The completion broadcast names the download by the row's _id, as the platform's
		// broadcast does.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, c.getLong(c.getColumnIndex("_id"))));
		Phone.run(200);
		assertInstallerOpens(main, new File(local));
	}

	/**
	 * Shadow that makes every enqueue throw the error a phone without the downloads provider
	 * gives, forcing the app onto its own download path.
	 */
	@Implements(DownloadManager.class)
	public static class DownloadServiceOff {
		@Implementation
		protected long enqueue(DownloadManager.Request request) {
			throw new IllegalArgumentException("Unknown URL content://downloads/my_downloads");
		}
	}

	/** Without the download service the app fetches the file itself, with a progress notification, then opens the installer. */
	@Test
	@Config(shadows = DownloadServiceOff.class)
	public void withoutTheDownloadServiceTheAppDownloadsItself() throws Exception {
		Activity main = loggedInMain();
		AccountSteps.tap(updateDialog(main).getOKButton());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, the download's progress, is up once the download has started.
		assertEquals(1, shadowOf(nm).size());
		// The download runs off the main thread; the install intent appearing marks its end.
		assertTrue(Phone.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15000));
		assertInstallerOpens(main, downloaded());
		// The progress notification must be gone within 10 s after the installer opens.
		assertTrue(Phone.runUntil(() -> shadowOf(nm).size() == 0, 10000));
	}

	/** A server that sends the file without its length: the app's own download still ends, opens the installer and clears its notification. */
	@Test
	@Config(shadows = DownloadServiceOff.class)
	public void aDownloadWithoutALengthEndsAndClearsItsNotification() throws Exception {
		// Port 0 lets the system pick a free port, read back later with getAddress().getPort().
		HttpServer noLength = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noLength.createContext("/", ex -> {
			// A length of 0 makes the JDK server send the body chunked with no Content-Length
			// header, which is the case under test.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				Files.copy(Paths.get("stubs/server/data/update-1.1.apk"), out);
			}
		});
		noLength.start();
		try {
			Activity main = loggedInMain();
			// Pointed here after login and before OK, so only the download goes to this server.
			app._versionInfo.setUpdateUrl("http://127.0.0.1:" + noLength.getAddress().getPort() + "/update/update-1.1.apk");
			AccountSteps.tap(updateDialog(main).getOKButton());
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertTrue(Phone.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 15000));
			assertInstallerOpens(main, downloaded());
			assertTrue(Phone.runUntil(() -> shadowOf(nm).size() == 0, 10000));
		} finally {
			// Stops at once, also when an assertion failed.
			noLength.stop(0);
		}
	}

	/** SDK 7-8 (no download service): ClassUpdate asks with the same dialog, downloads and opens the installer. */
	@Test
	public void classUpdateAsksThenDownloadsAndInstalls() throws Exception {
		Activity guide = AccountSteps.guide(ActivityGuide.s_showLogin);
		// ClassUpdate is driven directly on the login screen; setAutoUpdate(true) is set before
		// initUpdate is given the loaded version info and the application.
		ClassUpdate update = new ClassUpdate((ActivityGuide) guide);
		update.setAutoUpdate(true);
		update.initUpdate(app._versionInfo, app);
		MessageDlgFragment dlg = updateDialog(guide);
		assertEquals("更新程序", dlg.getTitle());
		AccountSteps.tap(dlg.getOKButton());
		assertTrue(Phone.runUntil(() -> shadowOf(guide).peekNextStartedActivity() != null, 15000));
		assertInstallerOpens(guide, downloaded());
	}

	/** A forced build stops the login screen with 强制更新; 退出 quits the app. */
	@Test
	public void aForcedUpdateOnTheLoginScreenQuitsOnExit() {
		// The flag is reset in finally, so only this version request is answered as forced and
		// later requests see a normal build.
		server.setForcedUpdate(true);
		try {
			// Asks for the version again with no callback, then waits until the reply has set
			// isUpdateForce.
			app.getLastAppVersionRQ(null);
			assertTrue(Phone.runUntil(() -> app._versionInfo.isUpdateForce(), 10000));
		} finally {
			server.setForcedUpdate(false);
		}
		Activity guide = AccountSteps.guide(ActivityGuide.s_showLogin);
		MessageDlgFragment dlg = updateDialog(guide);
		assertEquals("强制更新", dlg.getTitle());
		assertTrue(dlg.getContent().startsWith("强制更新,如果不更新则退出程序"));
		assertEquals("退出", dlg.getCancelButton().getText().toString());
		// Pressing cancel, labelled 退出 here, exits with status 0 and finishes the login screen.
		assertEquals(Integer.valueOf(0), FreshApplication.exitStatus(() -> AccountSteps.tap(dlg.getCancelButton())));
		assertTrue(guide.isFinishing());
	}

	/**
	 * Logs in straight through the application: onSuccess hands the reply to loginRS, and errors
	 * are ignored, showing up as the 10 s wait failing. Only then is ActivityMain built and set
	 * up, so it starts logged in.
	 */
	private Activity loggedInMain() {
		app.loginRQ(new CarAidNetworkNotify() {
			public void onSuccess(int type, Object ret) {
				app.loginRS((CarAidResponseEx) ret);
			}

			public void onError(int type, Object ret) {
			}

			public void onNoNetwork(int type, Object ret) {
			}
		}, "13800138000", Md5.string2MD5("123456"), 1);
		assertTrue(Phone.runUntil(() -> app._user.isLogin(), 10000));
		return Robolectric.buildActivity(ActivityMain.class).setup().get();
	}


	/**
	 * Gives the screen 200 ms to post the dialog under the tag callservicedlg, then fails with "no
	 * update dialog" if it is absent.
	 */
	private static MessageDlgFragment updateDialog(Activity screen) {
		Phone.run(200);
		MessageDlgFragment dlg = (MessageDlgFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("callservicedlg");
		assertNotNull("no update dialog", dlg);
		return dlg;
	}

	/**
	 * Where the app's own download writes the apk, the same name the DownloadManager path uses.
	 */
	private static File downloaded() {
		return new File(Environment.getExternalStorageDirectory(), "Download/CarAidUser.apk");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so this check works once per started
	 * installer.
	 */
	private static void assertInstallerOpens(Activity screen, File apk) throws Exception {
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		assertEquals("file://" + apk, install.getDataString());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/update-1.1.apk")), Files.readAllBytes(apk.toPath()));
	}
}
