// Stand-in for the Baidu map SDK's MapView: a plain layout with a flat background in place of the
// map; its BaiduMap keeps what the app sets.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	boolean zoomControls;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE9E5DC);
	}

	public BaiduMap getMap() { return map; }
	public void showZoomControls(boolean show) { zoomControls = show; }
	public void onResume() { }
	public void onPause() { }
	public void onDestroy() { }
}
