// Stand-in for the crash-report SDK's app info uploader: once sent, this app version's info is not
// sent again.
package im.fir.sdk;

import android.content.Context;

final class ar extends ak {
	private final Context context;
	private String version;

	ar(Context context, k config) {
		super(config, "app");
		this.context = context;
	}

	void a(aq info) {
		super.a(info);
		version = String.valueOf(info.get("version_code"));
	}

	@Override
	String a() throws w, v {
		String response = super.a();
		context.getSharedPreferences("fir", Context.MODE_PRIVATE).edit().putString("app_info_sent", version).apply();
		return response;
	}
}
