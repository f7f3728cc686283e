// Stand-in for the Baidu map SDK's MapStatus: centre, overlook and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float overlook, zoom;

	MapStatus(LatLng target, float overlook, float zoom) {
		this.target = target;
		this.overlook = overlook;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng target;
		private float overlook, zoom = 12;

		public Builder target(LatLng t) { target = t; return this; }
		public Builder overlook(float o) { overlook = o; return this; }
		public Builder zoom(float z) { zoom = z; return this; }
		public MapStatus build() { return new MapStatus(target, overlook, zoom); }
	}
}
