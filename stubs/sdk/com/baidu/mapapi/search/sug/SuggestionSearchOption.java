// Stand-in for the Baidu search SDK's SuggestionSearchOption.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	String keyword, city;

	public SuggestionSearchOption keyword(String k) { keyword = k; return this; }
	public SuggestionSearchOption city(String c) { city = c; return this; }
}
