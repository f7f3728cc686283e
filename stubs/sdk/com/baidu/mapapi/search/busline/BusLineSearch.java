// Stand-in for the Baidu search SDK's BusLineSearch: the app only sets its listener.
package com.baidu.mapapi.search.busline;

public class BusLineSearch {
	OnGetBusLineSearchResultListener listener;

	public static BusLineSearch newInstance() { return new BusLineSearch(); }

	public void setOnGetBusLineSearchResultListener(OnGetBusLineSearchResultListener l) { listener = l; }
}
