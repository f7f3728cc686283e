// Stand-in for the Umeng share SDK's UMediaObject: anything the service can share.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMediaObject {
	SHARE_MEDIA getTargetPlatform();
}
