// Stand-in for the crash-report SDK's "could not reach the server" error.
package im.fir.sdk;

final class w extends Exception {
	w(Throwable cause) {
		super(cause);
	}
}
