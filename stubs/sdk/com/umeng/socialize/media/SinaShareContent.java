// Stand-in for the Umeng share SDK's SinaShareContent: share content for SINA.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaShareContent extends BaseShareContent {
	public SinaShareContent(UMImage image) {
		super(image, SHARE_MEDIA.SINA);
	}
}
