// Stand-in for the crash-report SDK's launch uploader.
package im.fir.sdk;

final class z extends ak {
	z(k config) {
		super(config, "launch");
	}
}
