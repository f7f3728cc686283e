// Stand-in for the Baidu location SDK's LocationClientOption: keeps the settings; the client reads
// the scan span and the priority.
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	boolean openGps, needPoiList, cacheDisabled;
	String coorType, addrType;
	int scanSpan, priority = GpsFirst;

	public void setOpenGps(boolean open) { openGps = open; }
	public void setCoorType(String type) { coorType = type; }
	public void setIsNeedLocationPoiList(boolean need) { needPoiList = need; }
	public void setAddrType(String type) { addrType = type; }
	public void setScanSpan(int ms) { scanSpan = ms; }
	public void setPriority(int p) { priority = p; }
	public void disableCache(boolean disable) { cacheDisabled = disable; }
}
