// Stand-in for the Baidu search SDK's GeoCoder: looks names and points up in the stand-in place list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.Place;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() { return new GeoCoder(); }

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }

	/** Returns true: the request is sent. An address matching no place gets a null result, as the callers treat failure. */
	public boolean geocode(GeoCodeOption option) {
		final OnGetGeoCoderResultListener l = listener;
		Place p = Place.find(option.city, option.address);
		final GeoCodeResult res = p == null ? null : new GeoCodeResult(p.address, p.pt);
		Place.post(new Runnable() {
			public void run() { l.onGetGeoCodeResult(res); }
		});
		return true;
	}

	/** Returns true: the request is sent; the answer is the nearest known place. */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final OnGetGeoCoderResultListener l = listener;
		Place p = Place.nearest(option.location);
		final ReverseGeoCodeResult res = new ReverseGeoCodeResult(p.address, p.pt);
		Place.post(new Runnable() {
			public void run() { l.onGetReverseGeoCodeResult(res); }
		});
		return true;
	}
}
