// Stand-in for the crash-report SDK's task: sends an error report, keeping it if it can't go.
package im.fir.sdk;

final class d implements Runnable {
	private final CrashReporter reporter;
	private final o uploader;
	private final n report;

	d(CrashReporter reporter, o uploader, n report) {
		this.reporter = reporter;
		this.uploader = uploader;
		this.report = report;
	}

	public void run() {
		CrashReporter.sendErrorReport(reporter, uploader, report);
	}
}
