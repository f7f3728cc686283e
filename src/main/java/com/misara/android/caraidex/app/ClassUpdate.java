package com.misara.android.caraidex.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import zenvetra.library.common.network.AppUpdateManager;
import zenvetra.library.common.utils.struct.SysVersionInfo;

/**
 * App update for SDK 7-8, which have no DownloadManager: the library's AppUpdateManager
 * downloads the file over HTTP with a progress notification and opens the installer.
 */
public class ClassUpdate {
	private FragmentActivity _activity;
	private boolean _autoUpdate = false;

	public ClassUpdate(FragmentActivity activity) {
		_activity = activity;
	}

	/**
	 * true: ask first with the update dialog; false: download at once without asking.
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		_autoUpdate = autoUpdate;
	}

	/**
	 * Does nothing unless info offers a newer build than the installed one.
	 */
	public void initUpdate(SysVersionInfo info, Context context) {
		AppUpdateManager update = new AppUpdateManager("CarAidUser.apk", _activity, info);
		update.setNotifyTitle("车友助理");
		update.setNotifyDescription("车友助理新版本下载");
		if (_autoUpdate) {
			update.autoUpdate();
		} else {
			update.autoDownload();
		}
	}
}
