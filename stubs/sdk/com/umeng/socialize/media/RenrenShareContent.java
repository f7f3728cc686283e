// Stand-in for the Umeng share SDK's RenrenShareContent: share content for RENREN.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class RenrenShareContent extends BaseShareContent {
	public RenrenShareContent(UMImage image) {
		super(image, SHARE_MEDIA.RENREN);
	}
}
