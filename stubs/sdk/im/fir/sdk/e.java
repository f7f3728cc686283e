// Stand-in for the crash-report SDK's task: sends the install info.
package im.fir.sdk;

final class e implements Runnable {
	private final ab uploader;

	e(CrashReporter reporter, ab uploader) {
		this.uploader = uploader;
	}

	public void run() {
		CrashReporter.send(uploader);
	}
}
