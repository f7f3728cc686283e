// Stand-in for the crash-report SDK's install uploader.
package im.fir.sdk;

final class ab extends ak {
	ab(k config) {
		super(config, "install");
	}
}
