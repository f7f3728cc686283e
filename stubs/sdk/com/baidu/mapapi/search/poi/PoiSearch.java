// Stand-in for the Baidu search SDK's PoiSearch: searches the stand-in place list by name, in a
// city or around a point.
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.Place;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() { return new PoiSearch(); }

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) { listener = l; }

	/** Returns true: the request is sent, the result comes later on the main thread. */
	public boolean searchInCity(PoiCitySearchOption option) {
		return send(Place.search(option.city, option.keyword, null, 0));
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		return send(Place.search(null, option.keyword, option.location, option.radius));
	}

	private boolean send(List<Place> found) {
		final OnGetPoiSearchResultListener l = listener;
		final PoiResult res = new PoiResult(found);
		Place.post(new Runnable() {
			public void run() { l.onGetPoiResult(res); }
		});
		return true;
	}
}
