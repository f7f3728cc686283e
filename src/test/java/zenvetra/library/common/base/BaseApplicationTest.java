/*
 * Tests BaseApplication through TestActivity. It covers the list of live screens, which activities
 * join on create and leave on destroy, and exitApp finishing them all before exiting with 0. It
 * also covers CrashHandler writing the crash to the named file, then passing it to the handler
 * installed before it. The default uncaught handler is saved before each test and restored after,
 * because the crash tests replace it.
 */
package zenvetra.library.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import zenvetra.library.common.TestActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {

	private BaseApplication app;
	private Thread.UncaughtExceptionHandler savedHandler;
	/**
	 * Crashes that reached the recording handler after CrashHandler passed them on.
	 */
	private final List<Throwable> handedOn = new ArrayList<Throwable>();

	@Before
	public void setUp() {
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Saved so that tearDown can restore it once the crash tests have replaced it.
		savedHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(savedHandler);
	}

	@Test
	public void screensJoinTheRegistryOnCreateAndLeaveOnDestroy() {
		// The first screen is kept as its controller so it can be destroyed later in the test.
		ActivityController<TestActivity> first = Robolectric.buildActivity(TestActivity.class).create();
		TestActivity second = Robolectric.buildActivity(TestActivity.class).create().get();
		// The list keeps the screens in creation order.
		assertEquals(Arrays.asList(first.get(), second), app.mActivityList);

		first.destroy();
		assertEquals(Arrays.asList(second), app.mActivityList);
	}

	/** ActivityMain and ActivityGuide quit through exitApp: every open screen is finished, then the process exits with 0. */
	@Test
	@SuppressWarnings("removal")
	public void exitAppFinishesEveryScreenThenExits() {
		TestActivity first = Robolectric.buildActivity(TestActivity.class).setup().get();
		TestActivity second = Robolectric.buildActivity(TestActivity.class).setup().get();
		final List<Integer> exits = new ArrayList<Integer>();
		SecurityManager saved = System.getSecurityManager();
		// This manager allows everything except exit. checkExit records the status and throws, so
		// the test JVM stays up.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exits.add(status);
				throw new SecurityException("exit");
			}
		});
		try {
			app.exitApp();
			// Reached only if exitApp returns without trying to exit.
			fail("exitApp returned");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(saved);
		}
		assertEquals(Arrays.asList(0), exits);
		// Both screens were finished before the exit was attempted.
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}

	/** CarAidApplication names the file "sjhtcaraid.txt"; the crash then still reaches the handler that was there before. */
	@Test
	public void uncaughtExceptionIsWrittenToTheNamedFileThenHandedOn() throws Exception {
		installAfterRecorder();
		app.setCrashFileName("sjhtcaraid.txt");

		// The thread is named worker so the log's "thread:worker" entry can be checked.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom");
			}
		}, "worker");
		worker.start();
		// join returns after the thread's crash has gone through the handler chain.
		worker.join();

		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "sjhtcaraid.txt").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("thread:worker"));
		assertTrue(log, log.contains("IllegalStateException: boom"));
		// The crash is passed on once, to the recorder.
		assertEquals(1, handedOn.size());
		assertEquals("boom", handedOn.get(0).getMessage());
	}

	@Test
	public void crashThatCannotBeWrittenIsStillHandedOn() {
		installAfterRecorder();
		// A folder named like the crash file makes writing the file fail.
		File dir = new File(app.getFilesDir(), "crashdir");
		assertTrue(dir.mkdirs());
		app.setCrashFileName("crashdir");

		// The handler is called directly on the current thread. Even though the write fails, it
		// must still pass the crash on.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("lost"));

		assertEquals("lost", handedOn.get(0).getMessage());
	}

	/** As BaseApplication.onCreate does, with a recording handler in place before it. */
	private void installAfterRecorder() {
		// The recorder is installed first, so CrashHandler.init below finds it as the earlier
		// handler to pass crashes to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				handedOn.add(e);
			}
		});
		CrashHandler.getInstance().init(app);
	}
}
