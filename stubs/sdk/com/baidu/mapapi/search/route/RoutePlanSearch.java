// Stand-in for the Baidu search SDK's RoutePlanSearch: a driving route is the great-circle
// distance times a road factor of 1.3, driven at 30 km/h.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.Place;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() { return new RoutePlanSearch(); }

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener l) { listener = l; }

	/** Returns true: the request is sent, the result comes later on the main thread. */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final OnGetRoutePlanResultListener l = listener;
		double metres = DistanceUtil.getDistance(option.from.location, option.to.location) * 1.3;
		final DrivingRouteResult res = new DrivingRouteResult((int) Math.round(metres), (int) Math.round(metres / (30000 / 3600.0)));
		Place.post(new Runnable() {
			public void run() { l.onGetDrivingRouteResult(res); }
		});
		return true;
	}
}
