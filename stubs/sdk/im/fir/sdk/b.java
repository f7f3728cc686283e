// Stand-in for the crash-report SDK's worker: runs work in order on one background thread, which
// ends when idle.
package im.fir.sdk;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class b {
	private static final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FIR");
					t.setDaemon(true);
					return t;
				}
			});
	static {
		worker.allowCoreThreadTimeOut(true);
	}

	static void a(Runnable work) {
		worker.execute(work);
	}
}
