// Stand-in for the Umeng share SDK's QQShareContent: share content for QQ.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {
	public QQShareContent(UMImage image) {
		super(image, SHARE_MEDIA.QQ);
	}
}
