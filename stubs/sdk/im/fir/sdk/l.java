// Stand-in for the crash-report SDK's device and app info, collected once.
package im.fir.sdk;

import java.util.LinkedHashMap;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

final class l extends LinkedHashMap<String, Object> {
	l(Context context) {
		put("package", context.getPackageName());
		PackageInfo pi = a(context);
		if (pi != null) {
			put("version_name", pi.versionName);
			put("version_code", pi.versionCode);
		}
		put("manufacturer", Build.MANUFACTURER);
		put("model", Build.MODEL);
		put("os_version", Build.VERSION.RELEASE);
		put("sdk_int", Build.VERSION.SDK_INT);
	}

	/** The app's package info, or null. */
	static PackageInfo a(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			ah.a("No package info", e);
			return null;
		}
	}
}
