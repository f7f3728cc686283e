// Stand-in for the crash-report SDK's disk cache: a folder in the app's files dir holding this
// install's id.
package im.fir.sdk;

import java.io.File;
import java.util.UUID;

import android.content.Context;

final class a {
	private final File idFile;
	private String id;

	a(Context context, k config) {
		File dir = new File(context.getFilesDir(), "fir");
		dir.mkdirs();
		idFile = new File(dir, "install_id");
	}

	/** The install id, made on first use and kept on disk. */
	synchronized String a() {
		if (id == null) {
			id = u.a(idFile);
			if (id == null) {
				id = UUID.randomUUID().toString();
				u.a(idFile, id);
			}
		}
		return id;
	}
}
