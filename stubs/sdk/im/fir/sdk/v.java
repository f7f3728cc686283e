// Stand-in for the crash-report SDK's "the server answered with an error" error.
package im.fir.sdk;

final class v extends Exception {
	v(int httpCode) {
		super("HTTP " + httpCode);
	}
}
