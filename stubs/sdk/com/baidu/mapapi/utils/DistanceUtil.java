// Stand-in for the Baidu map SDK's DistanceUtil: great-circle distance in metres.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	public static double getDistance(LatLng p1, LatLng p2) {
		double la1 = Math.toRadians(p1.latitude), la2 = Math.toRadians(p2.latitude);
		double dLa = la2 - la1, dLo = Math.toRadians(p2.longitude - p1.longitude);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
