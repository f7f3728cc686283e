// Stand-in for the Umeng share SDK's QZoneShareContent: share content for QZONE.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {
	public QZoneShareContent(UMImage image) {
		super(image, SHARE_MEDIA.QZONE);
	}
}
