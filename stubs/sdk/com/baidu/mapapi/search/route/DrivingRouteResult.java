// Stand-in for the Baidu search SDK's DrivingRouteResult: the route's length and driving time.
package com.baidu.mapapi.search.route;

public class DrivingRouteResult {
	private final int distance, duration;

	public DrivingRouteResult(int distance, int duration) {
		this.distance = distance;
		this.duration = duration;
	}

	/** In metres. */
	public int getDistance() { return distance; }
	/** In seconds. */
	public int getDuration() { return duration; }
}
