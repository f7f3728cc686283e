/*
 * Builds a reporter from a context and a general key, reading the key from the application's
 * manifest meta-data when none is given, then creates the config, cache, info collector and sender
 * that every later request shares. The constructor builds install, launch and, when appInfo.e()
 * returns true, app-info requests, and hands each one, wrapped with this reporter, to b.a.
 * reportError builds a report from a throwable and sends it through sendReport. checkVersion runs
 * a version query the same way. The static helpers run a request and turn each exception type into
 * a log line, a saved report or a failure callback.
 */
package im.fir.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class CrashReporter {
	private final Context appContext;
	private final l infoCollector;
	final a cache;
	final k config;
	final p sender;

	CrashReporter(Context context) {
		this(context, null);
	}

	CrashReporter(Context context, String str) {
		this(context, str, true);
	}

	CrashReporter(Context context, String str, boolean catchUncaughtExceptions) {
		if (context == null) throw new NullPointerException("You must set a non-null context");
		// Only the application context is kept, not the caller's context.
		this.appContext = context.getApplicationContext();
		String generalKey = str;
		// A null or empty key argument triggers the manifest lookup; a non-empty one is used as
		// given.
		if (TextUtils.isEmpty(str)) {
			try {
				// Without GET_META_DATA metaData is null. Lookup errors
				// are only printed, so the key stays null and the check below throws.
				generalKey = this.appContext.getPackageManager().getApplicationInfo(this.appContext.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("BUG_HD_SDK_GENERAL_KEY");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (generalKey == null) throw new NullPointerException("You must provide a BugHD General key");
		// config is built first because the cache, the sender and every request below take it.
		this.config = new k(generalKey);
		this.cache = new a(this.appContext, this.config);
		this.infoCollector = new l(this.appContext);
		this.sender = new p(this.config, this.appContext);
		// The one- and two-argument constructors pass true here, so r.a(this) runs for them.
		if (catchUncaughtExceptions) {
			r.a(this);
		}
		this.sender.a();
		aa installInfo = new aa(this.appContext, this.config);
		installInfo.a(this.infoCollector);
		installInfo.a(this.cache);
		ab installUploader = new ab(this.config);
		installUploader.a(installInfo);
		b.a(new e(this, installUploader));
		y launchInfo = new y(this.config);
		launchInfo.a(this.infoCollector);
		launchInfo.a(this.cache);
		z launchUploader = new z(this.config);
		launchUploader.a(launchInfo);
		b.a(new g(this, launchUploader));
		aq appInfo = new aq(this.appContext);
		// appInfo receives config.f and config.e before e() decides whether the ar upload is
		// queued at all.
		appInfo.a(this.config.f);
		appInfo.a(this.config.e);
		if (appInfo.e()) {
			ar appInfoUploader = new ar(this.appContext, this.config);
			appInfoUploader.a(appInfo);
			b.a(new h(this, appInfoUploader));
		}
	}

	/**
	 * Differs from the one-argument overload only in calling report.a(extra) instead of
	 * report.a().
	 */
	public final void reportError(Throwable throwable, al extra) {
		n report = new n(this.config, throwable);
		report.a(extra);
		sendReport(report);
	}

	/**
	 * Adds the info collector, the cache and a fresh m built from the app context to the report,
	 * then passes an o uploader together with the report to b.a inside a d.
	 */
	private void sendReport(n report) {
		report.a(this.infoCollector);
		report.a(this.cache);
		report.a(new m(this.appContext));
		o uploader = new o(this.config);
		uploader.a(report);
		b.a(new d(this, uploader, report));
	}

	public final void checkVersion(final String versionCode, final int priority, final VersionCheckCallback callback) {
		// onStart runs on the caller's thread before anything is queued, so a null callback throws
		// here.
		callback.onStart();
		b.a(new f(this, versionCode, priority, callback));
	}

	public final void reportError(Throwable throwable) {
		n report = new n(this.config, throwable);
		report.a();
		sendReport(report);
	}

	/**
	 * Returns the request's result, or null after any exception; w and v only log a warning, and
	 * any other exception goes to ah.a.
	 */
	static String send(ak request) {
		try {
			return request.a();
		} catch (w e) {
			Log.w("FIR", "Could not send install info to BugHD, saving to disk to send later");
		} catch (v e) {
			Log.w("FIR", "Bad response when sending data to BugHD");
		} catch (Exception e) {
			ah.a("Problem sending error to BugHD", e);
		}
		return null;
	}

	public final t getConfigListener() {
		return this.config.g;
	}

	public final void setConfigListener(t listener) {
        config.g = listener;
    }

	private void notifyFailure(final Exception exception, final VersionCheckCallback callback) {
		// With a null callback the failure is silently ignored.
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new i(this, callback, exception));
		}
	}

	// Uploads an error report; on a connection failure the report is kept for a later retry.
	static void sendErrorReport(CrashReporter reporter, ak request, n report) {
		try {
			request.a();
		} catch (w e) {
			Log.w("FIR", "Could not send error(s) to BugHD, saving to disk to send later");
			// Only w keeps the report through sender.a; after v or any other exception the report
			// is not kept.
			reporter.sender.a(report);
		} catch (v e) {
			Log.w("FIR", "Bad response when sending data to BugHD");
		} catch (Exception e) {
			ah.a("Problem sending error to BugHD", e);
		}
	}

	// Queries the latest version and delivers the result to the callback on the main thread.
	static void fetchLatestVersion(CrashReporter reporter, String versionCode, int priority, VersionCheckCallback callback) {
		try {
			String response = u.a(new as(reporter.config, reporter.cache.a(), versionCode, priority).b());
			// A null response posts nothing, so the callback gets neither a result nor a failure.
			if (response != null && callback != null) {
				new Handler(Looper.getMainLooper()).post(new j(reporter, callback, response));
			}
		} catch (w e) {
			// All three catch branches report the same way, so the exception type reaches the
			// callback unchanged.
			reporter.notifyFailure(e, callback);
		} catch (v e) {
			reporter.notifyFailure(e, callback);
		} catch (Exception e) {
			reporter.notifyFailure(e, callback);
		}
	}
}
