// Stand-in for the crash-report SDK's error uploader.
package im.fir.sdk;

final class o extends ak {
	o(k config) {
		super(config, "crash");
	}
}
