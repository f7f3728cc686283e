// Stand-in for the crash-report SDK's launch info: when the app started, with the device info and
// install id.
package im.fir.sdk;

import java.util.LinkedHashMap;

final class y extends LinkedHashMap<String, Object> {
	y(k config) {
		put("key", config.e);
		put("launched_at", System.currentTimeMillis());
	}

	void a(l info) { putAll(info); }
	void a(a cache) { put("install_id", cache.a()); }
}
