// Stand-in for the crash-report SDK's task: hands the latest version to the callback.
package im.fir.sdk;

final class j implements Runnable {
	private final VersionCheckCallback callback;
	private final String response;

	j(CrashReporter reporter, VersionCheckCallback callback, String response) {
		this.callback = callback;
		this.response = response;
	}

	public void run() {
		callback.onSuccess(response);
	}
}
