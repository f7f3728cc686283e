// Stand-in for the crash-report SDK's task: sends the app info.
package im.fir.sdk;

final class h implements Runnable {
	private final ar uploader;

	h(CrashReporter reporter, ar uploader) {
		this.uploader = uploader;
	}

	public void run() {
		CrashReporter.send(uploader);
	}
}
