// Stand-in for the Umeng share SDK's SocializeEntity: which service shared, and to what platform.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String requestType;
	private final SHARE_MEDIA shareType;

	public SocializeEntity(String requestType, SHARE_MEDIA shareType) {
		this.requestType = requestType;
		this.shareType = shareType;
	}

	public String getRequestType() { return requestType; }
	public SHARE_MEDIA getShareType() { return shareType; }
}
