// Stand-in for the Umeng share SDK's per-platform share content: keeps image, text and link.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent implements UMediaObject {
	private final SHARE_MEDIA platform;
	final UMImage image;
	String text, targetUrl;

	protected BaseShareContent(UMImage image, SHARE_MEDIA platform) {
		this.image = image;
		this.platform = platform;
	}

	public void setShareContent(String t) { text = t; }
	public void setTargetUrl(String url) { targetUrl = url; }
	public SHARE_MEDIA getTargetPlatform() { return platform; }
}
