// Stand-in for the Umeng share SDK's UMImage: keeps the drawable it is made from.
package com.umeng.socialize.media;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMImage implements UMediaObject {
	final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public SHARE_MEDIA getTargetPlatform() { return SHARE_MEDIA.GENERIC; }
}
