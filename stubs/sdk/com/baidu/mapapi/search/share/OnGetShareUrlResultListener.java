// Stand-in for the Baidu search SDK's OnGetShareUrlResultListener.
package com.baidu.mapapi.search.share;

public interface OnGetShareUrlResultListener {
	void onGetPoiDetailShareUrlResult(ShareUrlResult result);
	void onGetLocationShareUrlResult(ShareUrlResult result);
	void onGetRouteShareUrlResult(ShareUrlResult result);
}
