// Stand-in for the crash-report SDK's entry point: builds the CrashReporter from the general key in
// the manifest meta-data BUG_HD_SDK_GENERAL_KEY.
package im.fir.sdk;

import android.content.Context;

public final class FIR {
	public static void init(Context context) {
		new CrashReporter(context);
	}
}
