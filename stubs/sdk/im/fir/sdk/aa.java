// Stand-in for the crash-report SDK's install info: when the app was installed, with the device
// info and install id.
package im.fir.sdk;

import java.util.LinkedHashMap;

import android.content.Context;
import android.content.pm.PackageInfo;

final class aa extends LinkedHashMap<String, Object> {
	aa(Context context, k config) {
		put("key", config.e);
		PackageInfo pi = l.a(context);
		if (pi != null) put("installed_at", pi.firstInstallTime);
	}

	void a(l info) { putAll(info); }
	void a(a cache) { put("install_id", cache.a()); }
}
