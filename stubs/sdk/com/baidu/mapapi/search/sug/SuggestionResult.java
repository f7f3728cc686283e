// Stand-in for the Baidu search SDK's SuggestionResult: the matching places; none found gives a
// null list.
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Place;

public class SuggestionResult {
	private List<SuggestionInfo> list;

	public SuggestionResult(List<Place> places) {
		for (Place p : places) {
			if (list == null) list = new ArrayList<SuggestionInfo>();
			SuggestionInfo info = new SuggestionInfo();
			info.key = p.name;
			info.city = p.city;
			info.district = p.district;
			info.pt = p.pt;
			list.add(info);
		}
	}

	public List<SuggestionInfo> getAllSuggestions() { return list; }

	public static class SuggestionInfo {
		public String key, city, district;
		public LatLng pt;
	}
}
