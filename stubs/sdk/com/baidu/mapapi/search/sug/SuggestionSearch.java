// Stand-in for the Baidu search SDK's SuggestionSearch: places whose name contains the keyword,
// within the city, from the stand-in place list.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.Place;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() { return new SuggestionSearch(); }

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) { listener = l; }

	/** Returns true: the request is sent, the result comes later on the main thread. */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		final OnGetSuggestionResultListener l = listener;
		final SuggestionResult res = new SuggestionResult(Place.search(option.city, option.keyword, null, 0));
		Place.post(new Runnable() {
			public void run() { l.onGetSuggestionResult(res); }
		});
		return true;
	}
}
