// Stand-in for the crash-report SDK's latest-version query; b() gives the server's answer.
package im.fir.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

final class as extends ak {
	as(k config, String installId, String versionCode, int priority) {
		super(config, "version");
		Map<String, Object> q = new LinkedHashMap<String, Object>();
		q.put("key", config.e);
		q.put("install_id", installId);
		q.put("version_code", versionCode);
		q.put("priority", priority);
		a(q);
	}
}
