// Stand-in for the Baidu search SDK's PoiResult: the matching places, read as suggestion entries
// (name, city, district, point); none found gives a null list.
package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.Place;
import com.baidu.mapapi.search.sug.SuggestionResult;

public class PoiResult extends SuggestionResult {
	public PoiResult(List<Place> places) {
		super(places);
	}
}
