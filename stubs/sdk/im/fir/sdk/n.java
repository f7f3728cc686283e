// Stand-in for the crash-report SDK's error report: the throwable, the extra fields, and the
// collected device, app and install info.
package im.fir.sdk;

import java.util.LinkedHashMap;

import android.util.Log;

final class n extends LinkedHashMap<String, Object> {
	n(k config, Throwable throwable) {
		put("key", config.e);
		put("time", System.currentTimeMillis());
		put("thread", Thread.currentThread().getName());
		put("exception", throwable.getClass().getName());
		put("message", throwable.getMessage());
		put("stack", Log.getStackTraceString(throwable));
	}

	void a(al extra) { put("extra", extra); }
	void a() { a(new al()); }
	void a(l info) { putAll(info); }
	void a(a cache) { put("install_id", cache.a()); }
	void a(m state) { putAll(state); }
}
