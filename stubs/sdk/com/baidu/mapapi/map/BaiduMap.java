// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, my-location data and markers;
// nothing is drawn.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	MapStatusUpdate status;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;

	public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
	public void clear() { markers.clear(); }
	/**
	 * Unlike the SDK's addOverlay, which returns the Overlay it adds, this stub returns nothing
	 * and only stores the options.
	 */
	public void addOverlay(MarkerOptions options) { markers.add(options); }
	public void setMapStatus(MapStatusUpdate update) { status = update; }
	public void animateMapStatus(MapStatusUpdate update) { status = update; }
	public void animateMapStatus(MapStatusUpdate update, int durationMs) { status = update; }
	public void setMyLocationData(MyLocationData data) { myLocationData = data; }
	public void setMyLocationConfigeration(MyLocationConfiguration config) { myLocationConfiguration = config; }
}
