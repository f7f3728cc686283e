// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the nearest known place's address and point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult extends GeoCodeResult {
	public ReverseGeoCodeResult(String address, LatLng location) {
		super(address, location);
	}
}
