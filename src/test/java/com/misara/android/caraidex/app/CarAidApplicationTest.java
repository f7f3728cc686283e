/*
 * Runs each test on a FreshApplication, so no singleton keeps an earlier test's application. It
 * covers location updates from start until exitApp, crash reports sent through the FIR hook both
 * online and from the disk queue, and the network listener's mismatch error. Crashes are made by
 * throwing on a new thread, so the default uncaught-exception chain handles them.
 */
package com.misara.android.caraidex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.misara.android.caraidex.network.CarAidNetworkListener;
import com.misara.android.caraidex.network.CarAidNetworkNotify;

import host.Phone;
import im.fir.sdk.FIR;
import stubserver.CarAidServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApplication.class)
public class CarAidApplicationTest {

	private final CarAidApplication app = (CarAidApplication) RuntimeEnvironment.getApplication();

	/** Started with the app, location keeps following the device until exitApp stops it. */
	@Test
	public void locationFollowsTheDeviceFromStartUntilExit() {
		// Moves the simulated device. The first fix arrives asynchronously, hence the wait of up
		// to 20 s.
		Phone.setPosition(31.2497, 121.4560);
		assertTrue(Phone.runUntil(() -> app._myLocation != null, 20000));
		assertEquals("上海市", app._myLocation.getCity());
		assertEquals("上海市静安区秣陵路303号", app._myLocation.getAddrStr());
		// A second position in another city shows that updates keep coming after the first fix.
		Phone.setPosition(39.9029, 116.4270);
		assertTrue(Phone.runUntil(() -> "北京市东城区毛家湾胡同甲13号".equals(app._myLocation.getAddrStr()), 20000));

		// FreshApplication.exitStatus stops the JVM exit and returns the status the app tried to
		// exit with, 0 here.
		assertEquals(Integer.valueOf(0), FreshApplication.exitStatus(app::exitApp));
		assertNull(app._myLocation);
		Phone.setPosition(31.2497, 121.4560);
		// 25 s of simulated running after a new position still leaves the location null, so
		// nothing delivers fixes after exit.
		Phone.run(25000);
		assertNull(app._myLocation);
	}

	/** The crash hook of FIR.init reports the crash to the server, then CrashHandler writes it to sjhtcaraid.txt. */
	@Test
	public void aCrashIsWrittenToTheCrashFileAndReported() throws Exception {
		CarAidServer server = Phone.server();
		// crash joins the throwing thread, so the handlers have run by the next line.
		crash("boom on a worker");
		assertTrue(crashFile().contains("IllegalStateException: boom on a worker"));
		assertTrue(server.crashReports().stream().anyMatch(r -> r.contains("\"type\":\"crash\"") && r.contains("boom on a worker")));
	}

	@Test
	public void aReportThatCannotBeSentWaitsOnDiskUntilTheNextStart() throws Exception {
		CarAidServer server = Phone.server();
		// This report URL makes the send fail. The property is cleared right after init, so only
		// this init uses it.
		System.setProperty("crash.report.url", "http://127.0.0.1:9/crash");
		try {
			FIR.init(app);
		} finally {
			System.clearProperty("crash.report.url");
		}
		crash("boom offline");
		assertTrue(crashFile().contains("boom offline"));
		File kept = new File(app.getFilesDir(), "fir/reports");
		// Exactly one report is kept: the crash above.
		assertEquals(1, kept.list().length);

		// A second init with the default URL sends the kept report and removes it from the folder.
		FIR.init(app);
		assertTrue(Phone.runUntil(() -> kept.list().length == 0, 15000));
		assertTrue(server.crashReports().stream().anyMatch(r -> r.contains("boom offline")));
	}

	/** A parsed reply on a listener never given its request is reported as a mismatch. */
	@Test
	public void aReplyWithoutItsRequestIsReportedAsAMismatch() {
		List<Object> errors = new ArrayList<>();
		// The listener was never given a request, so any parsed reply cannot match one.
		new CarAidNetworkListener(new CarAidNetworkNotify() {
			public void onSuccess(int type, Object ret) {
			}

			public void onError(int type, Object ret) {
				errors.add(ret);
			}

			public void onNoNetwork(int type, Object ret) {
			}
		}).onResponse("{\"Success\":true,\"TypeName\":\"User\",\"Method\":\"GetInfo\",\"Result\":\"\"}");
		// The error value is the mismatch message string itself, not an exception.
		assertEquals(Arrays.asList("回包与发包不一致"), errors);
	}

	/**
	 * The exception escapes run(), so it reaches the default uncaught handler. join waits up to 20
	 * s for that to finish.
	 */
	private static void crash(String message) throws InterruptedException {
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		t.start();
		t.join(20000);
	}

	/**
	 * Reads the whole crash file as UTF-8. It throws if no file was written.
	 */
	private String crashFile() throws Exception {
		return new String(Files.readAllBytes(new File(app.getFilesDir(), "sjhtcaraid.txt").toPath()), StandardCharsets.UTF_8);
	}
}
