// Stand-in for the crash-report SDK's uploader: POSTs a JSON body, tagged with its kind, to the
// report address.
package im.fir.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

abstract class ak {
	final k config;
	private final String kind;
	String body;

	ak(k config, String kind) {
		this.config = config;
		this.kind = kind;
	}

	void a(Map<String, ?> info) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(info);
		m.put("type", kind);
		body = new JSONObject(m).toString();
	}

	/** The response body; w when the server can't be reached, v when it answers with an error. */
	final InputStream b() throws w, v {
		HttpURLConnection c;
		int code;
		try {
			c = (HttpURLConnection) new URL(config.h).openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(5000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			code = c.getResponseCode();
			if (code / 100 == 2) return c.getInputStream();
		} catch (IOException e) {
			throw new w(e);
		}
		throw new v(code);
	}

	String a() throws w, v {
		try {
			return u.a(b());
		} catch (IOException e) {
			throw new w(e);
		}
	}
}
