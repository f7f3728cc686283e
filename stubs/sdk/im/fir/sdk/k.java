// Stand-in for the crash-report SDK's config: the general key, the report format's version, the
// config listener and where reports go (system property crash.report.url, or the local default,
// unless p finds BUG_HD_SDK_REPORT_URL in the manifest).
package im.fir.sdk;

final class k {
	final String e;
	final int f = 1;
	t g;
	String h = System.getProperty("crash.report.url", "http://127.0.0.1:8086/crash");

	k(String generalKey) {
		this.e = generalKey;
	}
}
