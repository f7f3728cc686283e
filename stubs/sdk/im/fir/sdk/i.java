// Stand-in for the crash-report SDK's task: hands a failed version check to the callback.
package im.fir.sdk;

final class i implements Runnable {
	private final VersionCheckCallback callback;
	private final Exception error;

	i(CrashReporter reporter, VersionCheckCallback callback, Exception error) {
		this.callback = callback;
		this.error = error;
	}

	public void run() {
		callback.onFail(error);
	}
}
