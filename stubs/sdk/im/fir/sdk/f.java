// Stand-in for the crash-report SDK's task: asks for the latest version.
package im.fir.sdk;

final class f implements Runnable {
	private final CrashReporter reporter;
	private final String versionCode;
	private final int priority;
	private final VersionCheckCallback callback;

	f(CrashReporter reporter, String versionCode, int priority, VersionCheckCallback callback) {
		this.reporter = reporter;
		this.versionCode = versionCode;
		this.priority = priority;
		this.callback = callback;
	}

	public void run() {
		CrashReporter.fetchLatestVersion(reporter, versionCode, priority, callback);
	}
}
