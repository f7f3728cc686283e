// Stand-in for the Baidu search SDK's GeoCodeResult: the address found and its point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class GeoCodeResult {
	private final String address;
	private final LatLng location;

	public GeoCodeResult(String address, LatLng location) {
		this.address = address;
		this.location = location;
	}

	public String getAddress() { return address; }
	public LatLng getLocation() { return location; }
}
