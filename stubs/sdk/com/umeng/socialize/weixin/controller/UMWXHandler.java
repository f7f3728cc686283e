// Stand-in for the Umeng share SDK's WeChat handler: keeps its settings; there is no WeChat to reach.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	final String appId, url;
	String targetUrl;
	boolean toCircle, added;

	public UMWXHandler(Context context, String appId, String url) {
		this.appId = appId;
		this.url = url;
	}

	public void setTargetUrl(String u) { targetUrl = u; }
	public void setToCircle(boolean circle) { toCircle = circle; }
	public void addToSocialSDK() { added = true; }
}
