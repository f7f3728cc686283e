// Stand-in for the crash-report SDK's sender: reports that could not be sent wait as files in the
// app's files dir and go out on a(). It also takes the report address from the manifest meta-data
// BUG_HD_SDK_REPORT_URL when there is one.
package im.fir.sdk;

import java.io.File;

import android.content.Context;
import android.os.Bundle;

final class p {
	private final k config;
	private final File dir;

	p(k config, Context context) {
		this.config = config;
		this.dir = new File(context.getFilesDir(), "fir/reports");
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
			if (meta != null && meta.getString("BUG_HD_SDK_REPORT_URL") != null)
				config.h = meta.getString("BUG_HD_SDK_REPORT_URL");
		} catch (Exception e) {
			ah.a("No manifest meta-data", e);
		}
	}

	/** Sends the kept reports in the background, oldest first, deleting each one sent; stops at the first failure. */
	void a() {
		b.a(new Runnable() {
			public void run() {
				File[] kept = dir.listFiles();
				if (kept == null) return;
				java.util.Arrays.sort(kept);
				for (File f : kept) {
					o uploader = new o(config);
					uploader.body = u.a(f);
					if (uploader.body != null && CrashReporter.send(uploader) == null) return;
					f.delete();
				}
			}
		});
	}

	/** Keeps a report to send later. */
	void a(n report) {
		o uploader = new o(config);
		uploader.a(report);
		dir.mkdirs();
		u.a(new File(dir, System.currentTimeMillis() + ".json"), uploader.body);
	}
}
