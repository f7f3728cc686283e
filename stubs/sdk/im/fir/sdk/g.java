// Stand-in for the crash-report SDK's task: sends the launch info.
package im.fir.sdk;

final class g implements Runnable {
	private final z uploader;

	g(CrashReporter reporter, z uploader) {
		this.uploader = uploader;
	}

	public void run() {
		CrashReporter.send(uploader);
	}
}
