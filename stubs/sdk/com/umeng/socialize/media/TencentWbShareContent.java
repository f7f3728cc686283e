// Stand-in for the Umeng share SDK's TencentWbShareContent: share content for TENCENT.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {
	public TencentWbShareContent(UMImage image) {
		super(image, SHARE_MEDIA.TENCENT);
	}
}
