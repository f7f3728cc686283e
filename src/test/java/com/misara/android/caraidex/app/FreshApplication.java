package com.misara.android.caraidex.app;

import com.android.volley.RequestQueue;
import com.misara.android.caraidex.baidu.CarAidBaiduMgr;
import com.misara.android.caraidex.network.HttpMgr;

import java.lang.reflect.Field;
import java.security.Permission;

import zenvetra.library.common.cache.CacheMgr;

/**
 * The app as a new process starts it. Robolectric gives each test a new application in the same
 * JVM, where HttpMgr, CarAidBaiduMgr, CacheMgr and CarAidConfig would keep an earlier application (its user,
 * location client and folders) and the crash hooks would chain onto the earlier ones.
 */
public class FreshApplication extends CarAidApplication {
	@Override
	public void onCreate() {
		try {
			HttpMgr old = HttpMgr.getInstance();
			if (old != null) {
				((RequestQueue) field(HttpMgr.class, "_queue").get(old)).stop();
			}
			field(HttpMgr.class, "_httpMgr").set(null, null);
			field(CarAidBaiduMgr.class, "_mgr").set(null, null);
			field(CacheMgr.class, "_instance").set(null, null);
			field(CarAidConfig.class, "s_config").set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		Thread.setDefaultUncaughtExceptionHandler(null);
		// the server is up before the app's first requests, as on a phone
		host.Phone.server();
		super.onCreate();
	}

	/** The status the app exits with while running r (the exit is stopped); null when it doesn't exit. */
	@SuppressWarnings("removal")
	public static Integer exitStatus(Runnable r) {
		final Integer[] status = { null };
		SecurityManager saved = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			r.run();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(saved);
		}
		return status[0];
	}

	private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
