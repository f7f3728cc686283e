// Stand-in for the Umeng share SDK's DoubanShareContent: share content for DOUBAN.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class DoubanShareContent extends BaseShareContent {
	public DoubanShareContent(UMImage image) {
		super(image, SHARE_MEDIA.DOUBAN);
	}
}
