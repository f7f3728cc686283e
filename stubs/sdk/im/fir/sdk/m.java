// Stand-in for the crash-report SDK's state at the time of a report: memory and free storage.
package im.fir.sdk;

import java.util.LinkedHashMap;

import android.content.Context;

final class m extends LinkedHashMap<String, Object> {
	m(Context context) {
		Runtime rt = Runtime.getRuntime();
		put("free_memory", rt.freeMemory());
		put("total_memory", rt.totalMemory());
		put("free_storage", context.getFilesDir().getUsableSpace());
	}
}
