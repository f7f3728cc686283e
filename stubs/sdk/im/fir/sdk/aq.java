// Stand-in for the crash-report SDK's app info, sent once per app version (ar records it as sent).
package im.fir.sdk;

import java.util.LinkedHashMap;

import android.content.Context;
import android.content.pm.PackageInfo;

final class aq extends LinkedHashMap<String, Object> {
	private final Context context;

	aq(Context context) {
		this.context = context;
		put("package", context.getPackageName());
		put("label", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
		PackageInfo pi = l.a(context);
		if (pi != null) {
			put("version_name", pi.versionName);
			put("version_code", pi.versionCode);
		}
	}

	void a(int formatVersion) { put("format", formatVersion); }
	void a(String generalKey) { put("key", generalKey); }

	/** Whether this version's info is still to be sent. */
	boolean e() {
		return !String.valueOf(get("version_code")).equals(
				context.getSharedPreferences("fir", Context.MODE_PRIVATE).getString("app_info_sent", null));
	}
}
