// Stand-in for the crash-report SDK's version-check callback: onStart on the caller's thread, then
// the server's answer or the failure on the main thread.
package im.fir.sdk;

interface VersionCheckCallback {
	void onStart();
	void onSuccess(String response);
	void onFail(Exception e);
}
