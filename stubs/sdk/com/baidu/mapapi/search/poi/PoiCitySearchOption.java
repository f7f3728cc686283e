// Stand-in for the Baidu search SDK's PoiCitySearchOption.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String city, keyword;

	public PoiCitySearchOption city(String c) { city = c; return this; }
	public PoiCitySearchOption keyword(String k) { keyword = k; return this; }
}
