// Stand-in for the crash-report SDK's crash hook: an uncaught exception is reported, then handed on
// to the handler that was there before.
package im.fir.sdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class r implements Thread.UncaughtExceptionHandler {
	private final CrashReporter reporter;
	private final Thread.UncaughtExceptionHandler previous;

	private r(CrashReporter reporter, Thread.UncaughtExceptionHandler previous) {
		this.reporter = reporter;
		this.previous = previous;
	}

	/** A later reporter replaces an earlier one's hook rather than stacking on it. */
	static void a(CrashReporter reporter) {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		if (before instanceof r) before = ((r) before).previous;
		Thread.setDefaultUncaughtExceptionHandler(new r(reporter, before));
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			reporter.reportError(ex);
			// The report is sent, or kept on disk, on b's thread: wait for it before the process may end.
			final CountDownLatch done = new CountDownLatch(1);
			b.a(new Runnable() {
				public void run() { done.countDown(); }
			});
			done.await(10, TimeUnit.SECONDS);
		} catch (Throwable t) {
			// the crash itself still goes on below
		}
		if (previous != null) previous.uncaughtException(thread, ex);
	}
}
