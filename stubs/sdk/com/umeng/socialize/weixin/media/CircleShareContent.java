// Stand-in for the Umeng share SDK's CircleShareContent: share content for WEIXIN_CIRCLE.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class CircleShareContent extends BaseShareContent {
	public CircleShareContent(UMImage image) {
		super(image, SHARE_MEDIA.WEIXIN_CIRCLE);
	}
}
