// Stand-in for the Baidu map SDK's MapViewLayoutParams: layout params of a view placed on the map;
// the point is kept, the placeholder map lays the view out as a plain child.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import android.view.ViewGroup;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
	public enum ELayoutMode { mapMode }

	final ELayoutMode mode;
	final LatLng position;
	final int alignX, alignY;

	MapViewLayoutParams(int width, ELayoutMode mode, LatLng position, int alignX, int alignY) {
		super(width, WRAP_CONTENT);
		this.mode = mode;
		this.position = position;
		this.alignX = alignX;
		this.alignY = alignY;
	}

	public static class Builder {
		private int width = WRAP_CONTENT, alignX, alignY;
		private ELayoutMode mode = ELayoutMode.mapMode;
		private LatLng position;

		public Builder layoutMode(ELayoutMode m) { mode = m; return this; }
		public Builder width(int w) { width = w; return this; }
		public Builder align(int x, int y) { alignX = x; alignY = y; return this; }
		public Builder position(LatLng p) { position = p; return this; }
		public MapViewLayoutParams build() { return new MapViewLayoutParams(width, mode, position, alignX, alignY); }
	}
}
