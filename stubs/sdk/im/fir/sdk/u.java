// Stand-in for the crash-report SDK's text helpers: UTF-8 text from a stream, and small files.
package im.fir.sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class u {
	static String a(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The file's text, or null when it can't be read. */
	static String a(File file) {
		try {
			return a(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	static void a(File file, String text) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			ah.a("Could not write " + file, e);
		}
	}
}
