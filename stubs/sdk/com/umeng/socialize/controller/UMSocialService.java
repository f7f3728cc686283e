// Stand-in for the Umeng share SDK's UMSocialService: keeps the content, site and media it is given;
// openShare reports, on the main thread, a share that went through to the first medium's platform.
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {
	private final String descriptor;
	private final List<UMediaObject> media = new ArrayList<UMediaObject>();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	String content, webSite;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public void setShareContent(String text) { content = text; }
	public void setAppWebSite(String url) { webSite = url; }
	public void setShareMedia(UMediaObject m) { media.add(m); }

	/** The same listener registered twice is kept once. */
	public void registerListener(SnsPostListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		final SHARE_MEDIA platform = media.isEmpty() ? SHARE_MEDIA.GENERIC : media.get(0).getTargetPlatform();
		final List<SnsPostListener> ls = new ArrayList<SnsPostListener>(listeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (SnsPostListener l : ls) {
					l.onStart();
					l.onComplete(platform, 200, new SocializeEntity(descriptor, platform));
				}
			}
		});
	}
}
