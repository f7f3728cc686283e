// Stand-in for the crash-report SDK's error log.
package im.fir.sdk;

import android.util.Log;

final class ah {
	static void a(String message, Exception e) {
		Log.e("FIR", message, e);
	}
}
